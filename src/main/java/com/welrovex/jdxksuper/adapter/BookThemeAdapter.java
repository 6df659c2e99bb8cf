/*
 * Shows a grid or list of book cards in a RecyclerView, each with cover, title, description,
 * author and a play or pause control whose state comes from AudioPlayerManager. Each view holder
 * keeps the position it was last bound to, and its two click listeners read the adapter's shared
 * books list at that position. Taps on the play area lead to the login screen, an update-date
 * toast, the recommend page, pausing audio, an expired-VIP dialog or the ItemClickListener
 * callback. Taps on the card open the recommend or detail page. setBooks and setSelectMode rebind
 * every row, and trackEnabled decides whether EventTracker calls happen.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxkcompoents.widget.RoundCornerDrawable;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.BookDetailV2Activity;
import com.welrovex.jdxksuper.activity.LoginFirstActivity;
import com.welrovex.jdxksuper.activity.RecommendActivity;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.bean.BookBean;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.global.BookVipExpiredDialog;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.global.MyApplication;
import com.welrovex.jdxksuper.util.EventTracker;
import com.welrovex.jdxksuper.widget.audio.AudioPlayerManager;
import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BookThemeAdapter extends RecyclerView.Adapter<BookThemeAdapter.BookThemeViewHolder> {
    /**
     * Adapter-owned list: setBooks copies the caller's elements in, so later changes to the
     * caller's list have no effect until setBooks is called again.
     */
    private ArrayList<BookBean> books   = new ArrayList<>();
    private ItemClickListener   listener;
    /**
     * Read only at click time: when true, a play tap on a book that is not currently playing shows
     * the expired-VIP dialog instead of calling the listener.
     */
    private boolean selectMode;
    /**
     * Off by default, and it gates only the EventTracker calls; the SensorsData click call at the
     * end of each listener runs either way.
     */
    private boolean trackEnabled = false;

    public class BookThemeViewHolder extends RecyclerView.ViewHolder {
        private View            rootView;
        private LinearLayout    playLayout;
        private ImageView       coverView;
        private ImageView       lockIconView;
        private ImageView       playIconView;//播放图标
        private TextView        titleView;
        private TextView        subtitleView;
        private TextView        playStateView;
        private TextView        authorView;

        /**
         * Written in onBindViewHolder and used by both listeners to index books, so it must still
         * be a valid index into books when a tap arrives.
         */
        private int position;

        public BookThemeViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iibt_iv_cover);
            playIconView = (ImageView) itemView.findViewById(R.id.iibt_iv_play_icon);
            lockIconView = (ImageView) itemView.findViewById(R.id.iibt_iv_lock_icon);
            titleView = (TextView) itemView.findViewById(R.id.iibt_tv_title);
            subtitleView = (TextView) itemView.findViewById(R.id.iibt_tv_subtitle);
            rootView = itemView.findViewById(R.id.root);
            playLayout = (LinearLayout) itemView.findViewById(R.id.iibt_ll_play);
            playLayout.setBackground(new RoundCornerDrawable(Color.WHITE));
            playStateView = (TextView) itemView.findViewById(R.id.iibt_tv_play_state);
            authorView = (TextView) itemView.findViewById(R.id.iibt_tv_author);

            // The play layout, state label and icon share one listener, so tapping any of the
            // three behaves the same.
            playLayout.setOnClickListener(itemClickListener);
            playStateView.setOnClickListener(itemClickListener);
            playIconView.setOnClickListener(itemClickListener);
            // The card root gets a separate listener, so a tap outside the play controls takes the
            // detail route instead of playback.
            rootView.setOnClickListener(rootClickListener);
        }

        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The book is fetched before the login check, so an out-of-range position throws
                // even for a logged-out user.
                BookBean bookBean = books.get(position);

                //如果尚未登录
                UserSession.getInstance();
                if(!UserSession.isLoggedIn()){
                    LoginFirstActivity.startLoginFirstActivity(BaseActivity.getCurActivity(), false, 1);
                } else if (bookBean.isLocked) {
                    // startDate is passed to Date(long) as epoch milliseconds and formatted as
                    // year.month.day with dots, inside the "will update on ..." message.
                    SimpleDateFormat  sdf = new SimpleDateFormat("yyyy.MM.dd");
                    T.showShort(BaseActivity.getCurActivity(), "将于" + sdf.format(new Date(bookBean.startDate)) + "更新");
                    if(trackEnabled)
                        EventTracker.trackBookClick(false, false);
                } else if (bookBean.onlyText) {
                    // Text-only books go to the recommend page here, while the card listener
                    // routes on type "REC" instead of onlyText.
                    RecommendActivity.actionToRecommendActivity(BaseActivity.getCurActivity(), bookBean.id);
                    if(trackEnabled)
                        EventTracker.trackBookClick(false, false);
                } else {
                    // A second tap on the book whose album is playing pauses it. If audio is
                    // paused or another album is playing, the tap falls through to the select-mode
                    // or listener branch.
                    if (AudioPlayerManager.isPlaying() && AudioPlayerManager.getCurrentAlbumId() == bookBean.id) {
                        AudioPlayerManager.pause();
                        if(trackEnabled)
                            EventTracker.trackBookClick(false, false);
                    } else {
                        if(selectMode){
                            new BookVipExpiredDialog(BaseActivity.getCurActivity(), null).show();
                            if(trackEnabled)
                                EventTracker.trackVipExpiredDialog(false, true);
                        }else{
                            // The listener may be null, since the constructor accepts any value;
                            // in that case the tap does nothing beyond tracking.
                            if (listener != null) {
                                listener.onItemClick(position);
                            }
                        }
                    }
                }

                // Runs after whichever branch was taken, including the logged-out one.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        private View.OnClickListener rootClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                //如果尚未登录
                UserSession.getInstance();
                if(!UserSession.isLoggedIn()){
                    LoginFirstActivity.startLoginFirstActivity(BaseActivity.getCurActivity(), false, 1);
                }else{
                    // Unlike the play listener, this one reads the book only after the login check
                    // passes.
                    BookBean bookBean = books.get(position);
                    if (bookBean.isLocked) {
                        SimpleDateFormat  sdf = new SimpleDateFormat("yyyy.MM.dd");
                        T.showShort(BaseActivity.getCurActivity(), "将于" + sdf.format(new Date(bookBean.startDate)) + "更新");
                    }
                    else if("REC".equalsIgnoreCase(bookBean.type)){
                        RecommendActivity.actionToRecommendActivity(BaseActivity.getCurActivity(), bookBean.id);
                    }
                    else{
                        BookDetailV2Activity.actionToBookDetailActivity(BaseActivity.getCurActivity(),bookBean.id);
                    }
                }

                // This runs after every branch, including the logged-out and locked ones, and
                // always reports the same (false, false) arguments.
                if(trackEnabled)
                    EventTracker.trackBookClick(false, false);

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // Rows are rebound so views reflect the new mode, but the flag itself is only consulted
        // when a play tap happens.
        notifyDataSetChanged();
    }

    public BookThemeAdapter(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @Override
    public BookThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the item root's layout_width and layout_height
        // attributes are not turned into layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_index_book_theme, null);
        return new BookThemeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BookThemeViewHolder holder, int position) {
        BookBean book = books.get(position);
        // Glide is given the application context, so the load is not tied to an activity
        // lifecycle; the flat placeholder shows until the cover arrives.
        Glide.with(MyApplication.getInstance()).load(book.coverUrl).placeholder(new ColorDrawable(Color.parseColor("#f3f5f7"))).into(holder.coverView);
        holder.titleView.setText(book.title);
        holder.subtitleView.setText(book.desc);
        holder.authorView.setText(book.author);
        holder.position = position;
        MusicInfo musicInfo = AudioPlayerManager.getCurrentMusic();
        // The pause style needs three conditions: a current track, its albumId equal to this
        // book's id, and the player actively playing. A paused track of this same album still
        // shows "play" at half opacity. Rows only change when they are rebound.
        if (musicInfo != null && book.id == musicInfo.albumId && AudioPlayerManager.isPlaying()) {
            holder.playStateView.setTextColor(Color.parseColor("#0099ff"));
            holder.playIconView.setImageResource(R.drawable.audio_pause_blue);
            holder.playStateView.setText("暂停");
            holder.playIconView.setAlpha(1f);
        } else {
            holder.playStateView.setTextColor(Color.parseColor("#666666"));
            holder.playIconView.setImageResource(R.drawable.audio_play_black);
            holder.playStateView.setText("播放");
            holder.playIconView.setAlpha(0.5f);
        }
    }

    /**
     * Clears and refills the owned list and then rebinds everything; an empty list leaves an empty
     * adapter.
     */
    public void setBooks(ArrayList<BookBean> books) {
        this.books.clear();
        this.books.addAll(books);
        notifyDataSetChanged();
    }

    /**
     * No rebind is needed because the flag is read only inside the click listeners.
     */
    public void setTrackEnabled(boolean trackEnabled) {
        this.trackEnabled = trackEnabled;
    }

    /**
     * Receives the bound position when a logged-in user taps play on an unlocked audio book that
     * is not the playing album while select mode is off.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
