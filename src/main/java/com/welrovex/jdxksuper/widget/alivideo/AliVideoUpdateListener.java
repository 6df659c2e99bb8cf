package com.welrovex.jdxksuper.widget.alivideo;

import com.welrovex.jdxksuper.bean.UpdateCompleteBean;

/**
 * Feeds the overlay a player shows when a lesson has played to its end.
 */
public interface AliVideoUpdateListener {

    /**
     * Read each time the overlay is shown: whether a next lesson exists and whether the content is
     * bought (an unbought one shows textContent as its buy label).
     */
    UpdateCompleteBean getCompleteBean();

    /**
     * The overlay is showing for content that is not bought, or its buy label was tapped; the host
     * shows its purchase prompt.
     */
    void onCompleteShown();

    void onPlayNext();

    void onShare();
}
