/*
 * Stand-in for the MeiQia SDK's MQMessage: a chat message, ordered by its creation time
 * (com.meiqia.core.utils.g compares getCreated_on).
 */
package com.meiqia.core.bean;

public class MQMessage {

    /** Creation time, in milliseconds. */
    private long created_on;

    public long getCreated_on() {
        return created_on;
    }

    public void setCreated_on(long created_on) {
        this.created_on = created_on;
    }
}
