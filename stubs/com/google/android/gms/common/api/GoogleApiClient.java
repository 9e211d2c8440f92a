/*
 * Stand-in for the API client of Google Play Games (not served here). No sign-in service is behind it: connecting
 * succeeds while the device has a network connection and fails with NETWORK_ERROR (7) otherwise; the leaderboard and
 * achievements screens are asked for with plain intents; submitted scores are written to the log.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class GoogleApiClient {

    /**
     * Hears the result of connecting
     */
    public interface ConnectionCallbacks {
        void onConnected();

        void onConnectionFailed(int errorCode);
    }

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private boolean connected = false;

    public GoogleApiClient(final Context context, final int clients, final ConnectionCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public void connect() {
        final NetworkInfo network = ((ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        // Decides and calls back before returning; the real client's connect() returns at once and
        // reports through its callbacks later.
        this.connected = network != null && network.isConnected();
        if (this.connected) {
            this.callbacks.onConnected();
        } else {
            this.callbacks.onConnectionFailed(7);
        }
    }

    public void disconnect() {
        this.connected = false;
    }

    public boolean isConnected() {
        return this.connected;
    }

    public Intent getLeaderboardIntent(final String leaderboardId) {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
    }

    public Intent getAchievementsIntent() {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    public void submitScore(final String leaderboardId, final long score) {
        if (this.connected) {
            Log.i("PlayGames", "score " + score + " submitted to " + leaderboardId);
        }
    }
}
