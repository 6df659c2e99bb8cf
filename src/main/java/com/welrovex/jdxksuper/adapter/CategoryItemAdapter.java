/*
 * Binds home-page category entries into a grid of cards. Each card shows a cover image loaded by
 * Glide, a title, and optional subtitle, description and price lines. The span count goes to the
 * base adapter, and the display type fixes each card's aspect ratio when its holder is created.
 * Because holders are recycled, each bind sets every optional line visible or gone again. It then
 * posts a check that runs after layout and may hide the subtitle when the title wraps.
 */
package com.welrovex.jdxksuper.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseRecyclerAdapter;
import com.welrovex.jdxksuper.net.data.GetHomePageData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.widget.selectRound.RoundedImageView;
import com.bumptech.glide.Glide;

import net.soulwolf.widget.ratiolayout.widget.RatioFrameLayout;

public class CategoryItemAdapter extends BaseRecyclerAdapter<GetHomePageData.HomePageData.CategoriesBean.CategoriesBeanItem> {

    /**
     * Chooses the card shape and is read only when holders are created, so existing holders keep
     * the shape they were built with.
     */
    private final String displayType;

    public CategoryItemAdapter(int spanCount, String displayType) {
        super(spanCount);
        this.displayType = displayType;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.two_column_item, null);
        final CategoryViewHolder categoryViewHolder = new CategoryViewHolder(view);
        // Square cards use ratio 1.0 and every other type uses 1.8. Calling equalsIgnoreCase on
        // the literal keeps a null display type on the 1.8 branch.
        if ("squares".equalsIgnoreCase(displayType)) {
            categoryViewHolder.ratioLayout.setAspectRatio(1.0f);
        } else {
            categoryViewHolder.ratioLayout.setAspectRatio(1.8f);
        }
        return categoryViewHolder;
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final CategoryViewHolder vh = (CategoryViewHolder) viewHolder;
        GetHomePageData.HomePageData.CategoriesBean.CategoriesBeanItem item = getItem(position);

        Glide.with(vh.itemView.getContext()).load(item.cover).into(vh.coverImage);

        if (EmptyUtils.isNotEmpty(item.subtitle)) {
            vh.authorText.setText(item.subtitle);
            vh.authorText.setVisibility(View.VISIBLE);
        } else {
            vh.authorText.setVisibility(View.GONE);
        }

        if (EmptyUtils.isNotEmpty(item.desc)) {
            vh.descText.setText(item.desc);
            vh.descText.setVisibility(View.VISIBLE);
        } else {
            vh.descText.setVisibility(View.GONE);
        }

        // A missing price hides the whole price line, including the size. A price of zero or below
        // shows the free label (免费) instead of an amount. A non-empty total size is appended after
        // " | ", so a free course with a size reads "免费 | " followed by the size.
        if (EmptyUtils.isEmpty(item.price)) {
            vh.priceText.setVisibility(View.GONE);
        } else {
            StringBuilder sb = new StringBuilder();
            if (item.price <= 0) {
                sb.append("免费");
            } else {
                String priceStr = CommonUtils.centsToYuan((double) item.price.intValue());
                sb.append(priceStr + "元");
            }
            if (EmptyUtils.isNotEmpty(item.totalSize)) {
                sb.append(" | ");
                sb.append(item.totalSize);
            }
            vh.priceText.setText(sb.toString());
            vh.priceText.setVisibility(View.VISIBLE);
        }

        vh.titleText.setText(item.title);
        // The line count is only known after the title has been laid out, so this check is posted
        // to run later. When the title takes exactly two lines and the subtitle, description and
        // price are all showing, the subtitle is hidden to save room. The next bind resets its
        // visibility from the data.
        vh.titleText.post(new Runnable() {
            @Override
            public void run() {
                if (vh.titleText.getLayout().getLineCount() == 2) {
                    if (vh.descText.isShown() && vh.authorText.isShown() && vh.priceText.isShown()) {
                        vh.authorText.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView coverImage;
        public TextView titleText;
        public TextView descText;
        public TextView authorText;
        public TextView priceText;
        public RatioFrameLayout ratioLayout;

        public CategoryViewHolder(View convertView) {
            super(convertView);
            coverImage = (RoundedImageView) convertView.findViewById(R.id.tci_cover);
            titleText = (TextView) convertView.findViewById(R.id.tci_title);
            descText = (TextView) convertView.findViewById(R.id.tci_desc);
            authorText = (TextView) convertView.findViewById(R.id.tci_author);
            priceText = (TextView) convertView.findViewById(R.id.tci_course_count_price);
            ratioLayout = (RatioFrameLayout) convertView.findViewById(R.id.tci_ratio_layout);
        }
    }
}
