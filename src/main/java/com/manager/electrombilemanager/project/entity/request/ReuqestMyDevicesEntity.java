/*
 * Wraps a phone string, kept unchanged, with no accessor methods.
 */
package com.manager.electrombilemanager.project.entity.request;

public class ReuqestMyDevicesEntity {
    String phone;

    public ReuqestMyDevicesEntity(String phone) {
        this.phone = phone;
    }
}
