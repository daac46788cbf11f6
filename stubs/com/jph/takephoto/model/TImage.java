// Replacement for TakePhoto's TImage: one result image file.
package com.jph.takephoto.model;

public class TImage {

    private final String path;

    public TImage(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
