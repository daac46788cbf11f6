// Replacement for TakePhoto's CropOptions: the crop aspect (X:Y); the crop is always done in code.
package com.jph.takephoto.model;

import java.io.Serializable;

public class CropOptions implements Serializable {

    private int aspectX, aspectY;

    public int getAspectX() {
        return aspectX;
    }

    public void setAspectX(int aspectX) {
        this.aspectX = aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public void setAspectY(int aspectY) {
        this.aspectY = aspectY;
    }

    public static class Builder {

        private final CropOptions options = new CropOptions();

        /**
         * Ignored; in the library this chooses its own crop screen over the system's.
         */
        public Builder setWithOwnCrop(boolean withOwnCrop) {
            return this;
        }

        public CropOptions create() {
            return options;
        }
    }
}
