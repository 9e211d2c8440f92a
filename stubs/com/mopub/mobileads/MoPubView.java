/*
 * Stand-in for the banner view of the MoPub SDK (not served here). No ad service is behind it: loading shows a plain
 * banner with its ad unit and reports it loaded, or reports a failure without a network connection; a click on it is
 * reported as an ad click.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

public class MoPubView extends TextView {

    public interface OnAdLoadedListener {
        void OnAdLoaded(MoPubView mopubView);
    }

    public interface OnAdFailedListener {
        void OnAdFailed(MoPubView mopubView);
    }

    public interface OnAdClickedListener {
        void OnAdClicked(MoPubView mopubView);
    }

    private OnAdLoadedListener loadedListener = null;
    private OnAdFailedListener failedListener = null;
    private OnAdClickedListener clickedListener = null;

    public MoPubView(final Context context) {
        super(context);
        setBackgroundColor(Color.rgb(200, 230, 250));
        setTextColor(Color.BLACK);
    }

    public void setAdUnitId(final String adUnitId) {
        setText("MoPub ad " + adUnitId);
    }

    public void setOnAdLoadedListener(final OnAdLoadedListener listener) {
        this.loadedListener = listener;
    }

    public void setOnAdFailedListener(final OnAdFailedListener listener) {
        this.failedListener = listener;
    }

    public void setOnAdClickedListener(final OnAdClickedListener listener) {
        this.clickedListener = listener;
    }

    /**
     * Reports before returning; the MoPub view asks its ad server over the network and reports the
     * result later.
     */
    public void loadAd() {
        final NetworkInfo network = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        if (network != null && network.isConnected()) {
            if (this.loadedListener != null) {
                this.loadedListener.OnAdLoaded(this);
            }
        } else if (this.failedListener != null) {
            this.failedListener.OnAdFailed(this);
        }
    }

    public void destroy() {
        this.loadedListener = null;
        this.failedListener = null;
        this.clickedListener = null;
    }

    @Override
    public boolean performClick() {
        if (this.clickedListener != null) {
            this.clickedListener.OnAdClicked(this);
        }
        return super.performClick();
    }
}
