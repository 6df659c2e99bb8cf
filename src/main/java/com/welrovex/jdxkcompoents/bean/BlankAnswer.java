package com.welrovex.jdxkcompoents.bean;

import com.welrovex.jdxkcompoents.constant.AnswerState;

/**
 * One answer tag of a fill-in-the-blank question: its text and where it is (free, being dragged,
 * or placed in a blank).
 */
public class BlankAnswer {

    private String content;
    private AnswerState state = AnswerState.unselect;

    public BlankAnswer(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public AnswerState getState() {
        return state;
    }

    public void setState(AnswerState state) {
        this.state = state;
    }
}
