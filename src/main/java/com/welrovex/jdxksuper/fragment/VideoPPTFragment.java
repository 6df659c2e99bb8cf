/*
 * Shows one lesson page image, loaded from a URL, inside a ScrollView and hands that ScrollView to
 * the enclosing scrollable layout; the URL and the trial flag travel in the fragment's arguments.
 */
package com.welrovex.jdxksuper.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;
import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.widget.scrollablelayoutlib.ScrollableHelper;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseFragment;

/**
 * One PPT page of a video lesson: its image at full width, scrolled inside the page's
 * ScrollableLayout. Pages of a trial lesson carry a trial label.
 */
public class VideoPPTFragment extends BaseFragment implements ScrollableHelper.ScrollableContainer {

    private ScrollView scrollView;

    /**
     * The values go in the arguments bundle, which Android keeps when it recreates the fragment,
     * so onCreateView can read them back.
     */
    public static VideoPPTFragment newInstance(String url, boolean isTry) {
        VideoPPTFragment fragment = new VideoPPTFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("isTry", isTry);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_video_ppt, container, false);
        scrollView = (ScrollView) root.findViewById(R.id.fvp_scroll);
        ImageView imageView = (ImageView) root.findViewById(R.id.fvp_image);
        // With no arguments or an empty URL, no image is loaded and the view keeps what the layout
        // gives it.
        String url = getArguments() == null ? null : getArguments().getString("url");
        if (EmptyUtils.isNotEmpty(url)) {
            Glide.with(getActivity()).load(url).into(imageView);
        }
        // Missing arguments count as not a trial, which hides the label.
        boolean isTry = getArguments() != null && getArguments().getBoolean("isTry");
        root.findViewById(R.id.fvp_try).setVisibility(isTry ? View.VISIBLE : View.GONE);
        return root;
    }

    @Override
    public View getScrollableView() {
        return scrollView;
    }
}
