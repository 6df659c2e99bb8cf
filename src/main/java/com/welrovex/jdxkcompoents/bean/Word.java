package com.welrovex.jdxkcompoents.bean;

import java.io.Serializable;

/**
 * One pair of the matching game: a key tile and the value tile it belongs to.
 */
public class Word implements Serializable {
    private String key;
    private String value;

    public Word(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
