/*
 * Resumes the game once the rotator has removed a failed MoPub ad view.
 */
package de.peldatec.jumpboy.android.free;

class ResumeGameRunnable implements Runnable {

    final MobileJumpboyFree game;

    ResumeGameRunnable(final MobileJumpboyFree game) {
        this.game = game;
    }

    @Override
    public void run() {
        this.game.resumeGame(false);
    }
}
