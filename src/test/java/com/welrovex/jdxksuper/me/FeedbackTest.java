/*
 * Checks that feedback is submitted through FeedbackActivity in two ways: from the Me tab's entry,
 * and from an intent carrying an error report's type, source and quoted passage. Each submission
 * is checked against the last row of the backend's feedbacks table, with fields read through
 * Json's typed getters.
 */
package com.welrovex.jdxksuper.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.FeedbackActivity;
import com.welrovex.jdxksuper.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import server.Json;

/** K13: feedback from the Me tab, and an error report from a lesson page. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    private static Map<String, Object> lastFeedback() {
        // The newest feedback is taken to be the table's last entry. If the table is empty,
        // get(-1) throws IndexOutOfBoundsException.
        List<Map<String, Object>> all = TestBackend.store().table("feedbacks");
        return all.get(all.size() - 1);
    }

    private static void submit(FeedbackActivity screen, String content) {
        ((EditText) screen.findViewById(R.id.af_et_content)).setText(content);
        // The content box is filled first, so the submit tap sends the text just set.
        screen.findViewById(R.id.af_tv_submit).performClick();
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() {
        MainActivity main = MeFlow.openMeAs("13800000001", "study123");
        main.findViewById(R.id.fs_tv_feedback).performClick();
        FeedbackActivity feedback = AppFlow.startNext(main, FeedbackActivity.class);
        assertEquals("意见反馈", ((TextView) feedback.findViewById(R.id.title_text)).getText().toString());
        // Content of only spaces counts as empty. It brings a toast, and the screen stays open.
        submit(feedback, "  ");
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.af_et_contact)).setText("xiaolin@example.com");
        submit(feedback, "希望增加夜间模式");
        // A successful send finishes the screen, so the wait's condition is isFinishing.
        AppFlow.await("the feedback sent", feedback::isFinishing);
        assertEquals("提交成功，感谢你的反馈", ShadowToast.getTextOfLatestToast());
        Map<String, Object> sent = lastFeedback();
        assertEquals("希望增加夜间模式", Json.str(sent, "content"));
        assertEquals("xiaolin@example.com", Json.str(sent, "contact"));
        // The stored userId must be that of the logged-in account. The default of 0 fails the
        // check if the field is absent.
        assertEquals(10001L, Json.lng(sent, "userId", 0));
    }

    @Test
    public void errorReportFromALessonQuotesThePassageAndSendsItsSource() {
        AppFlow.launchMain();
        // The intent a lesson page's 纠错 (BrowseActivity.openFeedbackPage) fires.
        Intent report = new Intent(AppFlow.app(), FeedbackActivity.class)
                .putExtra("feedtype", 1)
                .putExtra("source", "古代思想十二讲-第一讲 孔子：仁与礼-0")
                .putExtra("descriptionText", "孔子的思想以仁为核心");
        // The screen is started directly from the intent, with no Me tab involved. feedtype 1
        // gives the title 纠错 and shows the description with the prefix 引用：.
        FeedbackActivity feedback = AppFlow.start(report);
        assertEquals("纠错", ((TextView) feedback.findViewById(R.id.title_text)).getText().toString());
        assertEquals("引用：孔子的思想以仁为核心", ((TextView) feedback.findViewById(R.id.af_tv_ref)).getText().toString());
        submit(feedback, "“仁”字的注音有误");
        AppFlow.await("the report sent", feedback::isFinishing);
        Map<String, Object> sent = lastFeedback();
        // The extras are carried into the stored record: type 1, and the source and description
        // strings unchanged. The default of -1 makes a missing type fail.
        assertEquals(1, Json.integer(sent, "type", -1));
        assertEquals("古代思想十二讲-第一讲 孔子：仁与礼-0", Json.str(sent, "source"));
        assertEquals("孔子的思想以仁为核心", Json.str(sent, "description"));
    }
}
