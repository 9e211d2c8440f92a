/*
 * Builds MobileJumpboy with Robolectric against its SharedPreferences file and checks the start
 * screen, options menu, level choice, pause, settings and key results, and quitting. Preferences
 * are written before the activity is built, and the tests read what it stored. awaitRunning polls
 * until the game reports running after startGame. The settings and key screens are built as
 * separate activities from the intent the game started, and their result is fed back through
 * receiveResult, which is where the activity applies them.
 */
package de.peldatec.jumpboy.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import de.peldatec.common.game.android.ButtonAssignmentDialog;
import de.peldatec.common.game.android.GameBase;
import de.peldatec.common.game.android.googleplay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The game activity as Robolectric starts it: start screen, menu, level choice, pause, settings, keys and quitting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MobileJumpboyTest {

    private static SharedPreferences prefs() {
        // The activity's preferences file, opened in private mode (0).
        return RuntimeEnvironment.getApplication().getSharedPreferences("MobileJumpboyPreferences", 0);
    }

    /** Starts the activity as a returning player who has seen the news and the controls hint. */
    private static ActivityController<MobileJumpboy> returning() {
        // commit writes synchronously, so the activity built next sees both flags and skips the
        // news and the controls hint.
        prefs().edit().putInt("FirstStart2", 1).putInt("ControlsExplained2", 1).commit();
        return Robolectric.buildActivity(MobileJumpboy.class).setup();
    }

    private static LevelScreen awaitRunning(final MobileJumpboy a) throws InterruptedException {
        final GameBase game = a.getGame();
        // Polls 500 times at 10 ms, about 5 s, and fails if the game still is not running; the
        // cast assumes the activity's game is a LevelScreen.
        for (int i = 0; i < 500 && !game.isRunning(); ++i) {
            Thread.sleep(10);
        }
        assertTrue(game.isRunning());
        return (LevelScreen) game;
    }

    /** Presses and releases the Back key on the activity */
    public static void pressBack(final Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The start screen's row of buttons: Play, the Play Games pair (Scores, Awards), Settings */
    private static ViewGroup buttons(final Activity a) {
        // Takes the content root, its first child, then that child's third child; this depends on
        // the start screen's layout order.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
    }

    /** Ids of the menu items shown */
    private static List<Integer> shown(final Activity a) {
        final Menu menu = new RoboMenu(a);
        final List<Integer> ids = new ArrayList<>();

        // Runs the create and prepare callbacks, as the framework would, then keeps the ids of the
        // visible items only.
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); ++i) {
            if (menu.getItem(i).isVisible()) {
                ids.add(menu.getItem(i).getItemId());
            }
        }
        return ids;
    }

    private static List<String> dialogTitles() {
        final List<String> titles = new ArrayList<>();

        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Titles come in the order the dialogs were shown; the cast assumes every shown dialog
            // is an AlertDialog.
            titles.add(String.valueOf(shadowOf((AlertDialog) d).getTitle()));
        }
        return titles;
    }

    @Test
    public void firstStartShowsStartScreenNewsOnceAndMigratesPreferences() {
        // SoundActive false before the first start becomes MusicActive false, as checked below.
        prefs().edit().putBoolean("SoundActive", false).commit();
        final MobileJumpboy a = Robolectric.buildActivity(MobileJumpboy.class).setup().get();

        assertEquals(3, buttons(a).getChildCount());
        assertEquals(2, ((ViewGroup) buttons(a).getChildAt(1)).getChildCount());
        assertEquals(Arrays.asList("New in this version", "Welcome"), dialogTitles());
        assertEquals(1, prefs().getInt("FirstStart2", 0));
        // A first start with no ButtonsType stored writes 5.
        assertEquals(5, prefs().getInt("ButtonsType", -1));
        assertFalse(prefs().getBoolean("MusicActive", true));

        prefs().edit().putInt("ButtonsType", 3).commit();
        // On the second start the stored ButtonsType 3 stays, and no further dialog is added to
        // the two shown by the first start.
        Robolectric.buildActivity(MobileJumpboy.class).setup();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(3, prefs().getInt("ButtonsType", -1));
    }

    @Test
    public void menuShowsItemsPerState() throws Exception {
        final MobileJumpboy a = returning().get();
        // Visible ids before any game. After game over the list is the same without 5, and
        // R.id.menu_disconnect joins once the game helper connects.
        assertEquals(Arrays.asList(1, 103, 2, 102, 5), shown(a));

        a.startGame(0);
        final LevelScreen game = awaitRunning(a);
        // preparing the menu pauses the game
        assertEquals(Arrays.asList(4, 2, 102), shown(a));
        assertTrue(game.isPaused());

        game.setGameOver(true);
        assertEquals(Arrays.asList(1, 103, 2, 102), shown(a));
        a.getGameHelper().connect();
        assertEquals(Arrays.asList(1, 103, 2, 102, R.id.menu_disconnect), shown(a));
        a.stopGame();
    }

    @Test
    public void playAndMenuReachTheLevelChoice() throws Exception {
        // MaxLevel 7 is saved but ControlsExplained2 is not, so Play shows the controls hint
        // first.
        prefs().edit().putInt("FirstStart2", 1).putInt("MaxLevel", 7).commit();
        final MobileJumpboy a = Robolectric.buildActivity(MobileJumpboy.class).setup().get();

        // the controls hint comes once, the saved level starts when it is closed
        buttons(a).getChildAt(0).performClick();
        assertEquals("Controls", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ShadowLooper.idleMainLooper();
        final LevelScreen game = awaitRunning(a);
        // With MaxLevel 7 saved, closing the hint starts level 4 with 3 lives.
        assertEquals(4, game.getLevelNumber());
        assertEquals(3, (int) ReflectionHelpers.getField(game, "lives"));

        // Menu item 103 restarts at level 0.
        shadowOf(a).clickMenuItem(103);
        assertEquals(0, game.getLevelNumber());
        awaitRunning(a);

        // With the ad-click flag set, choosing level 6 from the 10-item list gives 5 lives instead
        // of 3 and clears the stored AdClicked flag.
        a.setAdClicked(true);
        shadowOf(a).clickMenuItem(1);
        final AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Choose a level", shadowOf(choice).getTitle());
        assertEquals(10, shadowOf(choice).getItems().length);
        shadowOf(choice).clickOnItem(6);
        assertEquals(6, game.getLevelNumber());
        assertEquals(5, (int) ReflectionHelpers.getField(game, "lives"));
        assertFalse(prefs().getBoolean("AdClicked", true));
        awaitRunning(a);

        a.fullVersion = false;
        // With fullVersion false, startGame(null) opens a new level-choice dialog.
        a.startGame(null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != choice);
        assertEquals("Choose a level", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        a.stopGame();
    }

    @Test
    public void pauseAndResumeFromMenuAndWhenLeaving() throws Exception {
        // Every media source reports 1000 ms of length and no preparation delay, so the level
        // music can play under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        final ActivityController<MobileJumpboy> c = returning();
        final MobileJumpboy a = c.get();
        a.startGame(0);
        final LevelScreen game = awaitRunning(a);
        // The MediaPlayer inside the screen's levelMusic field, read by reflection.
        final MediaPlayer music = ReflectionHelpers.getField(ReflectionHelpers.getField(game, "levelMusic"), "player");

        // Menu item 3 pauses the game and stops the music; item 4 resumes it and plays the music
        // looping.
        shadowOf(a).clickMenuItem(3);
        assertTrue(game.isPaused());
        assertFalse(music.isPlaying());
        shadowOf(a).clickMenuItem(4);
        assertFalse(game.isPaused());
        // the level music loops on after a pause, as after each level's intro
        assertTrue(music.isPlaying() && music.isLooping());

        // Leaving the activity pauses the game, and coming back does not resume it; menu item 4
        // does.
        c.pause();
        assertTrue(game.isPaused());
        c.resume();
        assertTrue(game.isPaused());
        shadowOf(a).clickMenuItem(4);
        assertFalse(game.isPaused());
        a.stopGame();
    }

    @Test
    public void settingsOpenAndAreAppliedWhenTheyReturn() {
        final MobileJumpboy a = returning().get();
        // The third start-screen button opens PreferencesDialog for a result, with request code 5.
        buttons(a).getChildAt(2).performClick();
        final IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PreferencesDialog.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(5, started.requestCode);

        final LevelScreen game = (LevelScreen) a.getGame();
        // Per-channel enable flags of the sound manager, read by reflection: channel 0 follows
        // SoundActive and channel 1 MusicActive, as the results below show.
        final SparseBooleanArray channels = ReflectionHelpers.getField(game.getSoundManager(), "channelEnabled");

        // the player changes the settings on the preference screen
        final PreferencesDialog settings = Robolectric.buildActivity(PreferencesDialog.class, started.intent).setup().get();
        ((CheckBoxPreference) settings.findPreference("SoundActive")).setChecked(false);
        ((ListPreference) settings.findPreference("ButtonsType")).setValue("2");
        ((ListPreference) settings.findPreference("ButtonsSize")).setValue("150");
        settings.finish();
        shadowOf(a).receiveResult(started.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertFalse(channels.get(0));
        assertTrue(channels.get(1));
        assertFalse(game.isOrientationSensorActive());
        assertEquals(2, a.getControlLayout());
        // A ButtonsSize of 150 becomes a scale of 1.5.
        assertEquals(1.5f, game.getScale(), 0);

        // steering by tilt needs no on-screen buttons
        ((CheckBoxPreference) settings.findPreference("MusicActive")).setChecked(false);
        ((CheckBoxPreference) settings.findPreference("OrientationSensorActive")).setChecked(true);
        // A bare RESULT_OK with an empty intent is enough, because the activity reads the changed
        // values from the preferences.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        assertFalse(channels.get(1));
        assertTrue(game.isOrientationSensorActive());
        assertEquals(0, a.getControlLayout());
    }

    @Test
    @Config(qualifiers = "qwerty")
    public void keysAreAssignedStoredAndApplied() {
        final MobileJumpboy a = returning().get();
        // Under the qwerty qualifier, menu item 6 is shown and opens the key assignment with
        // request code 6.
        assertTrue(shown(a).contains(6));
        shadowOf(a).clickMenuItem(6);
        final IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(6, started.requestCode);

        final ButtonAssignmentDialog d = Robolectric.buildActivity(ButtonAssignmentDialog.class, started.intent).setup().get();
        final TextView button = d.findViewById(d.getResourceId("buttonText", "id"));
        final TextView error = d.findViewById(d.getResourceId("errorText", "id"));
        // The dialog asks for one action at a time. Q goes to Left; Q again for Right is refused
        // with an error; skip leaves Right unassigned; W, E, R and T fill the remaining four
        // actions, which finishes the dialog.
        assertEquals("Left", button.getText().toString());
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q));
        assertEquals("Right", button.getText().toString());
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q));
        assertEquals("Right", button.getText().toString());
        assertEquals("This key is already in use.", error.getText().toString());
        d.findViewById(d.getResourceId("skip", "id")).performClick();
        assertEquals("Up", button.getText().toString());
        for (int key : new int[]{KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_R, KeyEvent.KEYCODE_T}) {
            d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        assertTrue(d.isFinishing());

        shadowOf(a).receiveResult(started.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        // Only assigned actions are stored, so Key_Right is absent. Q maps to leftButton, R to
        // jumpButton, and an unassigned S to nothing.
        assertEquals(KeyEvent.KEYCODE_Q, prefs().getInt("Key_Left", 0));
        assertEquals(KeyEvent.KEYCODE_T, prefs().getInt("Key_Duck", 0));
        assertFalse(prefs().contains("Key_Right"));
        final LevelScreen game = (LevelScreen) a.getGame();
        assertSame(game.leftButton, game.getGameAction(KeyEvent.KEYCODE_Q));
        assertSame(game.jumpButton, game.getGameAction(KeyEvent.KEYCODE_R));
        assertNull(game.getGameAction(KeyEvent.KEYCODE_S));
    }

    @Test
    public void backAsksWhileAGameRunsAndClosesFromTheStartScreen() throws Exception {
        final ActivityController<MobileJumpboy> c = returning();
        final MobileJumpboy a = c.get();
        a.startGame(0);
        final LevelScreen game = awaitRunning(a);

        // Back during a game pauses it and asks; confirming finishes the activity.
        pressBack(a);
        final AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit", shadowOf(ask).getTitle());
        assertTrue(game.isPaused());
        assertFalse(a.isFinishing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
        a.stopGame();
        // closing takes down the game surface's GL thread
        final Thread glThread = ReflectionHelpers.getField(game.getSurface(), "mGLThread");
        c.pause().stop().destroy();
        // Waits up to 2 s for the GL thread to end after destroy.
        glThread.join(2000);
        assertFalse(glThread.isAlive());

        final ActivityController<MobileJumpboy> c2 = returning();
        // A second activity with no game started and with window focus: Back finishes it at once.
        c2.windowFocusChanged(true);
        pressBack(c2.get());
        assertTrue(c2.get().isFinishing());
    }
}
