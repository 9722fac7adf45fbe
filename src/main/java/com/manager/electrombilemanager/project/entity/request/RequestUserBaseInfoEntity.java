/*
 * Stores the constructor's user argument in a field named phone.
 */
package com.manager.electrombilemanager.project.entity.request;

public class RequestUserBaseInfoEntity {
    String phone;

    public RequestUserBaseInfoEntity(String user) {
        this.phone = user;
    }
}
