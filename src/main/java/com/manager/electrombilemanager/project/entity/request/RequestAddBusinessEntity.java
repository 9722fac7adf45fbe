/*
 * The nine public string fields are copied from the constructor's arguments in declaration order
 * without any check, so nulls pass through. lb is not a parameter and starts at 1 for every
 * instance.
 */
package com.manager.electrombilemanager.project.entity.request;

public class RequestAddBusinessEntity {
    public String dq;
    public String xs;
    public String name;
    public String phone;
    public String lxr;
    public String dz;
    public String lng;
    public String lat;
    public String bz;
    public int lb=1;

    public RequestAddBusinessEntity(String dq, String xs, String name, String phone, String lxr, String dz, String lng, String lat, String bz) {
        this.dq = dq;
        this.xs = xs;
        this.name = name;
        this.phone = phone;
        this.lxr = lxr;
        this.dz = dz;
        this.lng = lng;
        this.lat = lat;
        this.bz = bz;
    }
}
