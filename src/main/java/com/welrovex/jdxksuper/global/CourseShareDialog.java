/*
 * Presents a bottom sheet listing course items of type T, lets the user pick one whose share entry
 * is not exhausted, and shares it to WeChat moments or friends through ShareHelper. show() fills a
 * ShareFriendListAdapter with the items and with shareInfoMap, which is keyed by item id, and
 * preselects the row for courseId. shareTo() then reads the adapter's selected position back
 * against the same items list to build the share. Only AudioVideoCourse, TextCoursesBean and
 * VideoDetail.ListBean items are recognised; rows of other types are shown but can't be
 * preselected or shared. The dialog lives in a static field, so one sheet exists at a time across
 * instances.
 */
package com.welrovex.jdxksuper.global;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.widget.ShaderDrawable;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.ShareFriendListAdapter;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.net.data.GetAudioAlbumContentData;
import com.welrovex.jdxksuper.net.data.GetShareListData;
import com.welrovex.jdxksuper.net.data.GetVideoAudioDetailData;
import com.welrovex.jdxksuper.net.data.GetVideoDetailData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;

public class CourseShareDialog<T> {
    /**
     * Must be the same list, in the same order, that the adapter shows, because shareTo() indexes
     * it with the adapter's selected position.
     */
    private final List<T> items;
    /**
     * Id of the course to preselect; for VideoDetail.ListBean lists it is used as a row index
     * instead.
     */
    private final long courseId;
    private final String shareTag;
    private final long shareId;
    private final String shareSubject;
    private final BaseActivity activity;
    /**
     * Share details keyed by item id. A tapped row is selected only if its id maps to an entry,
     * and shareTo() dereferences the entry for the selected id, so the map must also hold any
     * preselected id.
     */
    private final HashMap<Long, GetShareListData.ShareListBean> shareInfoMap;
    private static AlertDialog dialog;
    private ShareFriendListAdapter adapter;
    /**
     * Set only by the second constructor and null after the first; it is passed to setShareInfo
     * for AudioVideoCourse shares and for ListBean shares that have a hash.
     */
    private String shareType;
    /**
     * Set only by the first constructor and null after the second; it is the description argument
     * for TextCoursesBean shares.
     */
    private String shareExtra;
    private String shareChannel;

    public CourseShareDialog(BaseActivity baseActivity, List<T> list, HashMap<Long, GetShareListData.ShareListBean> shareListData, long id, String tag, long shareId, String shareSubject, String channel, String extra) {
        this.activity = baseActivity;
        this.items = list;

        this.courseId = id;
        this.shareTag = tag;
        this.shareId = shareId;
        this.shareSubject = shareSubject;
        this.shareInfoMap = shareListData;
        this.shareChannel = channel;
        this.shareExtra = extra;
    }

    public CourseShareDialog(BaseActivity baseActivity, List<T> list, HashMap<Long, GetShareListData.ShareListBean> shareListData, long id, String tag, long shareId, String shareSubject, String shareType) {
        this.activity = baseActivity;
        this.items = list;
        this.courseId = id;
        this.shareTag = tag;
        this.shareId = shareId;
        this.shareSubject = shareSubject;
        this.shareType = shareType;
        this.shareInfoMap = shareListData;
    }

    public static void dismissDialog() {
        if (EmptyUtils.isNotEmpty(dialog)) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialog = null;
    }

    /**
     * Builds and shows the sheet; each call replaces any sheet from this class already on screen.
     */
    public void show() {
        dismissDialog();

        final View viewInput = View.inflate(activity, R.layout.dialog_invite_friend, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        viewInput.findViewById(R.id.ll_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismissDialog();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        View view = viewInput.findViewById(R.id.dapl_root);
        GradientDrawable tempdrawable = CommonUtils.createCornerDrawable("#FFFFFF", 0);
        // Radii are x/y pairs for the top-left, top-right, bottom-right and bottom-left corners,
        // so 12 dp rounds only the two top corners and the bottom edge stays square.
        tempdrawable.setCornerRadii(new float[]{
                CommonUtils.dp2px(12),
                CommonUtils.dp2px(12),
                CommonUtils.dp2px(12),
                CommonUtils.dp2px(12),
                0,
                0,
                0,
                0});
        view.setBackgroundDrawable(tempdrawable);

        // Moments passes 1 and friends passes 0 to shareTo(), which forwards the value to
        // shareByChannel().
        viewInput.findViewById(R.id.weixin_moment).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                shareTo(1);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        viewInput.findViewById(R.id.weixin_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                shareTo(0);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The two colors share the same RGB and differ only in alpha, 0x00 and 0x06.
        viewInput.findViewById(R.id.shadow_bottom).setBackgroundDrawable(new ShaderDrawable(Color.parseColor("#0015213C"), Color.parseColor("#0615213C"), 0));


        ListView lv_chapter_list = (ListView) viewInput.findViewById(R.id.dapl_lv_playinglist);
        adapter = new ShareFriendListAdapter<>();
        lv_chapter_list.setAdapter(adapter);
        lv_chapter_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the tapped row's share entry by id for each known item type; any other
                // type leaves shareInfo null, so the tap changes nothing.
                Object tempItem = adapter.getItem(position);
                GetShareListData.ShareListBean shareInfo = null;

                if (tempItem instanceof GetVideoAudioDetailData.AudioVideoCourse) {
                    GetVideoAudioDetailData.AudioVideoCourse tempAudioCourse = (GetVideoAudioDetailData.AudioVideoCourse) tempItem;
                    shareInfo = shareInfoMap.get(tempAudioCourse.id);
                } else if (tempItem instanceof GetAudioAlbumContentData.AudioAlbumContentData.TextCoursesBean) {
                    GetAudioAlbumContentData.AudioAlbumContentData.TextCoursesBean tempAudioCourse = (GetAudioAlbumContentData.AudioAlbumContentData.TextCoursesBean) tempItem;
                    shareInfo = shareInfoMap.get(tempAudioCourse.id);
                } else if (tempItem instanceof GetVideoDetailData.VideoDetail.ListBean) {
                    GetVideoDetailData.VideoDetail.ListBean tempAudioCourse = (GetVideoDetailData.VideoDetail.ListBean) tempItem;
                    shareInfo = shareInfoMap.get(tempAudioCourse.id);
                }
                // Rows with no entry, or with shareReceiveType EXHAUSTED, keep the previous
                // selection, so a share goes to the last allowed tap or to the preselected row.
                if (shareInfo != null && !"EXHAUSTED".equals(shareInfo.shareReceiveType)) {
                    adapter.setSelectedPosition(position);
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        // Stays -1 when no item matches, which makes shareTo() return without sharing until the
        // user taps an allowed row.
        int selectIndex = -1;
        adapter.setShareBeans(shareInfoMap);
        adapter.replaceItems(items);
        // find the entry of the current course; video list entries take the id as the index
        for (int i1 = 0; i1 < items.size(); i1++) {
            T tempItem = items.get(i1);
            if (tempItem instanceof GetAudioAlbumContentData.AudioAlbumContentData.TextCoursesBean) {
                GetAudioAlbumContentData.AudioAlbumContentData.TextCoursesBean tempAudioCourse = (GetAudioAlbumContentData.AudioAlbumContentData.TextCoursesBean) tempItem;
                if (tempAudioCourse.id == courseId) {
                    selectIndex = i1;
                    break;
                }
            } else if (tempItem instanceof GetVideoAudioDetailData.AudioVideoCourse) {
                GetVideoAudioDetailData.AudioVideoCourse tempAudioCourse = (GetVideoAudioDetailData.AudioVideoCourse) tempItem;
                if (tempAudioCourse.id == courseId) {
                    selectIndex = i1;
                    break;
                }
            } else if (tempItem instanceof GetVideoDetailData.VideoDetail.ListBean) {
                // The first ListBean ends the search at once, whatever its id; e.g. courseId 3
                // preselects the fourth row, and a courseId at or past the list size gives a
                // selection that shareTo() rejects.
                selectIndex = (int) courseId;
                break;
            }
        }
        adapter.setSelectedPosition(selectIndex);
        // Scrolling to the row is requested only for a real index, and it is requested again once
        // the dialog is shown.
        if (selectIndex >= 0) {
            lv_chapter_list.setSelection(selectIndex);
        }
        dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
        if (selectIndex >= 0) {
            lv_chapter_list.setSelection(selectIndex);
            lv_chapter_list.setSelection(selectIndex);
        }
        // Set after show() because AlertDialog installs its own layout when it is first shown,
        // which would replace a content view set earlier.
        dialog.setContentView(viewInput);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getDecorView().setPaddingRelative(0, 0, 0, 0);
        // Full-width sheet anchored to the bottom; the transparent window background lets the
        // rounded top corners show.
        window.setWindowAnimations(R.style.dialogTran);
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.gravity = Gravity.BOTTOM;
        window.setAttributes(attr);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));

    }

    /**
     * Shares the adapter's selected row and then closes the sheet; an out-of-range selection
     * returns early and leaves the sheet open.
     */
    private void shareTo(int wxType) {
        if (adapter.getSelectedPosition() < 0 || adapter.getSelectedPosition() >= items.size()) {
            return;
        }
        T tempItem = items.get(adapter.getSelectedPosition());
        // Text course: the title comes from the share entry and the description from shareExtra,
        // and the share is tagged COURSE and AUDIO with the course id.
        if (tempItem instanceof GetAudioAlbumContentData.AudioAlbumContentData.TextCoursesBean) {
            GetAudioAlbumContentData.AudioAlbumContentData.TextCoursesBean hasShareCourse = (GetAudioAlbumContentData.AudioAlbumContentData.TextCoursesBean) tempItem;
            GetShareListData.ShareListBean shareInfo = shareInfoMap.get(hasShareCourse.id);
            ShareHelper helper = new ShareHelper(activity, 12, shareTag, shareInfo.shareTitle, hasShareCourse.id, shareExtra, shareSubject, hasShareCourse.title);
            helper.setShareInfo(shareInfo.shareDesc, shareInfo.shareHash, "COURSE", "AUDIO", shareId);
            helper.setSourceName("视频内容");
            helper.setSourceId(1);
            helper.shareByChannel(wxType);
        } else if (tempItem instanceof GetVideoAudioDetailData.AudioVideoCourse) {
            GetVideoAudioDetailData.AudioVideoCourse hasShareCourse = (GetVideoAudioDetailData.AudioVideoCourse) tempItem;
            GetShareListData.ShareListBean shareInfo = shareInfoMap.get(hasShareCourse.id);
            ShareHelper helper = new ShareHelper(activity, 12, shareTag, hasShareCourse.shareTitle, hasShareCourse.id, hasShareCourse.shareDesc, shareSubject, hasShareCourse.title);
            helper.setShareInfo(shareInfo.shareDesc, shareInfo.shareHash, "MIXED", shareType, shareId);
            helper.setSourceName("视频内容");
            helper.setSourceId(1);
            helper.shareByChannel(wxType);
        } else if (tempItem instanceof GetVideoDetailData.VideoDetail.ListBean) {
            GetVideoDetailData.VideoDetail.ListBean hasShareCourse = (GetVideoDetailData.VideoDetail.ListBean) tempItem;
            GetShareListData.ShareListBean shareInfo = shareInfoMap.get(hasShareCourse.id);
            // With no hash, ShareHelper is built with 5 and with shareId in the id slot, shareDesc
            // becomes the invite text, and the source id is 2.
            if (EmptyUtils.isEmpty(shareInfo.shareHash)) {
                ShareHelper helper = new ShareHelper(activity, 5, shareTag, hasShareCourse.shareTitle, shareId, shareInfo.shareSubTitle, shareSubject, hasShareCourse.title);
                helper.setSourceName("视频内容");
                helper.setInviteText(shareInfo.shareDesc);
                helper.setSourceId(2);
                helper.shareByChannel(wxType);
            } else {
                // With a hash, the id slot is -1, the share is tagged VIDEO with shareType, and
                // the selected row becomes the live index; e.g. row 2 gives setLiveIndex(2).
                ShareHelper helper = new ShareHelper(activity, 12, shareTag, hasShareCourse.shareTitle, -1L, shareInfo.shareSubTitle, shareSubject, hasShareCourse.title);
                helper.setShareInfo(shareInfo.shareDesc, shareInfo.shareHash, "VIDEO", shareType, shareId);
                helper.setLiveIndex(adapter.getSelectedPosition());
                helper.setSourceName("视频内容");
                helper.setSourceId(1);
                helper.shareByChannel(wxType);
            }
        }
        // Reached after any in-range selection, including a row of an unrecognised type, which
        // closes the sheet without sharing.
        dismissDialog();
    }
}
