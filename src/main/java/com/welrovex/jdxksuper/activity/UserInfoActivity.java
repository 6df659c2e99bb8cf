/*
 * Shows the profile stored under the last_login preference group and lets the user change the
 * nickname or sex in ChangeUserInfoActivity, or replace the avatar. onCreate binds the views and
 * click listeners, and onResume refills the fields from preferences each time the screen returns.
 * An avatar change goes through takePhoto or openGallery and then the crop screen, all via
 * startActivityForResult and onActivityResult. The image always passes through the single file
 * avatarFile. After cropping, UploadAvatarTask fetches an upload token, uploads avatarFile and
 * posts message 3 with the resulting URL. handleMessage then sends that URL as the new profile
 * avatar, and setUserInfo saves it and posts 7 or 8 to either refresh the image or show an error.
 */
package com.welrovex.jdxksuper.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.permission.PermissionRationale;
import com.welrovex.jdxksuper.global.GlobalHandlers;
import com.welrovex.jdxksuper.global.UserInfoPhotoDialog;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.DoLoginData;
import com.welrovex.jdxksuper.net.data.GetUploadTokenData;
import com.welrovex.jdxksuper.net.data.PostStudentProfile;
import com.welrovex.jdxksuper.util.AudioFileUtils;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.welrovex.jdxksuper.widget.selectRound.CircleImageView;
import com.bumptech.glide.Glide;
import com.qiniu.android.d.h;
import com.qiniu.android.d.l;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener, MessageCallback {

    /**
     * Request codes for startActivityForResult; results for the gallery, camera and crop codes are
     * handled in onActivityResult.
     */
    public static final int REQUEST_CODE_GALLERY = 0x1;
    public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
    public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
    public static final int REQUEST_CODE_CHANGE_NAME = 0x4;
    public static final int REQUEST_CODE_CHANGE_SEX = 0x5;
    public static final int REQUEST_CODE_CHANGE_INTEREST = 0x6;

    /**
     * Built with this activity as its MessageCallback; the upload and profile callbacks post codes
     * 3, 7 and 8 to it, and handleMessage branches on those codes.
     */
    private Handler uiHandler = new GlobalHandlers.ActivityHandler(this);

    private RelativeLayout avatarLayout;
    private RelativeLayout nicknameLayout;
    private RelativeLayout sexLayout;
    private CircleImageView avatarImage;
    private TextView nicknameText;
    private TextView sexText;
    private TextView unoText;

    /**
     * A previous upload task is cancelled before a new one starts, so at most one is kept here.
     */
    private UploadAvatarTask uploadTask;
    /**
     * A fixed file shared by the camera output, the gallery copy, the crop input and the upload;
     * each new pick overwrites it.
     */
    private File avatarFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        createPlayerWindow();
        animatePointCountIn();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on creation, so preference changes made while this screen
        // was hidden are shown.
        schedulePointCountHide();
    }

    private void createPlayerWindow() {
        avatarLayout = (RelativeLayout) findViewById(R.id.layout_avatar);
        nicknameLayout = (RelativeLayout) findViewById(R.id.layout_nickname);
        sexLayout = (RelativeLayout) findViewById(R.id.layout_sex);
        avatarImage = (CircleImageView) findViewById(R.id.iamge_avatar);
        nicknameText = (TextView) findViewById(R.id.text_nickname);
        sexText = (TextView) findViewById(R.id.text_sex);
        unoText = (TextView) findViewById(R.id.text_uno);
        ((TextView) findViewById(R.id.title_text)).setText("个人信息");
        String fileName = "avatar.png";
        // avatar.png inside the directory returned by AudioFileUtils.getStorageDir().
        avatarFile = new File(AudioFileUtils.getStorageDir(), fileName);
    }

    private void animatePointCountIn() {
        // The back arrow finishes without a result; the three rows are routed to onClick below.
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        avatarLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
    }

    private void schedulePointCountHide() {
        String name = PreferenceHelper.getInstance().getString("last_login",
                "name", "");
        nicknameText.setText(name);
        // Defaults to 1 when unset; values other than 1 or 2 leave sexText as it already was.
        int sex = PreferenceHelper.getInstance().getInt("last_login",
                "sex", 1);
        if (1 == sex) {
            sexText.setText("男");
        } else if (2 == sex) {
            sexText.setText("女");
        }

        unoText.setText(PreferenceHelper.getInstance().getString("last_login",
                "uno", ""));

        String url = PreferenceHelper.getInstance().getString("last_login",
                "avatar", "");
        // Loads the stored avatar URL, which is empty when none has been saved, centre-cropped
        // into the round image view.
        Glide.with(this).load(url).centerCrop().into(avatarImage);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View clickView) {
        // The avatar row opens UserInfoPhotoDialog; the nickname and sex rows open
        // ChangeUserInfoActivity with 0 or 1 and their own request codes.
        switch (clickView.getId()) {
            case R.id.layout_avatar:
                new UserInfoPhotoDialog(this).show();
                break;
            case R.id.layout_nickname:
                ChangeUserInfoActivity.actionToChangeUserInfoActivity(UserInfoActivity.this, 0, REQUEST_CODE_CHANGE_NAME);
                break;
            case R.id.layout_sex:
                ChangeUserInfoActivity.actionToChangeUserInfoActivity(UserInfoActivity.this, 1, REQUEST_CODE_CHANGE_SEX);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(clickView);
    }

    private void cancelPointCountHide() {
        // Shows the loading popup, which handleMessage dismisses on a failed code 3 and on codes 7
        // and 8.
        showLoading();
        // An unfinished earlier upload is cancelled so that only the newest cropped image is sent;
        // uploadFile checks isCancelled before it starts the transfer.
        if (EmptyUtils.isNotEmpty(uploadTask) && !uploadTask.isCancelled()) {
            uploadTask.cancel(true);
            uploadTask = null;
        }
        uploadTask = new UploadAvatarTask();
        uploadTask.execute();
    }

    public void setUserInfo(final PostStudentProfile profile) {
        com.welrovex.jdxksuper.net.BaseJsonRequest request = ApiClient.getInstance().postProfile(profile, new BaseRequest.BaseResponseListener<DoLoginData.LoginData>() {

            @Override
            public void onResponse(BaseRequestData baseRequestData, int code, String desc,
                                   BaseResponse<DoLoginData.LoginData> baseResponse) {
                // The avatar URL is written to preferences only after the server accepts it, and
                // message 7 then reloads the image from that stored value.
                if (0 == code) {
                    PreferenceHelper.getInstance().putString("last_login",
                            "avatar", profile.avatar);
                    uiHandler.sendEmptyMessage(7);
                } else {
                    Message msg = uiHandler.obtainMessage();
                    msg.what = 8;
                    // A null or empty desc falls back to a fixed failure text, so message 8 always
                    // carries a string.
                    if (desc == null || desc.length() <= 0) {
                        msg.obj = "修改用户信息失败";
                    } else {
                        msg.obj = desc;
                    }
                    uiHandler.sendMessage(msg);
                }
            }

        });
        addJsonRequest(request);
    }

    public void takePhoto() {
        // Asks for the camera permission group with a rationale. When it is granted, takePicture
        // runs; on denial the settings dialog appears only if the permission is denied
        // permanently.
        com.yanzhenjie.permission.AndPermission.with(this).runtime()
                .permission(com.yanzhenjie.permission.runtime.Permission.Group.CAMERA)
                .rationale(new PermissionRationale())
                .onGranted(new com.yanzhenjie.permission.Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        takePicture();
                    }
                }).onDenied(new com.yanzhenjie.permission.Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                if (com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(UserInfoActivity.this, permissions)) {
                    showSettingDialog(permissions);
                }
            }
        }).start();
    }

    @Override
    public void permissionSettingAction() {
        super.permissionSettingAction();
        // takePicture checks the permission again, so nothing opens if the user came back from
        // settings without granting it.
        takePicture();
    }

    private void takePicture() {
        if (com.yanzhenjie.permission.AndPermission.hasPermissions(this, com.yanzhenjie.permission.runtime.Permission.Group.CAMERA)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                // The URI for avatarFile comes from AndPermission.getFileUri, and with
                // EXTRA_OUTPUT the camera app writes its full picture straight into that file.
                Uri uri = com.yanzhenjie.permission.AndPermission.getFileUri(this, avatarFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.putExtra("return-data", true);
                startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
            } catch (ActivityNotFoundException e) {
                Log.d("UserInfo", "cannot take picture", e);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void openGallery() {
        try {
            Intent goToGallery = new Intent(Intent.ACTION_PICK);
            // Any image type can be picked; the result arrives as REQUEST_CODE_GALLERY.
            goToGallery.setType("image/*");
            startActivityForResult(goToGallery, REQUEST_CODE_GALLERY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cropImage() {
        Intent intent = new Intent(this, CropImage.class);
        // The crop works on avatarFile itself; aspect 2 by 2 keeps it square, and on success the
        // crop screen returns an image-path extra.
        intent.putExtra("image-path", avatarFile.getAbsolutePath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 2);
        intent.putExtra("aspectY", 2);

        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageFile) {
        super.onActivityResult(requestCode, resultCode, imageFile);
        // Cancelled or failed results from any of the launched screens are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_GALLERY:
                try {
                    // The gallery returns a content URI, and its bytes are copied into avatarFile
                    // so the crop screen gets a plain file path.
                    if (imageFile != null && imageFile.getData() != null) {
                        copyToAvatarFile(imageFile.getData());
                    }
                    cropImage();
                } catch (Exception e) {
                    Log.e("UserInfoActivity", "Error while creating temp file", e);
                }

                break;
            case REQUEST_CODE_TAKE_PICTURE:
                try {
                    // With EXTRA_OUTPUT the camera has already written avatarFile, so the copy
                    // runs only when the result also carries a data URI; cropping follows in
                    // either case.
                    if (imageFile != null && imageFile.getData() != null) {
                        copyToAvatarFile(imageFile.getData());
                    }

                    cropImage();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case REQUEST_CODE_CROP_IMAGE:
                // image-path serves only as a success check; the cropped image is decoded from
                // avatarFile itself.
                String path = imageFile.getStringExtra("image-path");
                if (path == null) {
                    return;
                }
                Bitmap bm = BitmapFactory.decodeFile(avatarFile.getAbsolutePath());

                avatarImage.setImageBitmap(bm);

                // Starts uploading the cropped avatarFile.
                cancelPointCountHide();
                break;
        }
    }

    /** Copies the picked or taken picture into avatarFile; both streams are closed on every path. */
    private void copyToAvatarFile(Uri originalUri) throws IOException {
        InputStream inputStream = getContentResolver().openInputStream(originalUri);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(avatarFile);
            try {
                copyStream(inputStream, fileOutputStream);
            } finally {
                fileOutputStream.close();
            }
        } finally {
            inputStream.close();
        }
    }

    private void copyStream(InputStream from, OutputStream to) throws IOException {
        // Copies in 1 KB chunks until read returns -1; a 2500-byte image is written as 1024, 1024
        // and then 452 bytes.
        byte[] buf = new byte[1024];
        int read;
        while ((read = from.read(buf)) != -1) {
            to.write(buf, 0, read);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Code 3 comes from UploadAvatarTask: on success arg1 is 0 and obj holds the uploaded URL,
        // and on any failure arg1 is -1 with no URL. Only success moves on to saving the profile,
        // and the loading popup stays up until setUserInfo answers.
        if (msg.what == 3) {
            int result = msg.arg1;
            String avatarUrl = (String) msg.obj;
            if (result == 0 && avatarUrl != null && avatarUrl.length() > 0) {
                PostStudentProfile profile = new PostStudentProfile();
                profile.avatar = avatarUrl;
                profile.toParams();
                setUserInfo(profile);
            } else {
                commonPopUp.dismiss();
                T.showShort(this, "上传头像失败");
            }

        } else if (msg.what == 7) {
            // Code 7 means the profile was saved; the image reloads from the URL that setUserInfo
            // stored in preferences.
            commonPopUp.dismiss();
            String url = PreferenceHelper.getInstance().getString("last_login",
                    "avatar", "");
            Glide.with(this).load(url).centerCrop().into(avatarImage);

        } else if (msg.what == 8) {
            // Code 8 carries either the server's text or the fallback text from setUserInfo.
            commonPopUp.dismiss();
            T.showShort(this, (String) msg.obj);
        }
    }

    public void showLoading() {
        commonPopUp.showLoading();
    }

    // 压缩图片
    public static Bitmap compressImage(Bitmap image) {

        // Re-encodes the bitmap as JPEG at quality 100 into memory and decodes it back with the
        // options below.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中

        int size = 0;

        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888; // 该模式是默认的,可不设
        newOpts.inJustDecodeBounds = false;
        float ww = 600f;// 这里设置宽度为600f
        // 缩放比，只用宽度进行计算
        int be = 1;// be=1表示不缩放
        be = (int) (newOpts.outWidth / ww);
        if (be <= 0)
            be = 1;

        size = be;
        newOpts.inSampleSize = size;// 设置缩放比例
        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        return BitmapFactory.decodeStream(isBm, null, newOpts);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //关闭更换头像窗口
        UserInfoPhotoDialog.dismissDialog();
    }

    /**
     * Requests one IMAGE upload token, uploads avatarFile with the first token returned, and
     * reports the outcome as message 3 on uiHandler.
     */
    private class UploadAvatarTask extends com.common.async.task.BackgroundTask {

        private GetUploadTokenData tokenData;
        private com.qiniu.android.d.k uploadManager;
        /**
         * Obtained when the token reply arrives and filled in by whichever path finishes: token
         * failure, upload failure, missing key or success.
         */
        private Message replyMessage;

        private ArrayList<GetUploadTokenData.UploadTokenData.ListBean> listItems;

        public UploadAvatarTask() {
            // A fresh task always has null fields at this point, so both are created; tokenData
            // asks for a single IMAGE token.
            if (uploadManager == null) {
                uploadManager = new com.qiniu.android.d.k();
            }
            if (tokenData == null) {
                tokenData = new GetUploadTokenData();
                tokenData.type = "IMAGE";
                tokenData.total = 1;
            }
        }

        @Override
        protected Object doInBackground() {
            // Only issues the token request and returns null at once; the upload itself starts
            // from that request's callback.
            requestUploadToken();

            return null;
        }

        protected Void requestUploadToken() {
            ApiClient.getInstance()
                    .getUploadToken(tokenData, new BaseRequest.BaseResponseListener<GetUploadTokenData.UploadTokenData>() {
                        @Override
                        public void onResponse(BaseRequestData baseRequestData, int code, String desc,
                                               BaseResponse<GetUploadTokenData.UploadTokenData> baseResponse) {
                            replyMessage = uiHandler.obtainMessage();
                            replyMessage.what = 3;

                            if (code == 0) {
                                GetUploadTokenData.UploadTokenData tokenData = baseResponse.data;
                                listItems = tokenData.list;
                                // The first list entry's token is used because the request asked
                                // for a total of 1.
                                uploadFile(listItems.get(0));
                            } else {
                                replyMessage.arg1 = -1;
                                uiHandler.sendMessage(replyMessage);
                            }
                        }

                    });
            return null;
        }

        /**
         * 图片上传到七牛
         *
         * @param listItem 上传凭证
         */
        private void uploadFile(GetUploadTokenData.UploadTokenData.ListBean listItem) {
            // A task cancelled while the token was being fetched stops here without posting
            // message 3.
            if (isCancelled()) {
                return;
            }

            l options = new l(null, null, false,
                    new com.qiniu.android.d.i() {
                        @Override
                        public void progress(String key, double percent) {
                            // 进度回调
                        }
                    }, null);
            uploadManager.a(avatarFile, null, listItem.token, new h() {
                @Override
                public void complete(String key, com.qiniu.android.c.h info, JSONObject res) {
                    // res包含hash、key等信息，具体字段取决于上传策略的设置，图片地址为固定前缀加上key
                    if (info.b()) {
                        String imgUrl;
                        // A res without a key field throws JSONException and is reported with arg1
                        // -1, the same as an upload for which info.b() is false.
                        try {
                            imgUrl = "https://img3.images.example/" + res.getString("key");
                            replyMessage.arg1 = 0;
                            replyMessage.obj = imgUrl;
                            uiHandler.sendMessage(replyMessage);
                        } catch (JSONException e) {
                            replyMessage.arg1 = -1;
                            uiHandler.sendMessage(replyMessage);
                        }
                    } else {
                        replyMessage.arg1 = -1;
                        uiHandler.sendMessage(replyMessage);
                    }
                }

            }, options);
        }
    }

}
