package com.welrovex.jdxksuper.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.net.data.GetHomePageData;
import com.welrovex.jdxksuper.util.CommonUtils;

import java.util.HashMap;

/**
 * One page of a banner: the banner picture (contentView, inset from the sides) that opens the
 * banner's target when tapped.
 */
public class BannerViewItem extends FrameLayout {

    /** The picture; its FrameLayout margins set the inset from the page's sides. */
    public ImageView contentView;

    public BannerViewItem(Context context) {
        super(context);
        View.inflate(context, R.layout.view_banner_item, this);
        contentView = (ImageView) findViewById(R.id.vbi_iv_cover);
    }

    public void setDataBean(final GetHomePageData.HomePageData.BannerBean.BannerBeanItem bean) {
        Glide.with(getContext()).load(bean.cover).into(contentView);
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("targetName", bean.targetName);
                params.put("title", bean.title);
                CommonUtils.openTargetPage(getContext(), bean.targetId, bean.targetType, params);
            }
        });
    }
}
