/*
 * Pairs an int type with a string key, both stored unchanged.
 */
package com.manager.electrombilemanager.project.entity.request;

public class RequestBindBikeEntity {
    int type;
    String key;

    public RequestBindBikeEntity(int type, String key) {
        this.type = type;
        this.key = key;
    }
}
