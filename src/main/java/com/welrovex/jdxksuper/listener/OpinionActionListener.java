package com.welrovex.jdxksuper.listener;

import com.welrovex.jdxksuper.net.data.GetMyOpinionsData;

/**
 * Actions on a row of the "my ideas" list, reported to the list's screen.
 */
public interface OpinionActionListener {

    /**
     * Like (selected true) or unlike the idea at position.
     */
    void onPunchLikeSelect(boolean selected, int position, long commentId);

    /**
     * Make the idea at position private (selected true) or public.
     */
    void onPunchPrivate(int position, GetMyOpinionsData.OpinionsBean opinion, boolean selected);

    /**
     * Delete the idea at position.
     */
    void onPunchRemove(int position, GetMyOpinionsData.OpinionsBean opinion);
}
