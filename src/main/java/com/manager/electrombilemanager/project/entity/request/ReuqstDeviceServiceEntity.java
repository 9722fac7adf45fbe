/*
 * The public fields dq, xs and classid come from the constructor. page and lb both start at 1 and
 * change only if they are reassigned afterwards.
 */
package com.manager.electrombilemanager.project.entity.request;

public class ReuqstDeviceServiceEntity {

    public String dq;
    public String xs;
    public int page = 1;
    public int lb = 1;
    public int classid;

    public ReuqstDeviceServiceEntity(String dq, String xs, int classid) {
        this.dq = dq;
        this.xs = xs;
        this.classid = classid;
    }
}
