/*
 * Wraps one string, sf, which the constructor stores unchanged.
 */
package com.manager.electrombilemanager.project.entity.request;

public class RequestCityEntity {
    String sf;

    public RequestCityEntity(String sf) {
        this.sf = sf;
    }
}
