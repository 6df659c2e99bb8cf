/*
 * Evaluation result that adds a return code and total score, printed by toString.
 */
package com.welrovex.jdxkcompoents.utils.iflytek.bean;

public class FinalResult extends Result {
    public int ret;
    public float total_score;

    @Override
    public String toString() {
        return "返回值：" + ret + "，总分：" + total_score;
    }
}
