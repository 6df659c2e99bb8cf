package com.welrovex.jdxksuper.callback;

/**
 * A screen whose list items can be deleted after a confirmation dialog.
 */
public interface CollectItemListener {

    /**
     * The user confirmed deleting item.
     */
    void longClickDelete(Object item);
}
