/*
 * Holds int bid, int xing and string pj as given, with no range check on xing.
 */
package com.manager.electrombilemanager.project.entity.request;

public class RequestCommentEntity {
    int bid;
    int xing;
    String pj;

    public RequestCommentEntity(int bid, int xing, String pj) {
        this.bid = bid;
        this.xing = xing;
        this.pj = pj;
    }
}
