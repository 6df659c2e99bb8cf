/*
 * Manages downloaded audio and video for one album. The tabType extra picks an audio tab, a video
 * tab, or both, each a fragment given the album id and this activity as its callback. A shared
 * edit bar with select-all and remove always acts on the fragment currently shown in the pager.
 * Edit mode disables and locks paging so that this target stays put. The overridden callbacks
 * toggle the edit bar, title button, storage panel and floating window margins, and the page
 * closes itself once every list is empty.
 */
package com.welrovex.jdxksuper.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.format.Formatter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.TitledFragmentPagerAdapter;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.base.BaseFragment;
import com.welrovex.jdxksuper.callback.CollectItemListener;
import com.welrovex.jdxksuper.callback.DataUpdateListener;
import com.welrovex.jdxksuper.fragment.BaseDownloadedFragment;
import com.welrovex.jdxksuper.fragment.DownloadedAudioFragment;
import com.welrovex.jdxksuper.fragment.DownloadedVideoFragment;
import com.welrovex.jdxksuper.global.DeleteDialog;
import com.welrovex.jdxksuper.global.DownloadItemDialog;
import com.welrovex.jdxksuper.util.AudioFileUtils;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.widget.ScrollControllViewPager;
import com.welrovex.jdxksuper.widget.alivideo.AliVideoManagers;
import com.welrovex.jdxksuper.widget.tabscroll.PagerSlidingTabStrip;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理页
 */
public class DownLoadedActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
                                                View.OnClickListener, CollectItemListener, DataUpdateListener {
    private LinearLayout titleLeft;
    private TextView titleText;
    private TextView titleRight;
    private RelativeLayout editRoot;
    private TextView selectAllButton;
    private TextView removeButton;
    private LinearLayout tabRoot;
    private ImageView topDivider;
    private FrameLayout storageLayout;
    private ProgressBar storageProgress;
    private TextView storageText;
    private ScrollControllViewPager contentPager;
    /** 悬浮窗变小的时候的margin */
    private int[] minMargins = {0, 0};
    /**
     * When this is true at destroy time, a refresh broadcast is sent.
     */
    public boolean isNeedRefreshList;
    private PagerSlidingTabStrip tabStrip;
    /** 音频专辑或视频专辑的id */
    private long albumId;
    /** tab显示类型 */
    private String tabType;
    private String albumTitle;
    public DownloadedVideoFragment downloadedVideoFragment;
    private ArrayList<BaseDownloadedFragment> fragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();
    //是否已经全选
    private boolean allSelected = false;

    public static void startDownLoadedActivityActivity(Context context, long albumId, String tabType, String
            albumTitle) {
        Intent intent = new Intent(context, DownLoadedActivity.class);
        intent.putExtra("albumId", albumId);
        intent.putExtra("albumTitle", albumTitle);
        intent.putExtra("tabType", tabType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_downloaded);
        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing.
        albumId = intent.getLongExtra("albumId", 0);
        tabType = intent.getStringExtra("tabType");
        albumTitle = intent.getStringExtra("albumTitle");
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(albumTitle);
        titleLeft = (LinearLayout) findViewById(R.id.title_left);
        titleLeft.setOnClickListener(this);
        titleRight = (TextView) findViewById(R.id.title_right);
        titleRight.setOnClickListener(this);
        editRoot = (RelativeLayout) findViewById(R.id.ad_rl_edit_root);
        selectAllButton = (TextView) findViewById(R.id.ad_tv_select_all);
        removeButton = (TextView) findViewById(R.id.ad_tv_remove);
        selectAllButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);
        storageLayout = (FrameLayout) findViewById(R.id.ad_fl_storage);
        storageProgress = (ProgressBar) findViewById(R.id.ad_progress_storage);
        storageText = (TextView) findViewById(R.id.ad_tv_storage);
        tabRoot = (LinearLayout) findViewById(R.id.ad_tab_root);
        topDivider = (ImageView) findViewById(R.id.ad_top_divider);
        tabStrip = (PagerSlidingTabStrip) this.findViewById(R.id.ad_tab);
        tabStrip.selectedTextColor = Color.parseColor("#0099FF");
        tabStrip.textColor = Color.parseColor("#333333");
        contentPager = (ScrollControllViewPager) findViewById(R.id.ad_content_vp);
        contentPager.setScroll(true);
        // Only "ALL" shows the tab row. A tabType matching none of the three branches, including
        // null, leaves fragments empty.
        if ("ALL".equalsIgnoreCase(tabType)) {
            titles.add("音频");
            DownloadedAudioFragment downloadedAudioFragment = DownloadedAudioFragment.newInstance(albumId);
            downloadedAudioFragment.setCallback(this);
            fragments.add(downloadedAudioFragment);
            titles.add("视频");
            downloadedVideoFragment = DownloadedVideoFragment.newInstance(albumId);
            downloadedVideoFragment.setCallback(this);
            fragments.add(downloadedVideoFragment);
            tabRoot.setVisibility(View.VISIBLE);
            topDivider.setVisibility(View.GONE);
        } else if ("AUDIO".equalsIgnoreCase(tabType)) {
            titles.add("音频");
            DownloadedAudioFragment downloadedAudioFragment = DownloadedAudioFragment.newInstance(albumId);
            downloadedAudioFragment.setCallback(this);
            fragments.add(downloadedAudioFragment);
            tabRoot.setVisibility(View.GONE);
        } else if ("VIDEO".equalsIgnoreCase(tabType)) {
            titles.add("视频");
            downloadedVideoFragment = DownloadedVideoFragment.newInstance(albumId);
            downloadedVideoFragment.setCallback(this);
            fragments.add(downloadedVideoFragment);
            tabRoot.setVisibility(View.GONE);
        }
        TitledFragmentPagerAdapter adapter = new TitledFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        // titles and fragments are added in step, so tab i is labelled with title i.
        adapter.setTitleList((List) titles);
        contentPager.setAdapter(adapter);
        tabStrip.setViewPager(contentPager);
        contentPager.addOnPageChangeListener(this);
    }

    public void updateStorageInfo() {
        long free = AudioFileUtils.getFreeStorageSize();
        long total = AudioFileUtils.getTotalStorageSize();
        // Used percentage is computed in long arithmetic, multiplying before dividing so integer
        // division still yields whole percents. For example, a total of 64 GB with 16 GB free
        // gives 48 * 100 / 64 = 75.
        int percent = (int) ((total - free) * 100 / total);
        storageProgress.setProgress(percent);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append("总空间");
        stringBuilder.append(Formatter.formatFileSize(this, total));
        stringBuilder.append("/");
        stringBuilder.append("剩余");
        stringBuilder.append(Formatter.formatFileSize(this, free));
        storageText.setText(stringBuilder);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                onBackPressed();
                break;
            case R.id.title_right:
                // Entering or leaving edit mode resets the select-all state, so each edit session
                // starts unselected.
                allSelected = false;
                selectAllButton.setText("全部选中");
                fragments.get(contentPager.getCurrentItem()).toggleEditMode();//显示取消的时候，切换会编辑状态
                break;
            case R.id.ad_tv_select_all:
                // Toggles between selecting and deselecting every item on the current page,
                // keeping the label in step.
                if (allSelected) {
                    allSelected = false;
                    selectAllButton.setText("全部选中");
                    fragments.get(contentPager.getCurrentItem()).deselectAll();
                } else {
                    allSelected = true;
                    selectAllButton.setText("取消全选");
                    fragments.get(contentPager.getCurrentItem()).selectAll();
                }
                break;
            case R.id.ad_tv_remove:
                // The confirm dialog appears only when the current page has checked items. Its
                // delete action uses the page current at confirm time, and paging is locked in
                // edit mode.
                if (fragments.get(contentPager.getCurrentItem()).hasCheckedItems()) {
                    DeleteDialog deleteDialog = new DeleteDialog(this);
                    deleteDialog.setListener(new DeleteDialog.DeleteListener() {
                        @Override
                        public void onDelete() {
                            fragments.get(contentPager.getCurrentItem()).deleteSelected();
                        }

                        @Override
                        public void onCancel() {
                        }

                    });
                    deleteDialog.show();
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void onSelectAll() {
        // Acts only when the state actually changes, so repeated calls leave the label alone;
        // onDisSelectAll below works the same way in reverse.
        if (!allSelected) {
            allSelected = true;
            selectAllButton.setText("取消全选");
        }
    }

    public void onDisSelectAll() {
        if (allSelected) {
            allSelected = false;
            selectAllButton.setText("全部选中");
        }
    }

    @Override
    public int[] getMinMargins() {
        // Returns the live array rather than a copy; onUpdateEdit changes index 1 before calling
        // layoutPlayWindow.
        return minMargins;
    }

    @Override
    public void onBackPressed() {
        // The video manager gets the back press first; if it handles it, the page stays open.
        if (AliVideoManagers.handleBackPressed((Context) this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any download item dialog still showing when the page goes away.
        DownloadItemDialog.dismissDialog();
        if (isNeedRefreshList) {
            // Tells other screens listening for this action to reload their download lists.
            sendBroadcast(new Intent("com.welrovex.jdxk.downloadmanagerrefresh"));
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        tabStrip.onPageScrolled(i, v, i1);
    }

    @Override
    public void onPageSelected(int i) {
        // Refreshes the edit bar and title button for the newly selected page before the tab strip
        // updates. This can also close the page when all lists are empty.
        onDataUpdate();
        tabStrip.onPageSelected(i);
        ((BaseFragment) fragments.get(i)).trackPageStart();
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        tabStrip.onPageScrollStateChanged(i);
    }

    @Override
    public void onUpdateEdit(boolean isEdit) {
        // Edit mode switches the title button to cancel, shows the edit bar, disables and locks
        // paging, dims the tabs and hides the storage panel; leaving edit mode reverses each step.
        if (isEdit) {
            titleRight.setText("取消");
            editRoot.setVisibility(View.VISIBLE);
            minMargins[1] = CommonUtils.dp2px(46.0F);
            contentPager.setScroll(false);
            contentPager.setLockPage(true);
            tabStrip.setAlpha(0.5f);
            storageLayout.setVisibility(View.GONE);
        } else {
            titleRight.setText("编辑");
            editRoot.setVisibility(View.GONE);
            minMargins[1] = 0;
            contentPager.setScroll(true);
            contentPager.setLockPage(false);
            tabStrip.setAlpha(1);
            storageLayout.setVisibility(View.VISIBLE);
        }
        // Reapplies the floating window layout after minMargins has changed.
        layoutPlayWindow();
    }

    @Override
    public void onDataUpdate() {
        // Stops at the first fragment that still has items.
        boolean allEmpty = true;
        for (int i = 0; i < fragments.size(); i++) {
            if (!fragments.get(i).isListEmpty()) {
                allEmpty = false;
                break;
            }
        }
        if (allEmpty) {
            // Every list is empty, so the page is left through onBackPressed, which a video player
            // may still consume.
            onBackPressed();
            return;
        }
        // The current page is empty: the edit bar and title button are hidden and edit mode is
        // left. onUpdateEdit still relabels the hidden button.
        if (fragments.get(contentPager.getCurrentItem()).isListEmpty()) {
            editRoot.setVisibility(View.GONE);
            titleRight.setVisibility(View.GONE);
            onUpdateEdit(false);
        } else {
            // Scrolling is disabled only in edit mode, so it stands in for the edit flag here: the
            // bar is shown in edit mode and hidden otherwise.
            if (contentPager.isScrollEnabled()) {
                editRoot.setVisibility(View.GONE);
            } else {
                editRoot.setVisibility(View.VISIBLE);
            }
            titleRight.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void longClickDelete(Object o) {
        // A long-press delete is passed to whichever fragment is currently shown.
        fragments.get(contentPager.getCurrentItem()).deleteItem(o);
    }
}
