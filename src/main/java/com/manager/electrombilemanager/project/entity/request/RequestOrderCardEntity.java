/*
 * Eight strings and one int, bxsc, are copied unchanged, and bxsc is sixth in the argument list.
 * No field is validated, so null or blank strings are carried as they are.
 */
package com.manager.electrombilemanager.project.entity.request;

public class RequestOrderCardEntity {
    String phone;
    String xm;
    String sfzh;
    String clys;
    String pp;
    int bxsc;
    String dq;
    String xs;
    String dz;

    public RequestOrderCardEntity(String phone, String xm, String sfzh, String clys, String pp, int bxsc, String dq, String xs, String dz) {
        this.phone = phone;
        this.xm = xm;
        this.sfzh = sfzh;
        this.clys = clys;
        this.pp = pp;
        this.bxsc = bxsc;
        this.dq = dq;
        this.xs = xs;
        this.dz = dz;
    }
}
