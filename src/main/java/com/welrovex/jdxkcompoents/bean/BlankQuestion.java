/*
 * Holds one fill-in question's data: its id, three JSON arrays of feedback and help content, the
 * learner's answer as an int array, a shape string and the list of answers. Every member is a
 * plain getter or setter pair except getAnswers, which returns a copy of the stored array.
 */
package com.welrovex.jdxkcompoents.bean;

import org.json.JSONArray;

public class BlankQuestion {

    private long questionId;
    private JSONArray correctFeedback;
    private JSONArray errorFeedback;
    private JSONArray help;

    private int[] myAnswer;// 我的答案

    private String shape;// 题型画图信息

    private String[] answers;

    /**
     * 问题ID
     *
     * @return
     */
    public long getQuestionId() {
        return questionId;
    }

    /**
     * Takes an int although the field and getQuestionId use long, so ids beyond the int range
     * cannot be set through this method.
     */
    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    /**
     * 答对的反馈内容
     *
     * @return
     */
    public JSONArray getCorrectFeedback() {
        return correctFeedback;
    }

    public void setCorrectFeedback(JSONArray correctFeedback) {
        this.correctFeedback = correctFeedback;
    }

    /**
     * 答错的反馈内容
     *
     * @return
     */
    public JSONArray getErrorFeedback() {
        return errorFeedback;
    }

    public void setErrorFeedback(JSONArray errorFeedback) {
        this.errorFeedback = errorFeedback;
    }

    /**
     * 助教内容
     *
     * @return
     */
    public JSONArray getHelp() {
        return help;
    }

    public void setHelp(JSONArray help) {
        this.help = help;
    }

    public int[] getMyAnswer() {
        return myAnswer;
    }

    public void setMyAnswer(int[] myAnswer) {
        this.myAnswer = myAnswer;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public String getShape() {
        return shape;
    }

    /**
     * 设置题目的答案列表
     */
    public void setAnswers(String[] answers) {
        this.answers = answers;
    }

    /**
     * 获取题目的答案列表
     *
     * @return
     */
    public String[] getAnswers() {
        // Returns a shallow copy, so a caller replacing entries does not change the stored list.
        // setAnswers must have been called first, because cloning a null array throws
        // NullPointerException.
        return answers.clone();
    }
}
