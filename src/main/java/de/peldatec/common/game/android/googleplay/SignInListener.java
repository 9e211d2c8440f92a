package de.peldatec.common.game.android.googleplay;

/**
 * Listen for Google Play Game sign in changes
 */
public interface SignInListener {

    /**
     * Called when the sign was successful
     */
    void onSignInSucceeded();

    /**
     * Called when the sign in failed
     */
    void onSignInFailed();
}
