/*
 * Stand-in for a key event of the Moga controller SDK (not served here).
 */
package com.bda.controller;

public class KeyEvent {

    private final int action, keyCode;

    public KeyEvent(final int action, final int keyCode) {
        this.action = action;
        this.keyCode = keyCode;
    }

    /**
     * @return the action, android.view.KeyEvent.ACTION_DOWN or ACTION_UP
     */
    public int getAction() {
        return this.action;
    }

    /**
     * @return the key code, as android.view.KeyEvent's
     */
    public int getKeyCode() {
        return this.keyCode;
    }
}
