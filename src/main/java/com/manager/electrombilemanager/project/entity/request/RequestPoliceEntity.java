/*
 * Wraps a single string, dq, set only in the constructor.
 */
package com.manager.electrombilemanager.project.entity.request;

public class RequestPoliceEntity {
    String dq;

    public RequestPoliceEntity(String dq) {
        this.dq = dq;
    }
}
