/*
 * Shows a queue of spoken-evaluation lines in a RecyclerView. Item 0 is always the current voice.
 * nextVoice drops the head and increments currentPosition, so currentPosition + adapter position
 * gives each line's absolute index. Type chooses layout. With type 0 all lines are left-aligned
 * without avatars. With type 1, even indexes show the teacher avatar on the left and odd indexes
 * show mAvatar on the right; type 2 swaps the sides. Media progress updates redraw only the head
 * row's progress wheel.
 */
package com.welrovex.jdxkcompoents.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.CompoentMediaManager;
import com.welrovex.jdxkcompoents.R;
import com.welrovex.jdxkcompoents.RoundImageView;
import com.welrovex.jdxkcompoents.bean.Course;
import com.welrovex.jdxkcompoents.bean.SpokenVoice;
import com.welrovex.jdxkcompoents.imageloader.ImageManager;
import com.welrovex.jdxkcompoents.utils.BitmapUtils;
import com.welrovex.jdxkcompoents.utils.Util;
import com.welrovex.jdxkcompoents.widget.ProgressWheel;

import java.util.ArrayList;

public class SpokenEvaluateRecyclerAdapter extends RecyclerView.Adapter<SpokenEvaluateRecyclerAdapter.SpokenViewHolder> implements CompoentMediaManager.OnProgressUpdataListener {
    private Context mContext;

    private ArrayList<SpokenVoice> voices;
    /**
     * Number of voices removed since the last setVoices. It keeps the left/right alternation
     * stable as rows shift up.
     */
    private int currentPosition = 0;
    private int type;

    private Course course;

    private int avatarWidth;
    private int rightAvatarPadding;

    private String mAvatar;

    private int progress;

    public SpokenEvaluateRecyclerAdapter(Context mContext, int type, Course course) {
        this.mContext = mContext;
        this.type = type;
        voices = new ArrayList<>();
        this.course = course;
        avatarWidth = Util.dip2px(30);
        // Left padding that pushes a right-side avatar across the row. For example, on a 1080 px
        // screen where dip2px(80) is 240 and dip2px(40) is 120, it is 720 px.
        rightAvatarPadding = Util.getScreenWidthAndSizeInPx()[0] - Util.dip2px(80) - Util.dip2px(40);
        mAvatar = "";
    }

    @Override
    public SpokenViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SpokenViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_spoken_evaluate_recycler, parent, false));
    }

    @Override
    public void onBindViewHolder(SpokenViewHolder holder, int p) {
        SpokenVoice spokenVoice = voices.get(p);
        holder.content.setText(spokenVoice.getText());
        holder.tip.setText(spokenVoice.getTip());
        if (spokenVoice.getTip() != null && spokenVoice.getTip().length() > 0) {
            holder.tip.setVisibility(View.VISIBLE);
        } else {
            holder.tip.setVisibility(View.GONE);
        }
        // Only the head row is highlighted: black text and no avatar mask. Every later row is
        // greyed and masked.
        if (p == 0) {
            holder.avatarMask.setVisibility(View.GONE);
            holder.content.setTextColor(Color.BLACK);
            holder.tip.setTextColor(Color.BLACK);
        } else {
            holder.avatarMask.setVisibility(View.VISIBLE);
            holder.content.setTextColor(Color.parseColor("#D7D7D7"));
            holder.tip.setTextColor(Color.parseColor("#D7D7D7"));
        }
        // Absolute index of this line in the original voice list, not its adapter slot.
        int position = currentPosition + p;
        if (type == 0) {
            holder.avatarFrame.setVisibility(View.GONE);
            holder.avatarFrame.setPadding(0, 0, 0, 0);
            holder.root.setGravity(Gravity.LEFT);
            holder.content.setGravity(Gravity.LEFT);
            holder.tip.setGravity(Gravity.LEFT);
        } else if ((type == 1 && position % 2 == 0) || (type == 2 && position % 2 != 0)) {
            holder.avatarFrame.setVisibility(View.VISIBLE);
            holder.avatarFrame.setPadding(0, 0, 0, 0);
            holder.root.setGravity(Gravity.LEFT);
            holder.content.setGravity(Gravity.LEFT);
            holder.tip.setGravity(Gravity.LEFT);
            try {
                ImageManager.getInstance().fetchImage(holder.avatar, BitmapUtils.formatImageUrl(course.teacherAvatar, avatarWidth), avatarWidth, R.drawable.avatar_default, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ((type == 1 && position % 2 != 0) || (type == 2 && position % 2 == 0)) {
            // Learner side: the avatar frame is shifted right by rightAvatarPadding, and the text
            // aligns right.
            holder.avatarFrame.setVisibility(View.VISIBLE);
            holder.avatarFrame.setPadding(rightAvatarPadding, 0, 0, 0);
            holder.content.setGravity(Gravity.RIGHT);
            holder.tip.setGravity(Gravity.RIGHT);
            try {
                ImageManager.getInstance().fetchImage(holder.avatar, mAvatar, avatarWidth, R.drawable.avatar_default, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The wheel shows only on the head row, and only while the media manager is playing this
        // voice's URL. INVISIBLE keeps the wheel's space, so the row does not reflow.
        if (p == 0 && CompoentMediaManager.getInstance().isPlaying() && CompoentMediaManager.getInstance().getCurrentPath().equals(spokenVoice.getUrl())) {
            holder.progressWheel.setVisibility(View.VISIBLE);
            holder.progressWheel.setProgress(progress);
        } else {
            holder.progressWheel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return voices.size();
    }

    /**
     * Copies the items into the adapter's own list, restarts the absolute index at 0 and redraws
     * everything.
     */
    public void setVoices(ArrayList<SpokenVoice> voices) {
        this.currentPosition = 0;
        this.voices.clear();
        this.voices.addAll(voices);
        this.notifyDataSetChanged();
    }

    /**
     * On an empty list it does nothing and returns false. Otherwise the head is removed, and item
     * 0 is then refreshed so the new head rebinds with head styling. The return value tells
     * whether a voice remains.
     */
    public boolean nextVoice() {
        if (voices.size() > 0) {
            this.currentPosition++;
            voices.remove(0);
            notifyItemRemoved(0);
            notifyItemChanged(0);
        }
        return voices.size() > 0;
    }

    public SpokenVoice getCurrentVoice() {
        if (voices.size() > 0) {
            return voices.get(0);
        } else {
            return null;
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSucess() {

    }

    @Override
    public void onError() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onCompletion() {
    }

    @Override
    public void onProgressUpdate(int percent, long currentPercent) {
        // Scales to degrees for the wheel: percent 500 gives 180 and 1000 gives 360. Only row 0 is
        // rebound because only the head row shows progress.
        int progress = (int) ((float) percent * 3.6f / 10f);
        this.progress = progress;
        notifyItemChanged(0);
    }

    /**
     * Does not notify, so the new layout applies only as rows are next bound.
     */
    public void setType(int type) {
        this.type = type;
    }

    public class SpokenViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView avatar;
        private TextView content;
        private TextView tip;
        private ProgressWheel progressWheel;

        private LinearLayout root;
        private FrameLayout avatarFrame;

        private View avatarMask;

        public SpokenViewHolder(View itemView) {
            super(itemView);
            avatar = (RoundImageView) itemView.findViewById(R.id.image_avatar);
            content = (TextView) itemView.findViewById(R.id.text_content);
            tip = (TextView) itemView.findViewById(R.id.text_tip);
            root = (LinearLayout) itemView.findViewById(R.id.root);
            avatarFrame = (FrameLayout) itemView.findViewById(R.id.frame_avatar);
            avatarMask = itemView.findViewById(R.id.mask_avatar);
            progressWheel = (ProgressWheel) itemView.findViewById(R.id.progress);
        }
    }
}
