/*
 * Pairs a content string with a list of course pages; both are stored and returned as given, with
 * no copying or checks.
 */
package com.welrovex.jdxkcompoents.bean;

import java.util.ArrayList;

public class FlipCard {

    private String content;
    private ArrayList<Course.CoursePage> coursePages;

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setCoursePages(ArrayList<Course.CoursePage> pages) {
        this.coursePages = pages;
    }

    public ArrayList<Course.CoursePage> getCoursePages() {
        return coursePages;
    }
}
