/*
 * Shows an event popup from the "popup" argument as a dialog without a title: onCreate reads the
 * popup, onCreateView builds the picture from the image cache and reports the popup as seen, and
 * onStart sizes the window. The picture comes only from the cached file, so a missing or
 * undecodable file leaves the image view empty. A tap on the picture dismisses the dialog before
 * opening any target.
 */
package com.welrovex.jdxksuper.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.welrovex.jdxkcompoents.imageloader.ImageManager;
import com.welrovex.jdxkcompoents.utils.BitmapUtils;
import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.BaseResponseData;
import com.welrovex.jdxksuper.net.data.ConsumePopupData;
import com.welrovex.jdxksuper.net.data.GetEventPopupData;
import com.welrovex.jdxksuper.util.CommonUtils;

import java.io.File;

/**
 * The event popup: the picture that MainActivity downloaded into the image cache, over a dimmed
 * screen. Showing it tells the server the popup was seen (consumePopup); tapping the picture
 * opens the event's target, the close button only closes it. The popup comes in the arguments
 * under "popup".
 */
public class EventDialogFragment extends DialogFragment {

    /**
     * Null when arguments are missing; every use checks for that, so the dialog still shows,
     * without a picture, a target or a server call.
     */
    private GetEventPopupData.GetEventPopupResponse popup;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            popup = (GetEventPopupData.GetEventPopupResponse) getArguments().getSerializable("popup");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested here because window features can't be requested after the dialog's content is
        // set, which happens after this method.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_event_popup, container, false);
        ImageView picture = (ImageView) view.findViewById(R.id.dep_iv_pic);
        if (popup != null) {
            // The same size MainActivity asked for, so the cached file is found.
            String imageUrl = BitmapUtils.formatImageUrl(popup.pic, CommonUtils.getScreenSize()[0] - CommonUtils.dp2px(76.0F));
            // A cache miss or unreadable file leaves the picture empty; no network load is started
            // here.
            File cacheFile = ImageManager.getInstance().getCacheFile(imageUrl);
            if (cacheFile != null && cacheFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
                if (bitmap != null) {
                    picture.setImageBitmap(bitmap);
                }
            }
        }
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allowing state loss lets a tap still close the dialog after the activity saved
                // its state; the target opens only when a target type is set and the activity is
                // still there.
                dismissAllowingStateLoss();
                if (popup != null && EmptyUtils.isNotEmpty(popup.targetType) && getActivity() != null) {
                    CommonUtils.openTargetPage(getActivity(), popup.targetId, popup.targetType, null);
                }
            }
        });
        view.findViewById(R.id.dep_tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        // Runs each time the view is created, whether or not a picture was found.
        consumePopup();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // A transparent window background leaves only the layout's own drawing over the dimmed
            // screen.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The width is screen width minus 76dp, the same width used for the cached image url,
            // so the picture fills the window across; the height follows the content.
            dialog.getWindow().setLayout(CommonUtils.getScreenSize()[0] - CommonUtils.dp2px(76.0F),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Marks the popup as seen on the server, so it is not offered again.
     */
    private void consumePopup() {
        if (popup == null) {
            return;
        }
        ConsumePopupData data = new ConsumePopupData();
        data.id = popup.id;
        // The reply is ignored, so a failed call is neither retried nor shown.
        ApiClient.getInstance().consumePopup(data, new BaseRequest.BaseResponseListener<BaseResponseData>() {
            @Override
            public void onResponse(BaseRequestData request, int code, String msg, BaseResponse<BaseResponseData> response) {
            }
        });
    }
}
