/*
 * Drives a LevelScreen through handleKeyDown and handleKeyUp with its default key bindings and
 * reads the GameAction states. The first test checks that a bound key presses and releases its
 * action, while an unbound key is refused and presses nothing. The second checks that a released
 * short jump stays pressed for a delay measured in renderGame time, and that updateActions drops a
 * pending press.
 */
package de.peldatec.common.game.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import de.peldatec.jumpboy.android.LevelScreen;
import de.peldatec.jumpboy.android.MobileJumpboy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Keys reaching the game through its default bindings
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameBaseTest {

    /**
     * JUnit creates a new instance for each test method, so every test gets its own activity and
     * game.
     */
    private final LevelScreen g = (LevelScreen) Robolectric.buildActivity(MobileJumpboy.class).setup().get().getGame();

    @Test
    public void boundKeysPressAndReleaseTheirActions() {
        assertTrue(this.g.handleKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null));
        assertTrue(this.g.leftButton.isPressed());
        assertTrue(this.g.handleKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, null));
        assertFalse(this.g.leftButton.isPressed());

        // KEYCODE_Z has no binding, so handleKeyDown returns false.
        assertFalse(this.g.handleKeyDown(KeyEvent.KEYCODE_Z, null));
        assertFalse(this.g.rightButton.isPressed() || this.g.upButton.isPressed() || this.g.downButton.isPressed());
    }

    @Test
    public void shortJumpLastsItsDelayUnlessActionsAreReset() throws Exception {
        this.g.resetLevel(0, 3);
        this.g.handleKeyDown(KeyEvent.KEYCODE_BUTTON_Y, null);
        this.g.handleKeyUp(KeyEvent.KEYCODE_BUTTON_Y, null);
        // The key went down and up before any frame. The jump is still pressed after 100 ms and
        // released after 150 ms in total, so the delay falls between those two.
        this.g.renderGame(100);
        assertTrue(this.g.jumpButton.isPressed());
        this.g.renderGame(50);
        assertFalse(this.g.jumpButton.isPressed());

        this.g.handleKeyDown(KeyEvent.KEYCODE_BUTTON_Y, null);
        // Pressed and then cleared by updateActions before any frame, the jump never shows as
        // pressed.
        this.g.updateActions();
        assertFalse(this.g.jumpButton.isPressed());
    }
}
