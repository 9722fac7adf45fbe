/*
 * Carries classid as a string, unlike the int classid in other requests, together with an int
 * page.
 */
package com.manager.electrombilemanager.project.entity.request;

public class RequestNewsEntity {
    String classid;
    int page;

    public RequestNewsEntity(String classid, int page) {
        this.classid = classid;
        this.page = page;
    }
}
