/*
 * Holds a blank-choice question: its list of candidate answers, its stem pieces, its id and a font
 * size. Setting the stem with setBlankItems also builds a second list holding only the blank
 * pieces, which getQuestionBlankItems returns.
 */
package com.welrovex.jdxkcompoents.bean;

import java.util.ArrayList;

public class BlankSelectQuestion {

    private ArrayList<BlankAnswer> blankAnswers;

    private ArrayList<BlankItem> blankItems;
    private ArrayList<BlankItem> questionBlankItems;

    private long questionId;
    private int fontSize;

    /**
     * 备选项列表
     */
    public void setBlankAnswers(ArrayList<BlankAnswer> answers) {
        this.blankAnswers = answers;
    }

    /**
     * 备选项列表
     */
    public ArrayList<BlankAnswer> getBlankAnswers() {
        return blankAnswers;
    }

    /**
     * 题干列表，同时筛出其中的空
     */
    public void setBlankItems(ArrayList<BlankItem> items) {
        // The filtered list is rebuilt on each call. It holds the same BlankItem objects as the
        // stem list, so a state or answer set on a blank shows in both lists. For example, items
        // of types [0, 1, 0, 1] give a blank list of the 2nd and 4th items in stem order. items
        // must not be null.
        this.blankItems = items;
        ArrayList<BlankItem> dstItems = new ArrayList<>();
        for (BlankItem item : items) {
            if (item.type == 1) {
                dstItems.add(item);
            }
        }
        questionBlankItems = dstItems;
    }

    /**
     * 空列表
     */
    public ArrayList<BlankItem> getQuestionBlankItems() {
        return questionBlankItems;
    }

    /**
     * 题干列表
     */
    public ArrayList<BlankItem> getBlankItems() {
        return blankItems;
    }

    /**
     * 题号
     */
    public void setQuestionId(long id) {
        this.questionId = id;
    }

    /**
     * 题号
     */
    public long getQuestionId() {
        return questionId;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }
}
