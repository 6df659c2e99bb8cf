/*
 * Checks the study-record list and how uploads join it. The test logs in as a user with seeded
 * records, opens the list, and checks that four known titles appear newest first by their relative
 * positions. It then uploads two records through UserSession: one for a known lesson and one for
 * album 999, which the data lacks. After waiting for the known one in the store, it reopens the
 * list, expects the new record on top, and checks that no stored record has album 999.
 */
package com.welrovex.jdxksuper.me;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.StudyRecordActivity;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.net.data.GetStudyRecordUploadData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Json;

/** K8: my study records, written by the players' uploads. */
@RunWith(RobolectricTestRunner.class)
public class StudyRecordTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    /**
     * Collects each row's title text in list order.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (View row : MeFlow.rows(list)) {
            titles.add(((TextView) row.findViewById(R.id.isr_tv_title)).getText().toString());
        }
        return titles;
    }

    /**
     * Each call taps the Me tab's entry and starts a fresh StudyRecordActivity, so a second call
     * loads the records again.
     */
    private static StudyRecordActivity openRecords(MainActivity main) {
        main.findViewById(R.id.fs_tv_study_record).performClick();
        return AppFlow.startNext(main, StudyRecordActivity.class);
    }

    @Test
    public void recordsListWhatWasStudiedNewestFirstAndAPlayersUploadJoinsThem() {
        MainActivity main = MeFlow.openMeAs("13800000001", "study123");
        ListView list = (ListView) openRecords(main).findViewById(R.id.listview);
        // The wait is "at least four" because other records may exist. indexOf gives -1 for a
        // missing title, so rec >= 0 and the strict chain together require all four to be present
        // and in order. For example, positions 0, 1, 2 and 3 pass, but a missing video title (-1)
        // fails rec < video.
        AppFlow.await("the records", () -> MeFlow.rowCount(list) >= 4);
        List<String> titles = titles(list);
        int rec = titles.indexOf("哲学入门从这里开始");
        int video = titles.indexOf("艺术史十五讲（视频） · 洞窟里的野牛");
        int second = titles.indexOf("古代思想十二讲 · 第二讲 老子：道法自然");
        int first = titles.indexOf("古代思想十二讲 · 第一讲 孔子：仁与礼");
        assertTrue(titles.toString(), rec >= 0 && rec < video && video < second && second < first);

        // A player's upload (AudioPlayer's AUDIO record) is listed first; one for a lesson the
        // data lacks is not kept.
        int kept = TestBackend.store().table("studyRecords").size();
        GetStudyRecordUploadData played = new GetStudyRecordUploadData();
        played.targetType = "AUDIO";
        // Album 103 with lesson 10301 is expected to come back as the top row, titled album title
        // · lesson title.
        played.albumId = 103;
        played.courseId = 10301;
        UserSession.getInstance().uploadStudyRecord(played);
        GetStudyRecordUploadData unknown = new GetStudyRecordUploadData();
        unknown.targetType = "AUDIO";
        unknown.albumId = 999;
        unknown.courseId = 99901;
        UserSession.getInstance().uploadStudyRecord(unknown);
        // The records page lists what the server kept when it opens.
        AppFlow.await("the upload kept", () -> TestBackend.store().table("studyRecords").subList(kept,
                TestBackend.store().table("studyRecords").size()).stream().anyMatch(r -> Json.lng(r, "courseId", 0) == 10301));
        // Waiting gives the second upload time to be handled, so the final loop's check against
        // album 999 covers it.
        AppFlow.settle(500);
        ListView again = (ListView) openRecords(main).findViewById(R.id.listview);
        AppFlow.await("the new record", () -> MeFlow.rowCount(again) > 0
                && "每日一听：诗词里的四季 · 春：春眠不觉晓".equals(titles(again).get(0)));
        // Every stored record is checked, not only the new ones.
        for (Map<String, Object> record : TestBackend.store().table("studyRecords")) {
            assertTrue(Json.lng(record, "albumId", 0) != 999);
        }
    }
}
