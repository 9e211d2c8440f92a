/*
 * Stand-in for the listener of the DirectTap SDK (not served here).
 */
package com.directtap;

import android.app.Activity;

public interface DirectTapListener {

    void onStartWaiting(Activity activity);

    void onShow(Activity activity);

    /**
     * @return true if the listener handled it
     */
    boolean onShowNotPossible(Activity activity, int reason);

    /**
     * @param reason 0 closed by its button, 2 closed with the back key
     */
    void onDismiss(Activity activity, int reason);
}
