/*
 * Pairs user with newpass, both kept exactly as the caller passed them.
 */
package com.manager.electrombilemanager.project.entity.request;

public class RequestForgetPwdEntity {
    String user;
    String newpass;

    public RequestForgetPwdEntity(String user, String newpass) {
        this.user = user;
        this.newpass = newpass;
    }
}
