package com.welrovex.jdxksuper.widget.alivideo;

/**
 * The player's episode button ("选集"): the host opens and closes its own episode panel.
 */
public interface SelectWorkListener {

    void onSelectWork();

    void dismissSelectWork();

    boolean isSelectWorkShowing();
}
