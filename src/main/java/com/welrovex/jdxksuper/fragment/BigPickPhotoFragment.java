/*
 * Shows one picked photo from the "url" argument that newInstance stores: onViewCreated reads it
 * back and has Glide load it into the photo view, as a URL when it starts with "http" and as a
 * local File otherwise.
 */
package com.welrovex.jdxksuper.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.bumptech.glide.Glide;

import java.io.File;

/**
 * One page of the picked-photo preview: shows a picture whole on a dark background. The picture
 * is a local file path, or a URL when it starts with "http".
 */
public class BigPickPhotoFragment extends Fragment {

    public static BigPickPhotoFragment newInstance(String url) {
        BigPickPhotoFragment fragment = new BigPickPhotoFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_big_pick_photo, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView photoView = (ImageView) view.findViewById(R.id.fbpp_iv_photo);
        // Arguments are null when the fragment was made without newInstance; a null or empty url
        // leaves the photo view blank.
        String url = getArguments() == null ? null : getArguments().getString("url");
        if (EmptyUtils.isEmpty(url)) {
            return;
        }
        if (url.startsWith("http")) {
            Glide.with(getContext()).load(url).into(photoView);
        } else {
            Glide.with(getContext()).load(new File(url)).into(photoView);
        }
    }
}
