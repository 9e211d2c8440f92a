/*
 * A Runnable that opens the achievements screen through the activity's API client, so its result
 * comes back to the activity with requestCode.
 */
package de.peldatec.jumpboy.android;

/**
 * Opens the achievements of Play Games
 */
class AchievementsLauncher implements Runnable {

    final MobileJumpboy activity;

    AchievementsLauncher(final MobileJumpboy activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.startActivityForResult(this.activity.getApiClient().getAchievementsIntent(), this.activity.requestCode);
    }
}
