/*
 * Hosts two child pages, a course list and a live-course list, in a pager whose tab strip follows
 * it because this fragment forwards every page-change callback to the strip. Analytics start and
 * end calls that reach this fragment are passed on to whichever child is showing. Switching pages
 * ends tracking on the old child and starts it on the new one. A badge over the live tab can be
 * requested before or after the view exists, and selecting the live page dismisses it.
 */
package com.welrovex.jdxksuper.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.widget.NoneScrollViewPager;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.TitledFragmentPagerAdapter;
import com.welrovex.jdxksuper.base.BaseFragment;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.widget.tabscroll.PagerSlidingTabStrip;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.ArrayList;
import java.util.List;

public class BoughtRootFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();
    private NoneScrollViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Index of the child whose tracking was last started by onPageSelected; it begins at 0,
     * matching the pager's first item.
     */
    private int currentPage;
    private TextView liveBadge;
    /**
     * Holds a badge request made before the view is built, so onCreateView can apply it later.
     */
    private boolean liveBadgeVisible = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(hostActivity, R.layout.fragment_bought_root, null);
        viewPager = (NoneScrollViewPager) view.findViewById(R.id.fb_nsvp_viewpager);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.as_tab);
        tabStrip.indicatorColor = Color.parseColor("#0099ff");
        tabStrip.textColor = Color.parseColor("#000000");
        liveBadge = (TextView) view.findViewById(R.id.fb_tv_live_badge);
        // This only turns the badge on; an earlier setLiveBadgeVisible(true) takes effect here
        // once the view exists.
        if (liveBadgeVisible) {
            liveBadge.setVisibility(View.VISIBLE);
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) liveBadge.getLayoutParams();
        // Places the badge from a quarter of the screen width minus two dp offsets; with a 1080px
        // width and dp2px scaling by 3, that is 270 - 69 - 96 = 105px.
        layoutParams.rightMargin = CommonUtils.getScreenSize()[0] / 4 - CommonUtils.dp2px(23.0F) - CommonUtils.dp2px(32.0F);

        // Clearing first stops a recreated view from appending duplicate pages. The add order
        // fixes index 0 as the course list and 1 as the live list, which onPageSelected relies on.
        titles.clear();
        fragments.clear();
        titles.add("课程");
        titles.add("直播课");
        BoughtFragment recordsFragment = new BoughtFragment();
        LiveBoughtFragment liveBoughtFragment = new LiveBoughtFragment();
        fragments.add(recordsFragment);
        fragments.add(liveBoughtFragment);
        TitledFragmentPagerAdapter adapter = new TitledFragmentPagerAdapter<>(getChildFragmentManager(), fragments);
        adapter.setTitleList((List) titles);
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(this);
        return view;
    }


    @Override
    public void trackPageStart() {
        super.trackPageStart();
        SensorsDataAPI.sharedInstance().track("visitMyBought");
        // Skips delegation when the view has not been created yet or the current index has no
        // child.
        if (viewPager != null && fragments != null && fragments.size() > viewPager.getCurrentItem() && fragments.get(viewPager.getCurrentItem()) != null) {
            ((BaseFragment) fragments.get(viewPager.getCurrentItem())).trackPageStart();
        }
    }

    @Override
    public void trackPageEnd() {
        super.trackPageEnd();
        if (viewPager != null && fragments != null && fragments.size() > viewPager.getCurrentItem() && fragments.get(viewPager.getCurrentItem()) != null) {
            ((BaseFragment) fragments.get(viewPager.getCurrentItem())).trackPageEnd();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        tabStrip.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        tabStrip.onPageSelected(position);
        if (fragments != null && fragments.size() > position && fragments.get(position) != null) {
            // Selecting the same page again does nothing, so a child is never started twice. For
            // example, moving from 0 to 1 starts child 1, ends child 0 and sets currentPage to 1.
            if (currentPage != position) {
                ((BaseFragment) fragments.get(position)).trackPageStart();
                ((BaseFragment) fragments.get(currentPage)).trackPageEnd();
                currentPage = position;
            }
        }
        // Index 1 is the live page. Viewing it hides the badge and clears the flag, so a recreated
        // view does not show the badge again.
        if (position == 1) {
            liveBadgeVisible = false;
            liveBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        tabStrip.onPageScrollStateChanged(state);
    }


    /**
     * Passing false only clears the flag and leaves an already visible badge on screen.
     */
    public void setLiveBadgeVisible(boolean visible) {
        liveBadgeVisible = visible;
        if (visible && liveBadge != null) {
            liveBadge.setVisibility(View.VISIBLE);
        }
    }
}
