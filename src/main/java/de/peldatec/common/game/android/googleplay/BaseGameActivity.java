package de.peldatec.common.game.android.googleplay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Helper activity to interact with Google Play Games services
 */
public abstract class BaseGameActivity extends FragmentActivity implements SignInListener {
    // the Google Play Games client we will work with
    protected GameHelper gameHelper;
    // which clients will we need to connect to?
    protected int requestedClients = GameHelper.CLIENT_GAMES;
    // should we automatically sign us in after the activity starts?
    protected boolean autoSignIn = false;

    /**
     * To be used by subclasses only
     */
    protected BaseGameActivity() {
        super();
    }

    /**
     * Get the GameHelper object for this activity.
     * If the object has not yet been created, create it first
     *
     * @return  GameHelper object
     */
    public GameHelper getGameHelper() {
        // requestedClients and autoSignIn are read only here, on first creation. Subclasses must
        // set them before this runs, which is at the latest in onCreate.
        if (gameHelper == null) {
            this.gameHelper = new GameHelper(this, requestedClients);
            gameHelper.setAutoSignIn(autoSignIn);
        }

        return gameHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (gameHelper == null) {
            getGameHelper();
        }

        // The later lifecycle forwarding assumes onCreate has run, since gameHelper is only
        // guaranteed to exist from this point.
        gameHelper.setListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The helper is notified after the framework's own onStart, and likewise after onStop
        // below.
        gameHelper.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        gameHelper.onStop();
    }

    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
        gameHelper.onActivityResult(request, response, data);
    }
}
