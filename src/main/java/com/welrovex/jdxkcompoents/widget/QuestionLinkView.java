/*
 * Runs a word-matching exercise in which each word's key and value become tiles to be paired by
 * tapping. The fourteen tiles are created once; setWords splits the pairs into separate strings,
 * shuffles them with random, shows the first 2n tiles and hides the rest. onLayout places the
 * visible tiles in two columns with one row per word. Taps go to onItemClick, which holds up to
 * two picks in select1/select2 and then calls checkSelects. checkSelects either marks both tiles
 * finished and counts the pair, or vibrates, shakes and clears them. When the count reaches
 * words.length, the finish listener is notified after a 300 ms delay.
 */
package com.welrovex.jdxkcompoents.widget;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.welrovex.jdxkcompoents.R;
import com.welrovex.jdxkcompoents.bean.Word;
import com.welrovex.jdxkcompoents.listener.OnLinkAnswerErrorListener;
import com.welrovex.jdxkcompoents.listener.OnLinkPageFinishListener;
import com.welrovex.jdxkcompoents.utils.Util;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.IOException;
import java.util.Random;

public class QuestionLinkView extends ViewGroup {

    /**
     * Gap between rows (vertical) and between the two columns (horizontal). init sets both to
     * 10dp.
     */
    private int verticalPadding = 0;
    private int horizontalPadding = 0;

    private Word[] words;
    /**
     * Child index of the first picked tile, or -1 when nothing is picked. select2 follows the same
     * rule for the second pick.
     */
    private int select1 = -1;
    private int select2 = -1;
    /**
     * Number of pairs matched for the current words. checkSelects compares it with words.length to
     * detect a finished page.
     */
    private int finishedCount = 0;
    private Animation shakeAnim;

    private OnLinkPageFinishListener finishListener;
    private OnLinkAnswerErrorListener errorListener;
    /**
     * When true, the right-answer sound is skipped for the final pair only.
     */
    private boolean isLastPage;
    /**
     * Outer margin applied on all four sides inside the view, set to 10dp by init.
     */
    private int padding =0;
    /**
     * The other two constructors delegate here, so init runs exactly once per instance.
     */
    public QuestionLinkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public QuestionLinkView(Context context) {
        this(context, null);
    }

    public QuestionLinkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child is measured with this view's own specs; the real tile size is set later by
        // onLayout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightSpec = heightMeasureSpec;
        for (int i = 0; i < this.getChildCount(); i++) {
            View view = getChildAt(i);
            view.measure(widthMeasureSpec, heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (words != null) {
            // Two tiles per word, so numLine works out to one row per word.
            int childnum = words.length * 2;
            int numLine;
            if (childnum % 2 == 0) {
                numLine = childnum / 2;
            } else {
                numLine = childnum / 2 + 1;
            }
            // Example: width 720, horizontalPadding 30, padding 30 gives (720 - 30 - 60) / 2 = 315
            // px per column.
            int itemWidth = (r - l - horizontalPadding - padding*2) / 2;
            // Example: 5 words, height 1000, verticalPadding 30, padding 30 gives (1000 - 120 -
            // 60) / 5 = 164 px per row.
            int itemHeight = (b - t - verticalPadding * (numLine - 1) - padding*2) / numLine;
            for (int i = 0; i < childnum; i++) {
                int itemLeft;
                int itemTop;
                // Even indices go to the left column and odd ones to the right, row i/2. For i =
                // 3: left = 30 + 315 + 30 = 375, top = (30 + 164) * 1 + 30 = 224.
                if (i % 2 == 0) {
                    itemLeft = horizontalPadding * 0 + (itemWidth * 0) +padding;
                    itemTop = (verticalPadding + itemHeight) * (i / 2)+padding;
                } else {
                    itemLeft = horizontalPadding * 1 + (itemWidth * 1)+padding;
                    itemTop = (verticalPadding + itemHeight) * ((i - 1) / 2)+padding;
                }
                // Only the first childnum children are laid out; the hidden tiles beyond them are
                // left untouched.
                getChildAt(i).layout(itemLeft, itemTop, itemLeft + itemWidth, itemTop + itemHeight);
            }
        }
    }

    /**
     * Handles a tap on a tile. A first tap stores the pick. Tapping the same tile again clears it.
     * A different tile completes the pair and triggers the check. Because checkSelects resets both
     * picks before returning, at most one pick survives between taps.
     */
    private void onItemClick(int position) {
        QuestionLinkItemView selectView = (QuestionLinkItemView) getChildAt(position);
        if (!selectView.isClickAble()) {
            return;
        }
        // The tile is marked selected before branching; the same-tile branch undoes this.
        selectView.setSelect(true);
        if (select1 < 0) {
            select1 = position;
        } else if (select2 < 0) {
            if (select1 == position) {
                select1 = -1;
                selectView.setSelect(false);
            } else {
                select2 = position;
                checkSelects();
            }
        }
    }

    /**
     * Builds a new MediaPlayer for each call from the bundled wav asset. The player releases
     * itself on completion, or here if an IOException occurs. The asset descriptor is closed in
     * finally on every path.
     */
    private void playRightVoice() {
        AssetFileDescriptor afd = null;
        MediaPlayer player = null;
        try {
            afd = getContext().getAssets().openFd("link_quetion_right.wav");
            player = new MediaPlayer();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
            if (player != null) {
                player.release();
            }
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 检查所选答案
     */
    private void checkSelects() {
        QuestionLinkItemView selectView1 = (QuestionLinkItemView) getChildAt(select1);
        QuestionLinkItemView selectView2 = (QuestionLinkItemView) getChildAt(select2);
        // The comparison is made on the tiles' text, not their positions.
        String select1Str = selectView1.getContent();
        String select2Str = selectView2.getContent();
        if (isWordsMatching(select1Str, select2Str)) {
            // 匹配成功
            selectView1.setFinished(true);
            selectView2.setFinished(true);
            finishedCount++;
            // The 300 ms delay lets the finished state show before the listener reacts.
            if (finishedCount == words.length && finishListener != null) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishListener.onLinkPageFinish();
                    }
                }, 300);
            }
            // Plays the sound unless this is the last page and this pair completes it.
            if (!isLastPage || finishedCount!=words.length) {
                playRightVoice();
            }
        } else {
            //匹配失败
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(300);
            selectView1.setSelect(false);
            selectView2.setSelect(false);
            shakeView(selectView1);
            shakeView(selectView2);
            if (errorListener != null) {
                errorListener.onError();
            }
        }
        // Both picks are cleared after either outcome, ready for the next pair.
        select1 = -1;
        select2 = -1;
    }

    /**
     * 判断所选的两个是否为连线题的题目和答案
     */
    private boolean isWordsMatching(String select1, String select2) {
        for (Word word : words) {
            if (word.getKey().equals(select1)) {
                if (word.getValue().equals(select2)) {
                    return true;
                } else {
                    break;
                }
            } else if (word.getKey().equals(select2)) {
                if (word.getValue().equals(select1)) {
                    return true;
                } else {
                    break;
                }
            }
        }
        return false;
    }

    private void shakeView(View v) {
        v.startAnimation(shakeAnim);
    }

    /**
     * 更新磁贴内容
     */
    private void updateContent(String[] contents) {
        // 14 is the fixed tile count from init. Tiles from contents.length up to 13 are hidden.
        if(contents.length < 14){
            for (int i = contents.length; i < 14; i++) {
                getChildAt(i).setVisibility(GONE);
            }
        }
        // Every used tile is made visible again and its selected and finished flags are cleared
        // from the previous page.
        for (int i = 0; i < contents.length; i++) {
            String content = contents[i];
            QuestionLinkItemView view = (QuestionLinkItemView) getChildAt(i);
            view.setVisibility(VISIBLE);
            view.setContent(content);
            view.setSelect(false);
            view.setFinished(false);
        }
    }

    private void init() {
        padding = Util.dip2px(10);
        shakeAnim = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
        verticalPadding = Util.dip2px(10);
        horizontalPadding = Util.dip2px(10);
        // The fourteen tiles are created once. Their index is captured in pos for the click
        // handler.
        for (int index = 0; index < 14; index++) {
            final int pos = index;
            QuestionLinkItemView item = new QuestionLinkItemView(getContext());
            item.setContent(index + "");
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.addView(item, params);
            item.setLayoutParams(params);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The click is handled here and also reported to the analytics click tracker.
                    onItemClick(pos);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * A null array is ignored and the current page stays as it is. Otherwise the counters reset
     * and the strings are laid out with the key at 2i and the value at 2i+1.
     */
    public void setWords(Word[] words) {
        if (words == null) {
            return;
        }
        finishedCount = 0;
        select1 = -1;
        select2 = -1;
        this.words = words;
        String[] contents = new String[words.length * 2];
        for (int i = 0; i < words.length; i++) {
            Word word = words[i];
            contents[i * 2] = word.getKey();
            contents[i * 2 + 1] = word.getValue();
        }
        updateContent(random(contents));
    }

    /**
     * Shuffles by drawing a random index among the first length-i entries. That entry is copied
     * out, and its slot is overwritten with the last entry still in play. This changes the input
     * array. Example ["a","b","c"] with flag 0: result[0] = "a", input becomes ["c","b","c"], and
     * the next draw is from the first two. An empty array makes nextInt(0) throw.
     */
    public static String[] random(String[] originStringArray) {
        /*目标数组*/
        String[] resultArray = new String[originStringArray.length];
        /*长度*/
        int length = originStringArray.length;
        /*i为已经随机到的数个数*/
        for (int i = 0, resultIndex = 0; ; resultIndex++) {
            Random random = new Random();
            /*获取剩余数中随机位置*/
            int flag = random.nextInt(length - i);
            resultArray[resultIndex] = originStringArray[flag];
            /*已经随机到的数+1*/
            i++;
            /*将已经随机到的数与最后一位交换*/
            originStringArray[flag] = originStringArray[length - i];
            if (i >= length) {
                break;
            }
        }
        return resultArray;
    }

    public void setErrorListener(OnLinkAnswerErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setFinishListener(OnLinkPageFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * Read only by checkSelects to decide whether to play the sound on the final pair.
     */
    public void setLastPage(boolean isLastPage) {
        this.isLastPage = isLastPage;
    }
}
