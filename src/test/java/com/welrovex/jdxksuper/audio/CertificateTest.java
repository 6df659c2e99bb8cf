/*
 * Follows album 106 from partial progress to a granted certificate. Start marks are seeded for two
 * of the three lessons, so the page shows partial progress, no certificate icon, and a refusal on
 * the certificate screen. Playing the third lesson makes the server store its mark. A freshly
 * opened album page then shows the icon, which opens the certificate with the user's name, a
 * 564-pixel-wide picture and a working save button.
 */
package com.welrovex.jdxksuper.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.ShareStudyProgressActivity;
import com.welrovex.jdxksuper.activity.StudyAudioActivity;
import com.welrovex.jdxksuper.global.UserSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Json;

/**
 * E7: the study certificate: while lessons are left the album shows the progress and the server
 * refuses the certificate; once the last lesson is played the album shows the certificate, which
 * opens with the server's picture and the user's name and can be saved.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificateTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Test
    public void certificateComesWithTheLastLesson() {
        UserSession.playerWindowState = 0;
        TestBackend.store().markBought(10051, 106);
        // Two of three lessons started gives 2/3, about 66.7 %, which the page shows as 66 %,
        // rounded down.
        for (long courseId : new long[]{10601, 10602}) {
            TestBackend.store().insert("marks", Json.obj("userId", 10051L, "itemType", "ALBUM", "itemId", 106L,
                    "courseId", courseId, "type", "START"));
        }
        MainActivity main = AppFlow.launchMain();
        AppFlow.loginAs("13600000051", "audio051");
        StudyAudioActivity study = AudioFlow.openAlbum(main, 106);
        AppFlow.await("the progress", () -> "已学 66%".equals(StudyAudioTest.text(study, R.id.study_progress_tv)));
        assertEquals(View.GONE, study.findViewById(R.id.study_progress_zhengshu).getVisibility());
        // The certificate screen is opened directly while a lesson is still left, to see the
        // server's refusal.
        ShareStudyProgressActivity.startShareStudyProgressActivity(study, 106);
        ShareStudyProgressActivity refused = AudioFlow.next(study, ShareStudyProgressActivity.class);
        AppFlow.await("the refusal", () -> AppFlow.findViewByText(refused.getWindow().getDecorView(), "加载失败", true) != null);

        // The last lesson is played: the server marks it, and the album shows the certificate.
        String last = AudioFlow.lessonUrl(106, 10603);
        // Only registered sources can be played by the shadow player; 910000 ms is the duration
        // given to this lesson.
        AudioFlow.watchPlayers(last, 910000);
        // Row 2 is the third lesson, course 10603, the only one without a seeded mark.
        AudioFlow.tapRow(AudioFlow.lessons(study), 2);
        AppFlow.advance(1000);
        // Counts the server's marks for user 10051 and course 10603 until at least one exists.
        AppFlow.await("the last lesson marked", () -> FloatPlayerTest.marks(10051, 10603) > 0);
        // A new album page is opened so progress is loaded again after the new mark; the earlier
        // page still holds its old state.
        StudyAudioActivity again = AudioFlow.openAlbum(main, 106);
        AppFlow.await("the certificate icon", () -> again.findViewById(R.id.study_progress_zhengshu).getVisibility() == View.VISIBLE);

        again.findViewById(R.id.study_progress_zhengshu).performClick();
        ShareStudyProgressActivity cert = AudioFlow.next(again, ShareStudyProgressActivity.class);
        AppFlow.await("the certificate", () -> "听课的小陈".equals(StudyAudioTest.text(cert, R.id.assp_avator_name)));
        BitmapDrawable picture = (BitmapDrawable) ((ImageView) cert.findViewById(R.id.iv_cover_image)).getDrawable();
        assertNotNull(picture);
        // The width of the bitmap decoded from the server's picture.
        assertEquals(564, picture.getBitmap().getWidth());
        // Cleared so the toast read below can only be the one raised by the save tap.
        ShadowToast.reset();
        cert.findViewById(R.id.save_image_layout).performClick();
        assertEquals("保存成功,请在手机相册查看", ShadowToast.getTextOfLatestToast());
    }
}
