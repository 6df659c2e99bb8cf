/*
 * Callback that draws into the given canvas within the left, top, right and bottom bounds.
 */
package com.welrovex.jdxksuper.widget.draw;

import android.graphics.Canvas;

/**
 * 区域绘制回调
 */
public interface DrawCallback {

    void drawRegion(Canvas canvas, int left, int top, int right, int bottom);

}
