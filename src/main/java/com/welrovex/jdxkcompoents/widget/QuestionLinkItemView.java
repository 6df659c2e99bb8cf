/*
 * Builds an answer tile from three stacked children: a background image, centred text of at most
 * two lines, and a highlight image hidden until the tile is finished. setSelect swaps the
 * background drawable. setFinished runs a 300 ms sliding highlight, then hides every child and
 * clears clickAble. onLayout keeps all three children sized to the frame. clickAble is only read
 * through isClickAble; the view itself does not block touches.
 */
package com.welrovex.jdxkcompoents.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.R;

public class QuestionLinkItemView extends FrameLayout {
    private ImageView bgImage;
    private TextView contentText;
    private ImageView animImage;
    private boolean isSelect = false;
    private String content = "";
    /**
     * Last laid-out size. onLayout compares against it so the children are resized only when the
     * frame size changes.
     */
    private int width;
    private int height;
    private boolean isFinished = false;
    private boolean clickAble = true;

    public QuestionLinkItemView(Context context) {
        this(context, null);
    }

    public QuestionLinkItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionLinkItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Each child is given the exact frame size, including contentText, which starts as
        // wrap_content. Its centred gravity then centres the text within the whole tile.
        if (width != right - left || height != bottom - top) {
            width = right - left;
            height = bottom - top;
            bgImage.getLayoutParams().width = width;
            bgImage.getLayoutParams().height = height;
            contentText.getLayoutParams().height = height;
            contentText.getLayoutParams().width = width;
            animImage.getLayoutParams().height = height;
            animImage.getLayoutParams().width = width;
            updateViewLayout(bgImage, bgImage.getLayoutParams());
            updateViewLayout(contentText, contentText.getLayoutParams());
            updateViewLayout(animImage, animImage.getLayoutParams());
        }
    }

    private void initView() {
        setForegroundGravity(Gravity.CENTER);
        // Children are added in drawing order: the background first, the text above it, and the
        // highlight image on top.
        bgImage = new ImageView(getContext());
        bgImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_question_link_item));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        bgImage.setLayoutParams(layoutParams);
        addView(bgImage, layoutParams);

        contentText = new TextView(getContext());
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        contentText.setTextColor(Color.BLACK);
        contentText.setGravity(Gravity.CENTER);
        contentText.setMaxLines(2);
        contentText.setText("test");
        contentText.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams layoutParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentText.setLayoutParams(layoutParams1);
        addView(contentText, layoutParams1);

        animImage = new ImageView(getContext());
        animImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.image_question_link_item_light));
        animImage.setVisibility(INVISIBLE);
        animImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // animImage reuses bgImage's LayoutParams object, so a size set on either in onLayout
        // applies to both.
        animImage.setLayoutParams(layoutParams);
        addView(animImage, layoutParams);
    }

    private void showAnim() {
        animImage.setVisibility(VISIBLE);
        // Slides the highlight from one parent width to the left to one parent width to the right
        // at the same height. In a 200 px frame it moves from x -200 to x 200.
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, -1, TranslateAnimation.RELATIVE_TO_PARENT, 1, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(300);
        animImage.startAnimation(translateAnimation);
    }

    public void setSelect(boolean select) {
        isSelect = select;
        if (isSelect) {
            bgImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_question_link_item_select));
        } else {
            bgImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_question_link_item));
            contentText.setTextColor(Color.BLACK);
        }
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setContent(String content) {
        this.content = content;
        contentText.setText(content);
    }

    public String getContent() {
        return content;
    }

    /**
     * Finishing shows the filled background and the sweep, then hides all three children after 300
     * ms, as the animation ends. INVISIBLE keeps the tile's space in the layout.
     */
    public void setFinished(boolean finished) {
        isFinished = finished;
        if (isFinished()) {
            bgImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_question_link_item_fill));
            showAnim();
            clickAble = false;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    animImage.setVisibility(INVISIBLE);
                    contentText.setVisibility(INVISIBLE);
                    bgImage.setVisibility(INVISIBLE);
                }
            },300);
        } else {
            // Unfinishing restores visibility but not the background drawable, which stays the
            // filled one until setSelect is called.
            clickAble = true;
            animImage.setVisibility(INVISIBLE);
            contentText.setVisibility(VISIBLE);
            bgImage.setVisibility(VISIBLE);
        }
    }

    public boolean isFinished() {
        return isFinished;
    }

    public boolean isClickAble() {
        return clickAble;
    }
}
