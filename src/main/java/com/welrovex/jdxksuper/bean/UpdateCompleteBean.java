package com.welrovex.jdxksuper.bean;

/**
 * What the end-of-lesson overlay of a player shows.
 */
public class UpdateCompleteBean {
    /** No playable lesson follows. */
    public boolean isLastIndex;
    /** The content is bought; otherwise the overlay offers textContent as its buy label. */
    public boolean isHasBought;
    /** The next lesson can be played without buying. */
    public boolean nextIsFree;
    public String textContent;
}
