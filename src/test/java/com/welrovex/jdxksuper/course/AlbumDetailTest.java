package com.welrovex.jdxksuper.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.CommonBrowseActivity;
import com.welrovex.jdxksuper.activity.CourseDetailActivity;
import com.welrovex.jdxksuper.activity.LoginFirstActivity;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.StudyActivity;
import com.welrovex.jdxksuper.activity.StudyAudioActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The album page (jobs D1, D7, D8): what it shows for the stand-in's albums, the way into study
 * (free lesson, bought album), the gift page and the class group.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @After
    public void logout() {
        AppFlow.logout();
    }

    /** D1: a home card opens the album page; its free lesson opens study, a paid lesson stays locked. */
    @Test
    public void homeCardOpensAlbumAndItsFreeLesson() {
        MainActivity main = CourseFlow.startAs(CourseFlow.newUser(), CourseFlow.PASSWORD);
        CourseDetailActivity page = CourseFlow.openFromHome(main, "哲学的慰藉：西方哲学简史");
        String screen = CourseFlow.screen(page);
        for (String text : new String[]{"从苏格拉底到维特根斯坦", "三十讲走完西方哲学两千五百年。", "课程目录",
                "苏格拉底之死", "柏拉图的洞穴", "亚里士多德的中道", "免费试学", "限时特价129元 199元"}) {
            assertTrue(text + " in " + screen, screen.contains(text));
        }

        ListView catalogue = CourseFlow.laidOut((ListView) page.findViewById(R.id.list_course_detail));
        catalogue.performItemClick(catalogue.getChildAt(1), 1, 1);
        assertEquals("请报名后查看课程", ShadowToast.getTextOfLatestToast());

        CourseFlow.forgetStarted();
        page.findViewById(R.id.tv_try).performClick();
        assertEquals(105L, CourseFlow.expectStarted(StudyAudioActivity.class).getLongExtra("albumId", -1));
    }

    /** D1: a bought text album shows "立即学习", which opens study, as does a lesson of the catalogue. */
    @Test
    public void boughtAlbumOpensStudy() {
        String phone = CourseFlow.newUser();
        TestBackend.store().markBought(CourseFlow.userId(phone), 102);
        CourseFlow.startAs(phone, CourseFlow.PASSWORD);
        CourseDetailActivity page = CourseFlow.openAlbum(102);
        CourseFlow.awaitText(page, "立即学习");
        assertFalse(CourseFlow.screen(page).contains("立即报名"));

        CourseFlow.forgetStarted();
        page.findViewById(R.id.tv_learn).performClick();
        assertEquals(102L, CourseFlow.expectStarted(StudyActivity.class).getLongExtra("albumId", -1));

        ListView catalogue = CourseFlow.laidOut((ListView) page.findViewById(R.id.list_course_detail));
        catalogue.performItemClick(catalogue.getChildAt(2), 2, 2);
        Intent lesson = CourseFlow.expectStarted(StudyActivity.class);
        assertEquals(2, lesson.getIntExtra("index", -1));
    }

    /** Logged out, the album page still shows, but buying, the free lesson and the gift ask for a login. */
    @Test
    public void loggedOutActionsAskForLogin() {
        AppFlow.launchMain();
        AppFlow.logout();
        int orders = TestBackend.store().table("orders").size();
        CourseDetailActivity page = CourseFlow.openAlbum(105);
        CourseFlow.awaitText(page, "赠送好友");
        int[] taps = {R.id.linear_try_sign, R.id.tv_try, R.id.acd_fl_activity};
        for (int id : taps) {
            CourseFlow.forgetStarted();
            page.findViewById(id).performClick();
            CourseFlow.expectStarted(LoginFirstActivity.class);
        }
        AppFlow.settle(300);
        assertEquals(orders, TestBackend.store().table("orders").size());
    }

    /** D7: "赠送好友" opens the album's gift page. */
    @Test
    public void giftOpensThePresentPage() {
        CourseFlow.startAs(CourseFlow.newUser(), CourseFlow.PASSWORD);
        CourseDetailActivity page = CourseFlow.openAlbum(105);
        CourseFlow.awaitText(page, "赠送好友");
        CourseFlow.forgetStarted();
        page.findViewById(R.id.acd_fl_activity).performClick();
        Intent gift = CourseFlow.expectStarted(CommonBrowseActivity.class);
        assertEquals("https://touch.learning.example/app/present?itemType=ALBUM&itemId=105", gift.getStringExtra("url"));
        assertEquals("赠送好友", gift.getStringExtra("title"));
    }

    /**
     * D8: a bought album's "课程班级群" asks a user without WeChat to bind it first (and binding
     * needs the WeChat app); a user with WeChat bound goes to the group page.
     */
    @Test
    public void classGroupNeedsBoundWechat() {
        String phone = CourseFlow.newUser();
        TestBackend.store().markBought(CourseFlow.userId(phone), 105);
        CourseFlow.startAs(phone, CourseFlow.PASSWORD);
        CourseDetailActivity page = CourseFlow.openAlbum(105);
        AppFlow.await("the class group", () -> CourseFlow.visible(page, R.id.class_group_root));
        assertFalse(CourseFlow.visible(page, R.id.tv_learn));

        CourseFlow.forgetStarted();
        page.findViewById(R.id.class_group_tv).performClick();
        assertTrue(CourseFlow.dialogText(), CourseFlow.dialogText().contains("加入课程班级群需要先绑定微信"));
        CourseFlow.dialog().findViewById(R.id.sure).performClick();
        assertEquals("请先安装微信应用", ShadowToast.getTextOfLatestToast());
        assertEquals(null, AppFlow.nextStartedActivity());
        AppFlow.logout();

        String bound = CourseFlow.newUser();
        TestBackend.store().userByPhone(bound).put("unionId", "wx-union-" + bound);
        TestBackend.store().markBought(CourseFlow.userId(bound), 105);
        AppFlow.loginAs(bound, CourseFlow.PASSWORD);
        CourseDetailActivity boundPage = CourseFlow.openAlbum(105);
        AppFlow.await("the class group", () -> CourseFlow.visible(boundPage, R.id.class_group_root));
        CourseFlow.forgetStarted();
        boundPage.findViewById(R.id.class_group_tv).performClick();
        Intent group = CourseFlow.expectStarted(CommonBrowseActivity.class);
        assertEquals("https://touch.learning.example/app/group?albumId=105", group.getStringExtra("url"));
    }
}
