/*
 * Shows a bottom sheet listing an album's PDF handouts through PdfListAdapter; tapping a row that
 * has a URL opens PdfReaderActivity with that URL and name. The dialog lives in a static field,
 * and show() closes any earlier sheet first, so only one is open.
 */
package com.welrovex.jdxksuper.global;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.PdfReaderActivity;
import com.welrovex.jdxksuper.adapter.PdfListAdapter;
import com.welrovex.jdxksuper.net.data.GetAlbumPDFListData;

import java.util.List;

/**
 * Bottom sheet with an album's handouts. A tap opens the PDF in the app's reader; a row's save
 * icon opens its URL outside the app.
 */
public class PdfListDialog {

    /**
     * Static, so release() can close the sheet without holding the instance that opened it.
     */
    private static AlertDialog dialog;
    private final Activity activity;
    private final List<GetAlbumPDFListData.GetAlbumPDFListMode.PDFBean> pdfs;

    public PdfListDialog(Activity activity, List<GetAlbumPDFListData.GetAlbumPDFListMode.PDFBean> pdfs) {
        this.activity = activity;
        this.pdfs = pdfs;
    }

    /**
     * Closes the open sheet, if any, and forgets it. Nothing happens when no sheet exists.
     */
    public static void release() {
        if (EmptyUtils.isNotEmpty(dialog) && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public void show() {
        release();
        View view = View.inflate(activity, R.layout.popup_bottom_list, null);
        ((TextView) view.findViewById(R.id.pbl_title)).setText("课程讲义");
        view.findViewById(R.id.pbl_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                release();
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.pbl_list);
        final PdfListAdapter adapter = new PdfListAdapter();
        // Rows are read back by position through adapter.getItem in the click handler.
        adapter.replaceItems(pdfs);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GetAlbumPDFListData.GetAlbumPDFListMode.PDFBean pdf = adapter.getItem(position);
                // A row with no item or an empty URL does nothing, and the sheet stays open.
                if (EmptyUtils.isNotEmpty(pdf) && EmptyUtils.isNotEmpty(pdf.url)) {
                    PdfReaderActivity.startPdfReaderActivity(activity, pdf.url, pdf.name);
                }
            }
        });
        dialog = new AlertDialog.Builder(activity).create();
        dialog.setCancelable(true);
        dialog.show();
        // The content is set after show(), because AlertDialog installs its own layout while
        // showing.
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Zero decor padding, full width and bottom gravity make the window a sheet along the
        // screen's lower edge.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogTran);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
