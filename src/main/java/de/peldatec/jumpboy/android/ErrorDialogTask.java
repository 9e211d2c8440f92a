/*
 * A Runnable that shows an alert with the given title and description on the game's activity and
 * listens for it to close. However the dialog is dismissed, the level screen resumes. Because it
 * shows a dialog, it has to run on the UI thread.
 */
package de.peldatec.jumpboy.android;

import android.content.DialogInterface;

import de.peldatec.common.android.AlertDialogs;

/**
 * Shows the title and description of a level in a dialog; the paused game resumes when it closes
 */
class ErrorDialogTask implements Runnable, DialogInterface.OnDismissListener {

    final LevelScreen game;
    final String title, description;

    ErrorDialogTask(final LevelScreen game, final String title, final String description) {
        this.game = game;
        this.title = title;
        this.description = description;
    }

    @Override
    public void run() {
        AlertDialogs.showDialog(this.game.activity, this.title, this.description).setOnDismissListener(this);
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        this.game.resume();
    }
}
