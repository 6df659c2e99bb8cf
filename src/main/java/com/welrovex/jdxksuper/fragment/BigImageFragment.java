/*
 * Displays one image, whose URL comes from the arguments, loaded with Glide, and finishes the
 * hosting activity when the page is tapped.
 */
package com.welrovex.jdxksuper.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseFragment;

/**
 * One page of ImagePagerActivity: the image at a URL, fitted to the screen. A tap closes the
 * pager.
 */
public class BigImageFragment extends BaseFragment {

    private static final String ARG_URL = "url";

    public static BigImageFragment newInstance(String url) {
        BigImageFragment fragment = new BigImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_big_image, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.fbi_iv_image);
        // Without arguments the URL is null, and that null is what Glide is asked to load.
        String url = getArguments() == null ? null : getArguments().getString(ARG_URL);
        Glide.with(getContext()).load(url).into(imageView);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap may come after the fragment has been detached, when getActivity returns
                // null.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        };
        view.setOnClickListener(close);
        // One listener is set on both the root and the image, so a tap anywhere on the page closes
        // the pager.
        imageView.setOnClickListener(close);
        return view;
    }
}
