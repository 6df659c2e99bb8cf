/*
 * Displays a PDF from a URL in a TbsReaderView, downloading it first when no local copy exists.
 * createPlayerWindow maps the URL to a local file through AudioFileUtils.getDownloadFile. An
 * existing file is opened at once by schedulePointCountHide; otherwise animatePointCountIn fetches
 * the bytes, writes them to that file and then opens it. pdfFile is set before either path runs,
 * so the download writes where the reader reads. onNewIntent reruns the same steps when a
 * different URL arrives.
 */
package com.welrovex.jdxksuper.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.HttpConnectionUtil;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.util.AudioFileUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.io.FileOutputStream;

public class PdfReaderActivity extends BaseActivity implements TbsReaderView.ReaderCallback, View.OnClickListener{

    private String pdfUrl;
    private TbsReaderView readerView;
    private File pdfFile;
    private LinearLayout titleLeftLayout;
    private TextView titleText;
    private TextView titleRightText;

    /**
     * Starts the reader with the extras pdfurl and title, which onCreate reads back.
     */
    public static void startPdfReaderActivity(Context context, String pdfUrl, String title) {
        Intent intent = new Intent(context, PdfReaderActivity.class);
        intent.putExtra("pdfurl", pdfUrl);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_reader);
        Intent intent = getIntent();
        pdfUrl = intent.getStringExtra("pdfurl");
        titleLeftLayout = (LinearLayout) findViewById(R.id.title_left);
        titleLeftLayout.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(intent.getStringExtra("title"));
        titleRightText = (TextView) findViewById(R.id.title_right);
        titleRightText.setOnClickListener(this);
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.pdf_root);
        // The reader gets this activity as its ReaderCallback. onCallBackAction only logs what it
        // receives.
        readerView = new TbsReaderView(this,this);
        rootLayout.addView(readerView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        createPlayerWindow();
    }

    @Override
    public boolean playerNeedShow() {
        return false;
    }

    private void createPlayerWindow() {
        // Existence of the file alone decides whether to download, so a file already on disk is
        // opened as is.
        pdfFile = AudioFileUtils.getDownloadFile(pdfUrl);
        if(pdfFile.exists()) {
            schedulePointCountHide();
        } else {
            animatePointCountIn();
        }
    }

    private void schedulePointCountHide() {
        // The reader needs a temp directory. It is created under external storage if missing and
        // passed as tempPath along with the file path.
        String bsReaderTemp = Environment.getExternalStorageDirectory() + "/TbsReaderTemp";
        File bsReaderTempFile ;
        bsReaderTempFile =new File(bsReaderTemp);
        if(!bsReaderTempFile.exists()) {
            bsReaderTempFile.mkdirs();
        }
        Bundle localBundle = new Bundle();
        localBundle.putString("filePath", pdfFile.getAbsolutePath());
        localBundle.putString("tempPath", bsReaderTempFile.getAbsolutePath());
        // preOpen for the pdf type must succeed before openFile. Otherwise only a toast is shown
        // and the view stays empty.
        if(readerView.preOpen("pdf",false)) {
            readerView.openFile(localBundle);
        } else {
            T.showShort(this,"读取文件失败");
        }
    }

    private void animatePointCountIn() {
        // With an empty URL nothing is fetched and no message is shown.
        if(TextUtils.isEmpty(pdfUrl)) {
            return;
        }
        addRequestTask(HttpConnectionUtil.getInstance().sendGetRequest(pdfUrl,null,new HttpConnectionUtil.HttpCallbackListener() {
            @Override
            public void onPre() {
                commonPopUp.showLoadingCancelable(true);
            }

            @Override
            public void onFinish(byte[] result) {
                FileOutputStream fl = null;
                try {
                    // The whole response body is written in one call and then opened. On any
                    // exception the partial file is deleted, so the next createPlayerWindow
                    // downloads again rather than opening a broken copy. The loading popup is
                    // dismissed in finally on both paths.
                    fl = new FileOutputStream(pdfFile);
                    fl.write(result);
                    schedulePointCountHide();
                } catch (Exception e) {
                    e.printStackTrace();
                    pdfFile.delete();
                    T.showShort(PdfReaderActivity.this,"加载文件失败");
                } finally {
                    if(fl != null) {
                        try {
                            fl.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    commonPopUp.dismiss();
                }
            }

            @Override
            public void onError(Exception e) {
                commonPopUp.dismiss();
                T.showShort(PdfReaderActivity.this,"加载文件失败");
            }
        }));
    }

    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {
        Log.e("tag",integer+" "+o+" "+o1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the reader view when the activity is destroyed.
        readerView.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String url = intent.getStringExtra("pdfurl");
        // Only a non-empty URL that differs from the current one, ignoring case, triggers a
        // reload.
        if(EmptyUtils.isNotEmpty(url)&&!url.equalsIgnoreCase(pdfUrl)) {
            pdfUrl = url;
            createPlayerWindow();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                onBackPressed();
                break;
            case R.id.title_right:
                // Hands the raw URL to whatever app handles ACTION_VIEW. Exceptions such as
                // ActivityNotFoundException are caught and only printed.
                try {
                    if (EmptyUtils.isNotEmpty(pdfUrl)) {
                        Uri uri = Uri.parse(pdfUrl);
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
