/*
 * Shows an album's books as RecyclerView rows, each with a cover, a title, a progress line and a
 * play/status button. Binding reads shared state from AudioPlayerManager: the current track,
 * whether audio is playing, and cached listen positions. A row therefore shows the player state as
 * it was when the row was last bound. Taps on the play controls and the cover are routed by login
 * state, lock flag, text-only flag and book type. Depending on those, a tap opens the login
 * screen, shows a toast, opens the recommendation or detail screen, pauses playback, shows the
 * expired dialog, or calls the owner's OnBookClickListener.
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

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxkcompoents.widget.RoundCornerDrawable;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.BookDetailV2Activity;
import com.welrovex.jdxksuper.activity.LoginFirstActivity;
import com.welrovex.jdxksuper.activity.RecommendActivity;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.bean.AlbumCacheBean;
import com.welrovex.jdxksuper.bean.AudioDataPositionBean;
import com.welrovex.jdxksuper.bean.AudioSerBean;
import com.welrovex.jdxksuper.bean.BookBean;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.global.BookVipExpiredDialog;
import com.welrovex.jdxksuper.global.MyApplication;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.EventTracker;
import com.welrovex.jdxksuper.widget.audio.AudioPlayerManager;
import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

// TODO: 播放按钮更新之类的有重复代码，需要整理
public class AlbumBooksAdapter extends RecyclerView.Adapter {

    /**
     * Read only when the play control is clicked: when true, BOOK-type items show the expired
     * dialog instead of reaching the listener.
     */
    private boolean buyEnabled;
    private OnBookClickListener listener;
    /**
     * Owned by the adapter; setBooks copies the caller's elements in, so later changes to the
     * caller's list are not seen here.
     */
    private ArrayList<BookBean> books = new ArrayList<>();
    /**
     * Gates every EventTracker call in both click listeners; it does not affect the Sensors click
     * tracking.
     */
    private boolean trackEnabled = false;
    /**
     * Chooses between a 30dp rounded grey drawable and the grey selector as the play button
     * background on the next bind.
     */
    private boolean useRoundBackground = false;

    public AlbumBooksAdapter(OnBookClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every row uses the same holder type, so the cast holds for every view type this adapter
        // creates.
        bindBookViewHolder((AlbumBookViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBookViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    public AlbumBookViewHolder createBookViewHolder(ViewGroup parent, int viewType) {
        // A null parent means the root layout params from item_album_books are not applied to the
        // row.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_books, null);
        AlbumBookViewHolder viewHolder = new AlbumBookViewHolder(itemView);
        return viewHolder;
    }

    public void bindBookViewHolder(AlbumBookViewHolder viewHolder, int position) {
        // Throws if position is outside the list; RecyclerView only binds positions below
        // getItemCount.
        BookBean item = books.get(position);
        // cover image

        Glide.with(MyApplication.getInstance())
            .load(item.coverUrl)
            .placeholder(new ColorDrawable(Color.parseColor("#f3f5f7"))).into(viewHolder.coverView);
        // The description below uses a plain subtitle for locked, text-only and REC items; other
        // items can show listen progress from the audio service cache.
        viewHolder.titleView.setText(item.title);

        if (item.isLocked || item.onlyText || ("REC").equalsIgnoreCase(item.type)) {
            viewHolder.descView.setText(item.subtitle);
        } else {
            // Progress is looked up only for items with a marked URL, and only when the audio
            // service bean exists.
            if (EmptyUtils.isNotEmpty(item.markedUrl)) {
                AudioSerBean ser = AudioPlayerManager.getAudioSerBean();
                if (EmptyUtils.isNotEmpty(ser)) {
                    // The cached position is keyed by both the marked URL and the marked id; the
                    // same lookup runs again on the next line to get the value.
                    if (EmptyUtils.isNotEmpty(ser.getCachePos(item.markedUrl, item.markedId))) {
                        AudioDataPositionBean posBean = ser.getCachePos(item.markedUrl, item.markedId);
                        int currentPercent = posBean.getPercent();
                        // A completed cached position wins over the percent and over the item's
                        // own hasFinished flag.
                        if (posBean.isComplet) {
                            viewHolder.descView.setText(item.subtitle + " | 已听完");
                        } else {
                            // Example: subtitle "Ch1" with 42 percent gives "Ch1 | 42%". The album
                            // cache's courseTitle replaces the subtitle when it is present.
                            if (currentPercent > 0) {
                                AlbumCacheBean albumCacheBean = ser.getAlbumCache(item.id);
                                if (EmptyUtils.isNotEmpty(albumCacheBean) && EmptyUtils.isNotEmpty(albumCacheBean.courseTitle)) {
                                    viewHolder.descView.setText(albumCacheBean.courseTitle + " | " + currentPercent + "%");
                                } else {
                                    viewHolder.descView.setText(item.subtitle + " | " + currentPercent + "%");
                                }
                            } else {
                                // With no percent recorded, the server-side hasFinished flag
                                // decides whether the finished suffix is appended.
                                if (item.hasFinished) {
                                    viewHolder.descView.setText(item.subtitle + " | 已听完");
                                } else {
                                    viewHolder.descView.setText(item.subtitle);
                                }
                            }
                        }
                    } else {
                        if (item.hasFinished) {
                            viewHolder.descView.setText(item.subtitle + " | 已听完");
                        } else {
                            viewHolder.descView.setText(item.subtitle);
                        }
                    }
                } else {
                    if (item.hasFinished) {
                        viewHolder.descView.setText(item.subtitle + " | 已听完");
                    } else {
                        viewHolder.descView.setText(item.subtitle);
                    }
                }
            } else {
                if (item.hasFinished && !item.onlyText) {
                    viewHolder.descView.setText(item.subtitle + " | 已听完");
                } else {
                    viewHolder.descView.setText(item.subtitle);
                }
            }
        }
        // The click listeners read this stored position to fetch the book and to report it to
        // OnBookClickListener.
        viewHolder.position = position;
        if (item.isLatestMarked) {
            viewHolder.lastStudyView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lastStudyView.setVisibility(View.GONE);
        }
        viewHolder.isNewView.setVisibility(View.GONE);

        // Read once per bind; a null result means no track is loaded, so no row takes the
        // current-album styling.
        MusicInfo info = AudioPlayerManager.getCurrentMusic();
        // The grey text and half-transparent icon are reset on every bind because holders are
        // recycled; only the current-album branch overrides them.
        viewHolder.playStateView.setTextColor(Color.parseColor("#99000000"));
        viewHolder.playIconView.setAlpha(0.5f);
        // The current-album branch below replaces this background with the white-grey selector.
        if (useRoundBackground) {
            RoundCornerDrawable bgDrawable = new RoundCornerDrawable(Color.parseColor("#f5f5f5"));
            bgDrawable.setType(0);
            bgDrawable.setCorner(CommonUtils.dp2px(30.0F));
            viewHolder.playLayout.setBackground(bgDrawable);
        } else {
            viewHolder.playLayout.setBackgroundResource(R.drawable.common_gray_selector);
        }

        // Branch order matches the click handler: locked, then text-only, then the currently
        // loaded album, then resume or first play.
        if (item.isLocked) {
            viewHolder.playIconView.setVisibility(View.GONE);
            viewHolder.lockIconView.setVisibility(View.VISIBLE);
            viewHolder.playStateView.setText("待更新");
            // Each branch sets only the right padding: 5dp when an icon or lock is shown, 0 for
            // the text-only label.
            viewHolder.playLayout.setPadding(viewHolder.playLayout.getPaddingLeft(), viewHolder.playLayout.getPaddingTop(),
                    CommonUtils.dp2px(5.0F), viewHolder.playLayout.getPaddingBottom());
        } else {
            if (item.onlyText) {
                viewHolder.playIconView.setVisibility(View.GONE);
                viewHolder.playStateView.setText("查看文稿");
                viewHolder.lockIconView.setVisibility(View.GONE);
                viewHolder.playLayout.setPadding(viewHolder.playLayout.getPaddingLeft(), viewHolder.playLayout.getPaddingTop(),
                        0, viewHolder.playLayout.getPaddingBottom());
            } else {
                // Matches on item.id against the track's albumId, so every row of that album is
                // highlighted even when the track is another chapter.
                if (info != null && item.id == info.albumId) {
                    viewHolder.playIconView.setVisibility(View.VISIBLE);
                    viewHolder.lockIconView.setVisibility(View.GONE);
                    viewHolder.playLayout.setPadding(viewHolder.playLayout.getPaddingLeft(), viewHolder.playLayout.getPaddingTop(),
                            CommonUtils.dp2px(5.0F), viewHolder.playLayout.getPaddingBottom());
                    viewHolder.playStateView.setTextColor(Color.parseColor("#0099ff"));
                    viewHolder.playIconView.setAlpha(1f);
                    viewHolder.playLayout.setBackgroundResource(R.drawable.common_white_gray_selector);
                    // The label and icon say what the tap will do: pause while playing, resume
                    // otherwise.
                    if (AudioPlayerManager.isPlaying()) {
                        viewHolder.playIconView.setImageResource(R.drawable.audio_pause_blue);
                        viewHolder.playStateView.setText("暂停播放");
                    } else {
                        viewHolder.playIconView.setImageResource(R.drawable.audio_play_blue);
                        viewHolder.playStateView.setText("继续播放");
                    }
                } else {
                    // A marked URL means the user has listened before, so the label offers to
                    // continue instead of starting.
                    if (EmptyUtils.isNotEmpty(item.markedUrl)) {
                        viewHolder.playIconView.setVisibility(View.VISIBLE);
                        viewHolder.lockIconView.setVisibility(View.GONE);
                        viewHolder.playIconView.setImageResource(R.drawable.audio_play_black);
                        viewHolder.playStateView.setText("继续播放");
                        viewHolder.playLayout.setPadding(viewHolder.playLayout.getPaddingLeft(), viewHolder.playLayout.getPaddingTop(),
                                CommonUtils.dp2px(5.0F), viewHolder.playLayout.getPaddingBottom());
                    } else {
                        viewHolder.playIconView.setVisibility(View.VISIBLE);
                        viewHolder.lockIconView.setVisibility(View.GONE);
                        viewHolder.playIconView.setImageResource(R.drawable.audio_play_black);
                        viewHolder.playStateView.setText("播放音频");
                        viewHolder.playLayout.setPadding(viewHolder.playLayout.getPaddingLeft(), viewHolder.playLayout.getPaddingTop(),
                                CommonUtils.dp2px(5.0F), viewHolder.playLayout.getPaddingBottom());
                    }
                }
            }
        }
    }

    public void setBooks(ArrayList<BookBean> books) {
        this.books.clear();
        // ArrayList.addAll throws on a null argument, so callers must pass an empty list to clear
        // the rows.
        this.books.addAll(books);
        notifyDataSetChanged();
    }

    public void setBuyEnabled(boolean buyEnabled) {
        this.buyEnabled = buyEnabled;
        // Rebinding is not needed for rows to read the flag, since it is used only at click time.
        notifyDataSetChanged();
    }

    public void setTrackEnabled(boolean trackEnabled) {
        // Takes effect on the next click; no rebind is triggered.
        this.trackEnabled = trackEnabled;
    }

    public void setUseRoundBackground(boolean useRoundBackground) {
        // No notifyDataSetChanged here, so the new background shows only on rows bound after the
        // call.
        this.useRoundBackground = useRoundBackground;
    }

    public class AlbumBookViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private ImageView coverView;
        private ImageView playIconView;
        private ImageView lockIconView;
        private TextView titleView;
        private TextView descView;
        private TextView isNewView;
        private TextView lastStudyView;
        private LinearLayout playLayout;
        private TextView playStateView;
        private int position;

        public AlbumBookViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iab_iv_cover);
            playIconView = (ImageView) itemView.findViewById(R.id.iab_iv_play_icon);
            lockIconView = (ImageView) itemView.findViewById(R.id.iab_iv_lock_icon);
            titleView = (TextView) itemView.findViewById(R.id.iab_tv_title);
            descView = (TextView) itemView.findViewById(R.id.iab_tv_desc);
            playStateView = (TextView) itemView.findViewById(R.id.iab_tv_play_state);
            lastStudyView = (TextView) itemView.findViewById(R.id.iab_tv_last_study);
            rootView = itemView.findViewById(R.id.root);
            playLayout = (LinearLayout) itemView.findViewById(R.id.iab_ll_play);
            // The last-study and new badges get 2dp rounded fills once per holder; binding only
            // toggles their visibility.
            RoundCornerDrawable bgDrawable = new RoundCornerDrawable(itemView.getContext().getResources()
                .getColor(R.color.selected));
            bgDrawable.setCorner(CommonUtils.dp2px(2.0F));
            bgDrawable.setType(0);
            lastStudyView.setBackground(bgDrawable);
            isNewView = (TextView) itemView.findViewById(R.id.iab_tv_is_new);
            RoundCornerDrawable cornerDrawable = new RoundCornerDrawable(Color.parseColor("#f84034"));
            cornerDrawable.setCorner(CommonUtils.dp2px(2.0F));
            cornerDrawable.setType(0);
            isNewView.setBackground(cornerDrawable);

            // The play text and icon share one handler; the cover opens details through its own
            // handler.
            playStateView.setOnClickListener(playClickListener);
            playIconView.setOnClickListener(playClickListener);
            coverView.setOnClickListener(coverClickListener);
        }

        private View.OnClickListener playClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Uses the position stored at bind time, not the holder's live adapter position.
                BookBean bookBean = books.get(position);
                if (!UserSession.getInstance().isLoggedIn()) {
                    // Login is checked first, so a logged-out user never reaches the lock, pause
                    // or purchase branches.
                    LoginFirstActivity.startLoginFirstActivity(BaseActivity.getCurActivity(), false, 1);
                } else if (bookBean.isLocked) {
                    // startDate is read as epoch milliseconds; the toast shows it as
                    // year.month.day in the device's default time zone.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
                    T.showShort(BaseActivity.getCurActivity(), "将于" + format.format(new Date(bookBean.startDate)) + "更新");
                    if (trackEnabled) {
                        EventTracker.trackBookClick(false, false);
                    }
                } else if (bookBean.onlyText) {
                    RecommendActivity.actionToRecommendActivity(BaseActivity.getCurActivity(), bookBean.id);
                    if (trackEnabled) {
                        EventTracker.trackBookClick(false, false);
                    }
                } else if (AudioPlayerManager.isPlaying() && AudioPlayerManager.getCurrentAlbumId() == bookBean.id) {
                    AudioPlayerManager.pause();
                    if (trackEnabled) {
                        EventTracker.trackBookClick(false, false);
                    }
                } else {
                    // Only the BOOK type is blocked here; other types go to the listener even when
                    // buyEnabled is true.
                    if (buyEnabled && "BOOK".equalsIgnoreCase(bookBean.type)) {
                        new BookVipExpiredDialog(BaseActivity.getCurActivity(), null).show();
                        if (trackEnabled) {
                            EventTracker.trackVipExpiredDialog(false, true);
                        }
                    } else {
                        if (listener != null) {
                            listener.onItemClick(position);
                        }
                    }
                }
                // Runs after every branch, including the login redirect.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        /**
         * Opens details for any unlocked book; unlike the play control, it has no text-only, pause
         * or purchase branches.
         */
        private View.OnClickListener coverClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (!UserSession.getInstance().isLoggedIn()) {
                    LoginFirstActivity.startLoginFirstActivity(BaseActivity.getCurActivity(), false, 1);
                } else {
                    BookBean book = books.get(position);
                    if (book.isLocked) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
                        T.showShort(BaseActivity.getCurActivity(), "将于" + format.format(new Date(book.startDate)) + "更新");
                    } else {
                        // REC items open the recommendation screen; every other type opens the
                        // book detail screen.
                        if ("REC".equalsIgnoreCase(book.type)) {
                            RecommendActivity.actionToRecommendActivity(BaseActivity.getCurActivity(), book.id);
                        } else {
                            BookDetailV2Activity.actionToBookDetailActivity(BaseActivity.getCurActivity(), book.id);
                        }
                    }
                }
                // Runs whether or not the user is logged in, unlike the play handler, which tracks
                // only inside its branches.
                if (trackEnabled) {
                    EventTracker.trackBookClick(false, false);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
    }

    /**
     * Called only from the play control, for an unlocked, non-text item that is not currently
     * playing and is not blocked by the purchase dialog; it receives the bound position.
     */
    public interface OnBookClickListener {
        public void onItemClick(int position);
    }

}
