/*
 * Shows the user's coupons in two tabs, usable and expired, each a CouponFragment created with
 * false or true respectively. titles and fragments are filled in step, so index i of one matches
 * index i of the other in the pager adapter. The activity registers as the pager's page listener
 * and forwards each event to the tab strip so the tab highlight follows the pages.
 */
package com.welrovex.jdxksuper.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welrovex.jdxkcompoents.widget.scrollablelayoutlib.ScrollableHelper;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.TitledFragmentPagerAdapter;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.base.BaseFragment;
import com.welrovex.jdxksuper.fragment.CouponFragment;
import com.welrovex.jdxksuper.widget.tabscroll.PagerSlidingTabStrip;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class CouponActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<ScrollableHelper.ScrollableContainer> scrollableContainers = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        tabStrip = (PagerSlidingTabStrip) this.findViewById(R.id.as_tab);
        // Selected and unselected tab text colours, set before the strip is attached to the pager.
        tabStrip.selectedTextColor = Color.parseColor("#0099FF");
        tabStrip.textColor = Color.parseColor("#333333");
        viewPager = (ViewPager) findViewById(R.id.as_content_vp);
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        titles.add("可使用");
        CouponFragment couponFragment = CouponFragment.newInstance(false);
        fragments.add(couponFragment);
        titles.add("已过期");
        CouponFragment expireCoupon = CouponFragment.newInstance(true);
        fragments.add(expireCoupon);
        TitledFragmentPagerAdapter adapter = new TitledFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        // Raw cast to pass the String list, covered by the class-level unchecked suppression.
        adapter.setTitleList((List) titles);
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
        // The tab strip is updated through the forwarding methods below.
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        tabStrip.onPageScrolled(i, v, i1);
    }

    @Override
    public void onPageSelected(int i) {
        // Selecting a page also starts page tracking for the fragment now shown; every entry in
        // fragments must be a BaseFragment for this cast to hold.
        tabStrip.onPageSelected(i);
        ((BaseFragment) fragments.get(i)).trackPageStart();
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        tabStrip.onPageScrollStateChanged(i);
    }
}
