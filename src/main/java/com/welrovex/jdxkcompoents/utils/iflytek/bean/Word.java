/*
 * Data holder for one word inside a Sentence: position range, indices, symbol, timing, score and a
 * list of Syll entries.
 */
package com.welrovex.jdxkcompoents.utils.iflytek.bean;

import java.util.ArrayList;

public class Word {
    public int beg_pos;
    public String content;
    public int dp_message;
    public int end_pos;
    public int global_index;
    public int index;
    public ArrayList<Syll> sylls;
    public String symbol;
    public int time_len;
    public float total_score;
}
