/*
 * Holds an array of Word objects, stored and returned by reference.
 */
package com.welrovex.jdxkcompoents.bean;

public class QuestionLinkPage {
    private Word[] words;

    public void setWords(Word[] words) {
        this.words = words;
    }

    public Word[] getWords() {
        return words;
    }


}
