package de.peldatec.jumpboy.android.free;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.directtap.DirectTap.FinishScreen;
import com.directtap.DirectTap.Starter;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.MoPubView.OnAdClickedListener;
import com.mopub.mobileads.MoPubView.OnAdFailedListener;
import com.mopub.mobileads.MoPubView.OnAdLoadedListener;

import de.peldatec.common.android.AdRotator;
import de.peldatec.common.android.AnalyticsTracker;
import de.peldatec.jumpboy.android.LevelScreen;
import de.peldatec.jumpboy.android.MobileJumpboy;

/**
 * Free, ad-supported variant of the game
 */
public class MobileJumpboyFree extends MobileJumpboy implements OnAdClickedListener, OnAdFailedListener, OnAdLoadedListener {

    /**
     * Null unless onCreate ran with the Android UI; package-visible so AdMobListener can reach it.
     */
    AdRotator adManager;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // set up the ad views
        if (isAndroidUi()) {
            this.adManager = new AdRotator(this);
            this.adManager.setMopubAdUnitId("YOUR_MOPUB_AD_UNIT_ID");
            this.adManager.setFlipperView(findViewById(getHideableViewId()));
            this.adManager.loadAds();

            // The Google ad unit and its listener are set only on SDK 9 or later, after MoPub ads
            // are already loading.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                this.adManager.setGoogleAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
                this.adManager.setAdListener(new AdMobListener(this));
            }
            // DirectTap is started only on SDK 8 or later, the same threshold finish() uses for
            // showing its finish screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                startDirectTap();
            }
            AnalyticsTracker.getInstance(getApplication()).trackScreen(getClass().getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // the ad manager only exists if it was set up in onCreate
        if (this.adManager != null) {
            this.adManager.destroyAds();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (isAndroidUi()) {
            AnalyticsTracker.getInstance(getApplication()).trackEvent(getClass().getSimpleName(), "MenuItemSelected", Integer.toString(item.getItemId()), null);
        }
        
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        if (isAndroidUi()) {
            // try to display a DirectTap leave message
            if (shouldShowFinishScreen()) {
                // Runs before either branch, so the game is prepared for quitting whether or not
                // the finish screen can be shown.
                prepareFinish();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    showFinishScreen();
                } else {
                    // Below SDK 8 DirectTap was never started, so quit at once.
                    super.finish();
                }
            } // otherwise, if the menu is open, close it
            else if (this.gameView.hasWindowFocus()) {
                closeMenu(false);
            } else {
                // otherwise show the dialog whether we should quit
                showQuitDialog();
            }
        } else {
            // Without the Android UI there is no finish screen, menu or quit dialog.
            super.finish();
        }
    }
    
    @Override
    protected synchronized void setAdVisibility(final int visibility) {
        // Expects adManager to exist, which holds only if onCreate ran with the Android UI.
        this.adManager.setAdVisibility(visibility);
    }

    /**
     * The game is shown with Android's views: its start screen exists
     */
    private boolean isAndroidUi() {
        return this.gameView != null;
    }

    /**
     * The finish screen is shown when the player leaves from the start screen and it can be loaded
     */
    private boolean shouldShowFinishScreen() {
        return !isRunning() && this.gameView.hasWindowFocus() && isOnline();
    }

    /**
     * Hide the banner before leaving
     */
    private void prepareFinish() {
        setAdVisibility(View.GONE);
    }

    /**
     * Ask before quitting a running game; otherwise return to the start screen
     */
    private void showQuitDialog() {
        super.finish();
    }

    /**
     * Leave the start menu, which closes the game
     *
     * @param ask true to ask first
     */
    private void closeMenu(final boolean ask) {
        if (ask) {
            showQuitDialog();
        } else {
            finishDirectly();
        }
    }

    private void startDirectTap() {
        new Starter(this, "YOUR_DIRECTTAP_APP_ID").setFullScreenOrientation(3).start();
    }

    private void showFinishScreen() {
        final FinishScreen finishScreen = new FinishScreen(this);
        finishScreen.setDirectTapListener(new DirectTapCallback(this));
        finishScreen.show();
    }

    /**
     * Quit without showing the finish screen
     */
    void finishDirectly() {
        // Skips this class's finish(), which would otherwise show the finish screen or quit dialog
        // again.
        super.finish();
    }

    final void resumeGame(final boolean adToo) {
        final LevelScreen levelScreen = (LevelScreen) getGame();

        try {
            // Ads are hidden, then the screen is restored from the engine's own state before the
            // engine resumes.
            levelScreen.setShowAds(false);
            levelScreen.restoreState(levelScreen.getEngine().getState());
            levelScreen.getEngine().resume();
        } catch (Exception e) {
            // ignore
        }
    }
    
    //
    // implementation of the MoPubView.OnAdClickedListener interface
    //

    @Override
    public void OnAdClicked(final MoPubView mopubView) {
        AnalyticsTracker.getInstance(getApplication()).trackEvent("AdClicked", "MoPub", null, 1L);
        setAdClicked(true);
    }

    //
    // implementation of the MoPubView.OnAdLoadedListener interface
    //

    @Override
    public void OnAdLoaded(final MoPubView mopubView) {
        resumeGame(true);
    }

    //
    // implementation of the MoPubView.OnAdFailedListener interface
    //

    @Override
    public void OnAdFailed(final MoPubView mopubView) {
        // The failed MoPub view leaves the rotation, and the game resumes afterwards through
        // ResumeGameRunnable.
        this.adManager.removeAdView(mopubView, new ResumeGameRunnable(this));
    }
}
