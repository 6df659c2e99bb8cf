/*
 * Holds one checkpoint page: its items, duration, finished flag, parent question id and two answer
 * maps keyed by the question id as decimal text. putAnswer writes to both maps, while putAnswers
 * only adds to answers. getUnAnsweredPage makes a fresh page with the same content but empty
 * answer maps.
 */
package com.welrovex.jdxkcompoents.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 课程页
 */
public class CheckpointPage implements Serializable {
    public Course.PageItem[] items;
    public long duration;// 页时长
    private boolean finished = false;// 页是否做完
    private HashMap<String, Course.Answer> answers = new HashMap<>();// 保存用户当前提交的所有答案
    private HashMap<String, Course.Answer> myAnswers = new HashMap<>();
    private long parentQuestionId;

    /**
     * 页是否做完
     *
     * @param finished 是否做完
     */
    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * 页是否做完
     *
     * @return
     */
    public boolean isFinished() {
        return finished;
    }

    public void putAnswer(long questionId, Course.Answer answer) {
        // Key is the id's decimal text, so 42 becomes "42". A second answer for the same id
        // replaces the first in both maps.
        answers.put(questionId + "", answer);
        myAnswers.put(questionId + "", answer);
    }

    /**
     * 保存用户当前提交的所有答案
     *
     * @param list 用户答案列表
     */
    public void putAnswers(HashMap<String, Course.Answer> list) {
        // A null map is ignored. Entries with existing keys overwrite the earlier answers, and
        // myAnswers is left untouched.
        if (list != null) {
            answers.putAll(list);
        }
    }

    /**
     * 保存用户当前提交的所有答案
     *
     * @return 用户答案列表
     */
    public HashMap<String, Course.Answer> getAnswers() {
        return answers;
    }


    public HashMap<String, Course.Answer> getMyAnswers() {
        return myAnswers;
    }

    public void setParentQuestionId(long parentId) {
        this.parentQuestionId = parentId;
    }

    public long getParentQuestionId() {
        return this.parentQuestionId;
    }

    public CheckpointPage getUnAnsweredPage() {
        // The new page shares the same items array by reference, copies duration and parent id,
        // and starts with empty answer maps and finished set to false.
        CheckpointPage answerPage = new CheckpointPage();
        answerPage.items = this.items;
        answerPage.duration = this.duration;
        answerPage.parentQuestionId = this.parentQuestionId;
        answerPage.finished = false;
        return answerPage;
    }

}
