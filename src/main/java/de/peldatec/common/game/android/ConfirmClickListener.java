package de.peldatec.common.game.android;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {

    final GameActivity activity;

    ConfirmClickListener(final GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Runs whatever runnable holds at click time, not at construction.
        activity.runnable.run();
    }
}
