/*
 * Lists an album's PDF files with each name and formatted size. Tapping a file's save icon opens
 * its URL through an ACTION_VIEW intent.
 */
package com.welrovex.jdxksuper.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseListAdapter;
import com.welrovex.jdxksuper.net.data.GetAlbumPDFListData;
import com.welrovex.jdxksuper.util.AudioFileUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 描述：Pdf列表adapter
 */

public class PdfListAdapter extends BaseListAdapter<GetAlbumPDFListData.GetAlbumPDFListMode.PDFBean> {

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // A recycled row reuses the holder from its tag; only a new row inflates pdf_list_item and
        // looks up its views.
        PdfViewHolder viewHolder = null;
        if (convertView != null) {
            viewHolder = (PdfViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(parent.getContext(), R.layout.pdf_list_item, null);
            viewHolder = new PdfViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        final GetAlbumPDFListData.GetAlbumPDFListMode.PDFBean pdf = getItem(position);
        viewHolder.nameText.setText(pdf.name);
        // size is passed to AudioFileUtils.formatFileSize for display.
        viewHolder.sizeText.setText(AudioFileUtils.formatFileSize(pdf.size));
        viewHolder.saveIcon.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                try {
                    // An empty url does nothing. Any exception from parsing the URI or starting
                    // the activity, such as no app able to handle it, is caught and printed, so a
                    // tap cannot crash the list.
                    if(EmptyUtils.isNotEmpty(pdf.url)) {
                        Uri uri = Uri.parse(pdf.url);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        parent.getContext().startActivity(it);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the try, so the click is reported to the Sensors Data SDK whether or
                // not the file opened.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return convertView;
    }

    private static class PdfViewHolder {
        public TextView nameText;
        public TextView sizeText;
        public ImageView saveIcon;
        public PdfViewHolder(View root) {
            nameText = (TextView) root.findViewById(R.id.pdf_name);
            sizeText = (TextView) root.findViewById(R.id.pdf_size);
            saveIcon = (ImageView) root.findViewById(R.id.pdf_save);
        }
    }
}
