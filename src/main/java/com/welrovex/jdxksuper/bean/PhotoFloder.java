package com.welrovex.jdxksuper.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the photo picker: its name, its pictures (newest first) and whether it is the folder
 * now shown.
 */
public class PhotoFloder {

    private String name;
    private boolean selected;
    private final List<Photo> photoList = new ArrayList<>();

    public PhotoFloder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Photo> getPhotoList() {
        return photoList;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
