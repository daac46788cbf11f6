// Replacement for TakePhoto's CompressConfig: longest side at most maxPixel, JPEG of at most maxSize bytes (100 KB, the library's default).
package com.jph.takephoto.compress;

import java.io.Serializable;

public class CompressConfig implements Serializable {

    private int maxPixel = 1200;
    /**
     * Fixed here; the library's builder can also set the size limit.
     */
    private final int maxSize = 100 * 1024;

    public int getMaxPixel() {
        return maxPixel;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public static class Builder {

        private final CompressConfig config = new CompressConfig();

        public Builder setMaxPixel(int maxPixel) {
            config.maxPixel = maxPixel;
            return this;
        }

        public CompressConfig create() {
            return config;
        }
    }
}
