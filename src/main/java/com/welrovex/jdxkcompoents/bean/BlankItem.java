/*
 * Holds one piece of a fill-in question stem: its text, drawn rectangle, type (1 marks a blank, as
 * BlankSelectQuestion filters), state, chosen answer and right answer.
 */
package com.welrovex.jdxkcompoents.bean;

import android.graphics.RectF;

import com.welrovex.jdxkcompoents.constant.BlankState;

public class BlankItem {

    public String content;
    public RectF rectf;
    public int type;// 1 空
    public BlankState state;
    public BlankAnswer answer;
    public String rightAnswer;
}
