/*
 * Shows a long toast with the activity's msg_restartToApply string when run, looking the text up
 * by that resource name on each run.
 */
package de.peldatec.common.game.android;

import android.widget.Toast;

import de.peldatec.common.android.AlertDialogs;

class RestartToastRunnable implements Runnable {

    final GameActivity activity;

    RestartToastRunnable(final GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AlertDialogs.makeToast(activity, activity.getResourceString("msg_restartToApply"), Toast.LENGTH_LONG);
    }
}
