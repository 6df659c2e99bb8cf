// Stand-in for Glide 4's entry point under the obfuscated name the app calls (com.bumptech.glide.e,
// renamed e_2 by the decompiler): a(Activity) and b(Context) are Glide.with(...).
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;

public final class e_2 {

    private e_2() {
    }

    /** {@code Glide.with(activity)}. */
    public static RequestManager a(Activity activity) {
        return Glide.with(activity);
    }

    /** {@code Glide.with(context)}. */
    public static RequestManager b(Context context) {
        return Glide.with(context);
    }
}
