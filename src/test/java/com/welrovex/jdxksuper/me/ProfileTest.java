/*
 * Exercises the profile screen. openProfile logs in, taps the Me header and builds the started
 * UserInfoActivity in a controller, so a test can pause and resume it to make it show saved
 * values. The first test saves a new nickname and sex through ChangeUserInfoActivity and checks
 * them on screen and in the store. It then walks the avatar path: a gallery pick result, the
 * CropImage screen, and that screen's result handed back to the profile. Finally it expects the
 * uploaded file to be a 40 by 40 image. The second test cancels the pick, expecting no crop screen
 * and no upload, then expects a blank nickname to be refused.
 */
package com.welrovex.jdxksuper.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.ChangeUserInfoActivity;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.UserInfoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import eu.janmuller.android.simplecropimage.CropImage;
import server.Json;

/** K2: the profile screen edits nickname, sex and avatar (gallery, square crop, upload). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The store id of the user that openProfile logs in as. It is used to read back the saved
     * nick, gender and avatar.
     */
    private static final long USER = 10006;

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Me tab → header → the profile screen, kept in a controller to pause and resume it. */
    private static ActivityController<UserInfoActivity> openProfile() {
        MainActivity main = MeFlow.openMeAs("13700000006", "change666");
        main.findViewById(R.id.fs_ll_header).performClick();
        // The intent started by the header tap is taken from the queue and built into a
        // controller; setup() runs the activity through create, start and resume.
        Intent intent = AppFlow.nextStartedActivity(main);
        AppFlow.bindAudioService();
        return Robolectric.buildActivity(UserInfoActivity.class, intent).setup();
    }

    /** Taps a row that starts ChangeUserInfoActivity and starts it. */
    private static ChangeUserInfoActivity edit(UserInfoActivity info, int row) {
        info.findViewById(row).performClick();
        return AppFlow.startNext(info, ChangeUserInfoActivity.class);
    }

    @Test
    public void nicknameSexAndCroppedAvatarAreSaved() throws Exception {
        ActivityController<UserInfoActivity> controller = openProfile();
        UserInfoActivity info = controller.get();
        // The starting values come from the store's seeded user; U10006 matches the USER id.
        assertEquals("资料同学", text(info, R.id.text_nickname));
        assertEquals("男", text(info, R.id.text_sex));
        assertEquals("U10006", text(info, R.id.text_uno));

        ChangeUserInfoActivity nick = edit(info, R.id.layout_nickname);
        ((EditText) nick.findViewById(R.id.acui_et_nick)).setText("改过名的同学");
        nick.findViewById(R.id.acui_tv_save).performClick();
        // The edit screen finishes itself once the save is done, so isFinishing serves as the
        // signal that the save completed.
        AppFlow.await("the nickname saved", nick::isFinishing);
        ChangeUserInfoActivity sex = edit(info, R.id.layout_sex);
        sex.findViewById(R.id.acui_rl_female).performClick();
        AppFlow.await("the sex saved", sex::isFinishing);
        // Pausing and resuming the profile is what makes it show the new values. The store must
        // hold the sex as the string FEMALE.
        controller.pause().resume();
        assertEquals("改过名的同学", text(info, R.id.text_nickname));
        assertEquals("女", text(info, R.id.text_sex));
        Map<String, Object> user = TestBackend.store().userById(USER);
        assertEquals("改过名的同学", Json.str(user, "nick"));
        assertEquals("FEMALE", Json.str(user, "gender"));

        // Avatar: the gallery hands back a 60×40 picture, the crop screen squares it, it is uploaded.
        info.findViewById(R.id.layout_avatar).performClick();
        // The avatar row opens a dialog whose choose-photo entry starts a gallery pick, recognised
        // by its ACTION_PICK action.
        ShadowDialog.getLatestDialog().findViewById(R.id.selectphoto).performClick();
        ShadowActivity.IntentForResult pick = MeFlow.nextForResult(info, intent -> Intent.ACTION_PICK.equals(intent.getAction()));
        // A real 60 by 40 PNG is written to the cache directory, so the Uri returned as the pick
        // result points to a file the app can read.
        File picture = new File(AppFlow.app().getCacheDir(), "gallery.png");
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The pick result is delivered by hand, and the profile reacts by starting CropImage for a
        // result.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = MeFlow.nextForResult(info, CropImage.class);
        // The crop screen is built from that very intent and its OK is tapped. Its result code and
        // intent are then passed back to the profile, which uploads the cropped picture.
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        AppFlow.findViewByText(cropper.getWindow().getDecorView(), "OK", true).performClick();
        shadowOf(info).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // The "" default lets length() run while the avatar field is still missing.
        AppFlow.await("the avatar saved", () -> Json.str(TestBackend.store().userById(USER), "avatar", "").length() > 0);
        List<Map<String, Object>> uploads = TestBackend.store().table("uploads");
        // The newest upload's key identifies the stored file; the avatar must be the image host
        // prefix followed by that key.
        String key = Json.str(uploads.get(uploads.size() - 1), "key");
        assertEquals("https://img3.images.example/" + key, Json.str(TestBackend.store().userById(USER), "avatar"));
        // Downloads the uploaded file from the backend and decodes it. A 40 by 40 result shows the
        // 60 by 40 picture was squared down to its shorter side.
        try (InputStream in = new URL(TestBackend.start().rootUrl() + "/files/" + key).openStream()) {
            Bitmap uploaded = BitmapFactory.decodeStream(in);
            assertEquals(40, uploaded.getWidth());
            assertEquals(40, uploaded.getHeight());
        }
    }

    @Test
    public void emptyNicknameIsRefusedAndAnUncroppedPictureIsNotUploaded() {
        UserInfoActivity info = openProfile().get();
        // The upload count is taken first, so only uploads caused by this test can change it.
        int uploads = TestBackend.store().table("uploads").size();
        info.findViewById(R.id.layout_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.selectphoto).performClick();
        ShadowActivity.IntentForResult pick = MeFlow.nextForResult(info, intent -> Intent.ACTION_PICK.equals(intent.getAction()));
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick must start no crop screen; nextForResult gives null when nothing
        // matches.
        assertEquals(null, MeFlow.nextForResult(info, CropImage.class));
        // Waiting 300 ms gives any unexpected upload time to reach the store before the counts are
        // compared.
        AppFlow.settle(300);
        assertEquals(uploads, TestBackend.store().table("uploads").size());

        ChangeUserInfoActivity nick = edit(info, R.id.layout_nickname);
        ((EditText) nick.findViewById(R.id.acui_et_nick)).setText("   ");
        nick.findViewById(R.id.acui_tv_save).performClick();
        // A nickname of only spaces is refused with a toast and the screen stays open, so the
        // check treats whitespace as empty.
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(!nick.isFinishing());
    }
}
