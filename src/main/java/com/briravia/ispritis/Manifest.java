/*
 * Holds the app's custom push-message permission name as a string under the package prefix.
 */
package com.briravia.ispritis;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.briravia.ispritis.permission.JPUSH_MESSAGE";
    }
}
