/*
 * Holds the app's custom permission names as string constants, grouped in a nested class so code
 * reads them as Manifest.permission.NAME, much like the platform's own permission constants.
 */
package com.manager.electrombilemanager;

public final class Manifest {

    public static final class permission {
        public static final String MESSAGE = "com.manager.electrombilemanager.push.permission.MESSAGE";
        //小米推送
        public static final String MIPUSH_RECEIVE = "com.manager.electrombilemanager.permission.MIPUSH_RECEIVE";
        public static final String C2D_MESSAGE = "com.manager.electrombilemanager.permission.C2D_MESSAGE";

    }
}
