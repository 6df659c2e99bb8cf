package com.welrovex.jdxksuper.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.base.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide shown on the very first start (IndexActivity opens it while SP "first_open" is 0).
 * Its last page leads to the login chooser in its first-login form, from which the user logs in
 * or just looks around; either way the main screen follows.
 */
public class GuideActivity extends BaseActivity {

    private static final String[] TITLES = {"精品好课", "随时随地听", "打卡与想法"};
    private static final String[] DESCRIPTIONS = {
            "名师音频、图文、视频课程，一站学完",
            "后台播放、离线下载，碎片时间也能学习",
            "每天打卡，记录想法，和同学一起进步"};
    private static final String[] COLORS = {"#FF0099FF", "#FFFF8A00", "#FF47B3FF"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ViewPager viewPager = (ViewPager) findViewById(R.id.ag_viewpager);
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < TITLES.length; i++) {
            View page = View.inflate(this, R.layout.item_guide_page, null);
            page.setBackgroundColor(Color.parseColor(COLORS[i]));
            ((TextView) page.findViewById(R.id.igp_tv_title)).setText(TITLES[i]);
            ((TextView) page.findViewById(R.id.igp_tv_desc)).setText(DESCRIPTIONS[i]);
            View start = page.findViewById(R.id.igp_tv_start);
            if (i == TITLES.length - 1) {
                start.setVisibility(View.VISIBLE);
                start.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginFirstActivity.startLoginFirstActivity(GuideActivity.this, true, 0);
                        finish();
                    }
                });
            } else {
                start.setVisibility(View.GONE);
            }
            pages.add(page);
        }
        ViewPagerAdapter adapter = new ViewPagerAdapter();
        adapter.addPages(pages);
        viewPager.setAdapter(adapter);
    }

    /**
     * The guide has no float player.
     */
    @Override
    public boolean playerNeedShow() {
        return false;
    }
}
