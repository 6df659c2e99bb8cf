/*
 * Checks inviting friends to listen free on a bought album. The test resets the buyer's invite
 * rows, inserts three for lesson 10803, marks album 108 bought and logs in through ShareTest. It
 * starts the study screen the way the bought list would, and waits until the invite button shows
 * and the share list has loaded. The invite dialog must list three lessons with their remaining
 * places. The used-up lesson must stay unselectable while another can be picked, and sharing to
 * WeChat must toast that the client is missing and close the dialog. The test logs out at the end.
 */
package com.welrovex.jdxksuper.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.StudyAudioActivity;
import com.welrovex.jdxksuper.activity.StudyAudioVideoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Json;

/**
 * M2: on a bought album the buyer invites friends to listen free: the lessons open to him with
 * their free places; one is chosen and shared to WeChat (reported missing here); a lesson whose
 * places are used up can't be chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {

    /**
     * The user id whose invite rows and purchase are seeded; the dialog's counts depend on these
     * rows.
     */
    static final long BUYER = 10071;

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    /** "title | invite text" of the dialog's rows. */
    static List<String> rows(ListView list) {
        // Each row is rebuilt by the adapter, and its title and invite text are joined with " | "
        // for one comparison.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.iifl_tv_title)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.iifl_tv_invite_info)).getText());
        }
        return rows;
    }

    static void tapRow(ListView list, int position) {
        // Clicks with a freshly built row view, then idles the main looper so the adapter has
        // changed before the next getView.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppFlow.idle();
    }

    @Test
    public void buyerInvitesFriendsToALessonWithFreePlaces() {
        // Removing this buyer's earlier invite rows makes the counts repeatable; leftovers would
        // lower the places shown.
        TestBackend.store().table("shareInvites").removeIf(i -> Json.lng(i, "userId", -1) == BUYER);
        // Three invites on lesson 10803 are inserted; the expected rows show one lesson with no
        // places left while the other two still offer 3.
        for (int i = 0; i < 3; i++) {
            TestBackend.store().insert("shareInvites", Json.obj("userId", BUYER, "albumId", 108L, "courseId", 10803L,
                    "shareType", "MIXED"));
        }
        TestBackend.store().markBought(BUYER, "ALBUM", 108);
        MainActivity main = ShareTest.launch(ShareTest.PHONE, ShareTest.PASSWORD);
        // What the Bought tab's row calls: the album's mode decides its screen.
        StudyAudioActivity.startStudyAudioActivity(main, 108);
        // A one-element array lets the lambda store the intent it finds; the wait loops until the
        // album's mode has started its screen.
        Intent[] next = new Intent[1];
        AppFlow.await("the album's page", () -> (next[0] = AppFlow.nextStartedActivity(main)) != null);
        StudyAudioVideoActivity study = AppFlow.start(next[0]);
        AppFlow.await("the invite button", () -> study.findViewById(R.id.study_bottom_invite_layout).isShown());
        // The button opens nothing until the share list has answered.
        AppFlow.await("the share list", () -> AppFlow.field(study, "shareInfoMap") != null);
        AppFlow.settle(500);

        study.findViewById(R.id.study_bottom_invite_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.dapl_lv_playinglist);
        assertEquals(Arrays.asList("清明上河图里的街市 | 还可邀请3位好友免费收听", "瓦舍勾栏 | 还可邀请3位好友免费收听",
                "西湖边的茶肆 | 本课的免费名额已用完"), rows(list));

        tapRow(list, 2);
        // Tapping the used-up row leaves its select icon dimmed (alpha below 0.5). Tapping row 1
        // then shows its icon at full alpha.
        assertTrue(list.getAdapter().getView(2, null, list).findViewById(R.id.iifl_iv_select).getAlpha() < 0.5f);
        tapRow(list, 1);
        assertEquals(1f, list.getAdapter().getView(1, null, list).findViewById(R.id.iifl_iv_select).getAlpha(), 0f);
        // Toasts are reset so that the awaited text can only come from the WeChat share.
        ShadowToast.reset();
        dialog.findViewById(R.id.weixin_friends).performClick();
        AppFlow.await("the WeChat report", () -> "微信客户端未安装".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!dialog.isShowing());
        AppFlow.logout();
    }
}
