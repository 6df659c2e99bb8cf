// Stand-in for the Tencent X5 TbsReaderView (com.tencent.smtt.sdk), which takes the place of the one
// in tbssdk 44286: that one needs the downloadable X5 core and throws
// "java.lang.IllegalAccessError: Current SDK not support TbsReaderView." from its constructor without
// it. This one shows a PDF with the platform's PdfRenderer, one image per page in a scrolling column.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.File;
import java.io.IOException;

public class TbsReaderView extends FrameLayout {

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    private final LinearLayout pages;
    private PdfRenderer renderer;

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        ScrollView scroll = new ScrollView(context);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(pages);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** True when files of this type (extension without dot) can be shown: only "pdf". */
    public boolean preOpen(String fileType, boolean downloadPlugin) {
        return "pdf".equalsIgnoreCase(fileType);
    }

    /** Shows the file at the bundle's "filePath" ("tempPath" is not needed here). */
    public void openFile(Bundle params) {
        onStop();
        pages.removeAllViews();
        try {
            File file = new File(params.getString("filePath"));
            renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                int height = Math.max(1, page.getHeight() * width / Math.max(1, page.getWidth()));
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
                ImageView image = new ImageView(getContext());
                image.setAdjustViewBounds(true);
                image.setImageBitmap(bitmap);
                pages.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        } catch (IOException | RuntimeException | LinkageError e) {
            // Like the X5 reader, a file that cannot be shown leaves the view empty instead of
            // failing the screen (Robolectric has no native PdfRenderer: it lands here).
            Log.w("TbsReaderView", "cannot show " + params.getString("filePath"), e);
        }
    }

    /** Closes the open file. */
    public void onStop() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
    }
}
