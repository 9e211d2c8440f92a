/*
 * A click listener that passes any click of its view on to the activity's highscore display.
 */
package de.peldatec.jumpboy.android;

import android.view.View;

/**
 * The highscores button
 */
class FirstButtonClickListener implements View.OnClickListener {

    final MobileJumpboy activity;

    FirstButtonClickListener(final MobileJumpboy activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        this.activity.showHighscore();
    }
}
