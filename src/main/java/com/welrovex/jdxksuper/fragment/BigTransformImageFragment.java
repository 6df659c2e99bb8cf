package com.welrovex.jdxksuper.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.ImagePagerActivity;
import com.welrovex.jdxksuper.base.BaseFragment;

/**
 * One page of ImagePagerActivity opened from images on screen: the page the pager opens at grows
 * out of the tapped image's on-screen bounds, and a tap shrinks the page back into its image's
 * bounds before the pager closes.
 */
public class BigTransformImageFragment extends BaseFragment {

    /**
     * Set when the pager closes; a shrink still running then does not close it a second time.
     * newInstance clears it for the next pager.
     */
    public static boolean pagerClosed;

    private static final long DURATION = 250;

    private String url;
    private ImagePagerActivity.PhotoBean bounds;
    private boolean startPage;
    private ImageView imageView;
    private View root;

    /**
     * position is the page the pager opens at, index this page's place.
     */
    public static BigTransformImageFragment newInstance(String url, ImagePagerActivity.PhotoBean bounds, int position, int index) {
        pagerClosed = false;
        BigTransformImageFragment fragment = new BigTransformImageFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putSerializable("bounds", bounds);
        args.putBoolean("startPage", position == index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("url");
            bounds = (ImagePagerActivity.PhotoBean) args.getSerializable("bounds");
            // Only the first creation animates; a page rebuilt later just shows.
            startPage = args.getBoolean("startPage") && savedInstanceState == null;
            args.putBoolean("startPage", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_big_image, container, false);
        imageView = (ImageView) root.findViewById(R.id.fbi_iv_image);
        Glide.with(getContext()).load(url).into(imageView);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shrinkAndClose();
            }
        };
        root.setOnClickListener(close);
        imageView.setOnClickListener(close);
        if (startPage && bounds != null) {
            root.setAlpha(0f);
            root.post(new Runnable() {
                @Override
                public void run() {
                    grow();
                }
            });
        }
        return root;
    }

    /**
     * Places the image over its source bounds, then animates it to full screen.
     */
    private void grow() {
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            root.setAlpha(1f);
            return;
        }
        applyBounds();
        root.setAlpha(1f);
        imageView.animate().scaleX(1f).scaleY(1f).translationX(0f).translationY(0f).setDuration(DURATION).start();
    }

    private void shrinkAndClose() {
        if (bounds == null || root.getWidth() == 0 || root.getHeight() == 0) {
            close();
            return;
        }
        root.setBackgroundColor(0x00000000);
        int[] location = new int[2];
        root.getLocationOnScreen(location);
        imageView.animate()
                .scaleX((float) bounds.width / root.getWidth())
                .scaleY((float) bounds.height / root.getHeight())
                .translationX(bounds.left + bounds.width / 2f - location[0] - root.getWidth() / 2f)
                .translationY(bounds.top + bounds.height / 2f - location[1] - root.getHeight() / 2f)
                .setDuration(DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                })
                .start();
    }

    private void applyBounds() {
        int[] location = new int[2];
        root.getLocationOnScreen(location);
        imageView.setScaleX((float) bounds.width / root.getWidth());
        imageView.setScaleY((float) bounds.height / root.getHeight());
        imageView.setTranslationX(bounds.left + bounds.width / 2f - location[0] - root.getWidth() / 2f);
        imageView.setTranslationY(bounds.top + bounds.height / 2f - location[1] - root.getHeight() / 2f);
    }

    private void close() {
        if (pagerClosed || getActivity() == null) {
            return;
        }
        getActivity().finish();
        getActivity().overridePendingTransition(0, 0);
    }
}
