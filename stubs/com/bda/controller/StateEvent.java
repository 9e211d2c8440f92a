/*
 * Stand-in for a state event of the Moga controller SDK (not served here).
 */
package com.bda.controller;

public class StateEvent {

    private final int action;

    /**
     * @param action for the connection state: b.ACTION_CONNECTED or b.ACTION_DISCONNECTED
     */
    public StateEvent(final int action) {
        this.action = action;
    }

    public int b() {
        return this.action;
    }
}
