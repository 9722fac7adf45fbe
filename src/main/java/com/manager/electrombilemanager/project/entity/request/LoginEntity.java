/*
 * Holds user and pass exactly as given and has no methods beyond its constructor.
 */
package com.manager.electrombilemanager.project.entity.request;

public class LoginEntity {
    String user;
    String pass;

    public LoginEntity(String user, String pass) {
        this.user = user;
        this.pass = pass;
    }
}
