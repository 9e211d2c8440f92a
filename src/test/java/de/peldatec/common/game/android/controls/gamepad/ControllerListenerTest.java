/*
 * Runs the game activity with the Moga Controller it gets from getMogaController, feeds it
 * connection, key and motion events, and waits with await for the game and UI threads to react.
 * The steps depend on each other in order: connect, start level 0 and dismiss the single hint,
 * open the menu with Start, and restart from the menu after game over. Then come the buttons, the
 * stick axes and a rebound key, before a disconnect and stopGame end the game thread.
 */
package de.peldatec.common.game.android.controls.gamepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;

import com.bda.controller.Controller;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;

import de.peldatec.jumpboy.android.LevelScreen;
import de.peldatec.jumpboy.android.MobileJumpboy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * A Moga controller connected to the game activity: its keys and stick press the game's actions, Start opens the menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControllerListenerTest {

    /** Waits for the key event pump and the game thread, running what they post to the UI thread */
    private static void await(final BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, and runs what was posted to the main
        // looper each round. Robolectric does not run that looper by itself.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); ++i) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // If the wait ran out, this fails the test.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void controllerPlaysTheGameAndStartOpensTheMenu() throws Exception {
        // FirstStart2 is written before the activity is built, so it is already in the preferences
        // when the activity starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileJumpboyPreferences", 0).edit().putInt("FirstStart2", 1).commit();
        final MobileJumpboy a = Robolectric.buildActivity(MobileJumpboy.class).setup().get();
        final Controller moga = (Controller) a.getMogaController();
        // The connection is sent before startGame, so the game starts with the controller already
        // connected.
        moga.send(new StateEvent(Controller.ACTION_CONNECTED));

        // the Moga hint instead of the controls hint, once
        a.startGame(0);
        final AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getResourceString("msg_mogaControls"), shadowOf(hint).getMessage());
        hint.dismiss();
        ShadowLooper.idleMainLooper();
        // After dismissing and idling, the latest dialog is still the hint, so no second hint
        // follows it.
        assertEquals(hint, ShadowAlertDialog.getLatestAlertDialog());
        final LevelScreen game = (LevelScreen) a.getGame();
        // The game runs on its own thread, so its start is awaited rather than asserted at once.
        await(game::isRunning);

        // Start opens the menu, which pauses the game
        moga.send(new com.bda.controller.KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_START));
        await(game::isPaused);
        assertTrue(shadowOf(a).getOptionsMenu() != null);

        // after game over the player starts again from the menu
        game.setGameOver(true);
        shadowOf(a).clickMenuItem(1);
        await(game::isRunning);
        moga.send(new com.bda.controller.KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_Y));
        await(game.jumpButton::isPressed);
        final float[] axes = new float[15];
        // A value of -0.7 at index 11 presses left, while 0.5 at index 14 leaves down unpressed.
        axes[11] = -0.7f;
        axes[14] = 0.5f;
        moga.send(new MotionEvent(axes));
        await(game.leftButton::isPressed);
        assertFalse(game.downButton.isPressed());
        // Returning index 11 to 0 releases left.
        axes[11] = 0;
        moga.send(new MotionEvent(axes));
        await(() -> !game.leftButton.isPressed());

        // Once KEYCODE_ENTER is bound to duck, Select presses duck. Select therefore reaches the
        // game as KEYCODE_ENTER.
        game.setGameAction(KeyEvent.KEYCODE_ENTER, game.duckButton);
        moga.send(new com.bda.controller.KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_SELECT));
        await(game.duckButton::isPressed);

        moga.send(new StateEvent(Controller.ACTION_DISCONNECTED));
        a.stopGame();
    }
}
