/*
 * A Runnable posted to the UI thread by the pump, handing one key event to the activity through
 * its normal key dispatch.
 */
package de.peldatec.common.game.android.controls.gamepad;

import android.app.Activity;
import android.view.KeyEvent;

/**
 * Hands a key event to an activity
 */
class KeyDispatch implements Runnable {

    final Activity activity;
    final KeyEvent event;

    KeyDispatch(final Activity activity, final KeyEvent event) {
        this.activity = activity;
        this.event = event;
    }

    @Override
    public void run() {
        this.activity.dispatchKeyEvent(this.event);
    }
}
