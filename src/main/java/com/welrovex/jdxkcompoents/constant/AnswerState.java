package com.welrovex.jdxkcompoents.constant;

/**
 * Drag state of an answer in a fill-in-the-blank exercise.
 */
public enum  AnswerState {
    unselect,//可拖动的答案状态
    animing,//拖动过程中
    selected //已经填空的答案状态
}
