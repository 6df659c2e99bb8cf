package com.welrovex.jdxksuper.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.CommonBrowseActivity;
import com.welrovex.jdxksuper.activity.CourseDetailActivity;
import com.welrovex.jdxksuper.activity.StudyAudioActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.Json;

/**
 * Super-free credits (job D5). The stand-in's data gives nobody a credit; a test gives one with
 * its own call. Using it starts a pass for the albums of the data's super-free list.
 */
@RunWith(RobolectricTestRunner.class)
public class SuperFreeTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @After
    public void logout() {
        AppFlow.logout();
    }

    private static void giveCredit(long userId) {
        TestBackend.store().insert("superFreeCredits", Json.obj("userId", userId, "title", "7天畅学卡",
                "desc", "7天内免费学习畅学课程", "days", 7));
    }

    /** D5: without a credit the super-free badge offers the activity's page. */
    @Test
    public void withoutCreditTheBadgeOffersTheActivity() {
        CourseFlow.startAs(CourseFlow.newUser(), CourseFlow.PASSWORD);
        CourseDetailActivity page = CourseFlow.openAlbum(106);
        page.findViewById(R.id.acd_iv_superfree).performClick();
        assertTrue(CourseFlow.dialogText(), CourseFlow.dialogText().contains("暂无可用的畅学券|参与活动，立即获取"));
        CourseFlow.forgetStarted();
        CourseFlow.dialog().findViewById(R.id.dss_tv_btn).performClick();
        assertEquals("https://touch.learning.example/app/superfree/rules",
                CourseFlow.expectStarted(CommonBrowseActivity.class).getStringExtra("url"));
    }

    /**
     * D5: a credit picked in the badge's list is exchanged (success dialog); the page then offers
     * "免费学习", which unlocks the album and opens study; reopened, the album shows as bought.
     */
    @Test
    public void creditUnlocksAnAlbumOfThePass() {
        String phone = CourseFlow.newUser();
        long userId = CourseFlow.userId(phone);
        giveCredit(userId);
        CourseFlow.startAs(phone, CourseFlow.PASSWORD);
        CourseDetailActivity page = CourseFlow.openAlbum(106);
        assertTrue(CourseFlow.screen(page).contains("免费试学|199元 立即报名"));

        page.findViewById(R.id.acd_iv_superfree).performClick();
        ListView credits = CourseFlow.laidOut((ListView) CourseFlow.dialog().findViewById(R.id.dss_listview));
        assertTrue(CourseFlow.dialogText(), CourseFlow.dialogText().contains("7天畅学卡|7天内免费学习畅学课程"));
        credits.getChildAt(0).findViewById(R.id.root).performClick();
        CourseFlow.dialog().findViewById(R.id.dss_tv_btn).performClick();
        AppFlow.await("the exchange", () -> CourseFlow.dialogText().contains("已成功使用畅学券"));
        assertTrue(CourseFlow.dialogText(), CourseFlow.dialogText().contains("到期|7天内免费学习畅学课程"));
        CourseFlow.awaitText(page, "免费学习");

        CourseFlow.forgetStarted();
        page.findViewById(R.id.tv_try).performClick();
        assertEquals(106L, CourseFlow.expectStarted(StudyAudioActivity.class).getLongExtra("albumId", -1));
        assertTrue(TestBackend.store().isGranted(userId, "ALBUM", 106));
        assertFalse(TestBackend.store().isBought(userId, "ALBUM", 106));
        CourseDetailActivity again = CourseFlow.openAlbum(106);
        CourseFlow.awaitText(again, "立即学习");
    }

    /**
     * A running pass opens only the albums of the super-free list (another paid album is refused);
     * once the pass ran out, the page says so and offers no free study.
     */
    @Test
    public void passCoversItsAlbumsAndEnds() {
        String phone = CourseFlow.newUser();
        long userId = CourseFlow.userId(phone);
        Map<String, Object> pass = TestBackend.store().insert("superFreePasses", Json.obj("userId", userId,
                "expireDate", System.currentTimeMillis() + 86400000L));
        CourseFlow.startAs(phone, CourseFlow.PASSWORD);
        CourseDetailActivity other = CourseFlow.openAlbum(102);
        CourseFlow.awaitText(other, "免费学习");
        other.findViewById(R.id.tv_try).performClick();
        AppFlow.await("the refusal", () -> "该课程不支持免费畅学".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(TestBackend.store().isGranted(userId, "ALBUM", 102));

        pass.put("expireDate", System.currentTimeMillis() - 86400000L);
        CourseDetailActivity ended = CourseFlow.openAlbum(106);
        CourseFlow.awaitText(ended, "免费畅学资格已于");
        assertFalse(CourseFlow.screen(ended).contains("免费学习"));
    }
}
