/*
 * Holds a choice question on top of BaseQuestion: the question text, option texts, JSON arrays for
 * correct feedback, error feedback and help, the learner's answer, the correct answers, a
 * single-choice answer and a shape string. Each member is a plain getter and setter pair. Arrays
 * are stored and returned by reference, unlike BlankQuestion.getAnswers, which copies.
 */
package com.welrovex.jdxkcompoents.bean;

import org.json.JSONArray;

public class Question extends BaseQuestion {

    private String question;
    private String[] options;
    private JSONArray correctFeedback;
    private JSONArray errorFeedback;
    private JSONArray help;

    /**
     * An array, so one question can hold several chosen options.
     */
    private int[] myAnswer;// 我的答案
    /**
     * Correct answers as an array, kept apart from the single int answer below.
     */
    private int[] corrcetAnswer;// 正确答案
    /**
     * A single value used for single-choice questions, alongside the array form above.
     */
    private int answer;// 单选题正确答案

    private String shape;// 题型画图信息

    /**
     * 问题
     *
     * @return
     */
    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * 获取题目的选项
     *
     * @return
     */
    public String[] getOptions() {
        // Returns the stored array itself, so changes a caller makes to it also change this
        // question.
        return options;
    }

    public void setOptions(String[] options) {
        this.options = options;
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

    public int[] getCorrcetAnswer() {
        return corrcetAnswer;
    }

    public void setCorrcetAnswer(int[] corrcetAnswer) {
        this.corrcetAnswer = corrcetAnswer;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public String getShape() {
        return shape;
    }

}
