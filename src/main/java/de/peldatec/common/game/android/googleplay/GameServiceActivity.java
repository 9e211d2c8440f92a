package de.peldatec.common.game.android.googleplay;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;

import de.peldatec.common.android.AlertDialogs;
import de.peldatec.common.game.android.GameActivity;

/**
 * Helper activity to interact with Google Play Games services
 */
public abstract class GameServiceActivity extends GameActivity implements SignInListener {
    // the Google Play Games client we will work with
    protected GameHelper gameHelper;
    // the clients a game needs by default: the games client
    protected static final int DEFAULT_CLIENTS = GameHelper.CLIENT_GAMES;
    // which clients will we need to connect to?
    protected int requestedClients = DEFAULT_CLIENTS;
    // should we automatically sign us in after the activity starts?
    protected boolean autoSignIn = false;
    // the sign in dialog where the user can trigger a Google Play sign in
    AlertDialog signInDialog;
    // action to run after sign in succeeded
    Runnable pendingAction;

    /**
     * To be used by subclasses only
     */
    protected GameServiceActivity() {
        super();
    }

    /**
     * Get the GameHelper object for this activity.
     * If the object has not yet been created, create it first
     *
     * @return GameHelper object
     */
    public GameHelper getGameHelper() {
        if (gameHelper == null) {
            this.gameHelper = new GameHelper(this, requestedClients);
            gameHelper.setAutoSignIn(autoSignIn);
        }

        return gameHelper;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any failure while creating or registering the helper leaves gameHelper null. Every later
        // use checks for null, so the activity keeps working without game services.
        try {
            if (gameHelper == null) {
                getGameHelper();
            }
            assert gameHelper != null;
            gameHelper.setListener(this);
        } catch (final Throwable t) {
            // deactivate the game helper if it could not be set up
            gameHelper = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (gameHelper != null) {
            try {
                // A start failure also disables the helper for the rest of the activity's life.
                gameHelper.onStart(this);
            } catch (final Throwable t) {
                // deactivate the game helper if it could not be started
                gameHelper = null;
                Log.e(this.getClass().getSimpleName(), "Could not start the GameServiceActivity!", t);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (gameHelper != null) {
            // Unlike onStart, a failure here is not caught.
            gameHelper.onStop();
        }
    }

    @Override
    protected void onActivityResult(final int request, final int response, final Intent data) {
        super.onActivityResult(request, response, data);
        if (gameHelper != null) {
            try {
                // The helper stays active after a failure here; only an error dialog is shown.
                gameHelper.onActivityResult(request, response, data);
            } catch (final Throwable t) {
                AlertDialogs.showDialogOnUiThread(this, getResourceString("title_error"), getResourceString("msg_unknownErrorGMS"));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final boolean ready = super.onCreateOptionsMenu(menu);

        // The sign out item is added unconditionally. Its visibility is decided in
        // onPrepareOptionsMenu.
        menu.add(0, R.id.menu_disconnect, 59, getResourceString("menu_signOut")).setIcon(getResourceId("menu_disconnect", "drawable"));
        return ready;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final boolean ready = super.onPrepareOptionsMenu(menu);

        // Hidden whenever the helper is disabled, because isSignedIn() is then false.
        menu.findItem(R.id.menu_disconnect).setVisible(isSignedIn());
        return ready;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem mi) {
        boolean handled = true;

        switch (mi.getItemId()) {
            case R.id.menu_disconnect:
                signOut();
                break;
            default:
                handled = super.onOptionsItemSelected(mi);
        }

        return handled;
    }

    // calls to gameHelper.getApiClient() and gameHelper.isSignedIn() require gameHelper to be present,
    // therefore we are handling this in single functions

    /**
     * Get the API client object
     *
     * @return API client object or null if Google Play Games Services are not available
     */
    public GoogleApiClient getApiClient() {
        // Callers must handle null, which is returned whenever the helper was disabled.
        return gameHelper != null ? gameHelper.getApiClient() : null;
    }

    /**
     * Is the user signed in to Google Play Games Services?
     *
     * @return true is the user is signed in, otherwise false
     */
    public boolean isSignedIn() {
        return gameHelper != null && gameHelper.isSignedIn();
    }

    /**
     * Connect to Google Play Games Services
     */
    protected void connect() {
        if (gameHelper != null) {
            gameHelper.connect();
        }
    }

    /**
     * Sign out of Google Play Games Services
     */
    protected void signOut() {
        if (gameHelper != null) {
            gameHelper.signOut();
        }
    }

    /**
     * Show the sign in dialog
     *
     * @param action action to run when the user signed in successfully
     */
    protected void showSignInDialog(final Runnable action) {
        // A new call replaces any earlier pending action. It runs once, on the next successful
        // sign in, unless the dialog is cancelled.
        pendingAction = action;

        // prompt the user to sign in to Google Play Games
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResourceString("title_signInGooglePlayGames"));
        builder.setMessage(getResourceString("msg_signInGooglePlayGames"));

        final View signInView = new SignInButton(this);
        signInView.setOnClickListener(new SignInClickListener(this));
        builder.setView(signInView);
        builder.setNegativeButton(android.R.string.cancel, new DismissDialogListener(this));
        // Kept in a field so SignInClickListener can close this dialog after starting the
        // connection.
        signInDialog = builder.show();
    }

    @Override
    public void onSignInFailed() {
        // noop
    }

    @Override
    public void onSignInSucceeded() {
        // run a pending action if we have one
        if (pendingAction != null) {
            // Runs once: it is cleared before it runs, so a later sign in doesn't repeat it.
            final Runnable action = pendingAction;
            pendingAction = null;
            action.run();
        }
    }
}
