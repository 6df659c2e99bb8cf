/*
 * Lists the live sessions of a column and puts each row into one of three states by comparing the
 * current time with the session's start and end times. An upcoming row shows a countdown, an ended
 * row optionally offers a replay, and a running row offers to watch live. Click handlers read the
 * aliLiveAvailable and purchased flags when the click happens. If Ali live is available, they open
 * AliLiveActivity with the stored liveId and columnTitle, which only happens when liveType is 2.
 * Otherwise they hand the item to the fragment's playLiveItem. Countdown timers are stored per
 * countdown view, so rebinding a recycled row cancels that row's old timer, and cancelAllTimers
 * stops every stored timer.
 */
package com.welrovex.jdxksuper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxkcompoents.widget.RoundCornerDrawable;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.AliLiveActivity;
import com.welrovex.jdxksuper.base.BaseListAdapter;
import com.welrovex.jdxksuper.fragment.DaKaLiveFragment;
import com.welrovex.jdxksuper.net.data.GetLiveColumnsData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.DateUtils;
import com.welrovex.jdxksuper.widget.selectRound.RoundedImageView;
import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LiveColumnAdapter extends BaseListAdapter<GetLiveColumnsData.LiveColumnsItem> {

    private final Context context;
    private final DaKaLiveFragment fragment;
    /**
     * Keyed by the hash code of a row's countdown TextView, so each inflated row maps to at most
     * one timer. Entries are replaced, never removed, so the array grows to the number of rows
     * that have shown a countdown.
     */
    private final SparseArray<CountDownTimer> countDownTimers;
    /**
     * Both formats use the default locale and time zone. They are used only from getView, through
     * formatTimeRange.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private boolean aliLiveAvailable = false;
    private boolean purchased = false;
    private long liveId;

    private String columnTitle;
    /**
     * Fixed at 2, and this private field has no setter, so openAliLive and openReplay always
     * launch the activity.
     */
    private int liveType = 2;

    public LiveColumnAdapter(Context context, DaKaLiveFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        countDownTimers = new SparseArray<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LiveColumnViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dakalive_list, null);
            holder = new LiveColumnViewHolder();
            holder.rootView = (RelativeLayout) convertView.findViewById(R.id.root);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_live_title);
            holder.teacherView = (TextView) convertView.findViewById(R.id.tv_teacher);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_live_time);
            holder.dividerView = convertView.findViewById(R.id.idl_divider);
            holder.countDownView = (TextView) convertView.findViewById(R.id.tv_count_down);
            holder.countDownLayout = (LinearLayout) convertView.findViewById(R.id.linear_count_down);
            holder.stateView = (TextView) convertView.findViewById(R.id.tv_live_state);
            holder.subTitleView = (TextView) convertView.findViewById(R.id.idl_tv_title);
            holder.coverView = (RoundedImageView) convertView.findViewById(R.id.idl_riv_cover);
            convertView.setTag(holder);
        } else {
            holder = (LiveColumnViewHolder) convertView.getTag();
        }

        // The last row hides its divider with INVISIBLE rather than GONE, so the row keeps the
        // same height as the others.
        if (position == getCount() - 1) {
            holder.dividerView.setVisibility(View.INVISIBLE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        final GetLiveColumnsData.LiveColumnsItem itemValue = getItem(position);
        if (EmptyUtils.isNotEmpty(itemValue.subTitle)) {
            holder.subTitleView.setText(itemValue.subTitle);
            holder.subTitleView.setVisibility(View.VISIBLE);
        } else {
            holder.subTitleView.setVisibility(View.GONE);
        }

        Glide.with(parent.getContext()).load(itemValue.coverUrl)
                .into(holder.coverView);
        holder.teacherView.setText(itemValue.desc);
        holder.timeView.setText(formatTimeRange(itemValue.startTime, itemValue.endTime));

        //Timer init
        long now = DateUtils.getCurrentTime();
        // Any timer still attached to this view from its previous item is cancelled, and the click
        // listener is cleared, before the new state is chosen. Without this, an old countdown
        // would keep writing another session's time into this row.
        final CountDownTimer lastTimer = countDownTimers.get(holder.countDownView.hashCode());
        if (lastTimer != null) lastTimer.cancel();
        holder.rootView.setOnClickListener(null);

        // A start time exactly equal to now falls through to the live branch, and so does an end
        // time exactly equal to now.
        if (now < itemValue.startTime) {//未开始
            long countdown = itemValue.startTime - now;
            holder.stateView.setVisibility(View.GONE);
            holder.countDownLayout.setVisibility(View.VISIBLE);
            holder.countDownView.setText(DateUtils.formatCountDown(countdown));
            // The timer ticks every 5000 ms. Each tick recomputes the remaining time from the
            // clock instead of using millisUntilFinished, so the text stays accurate. When the
            // timer finishes it redraws the list, which moves the row into the live branch.
            CountDownTimer countDownTimer = new CountDownTimer(countdown, 5000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    holder.countDownView.setText(DateUtils.formatCountDown(itemValue.startTime - DateUtils.getCurrentTime()));
                }

                @Override
                public void onFinish() {
                    notifyDataSetChanged();
                }
            }.start();
            countDownTimers.put(holder.countDownView.hashCode(), countDownTimer);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A session counts as enterable from 10 minutes (600,000 ms) before its start.
                    // For a start at 20:00, a click at 19:51 follows the live path, while a click
                    // at 19:49 calls createOrder(false) on the fragment.
                    if (DateUtils.getCurrentTime() >= itemValue.startTime - 10 * 60 * 1000) {
                        // The toast appears only when both flags are false. When Ali live is
                        // available, the Ali path runs even if purchased is false.
                        if (!aliLiveAvailable && !purchased) {
                            T.showShort(context, "请先购买直播课");
                            return;
                        }

                        if (aliLiveAvailable) {
                            openAliLive(itemValue);
                        } else {
                            fragment.playLiveItem(itemValue);
                        }

                    } else {
                        fragment.createOrder(false);
                    }
                }
            });
        } else if (now > itemValue.endTime) {//已结束
            // Ended sessions get a white badge with a 1dp outline in the selected color, and the
            // countdown is hidden.
            holder.stateView.setVisibility(View.VISIBLE);
            holder.stateView.setTextColor(parent.getContext().getResources().getColor(R.color.selected));
            RoundCornerDrawable drawable = new RoundCornerDrawable(Color.WHITE);
            drawable.setStrokeColor(parent.getContext().getResources().getColor(R.color.selected));
            drawable.setStrokeWidth(CommonUtils.dp2px(1.0F));
            holder.stateView.setBackgroundDrawable(drawable);
            holder.countDownLayout.setVisibility(View.GONE);
            if (itemValue.enableReplay) {//允许回放
                holder.stateView.setVisibility(View.VISIBLE);
                holder.stateView.setText("观看回放");
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!aliLiveAvailable && !purchased) {
                            T.showShort(context, "请先购买直播课");
                            return;
                        }

                        if (aliLiveAvailable) {
                            // Replay passes columnTitle for both title arguments, whereas
                            // openAliLive passes the item's own title as the last argument.
                            openReplay(itemValue);
                        } else {
                            fragment.playLiveItem(itemValue);
                        }

                    }
                });
            } else {
                // Without replay, the badge keeps its space but is not shown, and the row has no
                // click handler.
                holder.stateView.setVisibility(View.INVISIBLE);
                holder.rootView.setOnClickListener(null);
            }
        } else {//直播中
            // Running sessions get a filled badge in the selected color with white text.
            RoundCornerDrawable drawable = new RoundCornerDrawable(parent.getContext().getResources().getColor(R.color.selected));
            holder.stateView.setBackgroundDrawable(drawable);
            holder.stateView.setVisibility(View.VISIBLE);
            holder.stateView.setTextColor(Color.WHITE);
            holder.countDownLayout.setVisibility(View.GONE);
            holder.stateView.setText("观看直播");
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!aliLiveAvailable && !purchased) {
                        T.showShort(context, "请先购买直播课");
                        return;
                    }

                    if (aliLiveAvailable) {
                        openAliLive(itemValue);
                    } else {
                        fragment.playLiveItem(itemValue);
                    }

                }
            });
        }


        holder.titleView.setText(itemValue.title);
        return convertView;
    }

    /**
     * Each stored timer is cancelled, but none is removed from the array. Rows bound later start
     * new timers as before, and cancelling an already-stopped timer again on rebind has no effect.
     */
    public void cancelAllTimers() {
        if (countDownTimers == null) {
            return;
        }
        int size = countDownTimers.size();
        for (int i = 0; i < size; i++) {
            CountDownTimer timer = countDownTimers.get(countDownTimers.keyAt(i));
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    /**
     * Shows the start date followed by the start and end clock times, for example the date then
     * "19:30-21:00". The end date is never shown, so a session that crosses midnight shows only
     * its start day.
     */
    private String formatTimeRange(long startTime, long endTime) {
        return String.format("%s %s-%s", dateFormat.format(new Date(startTime)),
                timeFormat.format(new Date(startTime)), timeFormat.format(new Date(endTime)));
    }

    /**
     * Its fields are filled directly in getView when a row is inflated.
     */
    private class LiveColumnViewHolder {
        private RelativeLayout rootView;
        private TextView titleView;
        private TextView teacherView;
        private TextView timeView;
        private View dividerView;
        private TextView countDownView;
        private LinearLayout countDownLayout;
        private TextView stateView;
        private TextView subTitleView;
        private RoundedImageView coverView;
    }


    /**
     * Because the click handlers read this flag only when tapped, a change takes effect on rows
     * that are already bound, without redrawing them.
     */
    public void setAliLiveAvailable(boolean aliLiveAvailable) {
        this.aliLiveAvailable = aliLiveAvailable;
    }

    /**
     * Like aliLiveAvailable, this flag is read when a row is clicked, not when it is bound.
     */
    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    private void openAliLive(GetLiveColumnsData.LiveColumnsItem liveItem) {
        if (liveType == 2) {
            AliLiveActivity.actionToAliLiveActivity(context, liveId, liveItem.index, columnTitle, liveItem.title);
        }
    }

    private void openReplay(GetLiveColumnsData.LiveColumnsItem liveItem) {
        if (liveType == 2) {
            AliLiveActivity.actionToAliLiveActivity(context, liveId, liveItem.index, columnTitle, columnTitle);
        }
    }

    /**
     * Read only when AliLiveActivity is opened, so it must be set before any row can be tapped on
     * the Ali path.
     */
    public void setLiveId(long liveId) {
        this.liveId = liveId;
    }

    /**
     * Passed as the column title to AliLiveActivity. On replays it is also used as the item title.
     */
    public void setColumnTitle(String columnTitle) {
        this.columnTitle = columnTitle;
    }
}
