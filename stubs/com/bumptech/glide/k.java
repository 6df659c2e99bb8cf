// Stand-in for Glide 4's RequestBuilder under its obfuscated name com.bumptech.glide.k. The app casts
// builders to k and to RequestBuilder alike, so every builder is created as a k.
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;

public class k<TranscodeType> extends RequestBuilder<TranscodeType> {

    k(Context context, Activity host, boolean asBitmap) {
        super(context, host, asBitmap);
    }
}
