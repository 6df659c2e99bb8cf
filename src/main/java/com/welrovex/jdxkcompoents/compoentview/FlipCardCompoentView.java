/*
 * Wraps a FlipCardView in a FrameLayout and hands it the card list, the click listener and an
 * alignment chosen from the align string.
 */
package com.welrovex.jdxkcompoents.compoentview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.welrovex.jdxkcompoents.bean.FlipCard;
import com.welrovex.jdxkcompoents.widget.answertext.FlipCardView;

import java.util.ArrayList;

public class FlipCardCompoentView extends FrameLayout {
    private FlipCardView flipCardView;
    /**
     * The caller's list, stored as passed and then handed to setTags.
     */
    ArrayList<FlipCard> flipCards;

    public FlipCardCompoentView(Context context, ArrayList<FlipCard> tags, FlipCardView.OnTagClickListener onTagClickListener, String align) {
        this(context, null, tags, onTagClickListener, align);
    }

    public FlipCardCompoentView(Context context, AttributeSet attrs, ArrayList<FlipCard> tags, FlipCardView.OnTagClickListener onTagClickListener, String align) {
        super(context, attrs);
        flipCards = tags;
        flipCardView = new FlipCardView(context);
        // Matching is case-sensitive; null or any value other than "right" and "center" falls back
        // to left.
        if ("right".equals(align)) {
            flipCardView.setGravity(Gravity.RIGHT);
        } else if ("center".equals(align)) {
            flipCardView.setAlign(Gravity.CENTER);
        } else {
            flipCardView.setAlign(Gravity.LEFT);
        }
        flipCardView.setTags(flipCards);
        flipCardView.setOnTagClickListener(onTagClickListener);
        addView(flipCardView);
    }

}
