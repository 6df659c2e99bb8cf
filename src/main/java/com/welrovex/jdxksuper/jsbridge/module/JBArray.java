package com.welrovex.jdxksuper.jsbridge.module;

import org.json.JSONArray;

/**
 * A JavaScript array handed to a bridge method.
 */
public class JBArray {

    private final JSONArray array;

    public JBArray(JSONArray array) {
        this.array = array == null ? new JSONArray() : array;
    }

    public int size() {
        return array.length();
    }

    public boolean isEmpty() {
        return array.length() == 0;
    }

    /**
     * The element at index as text; "" for a null element.
     */
    public String getString(int index) {
        return array.isNull(index) ? "" : array.optString(index);
    }
}
