package com.velmefen.ypk;

/**
 * automatically generated class.  DO NOT MODIFY.
 */
public final class Manifest {
    public static final class permission {
        /**
         * A permission name built in the app's own package namespace.
         */
        public static final String JPUSH_MESSAGE = "com.velmefen.ypk.permission.JPUSH_MESSAGE";
    }
}
