/*
 * Lists the downloaded videos of one album, lets the user check and delete them, and plays them
 * full screen in an AliDemandVideoPlayer. A SimpleAsyncTask loads the list, and item taps either
 * toggle check marks in edit mode or start offline playback. playMode selects one of three kinds
 * of playback: a local download (1), a course item whose playAuth comes from getVideoContent (2),
 * and an audio-album course whose playAuth comes from getVideoPlayAuth (3). Network callbacks only
 * store data and post handler codes; handleMessage then opens the course, playlist or error
 * dialog, or calls startPlayback, which reads the mode and the current-item fields set before the
 * request. Deletion runs one DeleteVideoTask per item, which removes the file only when no other
 * record shares it and then updates the database, account list, adapter and hosting activity.
 */
package com.welrovex.jdxksuper.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.DownLoadedActivity;
import com.welrovex.jdxksuper.adapter.DownloadedVideoAdapter;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.bean.UpdateCompleteBean;
import com.welrovex.jdxksuper.bean.VideoDownloadInfo;
import com.welrovex.jdxksuper.bean.VideoPlayerSettingBean;
import com.welrovex.jdxksuper.db.DownloadDbManager;
import com.welrovex.jdxksuper.global.DownloadItemDialog;
import com.welrovex.jdxksuper.global.PlayErrorDialog;
import com.welrovex.jdxksuper.global.PlayListDialog;
import com.welrovex.jdxksuper.global.ShareHelper;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.global.VideoListDialog;
import com.welrovex.jdxksuper.manager.AccountManager;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.BaseResponseData;
import com.welrovex.jdxksuper.net.data.GetVideoAudioDetailData;
import com.welrovex.jdxksuper.net.data.GetVideoContentData;
import com.welrovex.jdxksuper.net.data.GetVideoDetailData;
import com.welrovex.jdxksuper.net.data.GetVideoPlayAuthRequest;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.DownloadInfoUtils;
import com.welrovex.jdxksuper.widget.EmptyView;
import com.welrovex.jdxksuper.widget.alivideo.AliDemandVideoPlayer;
import com.welrovex.jdxksuper.widget.alivideo.AliVideoManagers;
import com.welrovex.jdxksuper.widget.alivideo.VideoAllCallBack;
import com.welrovex.jdxksuper.widget.alivideo.AliVideoUpdateListener;
import com.welrovex.jdxksuper.widget.alivideo.SelectWorkListener;
import com.task.async.base.SimpleAsyncTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as a page of DownLoadedActivity: the activity drives edit mode and bulk actions through
 * the overridden methods, and this fragment calls back onSelectAll, onDisSelectAll and
 * updateStorageInfo.
 */
public class DownloadedVideoFragment extends BaseDownloadedFragment {


    /**
     * The album id travels in the argument bundle under "albumId" and is read back in
     * onCreateView, so instances must come from this method for that getArguments() read to find
     * it.
     */
    public static DownloadedVideoFragment newInstance(long albumId) {
        DownloadedVideoFragment fragment = new DownloadedVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("albumId", albumId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Replaced as a whole by the load task, not filled in place; refreshList hands it to the
     * adapter, and the offline next-item lookup searches it with indexOf, so its order decides the
     * play-next order.
     */
    public ArrayList<VideoDownloadInfo> downloads = new ArrayList<>();
    private DownloadedVideoAdapter adapter;
    private long albumId;
    /**
     * Besides 1 and 2, playAudioCourse sets 3 for audio-album courses. It is set before any
     * network request, so the message that later triggers startPlayback finds the right branch.
     */
    private int playMode = 1;//1 离线, 2课程

    private AliDemandVideoPlayer player;

    private LongSparseArray<GetVideoDetailData.VideoDetail> videoDetailCache = new LongSparseArray<>();//课程id :数据缓存
    /**
     * Audio-album details keyed by the id passed to loadAudioDetail; a hit skips the network
     * request.
     */
    private LongSparseArray<GetVideoAudioDetailData.GetVideoAudioDetailResponse> audioDetailCache = new LongSparseArray<>();

    /**
     * Course detail last loaded by loadVideoDetail; mode 2 playback, its next-item lookup and its
     * share all read it, and playVideoItem does nothing while it is empty.
     */
    public GetVideoDetailData.VideoDetail videoDetail;
    /**
     * Index of the next course item, written by the mode 2 getCompleteBean and handed to
     * playVideoItem by onPlayNext.
     */
    private int nextIndex;
    private GetVideoDetailData.VideoDetail.ListBean currentListBean;
    /**
     * Course item to play next, assigned only in the mode 2 getCompleteBean.
     */
    private GetVideoDetailData.VideoDetail.ListBean nextListBean;

    private VideoDownloadInfo currentDownloadInfo;
    /**
     * Offline item to play next; assigned only in the mode 1 getCompleteBean, so onPlayNext has a
     * target only after that method has run.
     */
    private VideoDownloadInfo nextDownloadInfo;

    /**
     * Pending getVideoContent request, kept so that a newer request can destroy it first.
     */
    private BaseRequest<BaseResponseData> contentRequest;

    private GetVideoAudioDetailData.GetVideoAudioDetailResponse audioVideoDetail;
    private GetVideoAudioDetailData.AudioVideoCourse currentAudioCourse;
    /**
     * Audio course to play next, assigned only in the mode 3 getCompleteBean.
     */
    private GetVideoAudioDetailData.AudioVideoCourse nextAudioCourse;
    /**
     * Pending play-auth request, kept so that a newer request can destroy it first.
     */
    private BaseRequest<BaseResponseData> playAuthRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host is cast to DownLoadedActivity, so hosting this fragment in any other activity
        // throws ClassCastException here.
        downloadActivity = (DownLoadedActivity) activity;
        albumId = getArguments().getLong("albumId");
        // Inflated without a parent, so the root's layout params are not resolved against a
        // container.
        rootView = inflater.inflate(R.layout.fragment_downloaded, null);
        listView = (ListView) rootView.findViewById(R.id.listview);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One player for the whole fragment; every playback mode configures the instance returned
        // by getCurrentPlayer().
        player = new AliDemandVideoPlayer(activity);

        adapter = new DownloadedVideoAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header views; subtracting them gives an adapter index,
                // and the range check drops taps on headers or footers.
                position -= listView.getHeaderViewsCount();
                if (position < 0 || position > adapter.getCount() - 1) {
                    return;
                }
                VideoDownloadInfo bean = adapter.getItem(position);
                if (adapter.isEditMode) {
                    bean.setChecked(!bean.isChecked());
                    adapter.notifyDataSetChanged();
                    // Only checking an item can complete the selection, so the full scan runs only
                    // then; e.g. with 3 items and 2 checked, checking the third finds none
                    // unchecked and onSelectAll fires. Unchecking any item ends select-all, so
                    // onDisSelectAll is sent without a scan.
                    if (bean.isChecked()) {
                        boolean isSelectAll = true;
                        for (VideoDownloadInfo info : adapter.getData()) {
                            if (!info.isChecked()) {
                                isSelectAll = false;
                                break;
                            }
                        }
                        if (isSelectAll) {
                            ((DownLoadedActivity) getActivity()).onSelectAll();
                        }
                    } else {
                        ((DownLoadedActivity) getActivity()).onDisSelectAll();
                    }
                } else {
                    playDownloaded(bean);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                position -= listView.getHeaderViewsCount();
                if (position < 0 || position > adapter.getCount() - 1) {
                    return false;
                }
                // Returning false in edit mode leaves the long press unconsumed, so no item dialog
                // opens while items are being checked.
                if (adapter.isEditMode) {
                    return false;
                }
                // The dialog receives the item itself; DeleteVideoTask closes it through the
                // static dismissDialog once a delete finishes.
                new DownloadItemDialog((Activity) getActivity(), (Object) adapter.getItem(position)).show();
                return true;
            }
        });

        loadDownloadedVideos();

        emptyView = new EmptyView(getActivity());
        emptyView.emptyType = 7;
        emptyView.attachTo(view.findViewById(R.id.ad_fl_empty));
    }

    /**
     * Offline entry point: stores the item and the mode before startPlayback reads them.
     */
    public void playDownloaded(VideoDownloadInfo downloadInfo) {
        currentDownloadInfo = downloadInfo;
        playMode = 1;
        startPlayback();
    }


    /**
     * Configures the shared player for the current mode and enters full screen. Each branch
     * returns silently when its data is missing, and each one replaces the complete-screen,
     * playback and select-work listeners, so they refer to the item just started.
     */
    public void startPlayback() {
        if (playMode == 1) {
            if (EmptyUtils.isEmpty(currentDownloadInfo)) {
                return;
            }
            // A new ListBean wraps the local item: targetUrl is the download's audio-mode URL, and
            // haveAudioFile below is true only when that URL is non-empty.
            GetVideoDetailData.VideoDetail.ListBean listBean = new GetVideoDetailData.VideoDetail.ListBean();
            String audioUrl = listBean.targetUrl = currentDownloadInfo.getAudioModeUrl();
            listBean.videoId = currentDownloadInfo.getVideoId();

            final AliDemandVideoPlayer aliDemandVideoPlayer = (AliDemandVideoPlayer) player.getCurrentPlayer();
            VideoPlayerSettingBean settingBean = new VideoPlayerSettingBean();
            settingBean.url = currentDownloadInfo.getCoverUrl();
            settingBean.cover = currentDownloadInfo.getShareUrl();
            settingBean.haveAudioFile = EmptyUtils.isNotEmpty(audioUrl);
            settingBean.isTouchWiget = true;
            settingBean.isTouchWigetFull = true;
            CommonUtils.setupVideoPlayer(aliDemandVideoPlayer, settingBean);
            aliDemandVideoPlayer.setPlayData(listBean, true);
            aliDemandVideoPlayer.setVideoAllCallBack(new VideoAllCallBack() {
                @Override
                public void onPrepared(GetVideoDetailData.VideoDetail.ListBean listBean, Object... o) {
                    super.onPrepared(listBean, o);
                    // Once playback is prepared, the item is flagged as watched in memory and in
                    // the download database, keyed by video, album, group and course index.
                    currentDownloadInfo.setHasMarked(true);
                    DownloadDbManager.getInstance().updateMarked(DownloadInfoUtils.convert(currentDownloadInfo),currentDownloadInfo.getVideoId(),currentDownloadInfo.getAlbumId(),currentDownloadInfo.getGroupIndex(),currentDownloadInfo.getCourseIndex());
                }

                @Override
                public void onAutoComplete(GetVideoDetailData.VideoDetail.ListBean listBean, Object... o) {
                    super.onAutoComplete(listBean, o);
                    // On natural completion the player is flagged inactive and cleared from
                    // AliVideoManagers.
                    aliDemandVideoPlayer.isActive = false;
                    AliVideoManagers.clearCurrent();
                }
            });
            aliDemandVideoPlayer.setAliUpdateCompleteUiListener(new AliVideoUpdateListener() {
                @Override
                public UpdateCompleteBean getCompleteBean() {
                    UpdateCompleteBean bean = new UpdateCompleteBean();
                    bean.isHasBought = true;
                    // The next item is the one after the current in downloads; e.g. with 3
                    // downloads and the current at index 2, nextIndex is 3 and isLastIndex is
                    // true. If the current item is no longer in the list, indexOf gives -1 and the
                    // first download becomes next.
                    int indexOf = downloads.indexOf(currentDownloadInfo);
                    int nextIndex = indexOf + 1;
                    if (nextIndex >= downloads.size()) {
                        bean.isLastIndex = true;
                    } else {
                        nextDownloadInfo = downloads.get(nextIndex);
                        bean.isLastIndex = false;
                    }
                    return bean;
                }

                @Override
                public void onCompleteShown() {

                }

                @Override
                public void onPlayNext() {
                    // Plays the item that getCompleteBean stored.
                    if (EmptyUtils.isNotEmpty(nextDownloadInfo)) {
                        playDownloaded(nextDownloadInfo);
                    }
                }

                @Override
                public void onShare() {
                    // Only album types 5 and 10 share; any other type does nothing.
                    int type = currentDownloadInfo.getAlbumType();
                    if (type == 5) {
                        showShareDialog(type, currentDownloadInfo.getShareUrl(), currentDownloadInfo.getShareTitle(),
                                currentDownloadInfo.getAlbumId(), currentDownloadInfo.getShareDesc(), currentDownloadInfo.getAlbumTitle(), currentDownloadInfo.getTitle());
                    } else if (type == 10) {
                        showShareDialog(type, currentDownloadInfo.getShareUrl(), currentDownloadInfo.getShareTitle(),
                                currentDownloadInfo.getAlbumId(), currentDownloadInfo.getShareDesc(), currentDownloadInfo.getAlbumTitle(), currentDownloadInfo.getTitle());
                    }
                }
            });
            aliDemandVideoPlayer.setAliSelectWorkListener(new SelectWorkListener() {
                @Override
                public void onSelectWork() {
                    // The course list is opened by the download's album id: type 5 loads a course
                    // detail shown in VideoListDialog, type 10 an audio-album detail shown in
                    // PlayListDialog, and other types load nothing.
                    int type = currentDownloadInfo.getAlbumType();
                    if (type == 5) {
                        loadVideoDetail(currentDownloadInfo.getAlbumId());
                    } else if (type == 10) {
                        loadAudioDetail(currentDownloadInfo.getAlbumId());
                    }
                }

                @Override
                public void dismissSelectWork() {
                    dismissPopups();
                }

                @Override
                public boolean isSelectWorkShowing() {
                    return isPopupShowing();
                }
            });
            // Autoplay is turned off, and full screen is entered only when the player is not
            // already in it, so starting the next item does not enter full screen a second time.
            aliDemandVideoPlayer.setAutoPlay(false);
            if (!aliDemandVideoPlayer.isFullscreen()) {
                aliDemandVideoPlayer.startFullScreen(activity, true, true, true);
            }
        } else if (playMode == 2) {
            // Needs both the course detail and the selected item; by this point
            // requestVideoContent has stored the item's playAuth.
            if (EmptyUtils.isEmpty(videoDetail) || EmptyUtils.isEmpty(currentListBean)) {
                return;
            }
            // targetUrl is overwritten with the MP3 URL found in playUrls, and that URL also
            // decides haveAudioFile.
            String audioUrl = CommonUtils.findMp3Url(currentListBean.playUrls);
            currentListBean.targetUrl = audioUrl;
            final AliDemandVideoPlayer aliDemandVideoPlayer = (AliDemandVideoPlayer) player.getCurrentPlayer();
            VideoPlayerSettingBean settingBean = new VideoPlayerSettingBean();
            settingBean.url = videoDetail.topUrl;
            settingBean.cover = videoDetail.coverUrl;
            settingBean.haveAudioFile = EmptyUtils.isNotEmpty(audioUrl);
            settingBean.isTouchWiget = true;
            settingBean.isTouchWigetFull = true;
            CommonUtils.setupVideoPlayer(aliDemandVideoPlayer, settingBean);
            aliDemandVideoPlayer.setPlayData(currentListBean, true);
            aliDemandVideoPlayer.setAliUpdateCompleteUiListener(new AliVideoUpdateListener() {
                @Override
                public UpdateCompleteBean getCompleteBean() {
                    UpdateCompleteBean bean = new UpdateCompleteBean();
                    bean.isHasBought = true;
                    // E.g. a list of 5 with the current item at 1 gives nextIndex 2; if the course
                    // is not bought and item 2 is not free, isLastIndex is true, as at the end of
                    // the list. A current item missing from the list gives -1, so item 0 becomes
                    // next.
                    int indexOf = videoDetail.list.indexOf(currentListBean);
                    nextIndex = indexOf + 1;
                    if (nextIndex >= videoDetail.list.size()) {
                        bean.isLastIndex = true;
                    } else {
                        nextListBean = videoDetail.list.get(nextIndex);
                        bean.isLastIndex = (!videoDetail.hasBought && !nextListBean.isFreeIndex);
                    }
                    return bean;
                }

                @Override
                public void onCompleteShown() {

                }

                @Override
                public void onPlayNext() {
                    if (EmptyUtils.isNotEmpty(nextListBean)) {
                        // Goes through playVideoItem so the purchase check and a new content
                        // request run for the next item.
                        playVideoItem(nextListBean, nextIndex);
                    }
                }

                @Override
                public void onShare() {
                    showShareDialog(5, videoDetail.coverUrl, videoDetail.shareTitle,
                            videoDetail.id, videoDetail.shareDesc, videoDetail.title, currentListBean == null ? "" : currentListBean.title);
                }
            });
            aliDemandVideoPlayer.setVideoAllCallBack(new VideoAllCallBack() {
                @Override
                public void onPrepared(GetVideoDetailData.VideoDetail.ListBean listBean, Object... o) {
                    super.onPrepared(listBean, o);
                    currentListBean.hasMarked = true;
                    int courseIndex = videoDetail.list.indexOf(currentListBean);
                    // START is reported only while the item is still found in the list, since the
                    // report needs its position.
                    if (courseIndex != -1) {
                        AliVideoManagers.reportProgress(videoDetail.id, courseIndex, "START");
                    }
                }

                @Override
                public void onAutoComplete(GetVideoDetailData.VideoDetail.ListBean listBean, Object... o) {
                    super.onAutoComplete(listBean, o);
                    aliDemandVideoPlayer.isActive = false;
                    AliVideoManagers.clearCurrent();
                }
            });
            aliDemandVideoPlayer.setAliSelectWorkListener(new SelectWorkListener() {
                @Override
                public void onSelectWork() {
                    loadVideoDetail(videoDetail.id);
                }

                @Override
                public void dismissSelectWork() {
                    dismissPopups();
                }

                @Override
                public boolean isSelectWorkShowing() {
                    return isPopupShowing();
                }
            });
            aliDemandVideoPlayer.setAutoPlay(false);
            if (!aliDemandVideoPlayer.isFullscreen()) {
                aliDemandVideoPlayer.startFullScreen(activity, true, true, true);
            }
        } else if (playMode == 3) {
            if (EmptyUtils.isEmpty(audioVideoDetail) || EmptyUtils.isEmpty(currentAudioCourse)) {
                return;
            }
            // playAuth comes from requestPlayAuth, which stored it on currentAudioCourse just
            // before posting 201.
            GetVideoDetailData.VideoDetail.ListBean listBean = new GetVideoDetailData.VideoDetail.ListBean();
            String audioUrl = listBean.targetUrl = currentAudioCourse.audio.url;
            listBean.playAuth = currentAudioCourse.playAuth;
            listBean.videoId = currentAudioCourse.videoId;
            final AliDemandVideoPlayer aliDemandVideoPlayer = (AliDemandVideoPlayer) player.getCurrentPlayer();
            VideoPlayerSettingBean settingBean = new VideoPlayerSettingBean();
            settingBean.url = audioVideoDetail.coverUrl;
            settingBean.cover = audioVideoDetail.shareUrl;
            settingBean.haveAudioFile = EmptyUtils.isNotEmpty(audioUrl);
            settingBean.isTouchWiget = true;
            settingBean.isTouchWigetFull = true;
            CommonUtils.setupVideoPlayer(aliDemandVideoPlayer, settingBean);
            aliDemandVideoPlayer.setPlayData(listBean, true);
            aliDemandVideoPlayer.setAliUpdateCompleteUiListener(new AliVideoUpdateListener() {
                @Override
                public UpdateCompleteBean getCompleteBean() {
                    UpdateCompleteBean bean = new UpdateCompleteBean();
                    bean.isHasBought = true;
                    // The next course is taken from the flattened group list; a locked next course
                    // is treated like the end of the list.
                    List<GetVideoAudioDetailData.AudioVideoCourse> courses = getAudioCourses();
                    int nextIndex = courses.indexOf(currentAudioCourse) + 1;
                    if (nextIndex >= courses.size()) {
                        bean.isLastIndex = true;
                    } else {
                        nextAudioCourse = courses.get(nextIndex);
                        bean.isLastIndex = nextAudioCourse.isLocked;
                    }
                    return bean;
                }

                @Override
                public void onCompleteShown() {

                }

                @Override
                public void onPlayNext() {
                    if (EmptyUtils.isNotEmpty(nextAudioCourse)) {
                        // Goes through playAudioCourse so a new play auth is fetched before the
                        // next course starts.
                        playAudioCourse(nextAudioCourse);
                    }
                }

                @Override
                public void onShare() {
                    showShareDialog(10, audioVideoDetail.shareUrl, audioVideoDetail.shareTitle,
                            audioVideoDetail.id, audioVideoDetail.shareDesc, audioVideoDetail.title, currentAudioCourse == null ? "" : currentAudioCourse.title);
                }
            });
            aliDemandVideoPlayer.setVideoAllCallBack(new VideoAllCallBack() {
                @Override
                public void onPrepared(GetVideoDetailData.VideoDetail.ListBean listBean, Object... o) {
                    super.onPrepared(listBean, o);
                    currentAudioCourse.hasMarked = true;
                    // The START mark is recorded by course id through UserSession.
                    UserSession.getInstance().markLaoYuMixed(currentAudioCourse.id, "START");
                }

                @Override
                public void onAutoComplete(GetVideoDetailData.VideoDetail.ListBean listBean, Object... o) {
                    super.onAutoComplete(listBean, o);
                    aliDemandVideoPlayer.isActive = false;
                    AliVideoManagers.clearCurrent();
                }
            });
            aliDemandVideoPlayer.setAliSelectWorkListener(new SelectWorkListener() {
                @Override
                public void onSelectWork() {
                    loadAudioDetail(audioVideoDetail.id);
                }

                @Override
                public void dismissSelectWork() {
                    dismissPopups();
                }

                @Override
                public boolean isSelectWorkShowing() {
                    return isPopupShowing();
                }
            });
            aliDemandVideoPlayer.setAutoPlay(false);
            if (!aliDemandVideoPlayer.isFullscreen()) {
                aliDemandVideoPlayer.startFullScreen(activity, true, true, true);
            }
        }
    }

    /**
     * True if any of the three static dialogs is open; the select-work listeners report this to
     * the player.
     */
    private boolean isPopupShowing() {
        return PlayErrorDialog.isDialogShowing() || VideoListDialog.isDialogShowing() || PlayListDialog.isDialogShowing();
    }

    /**
     * Closes all three dialogs, whichever one is open.
     */
    private void dismissPopups() {
        PlayErrorDialog.dismissDialog();
        VideoListDialog.dismissDialog();
        PlayListDialog.dismissDialog();
    }

    /**
     * Callers pass the cover or share URL, share title, id, description, course title and item
     * title that fit their mode.
     */
    private void showShareDialog(int type, String coverImage, String scoreTitle, long courseId, String sharedesc, String courseTitle, String session_title) {
        new ShareHelper((BaseActivity) activity, type, coverImage, scoreTitle, courseId, sharedesc, courseTitle, session_title).show();
    }

    /**
     * Shows a cancelable loading popup, then fills videoDetail from the cache or the network and
     * posts 100 on success or -100 on failure; handleMessage opens the dialog and dismisses the
     * popup. Only successful responses are cached, so a failed id is requested again next time.
     */
    private void loadVideoDetail(final long videoId) {
        ((BaseActivity) activity).commonPopUp.showLoadingCancelable(true);
        GetVideoDetailData.VideoDetail tempData = videoDetailCache.get(videoId);
        if (EmptyUtils.isNotEmpty(tempData)) {
            videoDetail = tempData;
            handler.sendEmptyMessage(100);
        } else {
            GetVideoDetailData data = new GetVideoDetailData();
            data.videoId = videoId;
            addRequest(ApiClient.getInstance().getVideoDetail(data, new BaseRequest.BaseResponseListener<GetVideoDetailData.VideoDetail>() {
                @Override
                public void onResponse(BaseRequestData baseRequestData, int errorCode, String msg, BaseResponse<GetVideoDetailData.VideoDetail> tBaseResponse) {
                    if (errorCode == 0) {
                        videoDetail = tBaseResponse.data;
                        videoDetailCache.put(videoId, videoDetail);
                        handler.sendEmptyMessage(100);
                    } else {
                        handler.sendEmptyMessage(-100);
                    }
                }
            }));
        }
    }

    /**
     * Same flow as loadVideoDetail for audio albums: it fills audioVideoDetail from the cache or
     * the network and posts 101 on success or -100 on failure.
     */
    private void loadAudioDetail(final long albumId) {
        ((BaseActivity) activity).commonPopUp.showLoadingCancelable(true);
        GetVideoAudioDetailData.GetVideoAudioDetailResponse tempData = audioDetailCache.get(albumId);
        if (EmptyUtils.isNotEmpty(tempData)) {
            audioVideoDetail = tempData;
            handler.sendEmptyMessage(101);
        } else {
            GetVideoAudioDetailData data = new GetVideoAudioDetailData();
            data.albumId = albumId;
            addRequest(ApiClient.getInstance().getVideoAudioDetail(data, new BaseRequest.BaseResponseListener<GetVideoAudioDetailData.GetVideoAudioDetailResponse>() {
                @Override
                public void onResponse(BaseRequestData baseRequestData, int errorCode, String msg, BaseResponse<GetVideoAudioDetailData.GetVideoAudioDetailResponse> tBaseResponse) {
                    if (errorCode == 0) {
                        audioVideoDetail = tBaseResponse.data;
                        audioDetailCache.put(albumId, audioVideoDetail);
                        handler.sendEmptyMessage(101);
                    } else {
                        handler.sendEmptyMessage(-100);
                    }
                }
            }));
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 100:
                if (EmptyUtils.isEmpty(videoDetail)) {
                    return;
                }

                new VideoListDialog((DownLoadedActivity) activity, (AliDemandVideoPlayer) player.getCurrentPlayer(), videoDetail.hasBought).show();
                ((BaseActivity) activity).commonPopUp.dismiss();
                break;
            case 101:
                if (EmptyUtils.isEmpty(audioVideoDetail)) {
                    return;
                }
                new PlayListDialog((DownLoadedActivity) activity, (AliDemandVideoPlayer) player.getCurrentPlayer()).show();
                ((BaseActivity) activity).commonPopUp.dismiss();
                break;
            case -100:
                new PlayErrorDialog((DownLoadedActivity) activity, (AliDemandVideoPlayer) player.getCurrentPlayer()).show();
                ((BaseActivity) activity).commonPopUp.dismiss();
                break;
            // 200 follows requestVideoContent and 201 follows requestPlayAuth; both lead to
            // startPlayback because playMode was set before the request.
            case 200:
                startPlayback();
                break;
            case 201:
                startPlayback();
                break;
        }
    }

    /**
     * Flattens the groups in order into a new list; e.g. groups of 2 and 3 courses give 5, and the
     * second course of the second group sits at index 3. Returns an empty list when no detail is
     * loaded.
     */
    public List<GetVideoAudioDetailData.AudioVideoCourse> getAudioCourses() {
        ArrayList<GetVideoAudioDetailData.AudioVideoCourse> courses = new ArrayList<>();
        if (EmptyUtils.isNotEmpty(audioVideoDetail)) {
            ArrayList<GetVideoAudioDetailData.CourseGroup> groups = audioVideoDetail.groups;
            for (int i = 0; i < groups.size(); i++) {
                courses.addAll(groups.get(i).courses);
            }
        }
        return courses;
    }

    /**
     * Does nothing without a loaded audio-album detail, because requestPlayAuth reads its id.
     */
    public void playAudioCourse(GetVideoAudioDetailData.AudioVideoCourse audioCourse) {
        if (EmptyUtils.isEmpty(audioVideoDetail)) {
            return;
        }
        currentAudioCourse = audioCourse;
        playMode = 3;
        requestPlayAuth();
    }

    /**
     * Requests a play auth for the current course within the album; on success it is stored on the
     * course and 201 is posted. An error response posts nothing, so playback does not start.
     */
    private void requestPlayAuth() {
        if (EmptyUtils.isEmpty(currentAudioCourse)) {
            return;
        }
        GetVideoPlayAuthRequest request = new GetVideoPlayAuthRequest();
        request.albumId = audioVideoDetail.id;
        request.videoId = currentAudioCourse.videoId;
        // The previous request is destroyed before the field is replaced, so only the newest
        // play-auth request stays tracked.
        if (EmptyUtils.isNotEmpty(playAuthRequest)) {
            playAuthRequest.destory();
        }
        playAuthRequest = ApiClient.getInstance().getVideoPlayAuth(request, new BaseRequest.BaseResponseListener<GetVideoPlayAuthRequest.GetVideoPlayAuthResponse>() {
            @Override
            public void onResponse(BaseRequestData baseRequestData, int errorCode, String msg, BaseResponse<GetVideoPlayAuthRequest.GetVideoPlayAuthResponse> tBaseResponse) {
                if (errorCode == 0) {
                    currentAudioCourse.playAuth = tBaseResponse.data.playAuth;
                    handler.sendEmptyMessage(201);
                }
            }
        });
        addRequest(playAuthRequest);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume touch the player only while AliVideoManagers reports it active for this
        // activity.
        if (AliVideoManagers.isPlayerActive(activity)) {
            ((AliDemandVideoPlayer) player.getCurrentPlayer()).pausePlayback(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AliVideoManagers.isPlayerActive(activity)) {
            ((AliDemandVideoPlayer) player.getCurrentPlayer()).resume();
        }
    }

    /**
     * Plays a course item only when the course is bought or the item is free; otherwise a toast
     * asks the user to buy the video course. i is the item's index and is sent as the
     * content-request index.
     */
    public void playVideoItem(GetVideoDetailData.VideoDetail.ListBean listBean, int i) {
        if (EmptyUtils.isEmpty(videoDetail)) {
            return;
        }
        if (videoDetail.hasBought || listBean.isFreeIndex) {
            currentListBean = listBean;
            playMode = 2;
            requestVideoContent(i);
        } else {
            T.showShort(activity, "请先购买视频课");
        }
    }

    /**
     * Fetches the content of item i of videoDetail; only playAuth is taken from the response and
     * copied onto currentListBean before 200 is posted. An error response posts nothing.
     */
    private void requestVideoContent(int i) {
        if (EmptyUtils.isEmpty(currentListBean)) {
            return;
        }
        GetVideoContentData data = new GetVideoContentData();
        data.videoId = videoDetail.id;
        data.index = i;
        // The previous request is destroyed before the field is replaced, so only the newest
        // content request stays tracked.
        if (EmptyUtils.isNotEmpty(contentRequest)) {
            contentRequest.destory();
        }
        contentRequest = ApiClient.getInstance().getVideoContent(data, new BaseRequest.BaseResponseListener<GetVideoDetailData.VideoDetail.ListBean>() {
            @Override
            public void onResponse(BaseRequestData baseRequestData, int errorCode, String msg, BaseResponse<GetVideoDetailData.VideoDetail.ListBean> tBaseResponse) {
                if (errorCode == 0) {
                    GetVideoDetailData.VideoDetail.ListBean listBean = tBaseResponse.data;
                    currentListBean.playAuth = listBean.playAuth;
                    handler.sendEmptyMessage(200);
                }
            }
        });
        addRequest(contentRequest);
    }

    /**
     * Reads the album's downloads from AccountManager inside doInBackground, replaces downloads,
     * and posts 1010 instead of touching views from the task.
     */
    private void loadDownloadedVideos() {
        loadTask = new SimpleAsyncTask() {
            @Override
            protected Void doInBackground() {
                downloads = AccountManager.getInstance().getDownloadedVideos(albumId);
                handler.sendEmptyMessage(1010);
                return null;
            }
        };
        loadTask.execute();
    }

    @Override
    public void refreshList() {
        // An empty result shows empty state 5 without passing the list to the adapter; otherwise
        // the adapter gets the list and state 2 is shown. The listener and the activity's storage
        // info are updated in both cases.
        if (EmptyUtils.isEmpty(downloads)) {
            emptyView.setState(5);
        } else {
            adapter.setData(downloads);
            if (listener != null) {
                listener.onUpdateEdit(adapter.isEditMode);
            }
            emptyView.setState(2);
        }
        if (listener != null) {
            listener.onDataUpdate();
        }
        downloadActivity.updateStorageInfo();
    }

    @Override
    public void toggleEditMode() {
        // Leaving edit mode clears every check mark, so the next edit session starts with nothing
        // selected.
        if (adapter.isEditMode) {
            for (int i = 0; i < adapter.getCount(); i++) {
                adapter.getItem(i).setChecked(false);
            }
        }
        adapter.isEditMode = !adapter.isEditMode;
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onUpdateEdit(adapter.isEditMode);
        }
    }

    /**
     * Guarded so it can only leave edit mode: DeleteVideoTask calls it after every delete,
     * including deletes from the long-press dialog outside edit mode, where a plain toggle would
     * switch edit mode on.
     */
    public void exitEditMode() {
        if (!adapter.isEditMode) {
            return;
        }
        toggleEditMode();
    }

    @Override
    public void selectAll() {
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.getItem(i).setChecked(true);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void deselectAll() {
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.getItem(i).setChecked(false);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void deleteSelected() {
        // Starts one DeleteVideoTask for each checked item; each task removes its own row when it
        // finishes.
        for (int i = 0; i < adapter.getCount(); i++) {
            VideoDownloadInfo data = adapter.getItem(i);
            if (data.isChecked()) {
                final DeleteVideoTask task = new DeleteVideoTask(data, this, adapter, downloadActivity);
                task.execute();
            }
        }
    }

    @Override
    public boolean hasCheckedItems() {
        // Stops at the first checked item; returns false for an empty list.
        boolean hasCheckedItem = false;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).isChecked()) {
                hasCheckedItem = true;
                break;
            }
        }
        return hasCheckedItem;
    }

    @Override
    public void deleteItem(Object data) {
        // Deletes a single item; objects of any other type are ignored.
        if (data instanceof VideoDownloadInfo) {
            final DeleteVideoTask task = new DeleteVideoTask((VideoDownloadInfo) data, this, adapter, downloadActivity);
            task.execute();
        }
    }

    @Override
    public boolean isListEmpty() {
        // adapter stays null until onViewCreated, and that counts as empty.
        if (adapter == null) {
            return true;
        }
        return EmptyUtils.isEmpty(adapter.getData());
    }

    /**
     * Deletes one download: the file check runs in doInBackground and the bookkeeping in
     * onPostExecute. The activity is held weakly and checked before use.
     */
    private static class DeleteVideoTask extends SimpleAsyncTask {
        private VideoDownloadInfo info;
        private DownloadedVideoFragment fragment;
        private DownloadedVideoAdapter adapter;
        private WeakReference<DownLoadedActivity> activityRef;

        public DeleteVideoTask(VideoDownloadInfo info, DownloadedVideoFragment fragment, DownloadedVideoAdapter adapter, DownLoadedActivity activity) {
            this.info = info;
            this.fragment = fragment;
            this.adapter = adapter;
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground() {
            // The class-wide lock makes one task finish its count check and file deletion before
            // another task starts its own, since deleteSelected can start several tasks at once.
            synchronized (DeleteVideoTask.class) {
                // the file is shared by records of the same video and quality; delete it only with the last one
                int count = DownloadDbManager.getInstance().getDownloadCount(info.getVideoId(), info.getQuality());
                // E.g. a count of 2 for this video and quality keeps the file; a count of 1 or 0
                // removes it if it exists.
                if (count <= 1) {
                    File file = new File(info.getFilePath());
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The record, the account-level entry and the row are removed even when the file was
            // kept for another record.
            DownloadDbManager.getInstance().deleteByVideoId(info.getVideoId(), info.getAlbumId());
            AccountManager.getInstance().removeDownload(info.getVideoId());
            adapter.remove(info);
            // When the last row is gone, the listener is told and empty state 5 is shown.
            if (EmptyUtils.isEmpty(adapter.getData())) {
                if (fragment.listener != null) {
                    fragment.listener.onDataUpdate();
                }
                fragment.emptyView.setState(5);
            }
            fragment.exitEditMode();
            if (EmptyUtils.isNotEmpty(activityRef.get())) {
                DownLoadedActivity activity = activityRef.get();
                activity.updateStorageInfo();
                // Flags the activity to reload its list.
                activity.isNeedRefreshList = true;
            }
            // Closes the long-press dialog in case the delete came from it.
            DownloadItemDialog.dismissDialog();
        }
    }
}
