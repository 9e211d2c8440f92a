package de.peldatec.common.game.android.googleplay;

/**
 * Runnable that makes the game helper reconnect
 */
class ConnectRunnable implements Runnable {

    final GameHelper gameHelper;

    ConnectRunnable(final GameHelper gameHelper) {
        this.gameHelper = gameHelper;
    }

    @Override
    public void run() {
        // reconnect is always called with false here.
        gameHelper.reconnect(false);
    }
}
