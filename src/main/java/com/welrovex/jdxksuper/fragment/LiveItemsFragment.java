/*
 * Shows the lessons of one live course and opens a lesson on tap according to the course's
 * purchase state. The host supplies the lessons, ids and flags through the setters. ItemsAdapter
 * reads liveItems directly, so setLiveItems only swaps the array and notifies the adapter. While
 * the view exists, a broadcast carrying a lesson index marks that lesson as studied, and
 * getScrollableView hands the list to the enclosing scrollable layout.
 */
package com.welrovex.jdxksuper.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxkcompoents.widget.scrollablelayoutlib.ScrollableHelper;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.AliLiveActivity;
import com.welrovex.jdxksuper.activity.CommonBrowseActivity;
import com.welrovex.jdxksuper.activity.LiveDetailActivity;
import com.welrovex.jdxksuper.base.BaseFragment;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.net.data.GetLiveDetailData;
import com.welrovex.jdxksuper.util.DateUtils;

/**
 * The lesson list tab of a live course: each lesson with its time and state (not started, live,
 * replay, ended). A bought course opens the lesson's room (channel 2) or its web page; a free
 * course not signed up for yet is signed up for first; otherwise the user is asked to buy.
 */
public class LiveItemsFragment extends BaseFragment implements ScrollableHelper.ScrollableContainer {

    private ListView listView;
    private final ItemsAdapter adapter = new ItemsAdapter();
    /**
     * Never null: it starts empty, and setLiveItems turns null into an empty array, so the adapter
     * and the bounds checks can read its length without a null test.
     */
    private GetLiveDetailData.LiveItem[] liveItems = new GetLiveDetailData.LiveItem[0];
    private long liveId;
    private String liveTitle;
    private int channel;
    private boolean free;
    private boolean hasBought;

    /**
     * A lesson studied in the live room shows as studied at once.
     */
    private final BroadcastReceiver markReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras give -1, which fails both the liveId match and the bounds check, so a
            // broadcast for another course or with a bad index changes nothing.
            int index = intent.getIntExtra("index", -1);
            if (intent.getLongExtra("liveId", -1) == liveId && index >= 0 && index < liveItems.length) {
                liveItems[index].hasMarked = true;
                adapter.notifyDataSetChanged();
            }
        }
    };

    public void setLiveItems(GetLiveDetailData.LiveItem[] liveItems) {
        this.liveItems = liveItems == null ? new GetLiveDetailData.LiveItem[0] : liveItems;
        adapter.notifyDataSetChanged();
    }

    public void setLiveId(long liveId) {
        this.liveId = liveId;
    }

    public void setLiveTitle(String liveTitle) {
        this.liveTitle = liveTitle;
    }

    /**
     * 2 means the lessons are held in the app's live room.
     */
    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public void setHasBought(boolean hasBought) {
        this.hasBought = hasBought;
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_live_items, container, false);
        listView = (ListView) root.findViewById(R.id.fli_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tap position is checked against the array before it is used as an index.
                if (position >= 0 && position < liveItems.length) {
                    openLesson(position);
                }
            }
        });
        // Registered once per created view and unregistered in onDestroyView, so registrations
        // stay paired when the view is recreated.
        getActivity().registerReceiver(markReceiver, new IntentFilter("com.welrovex.jdxk.refreshlivemark"));
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(markReceiver);
    }

    /**
     * The checks run in order. A bought course opens the lesson at once. A free course goes to
     * LiveDetailActivity to sign up and start, but only when that activity is the host. Any other
     * case only shows a toast asking the user to buy the course first.
     */
    private void openLesson(int index) {
        GetLiveDetailData.LiveItem item = liveItems[index];
        if (hasBought) {
            if (channel == 2) {
                AliLiveActivity.actionToAliLiveActivity(getActivity(), liveId, index, liveTitle, item.title);
            } else {
                // This opens the course's web page, not the lesson's: the URL is livesUrl followed
                // by the liveId (liveId 42 gives livesUrl + "42"), and the index is not used.
                CommonBrowseActivity.startCommonBrowseActivity(getActivity(), UserSession.livesUrl + liveId, liveTitle);
            }
        } else if (free && getActivity() instanceof LiveDetailActivity) {
            ((LiveDetailActivity) getActivity()).unionOrderAndStartLive(item, index);
        } else {
            T.showShort(getActivity(), "请先购买课程");
        }
    }

    @Override
    public View getScrollableView() {
        return listView;
    }

    private class ItemsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return liveItems.length;
        }

        @Override
        public Object getItem(int position) {
            return liveItems[position];
        }

        @Override
        public long getItemId(int position) {
            // An item's id is just its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field, including the description's visibility, is set
            // again on each call; skipping one would leave the previous lesson's value in a reused
            // row.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.live_items_row, null);
            }
            GetLiveDetailData.LiveItem item = liveItems[position];
            TextView title = (TextView) convertView.findViewById(R.id.lir_title);
            TextView time = (TextView) convertView.findViewById(R.id.lir_time);
            TextView state = (TextView) convertView.findViewById(R.id.lir_state);
            TextView desc = (TextView) convertView.findViewById(R.id.lir_desc);
            // Numbering starts at 1: position 0 shows "1. " before the title.
            title.setText((position + 1) + ". " + item.title);
            time.setText(DateUtils.formatDate(item.startTime, "MM月dd日 HH:mm"));
            if (item.desc == null || item.desc.length() == 0) {
                desc.setVisibility(View.GONE);
            } else {
                desc.setText(item.desc);
                desc.setVisibility(View.VISIBLE);
            }
            // The state compares the current time with the lesson's window, counting both ends as
            // live. For start 1000 and end 2000, now 999 is not started, 1000 and 2000 are live,
            // and 2001 is replay if enableReplay is set, otherwise ended. A studied lesson's
            // replay label gets the studied prefix.
            long now = DateUtils.getCurrentTime();
            if (now < item.startTime) {
                state.setText("未开始");
                state.setTextColor(Color.parseColor("#999999"));
            } else if (now <= item.endTime) {
                state.setText("直播中");
                state.setTextColor(Color.parseColor("#FF6600"));
            } else if (item.enableReplay) {
                state.setText(item.hasMarked ? "已学 · 看回放" : "看回放");
                state.setTextColor(Color.parseColor("#0099FF"));
            } else {
                state.setText("已结束");
                state.setTextColor(Color.parseColor("#999999"));
            }
            return convertView;
        }
    }
}
