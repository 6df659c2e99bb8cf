/*
 * Sizes a SurfaceView to the video's aspect ratio inside the space its parent offers, and swaps
 * the width and height limits when the view is turned a quarter turn. setVideoSize and setRotation
 * store the new state and request a layout, and onMeasure then reads the stored video size and the
 * current rotation to choose the measured size. The on* methods implement RenderViewIMP by
 * forwarding to these setters, but rotation arriving that way is ignored and a bitmap request
 * returns null.
 */
package com.welrovex.jdxkcompoents.widget.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class JdxkSurfaceView extends SurfaceView implements RenderViewIMP {

	/**
	 * Starts at 0x0, so onMeasure falls back to getDefaultSize until a real video size arrives.
	 */
	private Point mVideoSize;
	private boolean haveUpdated;

	public JdxkSurfaceView(Context context) {
		super(context);
		this.init();
	}

	public JdxkSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public JdxkSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}

	@TargetApi(21)
	public JdxkSurfaceView(Context context, AttributeSet attrs, int defStyleAttr,
						   int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.init();
	}

	private void init() {
		mVideoSize = new Point(0, 0);
	}

	@Override
	public void setRotation(float rotation) {
		// Only a changed angle relayouts, because onMeasure swaps the specs for 90 and 270
		// degrees.
		if (rotation != getRotation()) {
			super.setRotation(rotation);
			requestLayout();
		}
	}

	public void setVideoSize(Point videoSize) {
		// A null or equal size is ignored; otherwise the passed Point itself is kept and a
		// relayout follows.
		if (videoSize != null
				&& !mVideoSize.equals(videoSize)) {
			mVideoSize = videoSize;
			requestLayout();
		}
	}

	public void setHaveUpdated() {
		this.haveUpdated = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// when rotated sideways, fit the video against the swapped specs
		int rotation = (int) this.getRotation();
		// The int cast truncates, so only angles of exactly 90 or 270 swap; -90 does not.
		if (rotation == 90 || rotation == 270) {
			int temp = widthMeasureSpec;
			widthMeasureSpec = heightMeasureSpec;
			heightMeasureSpec = temp;
		}

		int width = mVideoSize.x;
		int height = mVideoSize.y;

		int widthSpecSize;
		int heightSpecSize;

		// With no video size yet, these stand: the spec size for AT_MOST or EXACTLY, and 0 for
		// UNSPECIFIED.
		widthSpecSize = getDefaultSize(width, widthMeasureSpec);
		heightSpecSize = getDefaultSize(height, heightMeasureSpec);

		if (width > 0 && height > 0) {

			int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
			widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
			int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
			heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

			if (widthSpecMode == MeasureSpec.EXACTLY
					&& heightSpecMode == MeasureSpec.EXACTLY) {
				// the size is fixed
				int widthSpecVideoSizeScale = width * heightSpecSize;
				int heightSpecVideoSizeScale = widthSpecSize * height;

				// Cross products compare aspect ratios without division; a 1920x1080 video in an
				// exact 1000x1000 box gives 1,920,000 against 1,080,000, so height becomes
				// 1,080,000 / 1920 = 562.
				if (widthSpecVideoSizeScale < heightSpecVideoSizeScale) {
					widthSpecSize = widthSpecVideoSizeScale / height;
				} else if (widthSpecVideoSizeScale > heightSpecVideoSizeScale) {
					heightSpecSize = heightSpecVideoSizeScale / width;
				}

			} else if (widthSpecMode == MeasureSpec.EXACTLY) {
				// Height follows the fixed width unless it passes an AT_MOST height, in which case
				// width shrinks instead; width 1000 and at most 400 for 1920x1080 gives 711x400.
				int height2 = widthSpecSize * height / width;

				if (heightSpecMode == MeasureSpec.AT_MOST
						&& height2 > heightSpecSize) {
					widthSpecSize = width * heightSpecSize / height;
				} else {
					heightSpecSize = height2;
				}
			} else if (heightSpecMode == MeasureSpec.EXACTLY) {
				int width2 = heightSpecSize * width / height;

				if (widthSpecMode == MeasureSpec.AT_MOST
						&& width2 > widthSpecSize) {
					heightSpecSize = height * widthSpecSize / width;
				} else {
					widthSpecSize = width2;
				}

			} else {
				// Neither side is exact: start from the video's own size, then scale down to the
				// height limit first and the width limit second, keeping the ratio.
				int widthSpecSize2 = width;
				int heightSpecSize2 = height;

				if (heightSpecMode == MeasureSpec.AT_MOST
						&& height > heightSpecSize) {
					heightSpecSize2 = heightSpecSize;
					widthSpecSize2 = heightSpecSize2 * width / height;
				}
				if (widthSpecMode == MeasureSpec.AT_MOST
						&& widthSpecSize2 > widthSpecSize) {
					widthSpecSize2 = widthSpecSize;
					heightSpecSize2 = height * widthSpecSize / width;
				}

				widthSpecSize = widthSpecSize2;
				heightSpecSize = heightSpecSize2;
			}

		}

		setMeasuredDimension(widthSpecSize, heightSpecSize);
	}

	@Override
	public void onRequestLayout() {
		requestLayout();
	}

	@Override
	public void onSetRotation(float rotation) {
		// rotation is not applied to the surface
	}

	@Override
	public void onSetHaveUpdated() {
		this.setHaveUpdated();
	}

	@Override
	public void onSetVideoSize(Point videoSize) {
		this.setVideoSize(videoSize);
	}

	@Override
	public Bitmap onGetBitmap(int vWidth, int vHeight) {
		return this.getBitmap(vWidth, vHeight);
	}

	// frame capture is not supported on a SurfaceView
	public Bitmap getBitmap(int vWidth, int vHeight) {
		Bitmap bitmap = null;
		return bitmap;
	}
}
