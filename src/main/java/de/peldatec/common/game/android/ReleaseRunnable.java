/*
 * Releases the activity's current game and then restarts it, in that order, when run.
 */
package de.peldatec.common.game.android;

class ReleaseRunnable implements Runnable {

    final GameActivity activity;

    ReleaseRunnable(final GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.releaseGame();
        activity.restartGame();
    }
}
