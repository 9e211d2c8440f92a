/*
 * Stand-in for a state event of the Moga controller SDK (not served here).
 */
package com.bda.controller;

public class StateEvent {

    private final int action;

    /**
     * @param action for the connection state: Controller.ACTION_CONNECTED or Controller.ACTION_DISCONNECTED
     */
    public StateEvent(final int action) {
        this.action = action;
    }

    public int getAction() {
        return this.action;
    }
}
