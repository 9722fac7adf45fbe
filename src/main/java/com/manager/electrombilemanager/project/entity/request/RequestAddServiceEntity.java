/*
 * Nine public strings and an int classid are copied from the constructor unchanged, and nulls are
 * kept. lb is set to 1 on construction and can change only if the public field is assigned
 * afterwards.
 */
package com.manager.electrombilemanager.project.entity.request;

public class RequestAddServiceEntity {
    public String dq;
    public String xs;
    public String name;
    public String phone;
    public String lxr;
    public String dz;
    public String lng;
    public String lat;
    public String bz;
    public int classid;
    public int lb = 1;

    public RequestAddServiceEntity(String dq, String xs, String name, String phone, String lxr, String dz, String lng, String lat, String bz, int classid) {
        this.dq = dq;
        this.xs = xs;
        this.name = name;
        this.phone = phone;
        this.lxr = lxr;
        this.dz = dz;
        this.lng = lng;
        this.lat = lat;
        this.bz = bz;
        this.classid = classid;
    }
}
