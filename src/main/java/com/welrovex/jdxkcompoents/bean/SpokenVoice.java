/*
 * Holds one spoken sentence: its text, tip, audio url and duration, an evaluation Result, a
 * recording path, a result string and a float score. Fields are reachable both directly, as public
 * fields, and through getters and setters.
 */
package com.welrovex.jdxkcompoents.bean;

import com.welrovex.jdxkcompoents.utils.iflytek.bean.Result;

import java.io.Serializable;

public class SpokenVoice implements Serializable {

    public String text;
    public String tip;
    public String result;
    public String url;
    public double duration;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getTip() {
        return this.tip;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public double getDuration() {
        return this.duration;
    }

    /**
     * Evaluation object kept beside the text result and numeric score; nothing in this class
     * derives one from the others.
     */
    private Result evaluateResult;

    public void setEvaluateResult(Result result) {
        this.evaluateResult = result;
    }

    public Result getEvaluateResult() {
        return evaluateResult;
    }

    // 录音的路径
    private String recordUrl;

    public void setRecordUrl(String url) {
        this.recordUrl = url;
    }

    public String getRecordUrl() {
        return recordUrl;
    }

    // 评分信息
    public void setResultString(String result) {
        // Writes the public result field, so setResultString and direct access to result read and
        // write the same value.
        this.result = result;
    }

    public String getResultString() {
        return this.result;
    }

    // 评分信息，数字分数
    public float score;

    public void setScore(float score) {
        this.score = score;
    }

    public float getScore() {
        return this.score;
    }

}
