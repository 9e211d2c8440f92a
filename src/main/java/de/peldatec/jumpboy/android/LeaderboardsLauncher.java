/*
 * A Runnable that opens the highscore leaderboard, looked up from a resource string, through the
 * activity's API client, with the activity's requestCode.
 */
package de.peldatec.jumpboy.android;

/**
 * Opens the highscore leaderboard of Play Games
 */
class LeaderboardsLauncher implements Runnable {

    final MobileJumpboy activity;

    LeaderboardsLauncher(final MobileJumpboy activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.startActivityForResult(this.activity.getApiClient().getLeaderboardIntent(this.activity.getResourceString("leaderboard_highscores")), this.activity.requestCode);
    }
}
