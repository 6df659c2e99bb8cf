package com.welrovex.jdxkcompoents.utils.iflytek.bean;

/**
 * Per-syllable scores of a spoken-evaluation result, one level below {@link Word}.
 */
public class Syll {
    public int beg_pos;
    public String content;
    public int dp_message;
    public int end_pos;
    public String symbol;
    public int time_len;
    public float total_score;
}
