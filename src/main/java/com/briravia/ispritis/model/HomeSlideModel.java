/*
 * Holds one banner entry read from JSON; SearchBrandListAdapter uses only its image, and type and
 * content are left to whatever handles a tap.
 */
package com.briravia.ispritis.model;

/**
 * A banner or ad entry; type tells what content holds (a URL or an id).
 */
public class HomeSlideModel {
    String image;
    int type;
    String content;

    public String getImage() {
        return image;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
