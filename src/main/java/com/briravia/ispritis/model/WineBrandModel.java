/*
 * A Serializable, read-only holder of one brand entry's numeric id, display name and image string.
 */
package com.briravia.ispritis.model;

import java.io.Serializable;

/**
 * A wine classify shown in the brand grid; fields are named after the JSON keys.
 */
public class WineBrandModel implements Serializable {
    int id;
    String name;
    String image;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
