package com.welrovex.jdxksuper.callback;

import com.welrovex.jdxksuper.net.data.GetAlbumCommentData;

/**
 * Actions on a row of a comment / clock-in list, reported by the list's adapter to its screen.
 */
public interface PlayerStateCallback {

    /**
     * The like button of the comment at position was tapped: like is true to like, false to
     * take the like back.
     */
    void onPunchLikeSelect(boolean like, int position, long commentId);

    /**
     * Delete was tapped on the user's own comment at position.
     */
    void onPunchRemove(int position, GetAlbumCommentData.AlbumCommentData.DataBean comment);
}
