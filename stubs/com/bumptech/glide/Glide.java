// Stand-in for Glide 4 (com.bumptech.glide.Glide): the entry point of the image loader. Written from
// the app's call sites; see RequestBuilder for the loading itself.
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Entry point: {@code Glide.with(...)} gives a {@link RequestManager} bound to a context, and to an
 * activity when there is one (its loads are dropped once it is destroyed).
 */
public class Glide {

    public static RequestManager with(Context context) {
        if (context instanceof Activity) {
            return with((Activity) context);
        }
        return new RequestManager(context, null);
    }

    /** Throws for a destroyed activity, as the callers expect. */
    public static RequestManager with(Activity activity) {
        if (activity.isDestroyed()) {
            throw new IllegalArgumentException("You cannot start a load for a destroyed activity");
        }
        return new RequestManager(activity, activity);
    }

    public static RequestManager with(Fragment fragment) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            throw new IllegalArgumentException("You cannot start a load on a fragment before it is attached");
        }
        return with(activity);
    }
}
