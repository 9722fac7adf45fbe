/*
 * Seven package-private strings are assigned from the constructor in declaration order. None of
 * them is parsed or validated. Because all seven share one type, arguments passed in the wrong
 * order still compile.
 */
package com.manager.electrombilemanager.project.entity.request;

public class RequestCallPoliceEntity {
    String dq;
    String xs;
    String dcdd;
    String phone;
    String dcsj;
    String qksm;
    String deviceid;

    public RequestCallPoliceEntity(String dq, String xs, String dcdd, String phone, String dcsj, String qksm, String deviceid) {
        this.dq = dq;
        this.xs = xs;
        this.dcdd = dcdd;
        this.phone = phone;
        this.dcsj = dcsj;
        this.qksm = qksm;
        this.deviceid = deviceid;
    }
}
