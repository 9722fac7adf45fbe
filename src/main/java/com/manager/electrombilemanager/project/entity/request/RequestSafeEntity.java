/*
 * Holds two strings, deviceid and deviceToken, plus a boolean zt, all set once by the constructor.
 */
package com.manager.electrombilemanager.project.entity.request;

public class RequestSafeEntity {
    String deviceid;
    String deviceToken;
    boolean zt;

    public RequestSafeEntity(String deviceid, String deviceToken, boolean zt) {
        this.deviceid = deviceid;
        this.deviceToken = deviceToken;
        this.zt = zt;
    }
}
