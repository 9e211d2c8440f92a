/*
 * Stand-in for the controller class of the Moga controller SDK (not served here); the device is not rebuilt. It
 * reports no controller connected by itself: send() plays the device's part, handing an event to the listener, and a
 * state event also sets the connection state.
 */
package com.bda.controller;

import android.content.Context;

public class Controller {

    public static final int STATE_CONNECTION = 1;
    public static final int ACTION_DISCONNECTED = 0;
    public static final int ACTION_CONNECTED = 1;

    private ControllerListener listener = null;
    private int connection = ACTION_DISCONNECTED;

    /**
     * @return a controller for the context
     */
    public static Controller getInstance(final Context context) {
        return new Controller();
    }

    public void setListener(final ControllerListener listener) {
        this.listener = listener;
    }

    public int getState(final int state) {
        return state == STATE_CONNECTION ? this.connection : 0;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void exit() {
        this.listener = null;
    }

    /**
     * An event from the device
     *
     * @param event a KeyEvent, MotionEvent or StateEvent
     */
    public void send(final Object event) {
        if (event instanceof StateEvent) {
            this.connection = ((StateEvent) event).getAction();
            this.listener.onStateEvent((StateEvent) event);
        } else if (event instanceof KeyEvent) {
            this.listener.onKeyEvent((KeyEvent) event);
        } else {
            this.listener.onMotionEvent((MotionEvent) event);
        }
    }
}
