/*
 * Holds deviceid, qtime and ztime as plain strings. Since all three share a type, swapped
 * arguments still compile.
 */
package com.manager.electrombilemanager.project.entity.request;

public class RequestDeviceRecordEntity {
    String deviceid;
    String qtime;
    String ztime;

    public RequestDeviceRecordEntity(String deviceid, String qtime, String ztime) {
        this.deviceid = deviceid;
        this.qtime = qtime;
        this.ztime = ztime;
    }
}
