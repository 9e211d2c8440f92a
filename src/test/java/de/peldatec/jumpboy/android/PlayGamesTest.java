/*
 * Checks, under Robolectric, how the game activity reaches Play Games: a dialog asks the player to
 * sign in, and the action that asked for it (leaderboard or achievements) runs only after a
 * sign-in that succeeds. Started screens are read back as intent actions from the shadow activity,
 * and sign-out goes through the menu. The GoogleApiClient shown in this document connects only
 * while a network is active and logs submitted scores under the tag PlayGames, which the second
 * test counts. Preferences are shared through one named file, so values written by one activity
 * are seen by the next.
 */
package de.peldatec.jumpboy.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;

import de.peldatec.common.game.android.googleplay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Play Games from the game activity: sign in, leaderboard, achievements, score submit and sign out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayGamesTest {

    /**
     * Same file name and private mode (0) the tests expect the activity to keep its flags, high
     * score and reached level in.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MobileJumpboyPreferences", 0);
    }

    /**
     * getNextStartedActivity takes the intent off the shadow's queue, so each call gives the next
     * started screen and null once none is left; a null here proves nothing opened since the last
     * call.
     */
    private static String nextScreen(final MobileJumpboy a) {
        final android.content.Intent intent = shadowOf(a).getNextStartedActivity();
        return intent == null ? null : intent.getAction();
    }

    /** Clicks the sign-in button of the dialog Play Games asks with */
    private static void signIn() {
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checking the title first makes sure the click below goes to the Play Games dialog and
        // not to another dialog shown later.
        assertEquals("Play Games", shadowOf(dialog).getTitle());
        // The dialog's custom view, set through setView, stands for the sign-in button here, so
        // clicking that view is the sign-in; the next assert requires the click to close the
        // dialog.
        shadowOf(dialog).getView().performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void screensOpenAfterSignInAndDirectlyWhenSignedIn() {
        // Committed before setup(), which runs create, start and resume at once, so the activity
        // reads the flag from its very first start.
        prefs().edit().putInt("FirstStart2", 1).commit();
        final ActivityController<MobileJumpboy> c = Robolectric.buildActivity(MobileJumpboy.class).setup();
        final MobileJumpboy a = c.get();
        final ConnectivityManager network = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Kept so the network can be brought back after the offline case below.
        final NetworkInfo online = network.getActiveNetworkInfo();

        // offline the sign-in fails and nothing opens
        shadowOf(network).setActiveNetworkInfo(null);
        // Menu item 2 asks for the leaderboard, as the VIEW_LEADERBOARD check after the second
        // sign-in shows.
        shadowOf(a).clickMenuItem(2);
        signIn();
        assertFalse(a.isSignedIn());
        assertNull(nextScreen(a));

        shadowOf(network).setActiveNetworkInfo(online);
        shadowOf(a).clickMenuItem(2);
        signIn();
        assertTrue(a.isSignedIn());
        // The leaderboard opens only now, so the action asked for before the dialog was held and
        // run once sign-in succeeded.
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD", nextScreen(a));

        // signed in, the Awards button opens the achievements at once
        final ViewGroup screen = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) ((ViewGroup) screen.getChildAt(2)).getChildAt(1)).getChildAt(1).performClick();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", nextScreen(a));

        // coming back from a screen keeps the player signed in and opens nothing again
        c.pause().stop().restart().start().resume();
        assertTrue(a.isSignedIn());
        assertNull(nextScreen(a));

        shadowOf(a).clickMenuItem(R.id.menu_disconnect);
        assertFalse(a.isSignedIn());
        // Menu item 102 asks for the achievements; signed out, it only shows the dialog.
        shadowOf(a).clickMenuItem(102);
        assertNull(nextScreen(a));
        signIn();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", nextScreen(a));

        // the dialog's action runs once, and not at all once the dialog is cancelled
        shadowOf(a).clickMenuItem(R.id.menu_disconnect);
        // Connecting straight through the helper, with no action waiting, must open nothing: the
        // earlier achievements action already ran and was not kept.
        a.getGameHelper().connect();
        assertTrue(a.isSignedIn());
        assertNull(nextScreen(a));
        shadowOf(a).clickMenuItem(R.id.menu_disconnect);
        shadowOf(a).clickMenuItem(2);
        // Cancelling with the negative button must drop the leaderboard action asked for by item
        // 2.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the callbacks the cancel posted before connecting, so the test checks the state
        // after the dialog is fully gone.
        ShadowLooper.idleMainLooper();
        a.getGameHelper().connect();
        assertTrue(a.isSignedIn());
        assertNull(nextScreen(a));
    }

    @Test
    public void gameOverKeepsTheBestScoreAndSubmitsWhenSignedIn() throws Exception {
        // Each buildActivity(...).setup() gives a new activity; the two here share only the
        // preferences file.
        final LevelScreen game = (LevelScreen) Robolectric.buildActivity(MobileJumpboy.class).setup().get().getGame();
        game.resetLevel(3, 3);
        game.onStomp();
        game.setGameOver(true);
        // One stomp on level 3 gives a score of 50, stored as the high score together with the
        // level reached.
        assertEquals(50, prefs().getInt("highscore", 0));
        assertEquals(3, prefs().getInt("MaxLevel", 0));
        // Not signed in, game over submits nothing, so no PlayGames log line.
        assertTrue(ShadowLog.getLogsForTag("PlayGames").isEmpty());

        final MobileJumpboy a = Robolectric.buildActivity(MobileJumpboy.class).setup().get();
        a.getGameHelper().connect();
        final LevelScreen next = (LevelScreen) a.getGame();
        next.resetLevel(1, 3);
        next.setGameOver(true);
        // Game over is reported twice on purpose: the single log line below shows the score is
        // submitted only once.
        next.setGameOver(true);
        // The new score 0 is below 50, so the stored high score and level stay as they were.
        assertEquals(50, prefs().getInt("highscore", 0));
        assertEquals(3, prefs().getInt("MaxLevel", 0));
        assertEquals(1, ShadowLog.getLogsForTag("PlayGames").size());
        // The submitted value is this game's score, 0, not the stored best of 50, sent to the
        // leaderboard id highscores.
        assertEquals("score 0 submitted to highscores", ShadowLog.getLogsForTag("PlayGames").get(0).msg);
    }
}
