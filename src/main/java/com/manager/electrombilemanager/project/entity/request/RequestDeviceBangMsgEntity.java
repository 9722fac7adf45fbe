/*
 * Carries int cid and int page, and page is neither bounded nor given a default.
 */
package com.manager.electrombilemanager.project.entity.request;

public class RequestDeviceBangMsgEntity {
    int cid;
    int page;

    public RequestDeviceBangMsgEntity(int cid, int page) {
        this.cid = cid;
        this.page = page;
    }
}
