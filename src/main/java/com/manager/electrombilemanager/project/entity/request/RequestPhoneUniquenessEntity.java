/*
 * Wraps one phone string, stored as passed, with no accessor.
 */
package com.manager.electrombilemanager.project.entity.request;

public class RequestPhoneUniquenessEntity {
    String phone;

    public RequestPhoneUniquenessEntity(String phone) {
        this.phone = phone;
    }
}
