/*
 * Renders a mixed themed-book feed on top of BaseRecyclerAdapter. getItemViewType maps each
 * BookTheme's type to a row kind, onCreateItemViewHolder builds the matching view, and
 * onBindItemViewHolder fills it. The row kinds are theme item, footer, laoyu theme and theme
 * title. One vipExpired flag is passed into every theme view, and into the screen launched from
 * title rows.
 */
package com.welrovex.jdxksuper.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.AllLaoyuBookThemeActivity;
import com.welrovex.jdxksuper.base.BaseRecyclerAdapter;
import com.welrovex.jdxksuper.bean.BookTheme;
import com.welrovex.jdxksuper.widget.BookThemeItemView;
import com.welrovex.jdxksuper.widget.LaoyuBookThemeView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class BookThemeAdapter2 extends BaseRecyclerAdapter<BookTheme> {
    /**
     * Starts true and stays so until setVipExpired is called.
     */
    private boolean vipExpired;

    public BookThemeAdapter2() {
        super(2);
        this.vipExpired = true;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // The viewType numbers come from getItemViewType below; any unlisted type falls through to
        // a plain theme item.
        if (viewType == 1) {
            viewHolder = createFooterViewHolder(viewGroup, viewType);
        } else if (viewType == 3) {
            // Inflated with a null parent, so the root layout params from the title layout are not
            // applied.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_book_index_theme_title, null);
            viewHolder = new ThemeTitleViewHolder(view);
        } else if (viewType == 2) {
            // Theme rows are custom views built in code, with no layout inflation.
            LaoyuBookThemeView view = new LaoyuBookThemeView(viewGroup.getContext());
            viewHolder = new LaoyuThemeViewHolder(view);
        } else {
            BookThemeItemView view = new BookThemeItemView(viewGroup.getContext());
            viewHolder = new BookThemeViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Dispatches on holder class. Footer holders match no branch, so nothing is bound for
        // them.
        if (viewHolder instanceof BookThemeViewHolder) {
            BookThemeViewHolder holder = (BookThemeViewHolder) viewHolder;
            BookTheme theme = getItem(position);
            holder.themeItemView.setTheme(theme);
            holder.themeItemView.setVipExpired(vipExpired);
        } else if (viewHolder instanceof LaoyuThemeViewHolder) {
            // The laoyu view receives the theme's item list and the flag in one call.
            BookTheme theme = getItem(position);
            ((LaoyuThemeViewHolder) viewHolder).themeView.setBooks(theme.items, vipExpired);
        } else if (viewHolder instanceof ThemeTitleViewHolder) {
            BookTheme theme = getItem(position);
            ThemeTitleViewHolder holder = (ThemeTitleViewHolder) viewHolder;
            // The title is cached on the holder so that its click listener can pass the row's
            // title to the all-themes screen.
            holder.title = theme.getTitle();
            holder.titleText.setText(theme.getTitle());
            // The "all" text and arrow are shown or hidden together, as the theme's showTitleRight
            // flag says.
            if (theme.isShowTitleRight()) {
                holder.allText.setVisibility(View.VISIBLE);
                holder.allIcon.setVisibility(View.VISIBLE);
            } else {
                holder.allText.setVisibility(View.GONE);
                holder.allIcon.setVisibility(View.GONE);
            }
        }
    }

    // view types: 0 theme item, 1 footer, 2 laoyu theme, 3 theme title
    @Override
    public int getItemViewType(int position) {
        // Only a base type of 0 is remapped; other types from the base adapter are returned
        // unchanged.
        int type = super.getItemViewType(position);
        if (type == 0) {
            // In load-more state 3, the second-to-last position becomes the footer. Example: with
            // getItemCount of 10, position 8 is the footer.
            if (loadMoreState == 3 && position == getItemCount() - 2) {
                return 1;
            } else {
                BookTheme bookTheme = getItem(position);
                // Theme type 0 gives view type 0, 1 gives 2, and 2 gives 3; any other theme type
                // falls through and returns 0, a plain theme item.
                if (bookTheme.getType() == 0) {
                    return 0;
                } else if (bookTheme.getType() == 1) {
                    return 2;
                } else if (bookTheme.getType() == 2) {
                    return 3;
                }
            }
        }
        return type;
    }

    protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bottom_dixian_footer, null);
        // Reuses BookIndexAdapter's footer holder class for this footer layout.
        return new BookIndexAdapter.FooterViewHolder(view);
    }

    public void setVipExpired(boolean vipExpired) {
        this.vipExpired = vipExpired;
        // Rebinds all rows so that every theme view receives the new flag.
        notifyDataSetChanged();
    }

    private class BookThemeViewHolder extends RecyclerView.ViewHolder {
        private final BookThemeItemView themeItemView;

        public BookThemeViewHolder(BookThemeItemView themeView) {
            super(themeView);
            this.themeItemView = themeView;
        }
    }

    private class LaoyuThemeViewHolder extends RecyclerView.ViewHolder {
        private final LaoyuBookThemeView themeView;

        public LaoyuThemeViewHolder(LaoyuBookThemeView themeView) {
            super(themeView);
            this.themeView = themeView;
        }
    }

    private class ThemeTitleViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;
        private final TextView allText;
        private final ImageView allIcon;

        /**
         * Written on each bind, so it always holds the title of the theme this holder last showed.
         */
        public String title;

        public ThemeTitleViewHolder(View itemView) {
            super(itemView);
            this.titleText = (TextView) itemView.findViewById(R.id.ibitt_tv_title);
            this.allText = (TextView) itemView.findViewById(R.id.ibitt_tv_all);
            this.allIcon = (ImageView) itemView.findViewById(R.id.ibitt_iv_all);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    // Reads vipExpired when clicked, so a change through setVipExpired applies
                    // even before rows rebind.
                    AllLaoyuBookThemeActivity.actionToAllLaoyuBookThemeActivity(itemView.getContext(), vipExpired, title);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            };
            titleText.setOnClickListener(onClickListener);
            allText.setOnClickListener(onClickListener);
            allIcon.setOnClickListener(onClickListener);
        }
    }
}
