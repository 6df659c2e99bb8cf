/*
 * Lists a live lesson's slide image URLs in a ListView, one Glide-loaded ImageView per slide, and
 * opens ImagePagerActivity at the slide tapped. newInstance stores the URL array in the arguments.
 * onCreateView copies the array into slides, which both the adapter and the click listener read,
 * so a row's position is the index of its slide.
 */
package com.welrovex.jdxksuper.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.welrovex.jdxkcompoents.utils.Util;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.ImagePagerActivity;
import com.welrovex.jdxksuper.base.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The PPT tab of a live lesson: its slides one under the other; a tap shows them full screen.
 */
public class AliLivePptFragment extends BaseFragment {

    /**
     * Starts empty, so without a "ppt" argument the adapter reports no rows rather than failing.
     */
    private ArrayList<String> slides = new ArrayList<>();

    public static AliLivePptFragment newInstance(String[] ppt) {
        AliLivePptFragment fragment = new AliLivePptFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArray("ppt", ppt);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_live_ppt, container, false);
        String[] ppt = getArguments() == null ? null : getArguments().getStringArray("ppt");
        if (ppt != null) {
            // Copies the array into a growable list; this same list is what the pager receives on
            // a tap.
            slides = new ArrayList<>(Arrays.asList(ppt));
        }
        ListView listView = (ListView) root.findViewById(R.id.flp_list);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return slides.size();
            }

            @Override
            public Object getItem(int position) {
                return slides.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows arrive as convertView; the cast holds because this adapter returns
                // only ImageViews. Adjusted bounds let each row's height follow its image's aspect
                // ratio at full width, and the bottom padding is the gap between slides.
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(parent.getContext());
                    imageView.setAdjustViewBounds(true);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setPadding(0, 0, 0, Util.dip2px(8));
                    imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                // Loading into a reused view replaces the image of whichever slide that row showed
                // before.
                Glide.with(parent.getContext()).load(slides.get(position)).into(imageView);
                return imageView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header, so position is the slide's index in slides.
                ImagePagerActivity.startImagePagerActivity(getActivity(), slides, position);
            }
        });
        return root;
    }
}
