/*
 * Holds truename, user and pass exactly as passed, in package-private fields with no accessors.
 */
package com.manager.electrombilemanager.project.entity.request;

public class RegistUserEntity {
    String truename;
    String user;
    String pass;

    public RegistUserEntity(String truename, String user, String pass) {
        this.truename = truename;
        this.user = user;
        this.pass = pass;
    }
}
