/*
 * Lays out a bookshelf as a grid of cover cells, each about a third of the screen wide, plus
 * footer rows. getItemViewType turns entities whose type is "FOOTER" into footerViewType.
 * onCreateItemViewHolder uses that type to pick the footer or the cover layout, and
 * onBindItemViewHolder fills only cover cells. onAttachedToRecyclerView installs a span lookup so
 * that footer rows and types -1 and -2 fill a whole grid row.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseRecyclerAdapter;
import com.welrovex.jdxksuper.bean.BookBean;
import com.welrovex.jdxksuper.global.MyApplication;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.bumptech.glide.Glide;

/**
 * 书架
 */
public class BookAdapter extends BaseRecyclerAdapter<BookBean>{

    /**
     * Pixel width of one column: screen width minus four 15dp gaps, split three ways. At density 3
     * on a 1080px screen this is (1080 - 45*4)/3 = 300.
     */
    private int itemWidth = 0;  //单列宽度

    public BookAdapter(){
        super(0);
        itemWidth = (CommonUtils.getScreenSize()[0] - CommonUtils.dp2px(15) * 4)/3;
    }


    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // The footer check must come first; otherwise a footer entity would get a cover layout.
        if(viewType == footerViewType)
        {
            return createFooterViewHolder(parent, viewType);
        }
        // With a null root, the layout_* attributes on the item's root element are ignored.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_recycler, null);
        return new CoverViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders are not CoverViewHolder, so binding skips them.
        if(holder instanceof CoverViewHolder)
        {
            CoverViewHolder coverHolder = (CoverViewHolder) holder;
            BookBean bookBean = getItem(position);
            //加载图片
            Glide.with(MyApplication.getInstance()).load(bookBean.coverUrl).placeholder(new ColorDrawable(Color.parseColor("#f3f5f7"))).into(coverHolder.cover);
            //title
            coverHolder.title.setText(bookBean.title);

            // Both branches set visibility because recycled holders keep the last book's state.
            if (bookBean.isLatestMarked){
                coverHolder.lastStudyText.setVisibility(View.VISIBLE);
            } else {
                coverHolder.lastStudyText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The base type 0 is reported as this value only for "FOOTER" entities; every other type
     * passes through unchanged.
     */
    private int footerViewType = 1;

    @Override
    public int getItemViewType(int position) {
        int type = super.getItemViewType(position);
        // Only base type 0 is checked against the entity, so other base types are returned as they
        // are.
        if(type == 0){
            if("FOOTER".equals(getItem(position).type)){   //根据实体类判断是否为footer
                return footerViewType;
            }
            else {
                return type;
            }
        }
        return type;

    }

    protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {//底部footer
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_dixian_footer, null);
        // The holder class comes from BookIndexAdapter; since it is not a CoverViewHolder,
        // onBindItemViewHolder leaves it untouched.
        return new BookIndexAdapter.FooterViewHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {//header、footer占满整行
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // With any other layout manager, no span lookup is installed.
        if(layoutManager instanceof GridLayoutManager){
            final GridLayoutManager gridLayoutManager = (GridLayoutManager)layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Types -1 and -2 and the footer take the full span count; every other
                    // position defers to getSpanSize2.
                    return (getItemViewType(position) == -1||getItemViewType(position) == -2||getItemViewType(position) == footerViewType) ? gridLayoutManager.getSpanCount() : getSpanSize2(gridLayoutManager,position);
                }
            });
        }
    }

    /**
     * Sizes its child views once, at creation, from itemWidth. For itemWidth 300 at density 3, the
     * cover is 255 wide and 255*4/3 = 340 tall. The container is 300 - 21 = 279 wide and 340 + 24
     * = 364 tall, with integer division throughout.
     */
    public class CoverViewHolder extends RecyclerView.ViewHolder{

        private ImageView cover;
        private TextView title;
        private FrameLayout coverContainer;
        private TextView lastStudyText;   //上次学到的文字

        public CoverViewHolder (View convertView) {
            super(convertView);

            cover = (ImageView) convertView.findViewById(R.id.ibr_iv_cover);
            title = (TextView) convertView.findViewById(R.id.ibr_tv_title);
            coverContainer = (FrameLayout) convertView.findViewById(R.id.ibr_fl_cover);
            ((LinearLayout.LayoutParams)title.getLayoutParams()).width=itemWidth;
            ((FrameLayout.LayoutParams)cover.getLayoutParams()).width= itemWidth - CommonUtils.dp2px(15);
            ((FrameLayout.LayoutParams)cover.getLayoutParams()).height = ((itemWidth - CommonUtils.dp2px(15))* 4/3);
            ((LinearLayout.LayoutParams)coverContainer.getLayoutParams()).width = itemWidth - CommonUtils.dp2px(7);
            ((LinearLayout.LayoutParams)coverContainer.getLayoutParams()).height = ((itemWidth-CommonUtils.dp2px(15)) * 4/3) + CommonUtils.dp2px(8);
            lastStudyText = (TextView) convertView.findViewById(R.id.ibr_tv_last_study);
        }
    }
}
