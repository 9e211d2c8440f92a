/*
 * Holds the stick direction flags of a gamepad and the pump that carries its events to an
 * activity.
 */
package de.peldatec.common.game.android.controls.gamepad;

import android.app.Activity;

/**
 * The state of a gamepad: the stick directions pressed and the pump passing its events to the activity
 */
public class GamepadState {

    KeyEventPump pump;
    boolean left = false, right = false, up = false, down = false;

    /**
     * @param activity the activity that receives the events of the gamepad
     */
    public GamepadState(final Activity activity) {
        // The pump reads the static target when it is built, so the target has to be set before
        // the pump is created.
        KeyEventPump.target = activity;
        this.pump = new KeyEventPump();
    }
}
