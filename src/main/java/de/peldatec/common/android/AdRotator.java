/*
 * Rotates a MoPub banner and an AdMob banner inside one ViewFlipper, switching every 30 seconds.
 * Calls must come in order. setFlipperView comes first, since every other method uses the flipper,
 * and setMopubAdUnitId must come before loadAds. setGoogleAdUnitId must precede setAdListener, and
 * getGoogleAd returns null until it has run. destroyAds stops the rotation, destroys whichever
 * banners were made and empties the flipper.
 */
package de.peldatec.common.android;

import android.app.Activity;
import android.view.View;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.mopub.mobileads.MoPubView;

/**
 * Shows the ad banners of MoPub and AdMob in turn in a flipper view. An activity implementing MoPub's listeners
 * hears of the MoPub banner.
 */
public class AdRotator {

    /**
     * milliseconds each banner is shown
     */
    private static final int FLIP_INTERVAL = 30000;

    private final Activity activity;
    private ViewFlipper flipper = null;
    private String mopubAdUnitId = null;
    private MoPubView mopubAd = null;
    private AdView googleAd = null;

    public AdRotator(final Activity activity) {
        this.activity = activity;
    }

    public void setMopubAdUnitId(final String adUnitId) {
        this.mopubAdUnitId = adUnitId;
    }

    /**
     * @param flipper the ViewFlipper to show the banners in
     */
    public void setFlipperView(final View flipper) {
        // The cast throws ClassCastException if the view is not a ViewFlipper.
        this.flipper = (ViewFlipper) flipper;
        this.flipper.setFlipInterval(FLIP_INTERVAL);
    }

    /**
     * Put the MoPub banner into the rotation, load it and start the rotation
     */
    public void loadAds() {
        this.mopubAd = new MoPubView(this.activity);
        this.mopubAd.setAdUnitId(this.mopubAdUnitId);
        // Each MoPub listener is attached only if the activity implements that interface, so an
        // activity can listen to any subset of load, failure and click events.
        if (this.activity instanceof MoPubView.OnAdLoadedListener) {
            this.mopubAd.setOnAdLoadedListener((MoPubView.OnAdLoadedListener) this.activity);
        }
        if (this.activity instanceof MoPubView.OnAdFailedListener) {
            this.mopubAd.setOnAdFailedListener((MoPubView.OnAdFailedListener) this.activity);
        }
        if (this.activity instanceof MoPubView.OnAdClickedListener) {
            this.mopubAd.setOnAdClickedListener((MoPubView.OnAdClickedListener) this.activity);
        }
        // The banner joins the flipper and rotation starts before loadAd, so it holds its place in
        // the rotation while its content is still loading.
        this.flipper.addView(this.mopubAd);
        this.flipper.startFlipping();
        this.mopubAd.loadAd();
    }

    /**
     * Put an AdMob banner into the rotation; it loads once its listener is set
     */
    public void setGoogleAdUnitId(final String adUnitId) {
        // Each call makes a new AdView. Calling twice adds a second banner to the flipper, while
        // only the newest is kept in googleAd.
        this.googleAd = new AdView(this.activity);
        this.googleAd.setAdUnitId(adUnitId);
        this.flipper.addView(this.googleAd);
    }

    public AdView getGoogleAd() {
        return this.googleAd;
    }

    /**
     * Set the listener of the AdMob banner and load it
     */
    public void setAdListener(final AdListener listener) {
        // googleAd is null until setGoogleAdUnitId has run, so this must follow it.
        this.googleAd.setAdListener(listener);
        this.googleAd.loadAd();
    }

    /**
     * Take a banner out of the rotation
     *
     * @param view the banner
     * @param then run afterwards, may be null
     */
    public void removeAdView(final View view, final Runnable then) {
        // The runnable runs right after the removal, on the calling thread.
        this.flipper.removeView(view);
        if (then != null) {
            then.run();
        }
    }

    public void setAdVisibility(final int visibility) {
        this.flipper.setVisibility(visibility);
    }

    public void destroyAds() {
        this.flipper.stopFlipping();
        // Either banner may never have been made, hence the null checks. Removing all views
        // afterwards leaves the flipper empty for a new loadAds.
        if (this.mopubAd != null) {
            this.mopubAd.destroy();
        }
        if (this.googleAd != null) {
            this.googleAd.destroy();
        }
        this.flipper.removeAllViews();
    }
}
