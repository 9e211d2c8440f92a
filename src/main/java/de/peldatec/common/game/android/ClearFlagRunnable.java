package de.peldatec.common.game.android;

/**
 * Clears the activity's busy flag when run.
 */
class ClearFlagRunnable implements Runnable {

    final GameActivity activity;

    ClearFlagRunnable(final GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setBusy(false);
    }
}
