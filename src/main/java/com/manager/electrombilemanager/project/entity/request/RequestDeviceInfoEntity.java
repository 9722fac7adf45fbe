/*
 * Wraps a single int cid that only the constructor sets.
 */
package com.manager.electrombilemanager.project.entity.request;

public class RequestDeviceInfoEntity {
    int cid;

    public RequestDeviceInfoEntity(int cid) {
        this.cid = cid;
    }
}
