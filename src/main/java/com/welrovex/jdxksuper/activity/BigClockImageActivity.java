/*
 * Previews a photo in a pager and sends the user's choice back to the caller through setResult.
 * Only one url is read from the intent, so the pager holds exactly one BigPickPhotoFragment. The
 * back button returns the url list under "photos", minus any url that is a key in selectedPhotos.
 * The delete button returns "delete" set to true together with the position the caller passed in,
 * and leaves the removal to the caller. Both buttons finish the activity.
 */
package com.welrovex.jdxksuper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.TitledFragmentPagerAdapter;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.fragment.BigPickPhotoFragment;
import com.welrovex.jdxksuper.widget.ViewPagerFixed;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BigClockImageActivity extends BaseActivity {

    private ViewPagerFixed viewPager;
    private ImageView deleteButton;
    private ArrayList<String> photoUrls;
    private HashMap<String, Boolean> selectedPhotos;// 返回时需移除的图片
    private int currentPosition; // 当前的位置
    private TitledFragmentPagerAdapter pagerAdapter;
    /**
     * This first list only seeds the adapter's constructor. createPlayerWindow builds a new list
     * and hands it over through setFragments.
     */
    private ArrayList fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_clock);
        viewPager = (ViewPagerFixed)findViewById(R.id.viewpager);
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                Iterator iterator = selectedPhotos.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String key = (String) entry.getKey();
                    // Removes by value. ArrayList.remove(Object) drops only the first string that
                    // equals the key.
                    photoUrls.remove(key);
                }
                Intent intent = new Intent();
                intent.putExtra("photos", photoUrls);
                setResult(RESULT_OK, intent);
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        deleteButton = (ImageView) findViewById(R.id.title_right);
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_photo_delete));
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // 选择删除的图片
                Intent intent = new Intent();
                intent.putExtra("delete", true);
                // This is the caller's index from the intent and not the pager's current page,
                // because onPageSelected never updates it.
                intent.putExtra("position", currentPosition);
                setResult(RESULT_OK, intent);
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        selectedPhotos = new HashMap<>();
        // Defaults to 0 when the caller sends no position.
        currentPosition = getIntent().getIntExtra("position", 0);
        String url = getIntent().getStringExtra("url");
        photoUrls = new ArrayList<>();
        photoUrls.add(url);
        // 添加所有的图片
        fragments = new ArrayList();
        pagerAdapter = new TitledFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        // Must run after pagerAdapter is built, because it calls setFragments. It also runs before
        // setAdapter, so the pager starts with its fragments already in place.
        createPlayerWindow();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Page 0 is the only page, since photoUrls holds a single url.
        viewPager.setCurrentItem(0);
    }

    private void createPlayerWindow() {
        // Builds one fragment per url, in list order, so page i shows photoUrls.get(i).
        if(photoUrls != null) {
            fragments = new ArrayList();
            for (int i = 0; i < photoUrls.size(); i++) {
                String url = photoUrls.get(i);
                Fragment photoOneFragment = BigPickPhotoFragment.newInstance(url);
                fragments.add(photoOneFragment);
            }
            pagerAdapter.setFragments(fragments);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Sets the same delete icon on every page change, so the button looks the same on
            // every page.
            deleteButton.setImageDrawable(ContextCompat.getDrawable(BigClockImageActivity.this, R.drawable.icon_photo_delete));
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

}
