/*
 * Records each game's result once. onStart clears the submitted flag. The first onStartWith that
 * carries LevelScreen.GAME_OVER sets the flag, writes the larger stored values, and submits the
 * raw score if the player is signed in. Later GAME_OVER events are ignored until the next onStart
 * re-arms the listener.
 */
package de.peldatec.jumpboy.android;

import android.content.SharedPreferences;

import de.peldatec.common.game.android.GameBase;
import de.peldatec.common.game.event.GameEventListener;

/**
 * At game over keeps the best score as "highscore" and the level reached as "MaxLevel", and submits the score to
 * the Play Games leaderboard when signed in
 */
class ScoreSubmitListener implements GameEventListener {

    final MobileJumpboy activity;
    final LevelScreen game;
    /**
     * the game over of the current game was handled
     */
    private boolean submitted = false;

    ScoreSubmitListener(final MobileJumpboy activity, final LevelScreen game) {
        this.activity = activity;
        this.game = game;
    }

    @Override
    public void onStart(final GameBase source) {
        // A new game must clear the flag, or its game over would never be recorded.
        this.submitted = false;
    }

    @Override
    public void onStartWith(final GameBase source, final Object data) {
        // the game sends GAME_OVER at game over, on every frame until it stops
        if (LevelScreen.GAME_OVER.equals(data) && !this.submitted) {
            // The flag is set before any work, so the GAME_OVER events of later frames return at
            // once.
            this.submitted = true;

            final SharedPreferences prefs = this.activity.getAppPreferences();
            final int score = this.game.getScore();

            // Each value only ever grows. With 120 stored and a score of 80, highscore stays 120.
            // commit writes synchronously before the leaderboard call below.
            prefs.edit().putInt("highscore", Math.max(score, prefs.getInt("highscore", 0)))
                    .putInt("MaxLevel", Math.max(this.game.getLevelNumber(), prefs.getInt("MaxLevel", 0))).commit();
            if (this.activity.isSignedIn()) {
                // The leaderboard gets this game's score, not the stored best, even when it is
                // lower.
                this.activity.getApiClient().submitScore(this.activity.getResourceString("leaderboard_highscores"), score);
            }
        }
    }

    @Override
    public void onStop(final GameBase source) {
    }

    @Override
    public void onPause(final GameBase source) {
    }

    @Override
    public void onResume(final GameBase source) {
    }
}
