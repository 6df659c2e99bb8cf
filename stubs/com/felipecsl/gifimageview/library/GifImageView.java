// Stand-in for GifImageView (com.felipecsl.gifimageview.library.GifImageView): the app only uses it
// as an ImageView that Glide loads into (which shows a GIF's first frame).
package com.felipecsl.gifimageview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
