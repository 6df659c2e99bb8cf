package com.welrovex.jdxksuper.widget.tagview;

import android.view.View;

/**
 * Supplies the tags a TagView shows: one view per tag.
 */
public abstract class TagAdapter {

    public abstract int getCount();

    public abstract View getView(int index);
}
