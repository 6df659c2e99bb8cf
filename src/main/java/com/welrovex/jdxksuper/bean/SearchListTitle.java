package com.welrovex.jdxksuper.bean;

/**
 * The header row of one section in a search result list (courses, books, lives, articles).
 */
public class SearchListTitle {

    private String title;
    /** The section's search type (album, book, live, rec), used to ask for all its results. */
    private String searchType;
    /** Whether the section has more results than it shows. */
    private boolean showMore;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSearchType() {
        return searchType;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }
}
