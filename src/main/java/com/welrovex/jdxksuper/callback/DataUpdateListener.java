package com.welrovex.jdxksuper.callback;

/**
 * The downloads screen, told by its tabs when their lists change.
 */
public interface DataUpdateListener {

    /**
     * A tab's list was loaded or lost items.
     */
    void onDataUpdate();

    /**
     * A tab entered (true) or left edit mode.
     */
    void onUpdateEdit(boolean isEdit);
}
