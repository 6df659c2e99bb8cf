/*
 * Base activity that places a floating audio player bar, a video bar for the last viewed video,
 * and a points badge with a countdown over the window's content frame. Which of these show is
 * decided by the static fields UserSession.playerWindowState and UserSession.pointCountState. A
 * state set on one screen therefore decides what the next resumed screen shows. onResume replays
 * those states. Playback events reach the bar through the update methods, and countdown ticks
 * reach the badge through a weakly held callback. A subclass can steer the behaviour by overriding
 * isStudyPage, playerNeedShow, pointCountNeedShow and getMinMargins.
 */
package com.welrovex.jdxksuper.base;

import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.Util;
import com.welrovex.jdxksuper.MusicServiceCallback;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.PlayerDetailActivity;
import com.welrovex.jdxksuper.activity.StudyAudioVideoActivity;
import com.welrovex.jdxksuper.activity.VideoDetailV2Activity;
import com.welrovex.jdxksuper.bean.BookVerifyBean;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.manager.AppDataManager;
import com.welrovex.jdxksuper.net.data.GetVideoDetailData;
import com.welrovex.jdxksuper.widget.PlayerFloatWindow;
import com.welrovex.jdxksuper.widget.audio.AudioPlayerManager;
import com.github.florent37.expectanim.ExpectAnim;
import com.github.florent37.expectanim.a.c_2;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;

public class PlayerWindowActivity extends AppCompatActivity implements View.OnClickListener, PlayerFloatWindow.ClickListener {

    /**
     * Created lazily by createPlayerWindow the first time showPlayerWindow needs it, then reused
     * for the life of the activity.
     */
    private PlayerFloatWindow playerWindow;
    /**
     * Non-null only from initVideoPlayerWindow until closeVideoWindow.
     */
    private PlayerFloatWindow videoWindow;
    /**
     * This gap is added on top of getMinMargins()[1] to give the bottom margin of both floating
     * bars.
     */
    private int                     windowMarginPx = Util.dip2px(10);
    /**
     * True only between onResume and onPause. While it is false, showPlayerWindow does nothing.
     */
    private boolean                 resumed        = false;

    /*积分*/
    private ExpectAnim pointCountShowAnim, pointCountHideAnim;
    private ExpectAnim pointCountEdgeAnim;
    private Runnable hidePointCountRunnable;
    /**
     * While true, hidePointCountView and schedulePointCountHide do nothing, so the earned-points
     * message is neither hidden nor collapsed. The end of the out animation sets it back to false.
     */
    public boolean isBookVerifySuccessStatus;
    public TextView pointCountTv;
    public View pointCountView;
    /**
     * Registered with AudioPlayerManager in showPointCountView and removed in onDestroy.
     */
    private WeakActivityCallback activityCallback = new WeakActivityCallback(this);


    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // A bar that is playing and allowed here but not yet visible is shown without animation.
        if (isPlaying() && playerNeedShow() && !isWindowShowing()) {
            showPlayerWindow(false);
        } else {
            // State 3 is written by onCloseClick.
            if (UserSession.playerWindowState == 3) {
                hidePlayerWindow(false);
                // hidePlayerWindow(false) overwrites the state with 4, so 3 is written back to
                // keep the close in force on later screens.
                UserSession.playerWindowState = 3;
            } else if (UserSession.playerWindowState == 4) {
                hidePlayerWindow(false);
            } else {
                if (isPlaying() && playerNeedShow() && isWindowShowing()) {
                    if (UserSession.playerWindowState == 1 || UserSession.playerWindowState == 2) {
                        if (!isStudyPage()) {
                            // Same rule as at the end of showPlayerWindow: states 1 and 2 use show
                            // type 0 outside study pages.
                            playerWindow.setShowType(0);
                        }
                    }
                }
            }
        }
        /*积分*/
        if (pointCountNeedShow() && EmptyUtils.isNotEmpty(pointCountView) && pointCountView.getVisibility() == View.VISIBLE) {
            // Replays the badge state left by the previous screen. Values are 1 expanded, 2 at the
            // edge, anything else hidden.
            if (UserSession.pointCountState == 1) {
                animatePointCountIn();
            } else if (UserSession.pointCountState == 2) {
                animatePointCountToEdge();
            } else {
                hidePointCountView();
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the tick listener added by showPointCountView so the manager stops calling
        // into this activity.
        AudioPlayerManager.removeCallback(activityCallback);
    }


    @Override
    public void onShowDetailClick() {
        PlayerDetailActivity.startPlayerDetailActivity(this);
    }

    @Override
    public void onCloseClick() {
        // hidePlayerWindow(false) sets state 4, and the next line replaces it with 3.
        // showPlayerWindow and onResume read 3 as closed, and a badge state of 3 makes
        // showPointCountView return early.
        hidePlayerWindow(false);
        hidePointCountView();
        UserSession.playerWindowState = 3;
        UserSession.pointCountState = 3;
    }

    public void closeVideoWindow() {
        // The window is hidden first, then detached, then dropped. This way createPlayerWindow and
        // initVideoPlayerWindow never leave an old video bar attached.
        hideVideoPlayerWindow(false);
        // Detaches the view and drops the reference; a later initVideoPlayerWindow builds a fresh window.
        if (videoWindow != null && videoWindow.getParent() != null) {
            ((ViewGroup) videoWindow.getParent()).removeView(videoWindow);
        }
        videoWindow = null;
    }

    public void showPlayerWindow(boolean anim) {
        // Skipped while paused, so a background activity never creates or shows the bar.
        if(!resumed){
            return;
        }
        if (isPlaying() && playerNeedShow() && !isWindowShowing()) {
            // A bar closed with state 3 stays hidden until something else changes the state.
            if (UserSession.playerWindowState == 3) {
                return;
            }
            if (UserSession.playerWindowState == 4) {
                // State 4 stops here except on a study page, where the bar is shown again.
                if (!(UserSession.playerWindowState == 4 && isStudyPage())) {
                    return;
                }
            }
            if (playerWindow == null) {
                createPlayerWindow();
            }
            playerWindow.bindMusicInfo(AudioPlayerManager.getCurrentMusic());
            // Sets the bottom margin before the visibility change below, which requests a layout
            // that applies it.
            layoutPlayWindow();
            if (UserSession.playerWindowState == 4 && !isStudyPage()) {
                return;
            }
            if (anim) {
                playerWindow.showWithAnimation();
            } else {
                // Clears any vertical offset so the non-animated show lands at the laid-out
                // position.
                if (playerWindow.getTranslationY() != 0) {
                    playerWindow.setTranslationY(0);
                }
                playerWindow.setVisibility(View.VISIBLE);
            }
        } else {
            return;
        }

        // After the bar is visible, its show type follows the shared state. States 1 and 2 outside
        // study pages use type 0, and state 4 on a study page uses type 1.
        if (UserSession.playerWindowState == 1 || UserSession.playerWindowState == 2) {
            if (!isStudyPage()) {
                playerWindow.setShowType(0);
            }
        } else {
            if (!(UserSession.playerWindowState == 0 && isStudyPage())) {
                if (UserSession.playerWindowState == 3) {
                    UserSession.playerWindowState = PlayerFloatWindow.getShowType();
                } else if (UserSession.playerWindowState == 4 && isStudyPage()) {
                    // The state stays 4 here, so hidden-state checks elsewhere still see 4 while
                    // the bar is visible on this study page.
                    playerWindow.setVisibility(View.VISIBLE);
                    playerWindow.setShowType(1);
                }
            }
        }
    }

    public void updatePlayerWindow() {
        if (isWindowShowing() && isPlaying() && playerNeedShow()) {
            playerWindow.bindMusicInfo(AudioPlayerManager.getCurrentMusic());
        }
    }

    public void preparedIngPlayerWindow(boolean status) {
        if (isWindowShowing() && isPlaying() && playerNeedShow()) {
                playerWindow.onPlayingChanged(status);
        }
    }

    public void loadingPlayerWindow() {
        if (isWindowShowing() && isPlaying() && playerNeedShow()) {
            playerWindow.onBufferingChanged();
        }
    }

    public void audioCompletionPlayerWindow() {
        if (isWindowShowing() && isPlaying() && playerNeedShow()) {
            playerWindow.scheduleProgressUpdate();
        }
    }

    public void updatePlayerShowType() {
        if (isWindowShowing() && isPlaying() && playerNeedShow()) {
            playerWindow.refreshShowState();
            playerWindow.bindMusicInfo(AudioPlayerManager.getCurrentMusic());
        }
    }

    public void hidePlayerWindow(boolean anim) {
        if (playerWindow != null) {
            if (anim) {
                // Only the non-animated path records state 4 in this method. onScrollDown waits
                // for 4 before it brings the bar back.
                playerWindow.hideToContent();
            } else {
                playerWindow.setVisibility(View.GONE);
                UserSession.playerWindowState = 4;
            }
        }
    }

    private void createPlayerWindow() {
        // Removes any video bar so the new audio bar is not added alongside it.
        closeVideoWindow();
        FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
        playerWindow = new PlayerFloatWindow(this, isStudyPage());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        playerWindow.setLayoutParams(layoutParams);
        playerWindow.setOnPlayChilkClickListener(this);
        // If the content frame holds the view with id ali_full_id, the bar goes in at that view's
        // parent's child index. FrameLayout draws children in index order, so by default the bar
        // is drawn beneath that container.
        View liteGlobal = content.findViewById(R.id.ali_full_id);
        if (liteGlobal != null) {
            int position = content.indexOfChild((View) liteGlobal.getParent());
            content.addView(playerWindow, position);
        } else {
            content.addView(playerWindow);
        }
    }

    public void layoutPlayWindow() {
        if (playerWindow != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) playerWindow.getLayoutParams();
            int[] minMargins = getMinMargins();
            // With the default getMinMargins of {0, 0}, the margin is just windowMarginPx. The
            // value is written into the existing params and takes effect on the next layout pass.
            layoutParams.bottomMargin = minMargins[1] + windowMarginPx;
        }
    }

    public boolean isWindowShowing() {
        return playerWindow != null && playerWindow.getVisibility() == View.VISIBLE;
    }

    public boolean isPlaying() {
        // Play state 0 counts as not playing. Any other state counts as playing only when a
        // current track is also present.
        return AudioPlayerManager.getPlayState() != 0 && EmptyUtils.isNotEmpty(AudioPlayerManager.getCurrentMusic());
    }

    public void onScrollUp() {
        // Study pages keep the bar visible as show type 1 whichever way the user scrolls. Other
        // pages hide the bar on scroll up.
        if (isStudyPage()) {
            if (EmptyUtils.isNotEmpty(playerWindow)) {
                playerWindow.setShowType(1);
            }
        } else {
            hidePlayerWindow(true);
        }
    }

    public void onScrollDown() {
        if (isStudyPage()) {
            if (EmptyUtils.isNotEmpty(playerWindow)) {
                playerWindow.setShowType(1);
            }
        } else {
            // Only a bar hidden with state 4 is brought back. A bar closed with state 3 stays
            // closed.
            if (UserSession.playerWindowState == 4) {
                // The shared state is switched to PlayerFloatWindow's current show type before
                // showing, because showPlayerWindow returns early on 4 outside study pages.
                UserSession.playerWindowState = PlayerFloatWindow.getShowType();
                showPlayerWindow(true);
            }
        }
    }

    public void showMiniPlayer() {
        if (EmptyUtils.isNotEmpty(playerWindow) && UserSession.playerWindowState != 3) {
            playerWindow.setShowType(1);
        }
    }

    /**
     * This hook and the three below return fixed defaults that a subclass can override. Only index
     * 1 of getMinMargins is read here, as the base for the bottom margins.
     */
    public boolean isStudyPage() {
        return false;
    }

    public boolean playerNeedShow() {
        return true;
    }

    public boolean pointCountNeedShow() {
        return false;
    }

    public int[] getMinMargins() {
        return new int[]{0, 0};
    }

    /*积分*/
    public int pointMiniWidth = 0;

    public void showPointCountView() {
        // A badge closed by the user with state 3 is never reopened here.
        if( UserSession.pointCountState == 3){
            return;
        }
        if (pointCountView == null) {
            initPointCountView();
        }
        long time=AudioPlayerManager.getPointCountdownTime();
        // Only writes text if the badge is already visible. A newly created badge is GONE, so its
        // text comes from later onTick calls.
        updatePointCountTime(time);
        AudioPlayerManager.addCallback(activityCallback);
        if (UserSession.pointCountState == 0 || UserSession.pointCountState == 1) { //0 隐藏   1 展开   2 收到边缘   3 已关闭
            animatePointCountIn();
            UserSession.pointCountState = 1;
        } else if (UserSession.pointCountState == 2) {
            // A badge at the edge is expanded again only when
            // AudioPlayerManager.needExpandPointCount says so. Otherwise it stays at the edge.
            if (AudioPlayerManager.needExpandPointCount()) {
                animatePointCountIn();
                UserSession.pointCountState = 1;
            } else {
                animatePointCountToEdge();
                UserSession.pointCountState = 2;
            }
        }
    }

    //有了积分这个角标也应该出现
    public void pointCountSuccess(BookVerifyBean verifyBean) {
        // The flag is set first so that hides and auto-collapses requested during the message are
        // ignored.
        isBookVerifySuccessStatus = true;
        // The badge is made lazily, as in showPointCountView (which skips it while closed).
        if (pointCountView == null) {
            initPointCountView();
        }
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append("已获得 ");
        // For example, pointsGot 20 builds "已获得 20积分". The start index is 4, so the colour span
        // covers "20积分".
        int start = sb.length();
        sb.append(verifyBean.pointsGot + "积分");
        sb.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFEE715")), start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pointCountTv.setText(sb);
        // Assigned directly, without the isPlaying guard used in animatePointCountIn, so any
        // running show animation is replaced.
        pointCountShowAnim = new ExpectAnim().expect(pointCountView)
                .toBe(c_2.a())
                .toAnimation()
                .setDuration(300)
                .addStartListener(new com.github.florent37.expectanim.b.b_2() {
                    @Override
                    public void a(ExpectAnim animation) {
                        if (pointCountView.getVisibility() != View.VISIBLE) {
                            pointCountView.setVisibility(View.VISIBLE);
                        }
                        // Starting the out animation from the show's start listener keeps the
                        // message up for the out animation's 2000 ms start delay. After that, the
                        // badge disappears.
                        animatePointCountOut();
                    }
                }).start();
        UserSession.pointCountState = 1;
    }

    public void hidePointCountView() {
        // A badge showing the earned-points message is left in place.
        if (pointCountView != null && !isBookVerifySuccessStatus) {
            pointCountView.clearAnimation();
            if (hidePointCountRunnable != null) {
                pointCountView.removeCallbacks(hidePointCountRunnable);
            }
            pointCountView.setVisibility(View.GONE);
        }
    }

    private void updatePointCountTime(final long millis) {
        if (pointCountView != null && pointCountView.getVisibility() == View.VISIBLE) {
            // View.post runs the setText on the UI thread whatever thread the tick comes from.
            pointCountView.post(new Runnable() {
                @Override
                public void run() {
                    // Integer division truncates the time, so 4999 ms shows as 4 seconds.
                    pointCountTv.setText((millis / 1000) + "秒后获得积分");
                }
            });
        }
    }

    public void initPointCountView() {
        FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
        // Inflated without a parent, so the layout params are built by hand below.
        pointCountView = LayoutInflater.from(this).inflate(R.layout.view_player_point_count, null);
        // This id is what onClick matches to recognise taps on the badge.
        pointCountView.setId(R.id.pointCountView);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // Sits above the larger bottom margin so that it clears the player bar.
        layoutParams.bottomMargin = getMinMargins()[1] + Util.dip2px(88);
        pointCountView.setOnClickListener(this);
        pointCountTv = (TextView) pointCountView.findViewById(R.id.vppc_text);
        pointMiniWidth = Util.dip2px(36);
        content.addView(pointCountView, layoutParams);
        // Starts hidden. The animation start listeners make it visible.
        pointCountView.setVisibility(View.GONE);
    }

    /**
     * The weak reference lets a destroyed activity be collected even if the callback is still
     * registered. Ticks after that point are ignored.
     */
    private static class WeakActivityCallback extends MusicServiceCallback.PlaybackListener {

        private final WeakReference<PlayerWindowActivity> activityRef;

        public WeakActivityCallback(PlayerWindowActivity baseActivity) {
            activityRef = new WeakReference<>(baseActivity);
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onTick(long left) {
            final PlayerWindowActivity activity = activityRef.get();
            if(activity != null)
                activity.updatePointCountTime(left);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A tap toggles between expanded (1) and edge (2). Any other state ignores the tap.
        if (v.getId() == R.id.pointCountView) {
            if (UserSession.pointCountState == 1) {
                animatePointCountToEdge();
                UserSession.pointCountState = 2;
            } else if (UserSession.pointCountState == 2) {
                animatePointCountIn();
                UserSession.pointCountState = 1;
            }
        }
        // Reports every click to the analytics helper, whether or not it was the badge.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void animatePointCountIn() {
        // A show that is still running is not restarted, and no new auto-collapse is scheduled.
        if (EmptyUtils.isNotEmpty(pointCountShowAnim) && pointCountShowAnim.isPlaying()) {
            return;
        }
        pointCountShowAnim = new ExpectAnim().expect(pointCountView)
                .toBe(c_2.a())
                .toAnimation()
                .setDuration(300)
                .addStartListener(new com.github.florent37.expectanim.b.b_2() {
                    @Override
                    public void a(ExpectAnim animation) {
                        if (pointCountView.getVisibility() != View.VISIBLE) {
                            pointCountView.setVisibility(View.VISIBLE);
                        }
                    }
                }).start();
        // Each expansion restarts the 5 second timer that collapses the badge to the edge.
        schedulePointCountHide();
    }

    private void schedulePointCountHide() {
        if (!isBookVerifySuccessStatus) {
            // Removes any pending run first, so at most one collapse is queued.
            cancelPointCountHide();
            if (EmptyUtils.isEmpty(hidePointCountRunnable)) {
                // Created once and reused, which lets cancelPointCountHide and hidePointCountView
                // remove it by reference.
                hidePointCountRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // At fire time the collapse applies only to states 1 and 2, so a badge
                        // closed or hidden in the meantime is left alone.
                        if (UserSession.pointCountState == 1 || UserSession.pointCountState == 2) {
                            animatePointCountToEdge();
                            UserSession.pointCountState = 2;
                        }
                    }
                };
            }
            pointCountView.postDelayed(hidePointCountRunnable, 5 * 1000);
        }
    }

    private void cancelPointCountHide() {
        if (EmptyUtils.isNotEmpty(hidePointCountRunnable) && EmptyUtils.isNotEmpty(pointCountView)) {
            pointCountView.removeCallbacks(hidePointCountRunnable);
        }
    }


    private void animatePointCountOut() {
        // Skipped while an out animation is running, or when the state is already 0.
        if ((EmptyUtils.isNotEmpty(pointCountHideAnim) && pointCountHideAnim.isPlaying()) || UserSession.pointCountState == 0) {
            return;
        }
        pointCountView.clearAnimation();
        // Stops a pending auto-collapse that would otherwise fight the out animation.
        if (hidePointCountRunnable != null) {
            pointCountView.removeCallbacks(hidePointCountRunnable);
        }
        pointCountHideAnim = new ExpectAnim().expect(pointCountView)
                .toBe(c_2.a(new int[]{Gravity.RIGHT}))
                .toAnimation().setDuration(300).setStartDelay(2000)
                .addEndListener(new com.github.florent37.expectanim.b.a_2() {
                    @Override
                    public void onAnimationEnd(ExpectAnim expectAnim) {
                        // When the message is done, the badge is hidden, the state is reset to 0
                        // and the success flag is cleared. After this, the countdown badge can run
                        // again.
                        pointCountView.setVisibility(View.GONE);
                        UserSession.pointCountState = 0;
                        isBookVerifySuccessStatus = false;
                    }
                }).start();
    }

    private void animatePointCountToEdge() {
        if (EmptyUtils.isNotEmpty(pointCountEdgeAnim) && pointCountEdgeAnim.isPlaying()) {
            return;
        }
        // A badge moved to the edge by hand does not also need the timed collapse.
        cancelPointCountHide();
        pointCountEdgeAnim = new ExpectAnim().expect(pointCountView)
                .toBe(new PointCountEdgeTarget())
                .toAnimation().setDuration(300).addStartListener(new com.github.florent37.expectanim.b.b_2() {
                    @Override
                    public void a(ExpectAnim animation) {
                        if (pointCountView.getVisibility() != View.VISIBLE) {
                            pointCountView.setVisibility(View.VISIBLE);
                        }
                    }
                }).start();
    }

    //收到父布局右边缘，只露出 pointMiniWidth 宽度
    public class PointCountEdgeTarget extends com.github.florent37.expectanim.a.d.b_2 {

        public PointCountEdgeTarget() {
            b(true);
            a(false);
        }

        @Override
        public Float a(View view) {
            // The argument is ignored and the badge's parent width is used instead. For example, a
            // parent 1080 px wide and a pointMiniWidth of 108 px give 972.
            return (float) (((ViewGroup) pointCountView.getParent()).getWidth() - pointMiniWidth);
        }

        @Override
        public Float b(View view) {
            return null;
        }
    }

    public void initVideoPlayerWindow() {
        // No video bar is made while audio is active.
        if (isPlaying()) {
            return;
        }
        // Replaces any existing video bar rather than stacking another one.
        closeVideoWindow();
        FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
        videoWindow = new PlayerFloatWindow(this, isStudyPage());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        videoWindow.setLayoutParams(layoutParams);
        videoWindow.setOnPlayChilkClickListener(new PlayerFloatWindow.ClickListener() {
            @Override
            public void onShowDetailClick() {
                GetVideoDetailData.VideoDetail.ListBean lastVideoListBean = AppDataManager.getInstance().data.lastVideoListBean;
                if (EmptyUtils.isNotEmpty(lastVideoListBean)) {
                    // lastOpType is compared case-insensitively. "VIDEO" and "VIDEOAUDIO" open
                    // different screens, and any other type does nothing.
                    if ("VIDEO".equalsIgnoreCase(lastVideoListBean.lastOpType)) {
                        VideoDetailV2Activity.startVideoDetailV2Activity(PlayerWindowActivity.this, lastVideoListBean.lastOpId);
                    } else if ("VIDEOAUDIO".equalsIgnoreCase(lastVideoListBean.lastOpType)) {
                        StudyAudioVideoActivity.startStudyAudioVideoActivity(PlayerWindowActivity.this, lastVideoListBean.lastOpId);
                    }
                }
            }

            @Override
            public void onCloseClick() {
                closeVideoWindow();
            }
        });
        // Same insertion rule as createPlayerWindow, so the video bar also sits beneath the
        // ali_full_id container.
        View liteGlobal = content.findViewById(R.id.ali_full_id);
        if (liteGlobal != null) {
            int position = content.indexOfChild((View) liteGlobal.getParent());
            content.addView(videoWindow, position);
        } else {
            content.addView(videoWindow);
        }
        videoWindow.bindVideoDetail(AppDataManager.getInstance().data.lastVideoListBean);

        // Same bottom margin as layoutPlayWindow, using the params already attached above.
        FrameLayout.LayoutParams videoLayoutParams = (FrameLayout.LayoutParams) videoWindow.getLayoutParams();
        int[] minMargins = getMinMargins();
        videoLayoutParams.bottomMargin = minMargins[1] + windowMarginPx;
        showVideoPlayerWindow(false);
    }

    public void showVideoPlayerWindow(boolean anim) {
        if (videoWindow != null) {
            if (anim) {
                videoWindow.showWithAnimationQuiet();
            } else {
                if (videoWindow.getTranslationY() != 0) {
                    videoWindow.setTranslationY(0);
                }
                videoWindow.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideVideoPlayerWindow(boolean anim) {
        if (videoWindow != null) {
            if (anim) {
                // Unlike hidePlayerWindow, hiding the video bar leaves
                // UserSession.playerWindowState unchanged.
                videoWindow.hideToContentQuiet();
            } else {
                videoWindow.setVisibility(View.GONE);
            }
        }
    }
}
