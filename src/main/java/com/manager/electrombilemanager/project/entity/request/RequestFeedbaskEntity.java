/*
 * Holds email, phone and content strings, each stored unchanged, and does not reject null or empty
 * values.
 */
package com.manager.electrombilemanager.project.entity.request;

public class RequestFeedbaskEntity {
    String email;
    String phone;
    String content;

    public RequestFeedbaskEntity(String email, String phone, String content) {
        this.email = email;
        this.phone = phone;
        this.content = content;
    }
}
