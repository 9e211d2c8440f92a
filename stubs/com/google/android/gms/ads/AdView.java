/*
 * Stand-in for the banner view of Google's AdMob SDK (not served here). No ad service is behind it: it shows a plain
 * banner with its ad unit, fails with ERROR_CODE_NETWORK_ERROR (2) without a network connection, and reports a click
 * on it as leaving the application.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

public class AdView extends TextView {

    private AdListener listener = null;

    public AdView(final Context context) {
        super(context);
        setBackgroundColor(Color.rgb(240, 240, 200));
        setTextColor(Color.BLACK);
    }

    public void setAdUnitId(final String adUnitId) {
        setText("AdMob ad " + adUnitId);
    }

    public void setAdListener(final AdListener listener) {
        this.listener = listener;
    }

    /**
     * Only a missing connection is reported, and before returning; the AdMob AdView loads over the
     * network and reports its result later.
     */
    public void loadAd() {
        final NetworkInfo network = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        if ((network == null || !network.isConnected()) && this.listener != null) {
            this.listener.onAdFailedToLoad(2);
        }
    }

    public void destroy() {
        this.listener = null;
    }

    @Override
    public boolean performClick() {
        if (this.listener != null) {
            this.listener.onAdLeftApplication();
        }
        return super.performClick();
    }
}
