/*
 * Sizes a TextureView to the video's aspect ratio within the parent's measure specs, swapping the
 * width and height limits when it is rotated a quarter turn. It also returns frame snapshots once
 * a frame has been marked as drawn. setVideoSize and setRotation store state and request a layout,
 * which onMeasure reads back. The on* methods implement RenderViewIMP by forwarding to the
 * matching public methods, so rotation arriving through the interface does reach this view.
 */
package com.welrovex.jdxkcompoents.widget.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.TextureView;

@TargetApi(14)
public class JdxkTextureView extends TextureView implements RenderViewIMP {

	private Point mVideoSize;
	private boolean haveUpdated;
	
	public JdxkTextureView(Context context) {
		super(context);
		this.init();
	}

	public JdxkTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public JdxkTextureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}

	@TargetApi(21)
	public JdxkTextureView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.init();
	}

	private void init() {
		mVideoSize = new Point(0, 0);
	}

	@Override
	public Bitmap getBitmap(int vWidth, int vHeight) {
		// Snapshots are held back until setHaveUpdated has run; the flag is never cleared, so
		// after that every request goes to TextureView.getBitmap.
		if(haveUpdated) {
			return super.getBitmap(vWidth, vHeight);
		}
		return null;
	}

	public void setVideoSize(Point videoSize) {
		// A null or unchanged size is ignored, so no needless relayout is requested.
		if (videoSize != null && 
				!mVideoSize.equals(videoSize)) {
			mVideoSize = videoSize;
			requestLayout();
		}
	}

	@Override
	public void setRotation(float rotation) {
		if (rotation != getRotation()) {
			super.setRotation(rotation);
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
		// Swapping lets the fit below work in the video's own orientation; because of the int
		// cast, only exactly 90 or 270 match.
		if (rotation == 90 || rotation == 270) {
			int temp = widthMeasureSpec;
			widthMeasureSpec = heightMeasureSpec;
			heightMeasureSpec = temp;
		}

		int width = mVideoSize.x;
		int height = mVideoSize.y;

		int widthSpecSize;
		int heightSpecSize;

		// Until a video size is known these stand: the spec size for AT_MOST or EXACTLY, and 0 for
		// UNSPECIFIED.
		widthSpecSize = getDefaultSize(width, widthMeasureSpec);
		heightSpecSize = getDefaultSize(height, heightMeasureSpec);

		if (width > 0 && height > 0) {

			int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
			widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
			int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
			heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

			if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
				// the size is fixed
				int widthSpecVideoSizeScale = width * heightSpecSize;
				int heightSpecVideoSizeScale = widthSpecSize * height;

				// Cross products pick the limiting side; a 640x480 video in an exact 800x800 box
				// gives 512,000 against 384,000, so height becomes 384,000 / 640 = 600, for
				// 800x600.
				if (widthSpecVideoSizeScale < heightSpecVideoSizeScale) {
					widthSpecSize = widthSpecVideoSizeScale / height;
				} else if (widthSpecVideoSizeScale > heightSpecVideoSizeScale) {
					heightSpecSize = heightSpecVideoSizeScale / width;
				}

			} else if (widthSpecMode == MeasureSpec.EXACTLY) {
				int height2 = widthSpecSize * height / width;

				if (heightSpecMode == MeasureSpec.AT_MOST && height2 > heightSpecSize) {
					widthSpecSize = width * heightSpecSize / height;
				} else {
					heightSpecSize = height2;
				}
			} else if (heightSpecMode == MeasureSpec.EXACTLY) {
				// Width follows the fixed height unless it passes an AT_MOST width, in which case
				// height is cut instead to keep the ratio.
				int width2 = heightSpecSize * width / height;

				if (widthSpecMode == MeasureSpec.AT_MOST && width2 > widthSpecSize) {
					heightSpecSize = height * widthSpecSize / width;
				} else {
					widthSpecSize = width2;
				}

			} else {
				int widthSpecSize2 = width;
				int heightSpecSize2 = height;

				// The height limit is applied first and the width limit second; the width step
				// recomputes height from the width cap, so both limits hold.
				if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) {
					heightSpecSize2 = heightSpecSize;
					widthSpecSize2 = heightSpecSize2 * width / height;
				}
				if (widthSpecMode == MeasureSpec.AT_MOST && widthSpecSize2 > widthSpecSize) {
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
		this.requestLayout();
	}

	@Override
	public void onSetRotation(float rotation) {
		// Unlike the SurfaceView, this applies rotation from the interface, which also triggers a
		// relayout.
		this.setRotation(rotation);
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

}
