/*
 * Wraps a single int pid, set only by the constructor.
 */
package com.manager.electrombilemanager.project.entity.request;

public class RequestUrlEntity {
    int pid;

    public RequestUrlEntity(int pid) {
        this.pid = pid;
    }
}
