/*
 * Holds an int cid, a phone string and four picture strings, zmPic, fmPic, rcPic and zdPic, each
 * stored exactly as passed in that constructor order.
 */
package com.manager.electrombilemanager.project.entity.request;

public class RequestBindEntity {
    int cid;
    String phone;
    String zmPic;
    String fmPic;
    String rcPic;
    String zdPic;

    public RequestBindEntity(int cid, String phone, String zmPic, String fmPic, String rcPic, String zdPic) {
        this.cid = cid;
        this.phone = phone;
        this.zmPic = zmPic;
        this.fmPic = fmPic;
        this.rcPic = rcPic;
        this.zdPic = zdPic;
    }
}
