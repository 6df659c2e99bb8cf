/*
 * Binds one free lesson from a home feed item and makes the row play it. setDataBean stores the
 * item and fills the title and length. It highlights the title when AudioPlayerManager's current
 * track has the same courseId, and hides the divider for the album's last item. The click listener
 * set in the constructor reads the stored item later.
 */
package com.welrovex.jdxksuper.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.bean.HomePageBean;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.net.data.GetFreeClassListData;
import com.welrovex.jdxksuper.util.DateUtils;
import com.welrovex.jdxksuper.widget.audio.AudioPlayerManager;

import java.util.ArrayList;

/**
 * One free lesson under a free album on the home feed: its title and length, blue while it is the
 * track playing. Tapping it plays the lesson. The divider below is left out after the album's
 * last lesson.
 */
public class HomeFreeClassView extends LinearLayout {

    private final TextView titleText;
    private final TextView durationText;
    private final View divider;
    /**
     * Set by setDataBean and null until then, so a tap before binding does nothing.
     */
    private GetFreeClassListData.FreeClassListData.FreeClassDataBean.FreeSpecialItemsBean item;

    public HomeFreeClassView(Context context) {
        this(context, null);
    }

    public HomeFreeClassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        View.inflate(context, R.layout.view_home_free_class, this);
        titleText = (TextView) findViewById(R.id.vhfc_tv_title);
        durationText = (TextView) findViewById(R.id.vhfc_tv_duration);
        divider = findViewById(R.id.vhfc_divider);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null && item.audio != null) {
                    ArrayList<MusicInfo> list = new ArrayList<>();
                    list.add(item.audio);
                    // Hands the player a list that holds only this lesson, starting at index 0.
                    AudioPlayerManager.playList(list, 0);
                }
            }
        });
    }

    /**
     * Shows the lesson held by homeBean.object.
     */
    public void setDataBean(HomePageBean homeBean) {
        // homeBean.object must hold this lesson type, or the cast throws ClassCastException; a
        // null object fails at item.title below.
        item = (GetFreeClassListData.FreeClassListData.FreeClassDataBean.FreeSpecialItemsBean) homeBean.object;
        titleText.setText(item.title);
        // Missing audio or a zero length hides the length instead of showing zero.
        if (item.audio != null && item.audio.duration > 0) {
            // The duration is multiplied by 1000 before formatting, so 90 becomes 90000.
            durationText.setText(DateUtils.formatDuration(item.audio.duration * 1000L));
            durationText.setVisibility(VISIBLE);
        } else {
            durationText.setVisibility(GONE);
        }
        MusicInfo current = AudioPlayerManager.getCurrentMusic();
        // The highlight is fixed at bind time and changes only when the row is bound again.
        boolean playing = current != null && current.courseId == item.courseId;
        // Both colours are always set, so a reused row does not keep the blue of an earlier
        // lesson.
        titleText.setTextColor(playing ? Color.parseColor("#0099ff") : Color.parseColor("#333333"));
        divider.setVisibility(homeBean.isLastItem ? GONE : VISIBLE);
    }
}
