/*
 * Wraps one phone string, copied as given into a package-private field.
 */
package com.manager.electrombilemanager.project.entity.request;

public class RequestVerficationCodeEntity {
    String phone;

    public RequestVerficationCodeEntity(String phone) {
        this.phone = phone;
    }
}
