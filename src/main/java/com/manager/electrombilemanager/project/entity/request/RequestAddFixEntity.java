/*
 * Has the same nine public string fields as the business request and fills them in constructor
 * order without checks. It has no lb field, so only those nine values are carried.
 */
package com.manager.electrombilemanager.project.entity.request;

public class RequestAddFixEntity {
    public String dq;
    public String xs;
    public String name;
    public String phone;
    public String lxr;
    public String dz;
    public String lng;
    public String lat;
    public String bz;

    public RequestAddFixEntity(String dq, String xs, String name, String phone, String lxr, String dz, String lng, String lat, String bz) {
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
