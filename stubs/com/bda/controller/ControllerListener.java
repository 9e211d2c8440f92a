/*
 * Stand-in for the listener interface of the Moga controller SDK (not served here).
 */
package com.bda.controller;

public interface ControllerListener {

    void onKeyEvent(KeyEvent event);

    void onMotionEvent(MotionEvent event);

    void onStateEvent(StateEvent event);
}
