/*
 * Passes a click on whatever view it is attached to on to the activity's showAchievements, keeping
 * no state of its own.
 */
package de.peldatec.jumpboy.android;

import android.view.View;

/**
 * The achievements button
 */
class SecondButtonClickListener implements View.OnClickListener {

    final MobileJumpboy activity;

    SecondButtonClickListener(final MobileJumpboy activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        this.activity.showAchievements();
    }
}
