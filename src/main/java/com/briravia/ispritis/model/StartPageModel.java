/*
 * A read-only holder for the start page. content stays a string whatever type says, so callers
 * convert it themselves.
 */
package com.briravia.ispritis.model;

/**
 * The start page picture; type tells what content holds (a URL or an id).
 */
public class StartPageModel {
    int type;
    String content;
    String image;

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }
}
