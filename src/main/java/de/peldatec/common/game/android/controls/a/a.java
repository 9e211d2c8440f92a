package de.peldatec.common.game.android.controls.a;

import android.app.Activity;
import android.content.Context;

import com.bda.controller.b;

import de.peldatec.common.game.android.controls.gamepad.ControllerListener;
import de.peldatec.common.game.android.controls.gamepad.GamepadState;

/**
 * Creates the Moga controller of an activity; GameActivity loads this class by name, so the game runs without the
 * controller library
 */
public class a {

    public a() {
    }

    /**
     * @param context the activity
     * @return the controller, its events going to the activity
     */
    public Object create(final Context context) {
        final b controller = b.a(context);

        controller.setListener(new ControllerListener(new GamepadState((Activity) context), context));

        return controller;
    }
}
