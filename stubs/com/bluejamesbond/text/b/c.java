// Stand-in for TextJustify-Android's TextAlignment under its obfuscated name
// com.bluejamesbond.text.b.c: how a DocumentView lines up its text.
package com.bluejamesbond.text.b;

public enum c {
    LEFT,
    RIGHT,
    CENTER,
    JUSTIFIED
}
