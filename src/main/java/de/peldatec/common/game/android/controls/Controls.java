package de.peldatec.common.game.android.controls;

import android.view.MotionEvent;

import de.peldatec.common.game.android.Paints;

/**
 * Controls that react to touches on the game view
 */
public interface Controls {

    /**
     * @param event  the touch event
     * @param paints the view touched
     * @return true if the event was handled
     */
    boolean handleTouch(MotionEvent event, Paints paints);
}
