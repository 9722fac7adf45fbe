/*
 * Holds user, oldpass and newpass. oldpass and newpass share a type, so their argument order
 * matters.
 */
package com.manager.electrombilemanager.project.entity.request;

public class RequestModifyPwdEntity {
    String user;
    String oldpass;
    String newpass;

    public RequestModifyPwdEntity(String user, String oldpass, String newpass) {
        this.user = user;
        this.oldpass = oldpass;
        this.newpass = newpass;
    }
}
