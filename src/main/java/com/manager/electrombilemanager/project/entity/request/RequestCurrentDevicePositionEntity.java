/*
 * Wraps a single deviceid string, stored as passed without checks.
 */
package com.manager.electrombilemanager.project.entity.request;

public class RequestCurrentDevicePositionEntity {
    String deviceid;

    public RequestCurrentDevicePositionEntity(String deviceid) {
        this.deviceid = deviceid;
    }
}
