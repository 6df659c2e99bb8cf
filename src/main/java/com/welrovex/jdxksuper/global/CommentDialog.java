package com.welrovex.jdxksuper.global;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.BigClockImageActivity;
import com.welrovex.jdxksuper.activity.BrowseActivity;
import com.welrovex.jdxksuper.activity.PhotoPickerActivity;
import com.welrovex.jdxksuper.activity.PunchActivity;
import com.welrovex.jdxksuper.activity.RecommendActivity;
import com.welrovex.jdxksuper.adapter.AddImageAdapter;
import com.welrovex.jdxksuper.base.BaseRecyclerAdapter;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.KeyboardUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

/**
 * Bottom sheet for writing a comment or a clock-in: a text field, up to nine photos and a submit
 * button. It works for the screen that opened it (PunchActivity, BrowseActivity or
 * RecommendActivity): typed text goes to the screen's setSubmitContent as it changes, so a draft
 * survives closing the sheet, and submit hands over to the screen's submitAction, which uploads the
 * photos and posts. The add cell opens PhotoPickerActivity for result 2001 ("selects"); a photo
 * opens BigClockImageActivity for result 1001 ("position" of the photo to drop). The screen keeps
 * the photo list and hands the new list back through setPhotos.
 * One sheet is open at a time (static dialog).
 */
public class CommentDialog {

    /**
     * Request codes the opening screens' onActivityResult handle.
     */
    private static final int REQUEST_PICK_PHOTOS = 2001;
    private static final int REQUEST_EDIT_PHOTO = 1001;
    private static final int MAX_PHOTOS = 9;

    private static AlertDialog dialog;

    private final Activity activity;
    private final ArrayList<String> photos = new ArrayList<>();
    private final String content;
    /**
     * 1 is a comment (留言); 0 and 2 are a clock-in (打卡), as the screens' commentLabel.
     */
    private final int commentLabel;

    private EditText contentEdit;
    private AddImageAdapter imageAdapter;

    public CommentDialog(Activity activity, ArrayList<String> photos, String content, int commentLabel) {
        this.activity = activity;
        if (photos != null) {
            this.photos.addAll(photos);
        }
        this.content = content;
        this.commentLabel = commentLabel;
    }

    public static void dismissDialog() {
        if (EmptyUtils.isNotEmpty(dialog) && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * Drops the sheet when its screen goes away.
     */
    public static void release() {
        dismissDialog();
    }

    /**
     * Shows photos (local paths or URLs) as the sheet's pictures.
     */
    public void setPhotos(ArrayList<String> photos) {
        this.photos.clear();
        if (photos != null) {
            this.photos.addAll(photos);
        }
        if (imageAdapter != null) {
            imageAdapter.setImages(this.photos);
        }
    }

    /**
     * Same as setPhotos (the name RecommendActivity uses).
     */
    public void setPictures(ArrayList<String> pictures) {
        setPhotos(pictures);
    }

    /**
     * Same as setPhotos (the name BrowseActivity uses).
     */
    public void updateImages(ArrayList<String> images) {
        setPhotos(images);
    }

    public void show() {
        dismissDialog();
        View view = View.inflate(activity, R.layout.dialog_comment, null);

        GradientDrawable background = CommonUtils.createCornerDrawable("#FFFFFF", 0.0F);
        background.setCornerRadii(new float[]{CommonUtils.dp2px(12.0F), CommonUtils.dp2px(12.0F),
                CommonUtils.dp2px(12.0F), CommonUtils.dp2px(12.0F), 0, 0, 0, 0});
        view.findViewById(R.id.dc_ll_root).setBackgroundDrawable(background);

        TextView titleView = (TextView) view.findViewById(R.id.dc_tv_title);
        contentEdit = (EditText) view.findViewById(R.id.dc_et_content);
        if (commentLabel == 1) {
            titleView.setText("写留言");
            contentEdit.setHint("写下你的留言");
        } else {
            titleView.setText("写打卡");
            contentEdit.setHint("写下你的学习心得");
        }
        if (EmptyUtils.isNotEmpty(content)) {
            contentEdit.setText(content);
            contentEdit.setSelection(content.length());
        }
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                saveDraft(s.toString());
            }
        });

        view.findViewById(R.id.dc_iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(contentEdit);
                dismissDialog();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        view.findViewById(R.id.dc_tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(contentEdit);
                saveDraft(contentEdit.getText().toString());
                dismissDialog();
                submit();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        RecyclerView imageList = (RecyclerView) view.findViewById(R.id.dc_rv_images);
        imageList.setLayoutManager(new GridLayoutManager(activity, 4));
        imageAdapter = new AddImageAdapter(BaseRecyclerAdapter.LOAD_MORE_NONE);
        imageAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickCallback() {
            @Override
            public void onItemClick(int position, long itemId) {
                if (position == photos.size()) {
                    if (photos.size() < MAX_PHOTOS) {
                        PhotoPickerActivity.actionToStartPhotoPickerActivity(activity, false, true, MAX_PHOTOS, 1,
                                false, REQUEST_PICK_PHOTOS, photos.size(), 0, false);
                    }
                } else if (position >= 0 && position < photos.size()) {
                    Intent intent = new Intent(activity, BigClockImageActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("url", photos.get(position));
                    activity.startActivityForResult(intent, REQUEST_EDIT_PHOTO);
                }
            }
        });
        imageList.setAdapter(imageAdapter);
        imageAdapter.setImages(photos);

        dialog = new AlertDialog.Builder(activity).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Set after show(): AlertDialog installs its own layout on the first show.
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Lets the soft keyboard serve the text field (AlertDialog blocks input without an editor
        // of its own).
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setWindowAnimations(R.style.dialogTran);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.BOTTOM;
        window.setAttributes(attributes);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        contentEdit.post(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showKeyboard(contentEdit);
            }
        });
    }

    private void saveDraft(String text) {
        if (activity instanceof PunchActivity) {
            ((PunchActivity) activity).setSubmitContent(text);
        } else if (activity instanceof BrowseActivity) {
            ((BrowseActivity) activity).setSubmitContent(text);
        } else if (activity instanceof RecommendActivity) {
            ((RecommendActivity) activity).setSubmitContent(text);
        }
    }

    private void submit() {
        if (activity instanceof PunchActivity) {
            ((PunchActivity) activity).submitAction();
        } else if (activity instanceof BrowseActivity) {
            ((BrowseActivity) activity).submitAction();
        } else if (activity instanceof RecommendActivity) {
            ((RecommendActivity) activity).submitAction();
        }
    }
}
