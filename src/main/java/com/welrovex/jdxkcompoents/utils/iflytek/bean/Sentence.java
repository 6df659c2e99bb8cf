/*
 * Data holder for one sentence within a Result, with position range, score, word count and Word
 * list.
 */
package com.welrovex.jdxkcompoents.utils.iflytek.bean;

import java.util.ArrayList;

public class Sentence {
    public int beg_pos;
    public String content;
    public int end_pos;
    public int index;
    public int time_len;
    public float total_score;
    public int word_count;
    public ArrayList<Word> words;
}
