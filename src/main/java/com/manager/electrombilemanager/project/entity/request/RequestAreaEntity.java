/*
 * Wraps one package-private string, dq, stored exactly as given.
 */
package com.manager.electrombilemanager.project.entity.request;

public class RequestAreaEntity {
    String dq;

    public RequestAreaEntity(String dq) {
        this.dq = dq;
    }
}
