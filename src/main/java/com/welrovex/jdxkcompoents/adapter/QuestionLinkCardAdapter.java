/*
 * Supplies word-link question pages to a card scroll container and can shuffle a page array.
 * bindViewData inflates a page view once per recycled view. At that point it wires the error and
 * finish listeners and registers the timer with the dialog. On every bind it sets the words, the
 * "group n of m" label and the current best participant.
 */
package com.welrovex.jdxkcompoents.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.QuestionLinkDialog;
import com.welrovex.jdxkcompoents.R;
import com.welrovex.jdxkcompoents.bean.QuestionLinkPage;
import com.welrovex.jdxkcompoents.listener.OnLinkAnswerErrorListener;
import com.welrovex.jdxkcompoents.listener.OnLinkPageFinishListener;
import com.welrovex.jdxkcompoents.net.data.PostLinkQuestionAnswerData;
import com.welrovex.jdxkcompoents.widget.QuestionLinkPageTimerView;
import com.welrovex.jdxkcompoents.widget.QuestionLinkView;

import java.util.Random;

public class QuestionLinkCardAdapter extends BaseCardScrollAdapter {
    private Context mContext;

    private QuestionLinkPage[] questionLinkPages;

    private boolean random;

    private QuestionLinkDialog questionLinkDialog;

    private OnLinkPageFinishListener finishListener;
    private OnLinkAnswerErrorListener errorListener;

    private PostLinkQuestionAnswerData.QuestionLinkPartcipant best;
    private FrameLayout.LayoutParams params;

    public QuestionLinkCardAdapter(Context mContext, QuestionLinkPage[] questionLinkPages, boolean random,
                                   QuestionLinkDialog dialog, OnLinkPageFinishListener finishListener,
                                   OnLinkAnswerErrorListener errorListener) {
        this.mContext = mContext;
        // Copies the array so the caller's array can be shuffled by random() without affecting
        // this adapter.
        this.questionLinkPages = questionLinkPages.clone();
        this.random = random;
        this.questionLinkDialog = dialog;
        this.finishListener = finishListener;
        this.errorListener = errorListener;
        params = new FrameLayout.LayoutParams(-1, -1);
    }

    @Override
    public int getCount() {
        return questionLinkPages.length;
    }

    @Override
    public Object getItem(int position) {
        return questionLinkPages[position];
    }

    @Override
    public View getEmptyView() {
        return new TextView(mContext);
    }

    @Override
    public View bindViewData(View convertView, int position, boolean isMax) {
        ViewHolder holder;
        // Listener wiring and timer registration happen only when a view is inflated, so each
        // timer view is registered with the dialog once, not on every rebind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.page_question_link, null);
            holder = new ViewHolder();
            holder.questionLinkView = (QuestionLinkView) convertView.findViewById(R.id.questionlinkview);
            holder.timerView = (QuestionLinkPageTimerView) convertView.findViewById(R.id.timer_view);
            holder.questionLinkView.setErrorListener(errorListener);
            holder.questionLinkView.setFinishListener(finishListener);
            holder.pageNumText = (TextView) convertView.findViewById(R.id.text_page_num);
            questionLinkDialog.registeTimeUpdateListener(holder.timerView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (position < questionLinkPages.length && position >= 0) {
            holder.questionLinkView.setWords(questionLinkPages[position].getWords());
            // For position 0 of 5 pages the label reads "第1组 共5组".
            holder.pageNumText.setText("第" + (position + 1) + "组 共" + questionLinkPages.length + "组");
            // best is read at bind time, so a value passed to setBest reaches each page only when
            // that page is next bound, and it may still be null.
            holder.timerView.setBest(best);
        }
        return convertView;
    }

    /**
     * Draws pages without replacement in random order and mutates the input array. Example with
     * [A,B,C]: index 1 picks B, then C is moved into slot 1, giving [A,C,C]. Only the first two
     * slots are drawn from next. An empty array makes nextInt(0) throw IllegalArgumentException.
     */
    public static QuestionLinkPage[] random(QuestionLinkPage[] questionLinkPages) {
        QuestionLinkPage[] newQuestionLinkPages = new QuestionLinkPage[questionLinkPages.length];
        int max = questionLinkPages.length;
        int newPageIndex = 0;
        int i = 0;
        while (true) {
            // max - i is the count of pages not yet picked, which always occupy slots 0 to
            // max-i-1.
            int index = new Random().nextInt(max - i);
            newQuestionLinkPages[newPageIndex++] = questionLinkPages[index];
            i++;
            // move the last still unpicked page into the picked slot
            questionLinkPages[index] = questionLinkPages[max - i];
            if (i >= max) {
                return newQuestionLinkPages;
            }
        }
    }

    private class ViewHolder {
        QuestionLinkPageTimerView timerView;
        QuestionLinkView questionLinkView;
        TextView pageNumText;
    }

    /**
     * Call this before the pages are bound, or rebind them, for the timer views to show the new
     * value.
     */
    public void setBest(PostLinkQuestionAnswerData.QuestionLinkPartcipant best) {
        this.best = best;
    }
}
