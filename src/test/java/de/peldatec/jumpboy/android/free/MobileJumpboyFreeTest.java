/*
 * Checks the ad-supported activity under Robolectric: its ad flipper holds a MoPub and an AdMob
 * banner, a banner that fails to load leaves the rotation, ad clicks give a bonus at the next
 * start, back shows a DirectTap finish screen before closing, and analytics are written only when
 * tracking is allowed. Tracking is observed through the log lines under the tag AnalyticsTracker,
 * and the network is switched off through the shadow ConnectivityManager, which the banners in
 * this document check when loading. The preference flags are written before each activity is built
 * so that it starts straight into its menu.
 */
package de.peldatec.jumpboy.android.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ViewFlipper;

import com.directtap.DirectTap;
import com.google.android.gms.ads.AdView;
import com.mopub.mobileads.MoPubView;

import de.peldatec.common.android.TrackingOptIn;
import de.peldatec.jumpboy.android.LevelScreen;
import de.peldatec.jumpboy.android.MobileJumpboyTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad-supported variant: ad rotation, the ad click bonus, the finish screen and analytics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MobileJumpboyFreeTest {

    /** An application whose user said no to tracking */
    public static class OptedOut extends Application implements TrackingOptIn {
        @Override
        public boolean isTrackingEnabled() {
            return false;
        }
    }

    private static ActivityController<MobileJumpboyFree> start() {
        // commit() writes at once, before setup() runs the activity's create, start and resume.
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileJumpboyPreferences", 0).edit().putInt("FirstStart2", 1).putInt("ControlsExplained2", 1).commit();
        return Robolectric.buildActivity(MobileJumpboyFree.class).setup();
    }

    private static List<String> tracked() {
        final List<String> messages = new ArrayList<>();
        // Only entries under this tag count, so log lines from other tags never make a test pass.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsTracker")) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static LevelScreen awaitRunning(final MobileJumpboyFree a) throws InterruptedException {
        // Polls up to 500 times 10 ms, about 5 s, because startGame returns before the game is
        // running; the assert then fails if it never started.
        for (int i = 0; i < 500 && !a.isRunning(); ++i) {
            Thread.sleep(10);
        }
        assertTrue(a.isRunning());
        return (LevelScreen) a.getGame();
    }

    @Test
    public void adsRotateAndAFailedAdLeavesTheRotation() throws Exception {
        final MobileJumpboyFree a = start().get();
        final ViewFlipper flipper = a.findViewById(a.getHideableViewId());
        assertEquals(View.VISIBLE, flipper.getVisibility());
        assertTrue(flipper.isFlipping());
        // MoPub first and AdMob second; both loaded, as the network is active by default.
        assertEquals(2, flipper.getChildCount());
        assertTrue(flipper.getChildAt(0) instanceof MoPubView);
        assertTrue(flipper.getChildAt(1) instanceof AdView);
        assertTrue(tracked().contains("screen MobileJumpboyFree"));

        a.startGame(0);
        final LevelScreen game = awaitRunning(a);
        shadowOf(a).clickMenuItem(3);
        // Reports the MoPub banner failed by hand, as its listener would, while the game runs; the
        // failed view must leave the flipper and the game must keep running.
        a.OnAdFailed((MoPubView) flipper.getChildAt(0));
        assertEquals(1, flipper.getChildCount());
        assertFalse(game.isPaused());
        // Stops the game started above before a second activity is built in the same test.
        a.stopGame();

        // without a network both ads fail to load
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final MobileJumpboyFree offline = start().get();
        assertEquals(0, ((ViewFlipper) offline.findViewById(offline.getHideableViewId())).getChildCount());
    }

    @Test
    public void adClickIsTrackedAndGivesTheBonusAtTheNextStart() throws Exception {
        final MobileJumpboyFree a = start().get();
        final ViewFlipper flipper = a.findViewById(a.getHideableViewId());
        // The MoPubView here reports a click as an ad click and the AdView as leaving the
        // application; both must end up as tracked AdClicked events.
        flipper.getChildAt(0).performClick();
        flipper.getChildAt(1).performClick();
        assertTrue(tracked().contains("event AdClicked/MoPub/null/1"));
        assertTrue(tracked().contains("event AdClicked/AdMob/null/1"));

        shadowOf(a).clickMenuItem(1);
        assertTrue(tracked().contains("event MobileJumpboyFree/MenuItemSelected/1/null"));
        final AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Menu item 1 offers 10 levels to choose from.
        assertEquals(10, shadowOf(choice).getItems().length);
        shadowOf(choice).clickOnItem(5);
        final LevelScreen game = awaitRunning(a);
        assertEquals(5, game.getLevelNumber());
        // Read through reflection by field name, so renaming the field breaks this line; 5 lives
        // is the bonus granted by the ad click at this start.
        assertEquals(5, (int) ReflectionHelpers.getField(game, "lives"));
        a.stopGame();
    }

    @Test
    public void backShowsTheFinishScreenThenCloses() {
        final ActivityController<MobileJumpboyFree> c = start();
        c.windowFocusChanged(true);
        MobileJumpboyTest.pressBack(c.get());
        final AlertDialog finishScreen = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("DirectTap", shadowOf(finishScreen).getTitle());
        // While the finish screen is up, the ad flipper is hidden with GONE.
        assertEquals(View.GONE, c.get().findViewById(c.get().getHideableViewId()).getVisibility());
        assertFalse(c.get().isFinishing());
        // The OK button dismisses with reason 0; the posted work that finishes the activity runs
        // only after idling the main looper.
        finishScreen.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(c.get().isFinishing());

        // a finish screen that cannot show closes at once
        final ActivityController<MobileJumpboyFree> c2 = start();
        c2.windowFocusChanged(true);
        // With the static appId cleared, the DirectTap shown here calls onShowNotPossible, and the
        // activity must finish at once without any dialog.
        ReflectionHelpers.setStaticField(DirectTap.class, "appId", null);
        MobileJumpboyTest.pressBack(c2.get());
        assertTrue(c2.get().isFinishing());
    }

    @Test
    @Config(application = OptedOut.class)
    public void nothingIsTrackedWithoutTheOptIn() {
        final MobileJumpboyFree a = start().get();
        ((ViewFlipper) a.findViewById(a.getHideableViewId())).getChildAt(0).performClick();
        // Both an ad click and menu item 5 would normally be tracked; with the opt-out nothing may
        // appear under the tag.
        shadowOf(a).clickMenuItem(5);
        assertTrue(tracked().isEmpty());
    }
}
