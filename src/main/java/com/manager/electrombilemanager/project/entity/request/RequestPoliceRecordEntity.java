/*
 * Wraps one phone string, which the constructor stores unchanged.
 */
package com.manager.electrombilemanager.project.entity.request;

public class RequestPoliceRecordEntity {
    String phone;

    public RequestPoliceRecordEntity(String phone) {
        this.phone = phone;
    }
}
