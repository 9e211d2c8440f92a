/*
 * Wraps a Google API client for signing in. connect records that sign in is wanted, onStart and
 * onStop follow the activity's lifecycle, and the connection callbacks report success or failure
 * to an optional listener. signInWanted decides whether a started activity reconnects, and
 * restoring marks reconnects that should not count as a new sign in.
 */
package de.peldatec.common.game.android.googleplay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Signs the player in to Google Play Games and keeps the API client connected while the activity is started
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks {

    /**
     * the games client
     */
    public static final int CLIENT_GAMES = 1;
    /**
     * result codes of the activities of Play Games
     */
    public static final int RESULT_RECONNECT_REQUIRED = 10001;
    public static final int RESULT_SIGN_IN_FAILED = 10002;

    private final Activity activity;
    private final GoogleApiClient apiClient;
    private SignInListener listener = null;
    private boolean autoSignIn = false;
    /**
     * the player asked to be signed in and did not sign out
     */
    private boolean signInWanted = false;
    /**
     * connecting again after the activity was stopped, which is no new sign in
     */
    private boolean restoring = false;

    /**
     * @param activity the activity to work for
     * @param clients  the clients needed, CLIENT_GAMES
     */
    public GameHelper(final Activity activity, final int clients) {
        this.activity = activity;
        // The helper is its own connection callback, so onConnected and onConnectionFailed report
        // on this client.
        this.apiClient = new GoogleApiClient(activity, clients, this);
    }

    public void setAutoSignIn(final boolean autoSignIn) {
        this.autoSignIn = autoSignIn;
    }

    public void setListener(final SignInListener listener) {
        this.listener = listener;
    }

    public GoogleApiClient getApiClient() {
        return this.apiClient;
    }

    public boolean isSignedIn() {
        return this.apiClient.isConnected();
    }

    /**
     * The activity started: connect again if the player was signed in, or sign in automatically if wanted
     */
    public void onStart(final Activity activity) {
        if (this.signInWanted) {
            // restoring is set only while connect runs, so the listener is skipped only for an
            // onConnected that arrives before connect returns.
            this.restoring = true;
            this.apiClient.connect();
            this.restoring = false;
        } else if (this.autoSignIn) {
            connect();
        }
    }

    /**
     * The activity stopped: disconnect until it starts again
     */
    public void onStop() {
        this.apiClient.disconnect();
    }

    /**
     * A screen of Play Games returned; it may ask to connect again or report a failed sign in
     */
    public void onActivityResult(final int request, final int response, final Intent data) {
        if (response == RESULT_RECONNECT_REQUIRED) {
            // Reconnecting is handed to the UI thread through ConnectRunnable.
            this.activity.runOnUiThread(new ConnectRunnable(this));
        } else if (response == RESULT_SIGN_IN_FAILED) {
            this.apiClient.disconnect();
            // A failed sign in disconnects, then logs and notifies through the same path as a
            // connection failure, with error code 0 and the response code.
            onConnectionFailed(new SignInFailureReason(0, response));
        }
    }

    /**
     * Sign in
     */
    public void connect() {
        this.signInWanted = true;
        this.apiClient.connect();
    }

    /**
     * Connect again
     *
     * @param always true to connect even if signing in is not wanted
     */
    public void reconnect(final boolean always) {
        this.apiClient.disconnect();
        // With always false and no sign in wanted, the client stays disconnected.
        if (always || this.signInWanted) {
            connect();
        }
    }

    public void signOut() {
        // Clearing signInWanted keeps the next onStart from reconnecting.
        this.signInWanted = false;
        this.apiClient.disconnect();
    }

    @Override
    public void onConnected() {
        if (this.listener != null && !this.restoring) {
            this.listener.onSignInSucceeded();
        }
    }

    @Override
    public void onConnectionFailed(final int errorCode) {
        onConnectionFailed(new SignInFailureReason(errorCode));
    }

    private void onConnectionFailed(final SignInFailureReason reason) {
        // Without a listener, a failure is only logged.
        Log.w("GameHelper", "Sign in failed: " + reason);
        if (this.listener != null) {
            this.listener.onSignInFailed();
        }
    }
}
