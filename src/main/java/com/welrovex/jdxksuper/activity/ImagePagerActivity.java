/*
 * Shows a list of image URLs as swipeable full-size pages with a dot indicator, starting at a
 * chosen index. There are three launchers: one by index, one by matching URL, and one by index
 * plus a ViewGroup. For the last, traversalView records each ImageView's screen bounds as a
 * PhotoBean. onCreate builds one fragment per URL, using BigTransformImageFragment with the
 * matching bean when there are enough beans and BigImageFragment otherwise. In the bean case,
 * onDestroy sets that fragment's pagerClosed flag.
 */
package com.welrovex.jdxksuper.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.TitledFragmentPagerAdapter;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.base.BaseFragment;
import com.welrovex.jdxksuper.fragment.BigImageFragment;
import com.welrovex.jdxksuper.fragment.BigTransformImageFragment;
import com.welrovex.jdxksuper.util.StatusBarUtils;
import com.welrovex.jdxksuper.widget.CirclePagerIndicator;
import com.welrovex.jdxksuper.widget.ViewPagerFixed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImagePagerActivity extends BaseActivity {

    /**
     * Index of the page to open, read from the "position" extra and defaulting to 0.
     */
    private int position;
    private ArrayList<String> imageUrls;
    private TitledFragmentPagerAdapter pagerAdapter;
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private CirclePagerIndicator indicator;
    private ArrayList<PhotoBean> photoBeans;
    private boolean hasPhotoBeans;


    /**
     * Opens at the given index with plain fragments, since no bounds are passed.
     */
    public static void startImagePagerActivity(Context context, List<String> imageUrls, int position) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putStringArrayListExtra("imgurls", new ArrayList<>(imageUrls));
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    /**
     * The start page is found by a case-insensitive URL match, and the last match wins. For [a, b,
     * a] with "A" the start is 2; with no match it stays 0.
     */
    public static void startImagePagerActivity(Context context, List<String> imageUrls, String firstUrl) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putStringArrayListExtra("imgurls", new ArrayList<>(imageUrls));
        int firstPosition = 0;
        for (int i = 0; i < imageUrls.size(); i++) {
            if (imageUrls.get(i).equalsIgnoreCase(firstUrl)) {
                firstPosition = i;
            }
        }
        intent.putExtra("position", firstPosition);
        context.startActivity(intent);
    }

    /**
     * Records the on-screen bounds of the ImageViews in vg before launching, for the transform
     * fragments. Zero animations disable the default transition, and context must be an Activity
     * for the cast.
     */
    public static void startImagePagerActivity(Context context, List<String> imageUrls, final int position, ViewGroup vg) {
        ArrayList<PhotoBean> photoBeans = new ArrayList<>();
        traversalView(vg, photoBeans, context);
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putStringArrayListExtra("imgurls", new ArrayList<>(imageUrls));
        intent.putExtra("position", position);
        intent.putExtra("photoBean", photoBeans);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    /**
     * Walks the tree depth-first and adds one bean per ImageView in tree order. Other leaf views
     * are skipped. onCreate pairs bean i with URL i, so the images in vg must appear in the same
     * order as the URLs.
     */
    public static void traversalView(ViewGroup vg, ArrayList<PhotoBean> list, Context context) {
        int count = vg.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = vg.getChildAt(i);
            if (child instanceof ViewGroup) {
                traversalView((ViewGroup) child, list, context);
            } else if (child instanceof ImageView) {
                int location[] = new int[2];
                // On KitKat and later, the top of the window's visible display frame is added to
                // the y coordinate.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Rect rect = new Rect();
                    ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    int top = rect.top;
                    child.getLocationOnScreen(location);
                    location[1] = location[1] + top;
                } else {
                    child.getLocationOnScreen(location);
                }
                child.invalidate();
                int width = child.getWidth();
                int height = child.getHeight();
                ImagePagerActivity.PhotoBean bean = new ImagePagerActivity.PhotoBean();
                bean.left = location[0];
                bean.top = location[1];
                bean.width = width;
                bean.height = height;
                list.add(bean);
            }
        }
    }


    @Override
    public void initStatusBar() {
        StatusBarUtils.setTranslucentStatus(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagepager);
        final ViewPagerFixed pager = (ViewPagerFixed) findViewById(R.id.pager);
        // Keeps two pages on each side of the current one alive.
        pager.setOffscreenPageLimit(2);

        indicator = (CirclePagerIndicator) findViewById(R.id.indicator);

        position = getIntent().getIntExtra("position", 0);
        imageUrls = getIntent().getStringArrayListExtra("imgurls");
        photoBeans = (ArrayList<PhotoBean>) getIntent().getSerializableExtra("photoBean");
        // Needs at least one bean per URL; extra beans are ignored. With 3 URLs and 2 beans this
        // is false, and every page falls back to BigImageFragment.
        hasPhotoBeans = photoBeans != null && photoBeans.size() >= imageUrls.size();
        for (int i = 0; i < imageUrls.size(); i++) {
            String imageBean = imageUrls.get(i);
            BaseFragment bigImageFragment;
            if (hasPhotoBeans) {
                // Each page gets its own bean, the starting index and its own index.
                bigImageFragment = BigTransformImageFragment.newInstance(imageBean, photoBeans.get(i), position, i);
            } else {
                bigImageFragment = BigImageFragment.newInstance(imageBean);
            }
            fragments.add(bigImageFragment);
        }
        pagerAdapter = new TitledFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(pagerAdapter);
        indicator.setViewPager(pager);
        pager.setCurrentItem(position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (hasPhotoBeans) {
            BigTransformImageFragment.pagerClosed = true;
        }
    }

    /**
     * Screen bounds of one source image, in pixels. It is serializable so the list can travel as
     * an intent extra.
     */
    public static class PhotoBean implements Serializable {
        public int left;
        public int top;
        public int width;
        public int height;
    }
}
