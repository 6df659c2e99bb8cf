/*
 * Draws an image span so that its image is centred vertically on the text line, not sitting on the
 * baseline. Only the drawing step is changed; the image comes from the resource given to the
 * constructor.
 */
package com.welrovex.jdxksuper.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
        // The first part is the midpoint between the ascent and descent lines. Half the image
        // height is then subtracted. Example: y=100, ascent=-40, descent=10 gives (200-30)/2=85;
        // with a 30px-high image the top is drawn at 85-15=70.
        int transY = (y + y + fmPaint.descent + fmPaint.ascent) / 2 - drawable.getBounds().bottom / 2;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
