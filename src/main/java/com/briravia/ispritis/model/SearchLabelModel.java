/*
 * A read-only holder of a tag's id and title, both kept as strings.
 */
package com.briravia.ispritis.model;

/**
 * A search tag; fields are named after the JSON keys.
 */
public class SearchLabelModel {
    String id;
    String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
