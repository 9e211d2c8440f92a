package de.peldatec.common.game.android;

/**
 * Closes the activity without asking when run.
 */
class ClearFlagRunnable implements Runnable {

    final GameActivity activity;

    ClearFlagRunnable(final GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish(false);
    }
}
