package com.welrovex.jdxkcompoents.bean;

import java.io.Serializable;

/**
 * What every question shares: its id, the key of its answer in the learn status.
 */
public class BaseQuestion implements Serializable {

    private long questionId;

    public long getQuestionId() {
        return questionId;
    }

    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }
}
