package com.welrovex.jdxksuper.manager;

import android.os.Handler;
import android.os.Looper;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.bean.BookBean;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.global.BookVipExpiredDialog;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.GetBookContentData;
import com.welrovex.jdxksuper.net.data.GetHomePageData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.widget.audio.AudioPlayerManager;

import java.util.ArrayList;

/**
 * Plays one book: loads its content (getBookContent) and hands its tracks to the audio player.
 * The book-VIP gate of the book page applies: with a valid VIP every track plays; without one only
 * a book whose first lesson is free plays, and then only its free tracks; otherwise the expired-VIP
 * dialog (or, with no VIP at all, a hint) shows and nothing plays.
 */
public class SingleBookPlayManager {

    private static volatile SingleBookPlayManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private SingleBookPlayManager() {
    }

    public static SingleBookPlayManager getInstance() {
        if (instance == null) {
            synchronized (SingleBookPlayManager.class) {
                if (instance == null) {
                    instance = new SingleBookPlayManager();
                }
            }
        }
        return instance;
    }

    /**
     * Plays book from the track at index (clamped to the tracks that may play).
     */
    public void play(BookBean book, int index) {
        play(book.id, index, null);
    }

    /**
     * Loads the book's content and plays it from index. albumType, when not null, is written into
     * every track (a theme's books play as THEME_BOOK so the player asks ThemeManager for the next
     * book at the end); null keeps the server's type.
     */
    void play(final long bookId, final int index, final String albumType) {
        GetBookContentData data = new GetBookContentData();
        data.albumId = bookId;
        ApiClient.getInstance().getBookContent(data, new BaseRequest.BaseResponseListener<GetBookContentData.GetBookContentResponse>() {
            @Override
            public void onResponse(BaseRequestData request, int errCode, String errMessage,
                                   final BaseResponse<GetBookContentData.GetBookContentResponse> response) {
                if (errCode == 0 && response.data != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            playContent(response.data, index, albumType);
                        }
                    });
                } else {
                    final String message = EmptyUtils.isNotEmpty(errMessage) ? errMessage : "加载失败";
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            BaseActivity activity = BaseActivity.getCurActivity();
                            if (CommonUtils.isActivityAlive(activity)) {
                                T.showShort(activity, message);
                            }
                        }
                    });
                }
            }
        });
    }

    private void playContent(GetBookContentData.GetBookContentResponse content, int index, String albumType) {
        if (EmptyUtils.isEmpty(content.list) || EmptyUtils.isEmpty(content.list.get(0).courses)) {
            return;
        }
        ArrayList<MusicInfo> tracks;
        // Same gate as BookDetailV2Activity's play button.
        if (content.vip == null || content.vip.hasExpired) {
            if (content.list.get(0).courses.get(0).isFree) {
                tracks = collectTracks(content.list, true);
            } else {
                BaseActivity activity = BaseActivity.getCurActivity();
                if (!CommonUtils.isActivityAlive(activity)) {
                    return;
                }
                if (content.vip != null) {
                    new BookVipExpiredDialog(activity, content.vip).show();
                } else {
                    T.showShort(activity, "会员资格已到期，请进入会员中心续期");
                }
                return;
            }
        } else {
            tracks = collectTracks(content.list, false);
        }
        if (EmptyUtils.isEmpty(tracks)) {
            return;
        }
        if (albumType != null) {
            for (MusicInfo track : tracks) {
                track.albumType = albumType;
            }
        }
        int start = index < 0 ? 0 : Math.min(index, tracks.size() - 1);
        AudioPlayerManager.playList(tracks, start);
    }

    /**
     * Every track with audio, in group and lesson order; with freeOnly, only the groups whose first
     * lesson is free (as BookDetailV2Activity.getFreeMusicInfoList).
     */
    private static ArrayList<MusicInfo> collectTracks(ArrayList<GetHomePageData.HomePageData.BookBean.BookBeanItem> groups,
                                                      boolean freeOnly) {
        ArrayList<MusicInfo> tracks = new ArrayList<>();
        for (GetHomePageData.HomePageData.BookBean.BookBeanItem group : groups) {
            if (EmptyUtils.isEmpty(group.courses)) {
                continue;
            }
            if (freeOnly && !group.courses.get(0).isFree) {
                continue;
            }
            for (GetHomePageData.HomePageData.BookBean.BookBeanItem.CourseBean course : group.courses) {
                if (course.audio != null) {
                    tracks.add(course.audio);
                }
            }
        }
        return tracks;
    }
}
