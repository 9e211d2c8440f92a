/*
 * Gets the controller for the context and attaches a listener that holds new gamepad state bound
 * to the activity.
 */
package de.peldatec.common.game.android.controls.gamepad;

import android.app.Activity;
import android.content.Context;

import com.bda.controller.Controller;

/**
 * Creates the Moga controller of an activity; GameActivity loads this class by name, so the game runs without the
 * controller library
 */
public class MogaControllerFactory {

    public MogaControllerFactory() {
    }

    /**
     * @param context the activity
     * @return the controller, its events going to the activity
     */
    public Object create(final Context context) {
        final Controller controller = Controller.getInstance(context);

        // The context must be an Activity; any other context makes the cast fail.
        controller.setListener(new ControllerListener(new GamepadState((Activity) context), context));

        return controller;
    }
}
