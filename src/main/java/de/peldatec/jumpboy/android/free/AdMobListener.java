/*
 * Handles AdMob banner events for the free game: a failed load drops the Google ad from the
 * rotator, and a click that leaves the app is tracked and flagged on the game.
 */
package de.peldatec.jumpboy.android.free;

import com.google.android.gms.ads.AdListener;

import de.peldatec.common.android.AnalyticsTracker;

class AdMobListener extends AdListener {

    final MobileJumpboyFree game;

    AdMobListener(final MobileJumpboyFree game) {
        this.game = game;
    }

    @Override
    public void onAdFailedToLoad(final int errorCode) {
        // The follow-up is null, so unlike a MoPub failure no game resume runs afterwards.
        this.game.adManager.removeAdView(this.game.adManager.getGoogleAd(), null);
    }

    @Override
    public void onAdLeftApplication() {
        AnalyticsTracker.getInstance(this.game.getApplication()).trackEvent("AdClicked", "AdMob", null, 1L);
        this.game.setAdClicked(true);
    }
}
