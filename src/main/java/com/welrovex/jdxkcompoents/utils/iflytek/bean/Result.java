/*
 * Plain data holder for one scored result: position range, text, flags, timing, score, and its
 * list of Sentence entries.
 */
package com.welrovex.jdxkcompoents.utils.iflytek.bean;

import java.util.ArrayList;

public class Result {
    public int beg_pos;
    public String category;
    public String content;
    public int end_pos;
    public boolean is_rejected;
    public String language;
    public String path;
    public ArrayList<Sentence> sentences;
    public int time_len;
    public float total_score;
    public int duration;
    public String except_info;
}
