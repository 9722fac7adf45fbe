/*
 * Carries a single public, mutable int bid as an event payload.
 */
package com.manager.electrombilemanager.project.entity.eventbus;

public class EventBusCommentEntity {
    public int bid;

    public EventBusCommentEntity(int bid) {
        this.bid = bid;
    }
}
