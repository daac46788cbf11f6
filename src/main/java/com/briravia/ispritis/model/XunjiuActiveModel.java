/*
 * A mutable group of wines with an id and a title. Unlike WineModel it does not implement
 * Serializable, so it cannot be passed as a Serializable extra on its own.
 */
package com.briravia.ispritis.model;

import java.util.ArrayList;

/**
 * A recommended wine group (id, title and its wines).
 */
public class XunjiuActiveModel {
    int id;
    String title;
    ArrayList<WineModel> child;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<WineModel> getChild() {
        return child;
    }

    public void setChild(ArrayList<WineModel> child) {
        this.child = child;
    }
}
