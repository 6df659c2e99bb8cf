/*
 * Lays out a list of photos with Glide, either as one image sized from its own dimensions or as a
 * grid of square cropped cells. Cell sizes depend on the static availableWidth, taken from the
 * first width spec that resolves above 0 in any instance. Until then layoutImages inserts an empty
 * placeholder, and onMeasure calls setList again once the width is known. setList derives the cell
 * and maximum sizes, builds the shared LayoutParams and lays out rows. Every image reports taps
 * with its list position to the listener set by setOnItemClickListener.
 */
package com.welrovex.jdxksuper.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrovex.jdxksuper.bean.PhotoInfo;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.widget.selectRound.RoundedImageView;
import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class MultiImageView extends LinearLayout {
    // Measured width, shared by all instances once the first one has been measured
    public static int availableWidth = 0;

    private List<PhotoInfo> photos;
    private int lastImageWidth;
    private int maxImageWidth;
    /**
     * Side of one square grid cell; it stays 0 until a width is known.
     */
    private int imageSize = 0;
    private int spacing = CommonUtils.dp2px(4);
    /**
     * layoutImages sets this to 2 for exactly four photos and to 3 otherwise; createImageView uses
     * it to decide which cells get a left margin.
     */
    private int columns = 3;

    /**
     * Built by initParams and shared by every image view of the matching kind.
     */
    private LayoutParams wrapParams;
    private LayoutParams imageParams;
    private LayoutParams marginParams;
    private LayoutParams fullWidthParams;

    private OnItemClickListener itemClickListener;

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Rejects null with an exception, and an empty list just clears the view. Without a known
     * width the sizes and params are left untouched and only the placeholder is shown.
     */
    public void setList(List<PhotoInfo> lists) throws IllegalArgumentException {
        if (lists == null) {
            throw new IllegalArgumentException("imageList is null...");
        }

        photos = lists;

        if (availableWidth > 0) {
            // Three cells and two gaps fill the width: with availableWidth 300 and spacing 8px,
            // imageSize is (300 - 16) / 3 = 94 and maxImageWidth is 200.
            imageSize = (availableWidth - spacing * 2) / 3;
            maxImageWidth = availableWidth * 2 / 3;
            initParams();
        }

        layoutImages();
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the first successful measure across all instances does any work here; once
        // availableWidth is set, this goes straight to the normal measure.
        if (availableWidth == 0) {
            int width = resolveSize(widthMeasureSpec);
            if (width > 0) {
                availableWidth = width;
                if (photos != null && photos.size() > 0) {
                    // Rebuilds with the width now known, replacing the placeholder with real
                    // images.
                    setList(photos);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Turns a width spec into a pixel width; a result of 0 means no width is recorded.
     */
    private int resolveSize(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = 0;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(result, specSize);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    private void initParams() {
        wrapParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageParams = new LayoutParams(imageSize, imageSize);
        marginParams = new LayoutParams(imageSize, imageSize);
        marginParams.setMargins(spacing, 0, 0, 0);
        fullWidthParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void layoutImages() {
        setOrientation(VERTICAL);
        // Each call starts from an empty view, so repeated setList calls don't stack images.
        removeAllViews();

        if (availableWidth == 0) {
            // A bare placeholder view stands in until a width is known.
            addView(new View(getContext()));
            return;
        }

        if (photos == null || photos.size() == 0) {
            return;
        }

        if (photos.size() == 1) {
            // A single photo is not cropped; its size comes from its own dimensions.
            addView(createImageView(0, false));
        } else {
            int totalCount = photos.size();
            // Four images are shown as a 2x2 grid, everything else in rows of three
            if (totalCount == 4) {
                columns = 2;
            } else {
                columns = 3;
            }
            // Ceiling division: 7 photos in 3 columns give 2 + 1 = 3 rows, and 4 photos in 2
            // columns give 2 rows.
            int rows = totalCount / columns + (totalCount % columns > 0 ? 1 : 0);

            for (int r = 0; r < rows; r++) {
                LinearLayout rowLayout = new LinearLayout(getContext());
                rowLayout.setOrientation(HORIZONTAL);
                rowLayout.setLayoutParams(fullWidthParams);

                if (r != 0) {
                    // Top padding on every row but the first gives the same vertical gap as the
                    // horizontal margin between cells.
                    rowLayout.setPadding(0, spacing, 0, 0);
                }

                int columnCount = columns;
                // Only the last row can be short: with 7 photos it holds 7 % 3 = 1 image, and the
                // earlier rows hold 3 each.
                if (totalCount % columns != 0) {
                    columnCount = (r == rows - 1) ? (totalCount % columns) : columns;
                }
                addView(rowLayout);

                // Row r starts at photo r * columns, so photo 5 of a 3-column grid lands in row 1,
                // column 2.
                int rowOffset = r * columns;
                for (int c = 0; c < columnCount; c++) {
                    int position = c + rowOffset;
                    rowLayout.addView(createImageView(position, true));
                }
            }
        }
    }

    private ImageView createImageView(int position, boolean crop) {
        PhotoInfo photoInfo = photos.get(position);
        RoundedImageView imageView = new RoundedImageView(getContext());

        if (crop) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The first cell of each row has no margin and the rest get a left margin of spacing,
            // so a full three-column row is three cells and two gaps wide.
            imageView.setLayoutParams(position % columns == 0 ? imageParams : marginParams);
        } else {
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            int imageWidth = photoInfo.w;
            int imageHeight = photoInfo.h;
            // With unknown dimensions the image wraps its content instead of being scaled.
            if (imageWidth == 0 || imageHeight == 0) {
                lastImageWidth = imageWidth;
                imageView.setLayoutParams(wrapParams);
            } else {
                // Clamp the width between one grid cell and two thirds of the view, keeping the aspect ratio
                float ratio = (float) imageHeight / imageWidth;
                // With maxImageWidth 200 and imageSize 94, a 1000x500 photo becomes 200x100 and a
                // 50x100 photo becomes 94x188; widths in between keep their size.
                if (imageWidth > maxImageWidth) {
                    imageWidth = maxImageWidth;
                    imageHeight = (int) (imageWidth * ratio);
                } else if (imageWidth < imageSize) {
                    imageWidth = imageSize;
                    imageHeight = (int) (imageWidth * ratio);
                }
                imageView.setLayoutParams(new LayoutParams(imageWidth, imageHeight));
                lastImageWidth = imageWidth;
            }
        }

        // The id comes from the URL's hash, so photos that share a URL get the same id.
        imageView.setId(Math.abs(photoInfo.url.hashCode()));
        imageView.setOnClickListener(new ImageClickListener(position));
        imageView.setBackgroundColor(Color.parseColor("#F6F6F6"));
        imageView.setBorderWidth(1.0f);
        imageView.setBorderColor(Color.parseColor("#EEEEEE"));
        imageView.roundEnabled = true;
        // Glide center-crops the loaded image whichever scale type was set above.
        Glide.with(getContext()).load(photoInfo.url).centerCrop().into(imageView);

        return imageView;
    }

    private class ImageClickListener implements OnClickListener {
        private int position;

        /**
         * The position is the photo's index in the list, fixed when its view is created.
         */
        public ImageClickListener(int position) {
            this.position = position;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // With no listener set, taps are only reported to analytics.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, position);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
