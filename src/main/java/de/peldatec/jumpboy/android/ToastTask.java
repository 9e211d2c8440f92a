/*
 * A Runnable that, each time it runs, shows the text fixed at construction as a long toast on the
 * game's activity.
 */
package de.peldatec.jumpboy.android;

import android.widget.Toast;

import de.peldatec.common.android.AlertDialogs;

/**
 * Shows a text as a long toast
 */
class ToastTask implements Runnable {

    final LevelScreen game;
    final String text;

    ToastTask(final LevelScreen game, final String text) {
        this.game = game;
        this.text = text;
    }

    @Override
    public void run() {
        AlertDialogs.makeToast(this.game.activity, this.text, Toast.LENGTH_LONG);
    }
}
