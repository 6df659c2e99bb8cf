package com.welrovex.jdxkcompoents.bean;

import java.io.Serializable;

/**
 * One styled fragment of a text paragraph: "text", "color", "font_size" (sp), "bold" and
 * "italic" of a fragment JSON object.
 */
public class Text implements Serializable {
    public String content;
    /** A colour string such as "#000000"; null for a blank fragment. */
    public String color;
    public int fontSize;
    public boolean bold;
    public boolean italic;

    public String getContent() {
        return content;
    }

    public String getColor() {
        return color;
    }
}
