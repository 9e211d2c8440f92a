/*
 * For each ButtonsType, sets the type on the activity, rebuilds the control layout and draws one
 * frame into an 800 by 480 bitmap. It then sends MotionEvents to the game's surface view and reads
 * back which GameActions are pressed. Helper draw always runs before the touches, so the controls
 * sit in that frame. Helper touch builds an event with one or two pointers at a shared x and lists
 * the pressed action names in a fixed order.
 */
package de.peldatec.common.game.android.controls;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import de.peldatec.common.game.android.DrawCommandList;
import de.peldatec.jumpboy.android.LevelScreen;
import de.peldatec.jumpboy.android.MobileJumpboy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * On-screen controls of each ButtonsType, placed at the bottom of the 800 x 480 frame they are drawn into and
 * pressed by touch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DefaultControlsContainerTest {

    private final MobileJumpboy a = Robolectric.buildActivity(MobileJumpboy.class).setup().get();
    private final LevelScreen g = (LevelScreen) this.a.getGame();

    @Test
    public void touchOnADrawnControlPressesItsActionsUntilLifted() throws Exception {
        // ButtonsType, then what a touch presses at the left and at the right bottom corner; keys only draws none
        final Object[][] types = {{0, "", ""}, {2, "left down", "jump"}, {3, "duck", "right down"}, {4, "left down", "jump"}, {5, "duck", "jump"}};

        for (final Object[] type : types) {
            draw((Integer) type[0]);
            // Pixel 1,479 is at the bottom left of the 800 by 480 frame, and 799,479 at the bottom
            // right.
            assertEquals(type[1], touch(MotionEvent.ACTION_DOWN, 1, 479));
            // Lifting the only finger releases everything, so the result is empty.
            assertEquals("", touch(MotionEvent.ACTION_UP, 1, 479));
            assertEquals(type[2], touch(MotionEvent.ACTION_DOWN, 799, 479));
            // The right-hand touch is never lifted, so updateActions clears its action before the
            // next ButtonsType is drawn.
            this.g.updateActions();
        }
    }

    @Test
    public void padCellsSharingAnActionKeepItPressedWhileOneIsTouched() throws Exception {
        final Matrix scale = new Matrix();

        // The pad image is scaled the same way as the controls, by density times game scale, so
        // its height is the height of one pad cell on screen.
        scale.setScale(this.g.getDensityScale() * this.g.getScale(), this.g.getDensityScale() * this.g.getScale());
        // Moving one scaled image height up from the bottom row reaches the pad's left cell. For
        // example, a 100 pixel high image gives y 379.
        final int left = 479 - this.g.loadBitmap("dpad_left.png", scale).getHeight();
        draw(2);

        // a finger slides from the pad's down-left cell to its left cell, a second one touches down-left and lifts
        assertEquals("left down", touch(MotionEvent.ACTION_DOWN, 1, 479));
        // Sliding the single pointer up releases down but keeps left, which both cells press.
        assertEquals("left", touch(MotionEvent.ACTION_MOVE, 1, left));
        // Shifting the pointer index into the action makes pointer 1 go down at the bottom while
        // pointer 0 stays on the left cell. Left and down are then both pressed.
        assertEquals("left down", touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 1, left, 479));
        // When pointer 1 lifts, down is released. Left stays pressed because pointer 0 still holds
        // the left cell.
        assertEquals("left", touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 1, left, 479));
    }

    private void draw(final int buttonsType) throws Exception {
        final DrawCommandList frame = new DrawCommandList();

        frame.draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
        this.g.resetLevel(0, 3);
        this.a.setButtonsType(buttonsType);
        this.g.initControlLayout();
        this.g.drawGame(frame);
    }

    /**
     * Touch the game's view with fingers at x and the given heights and tell the pressed actions
     */
    private String touch(final int action, final float x, final float... y) {
        final MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[y.length];
        String pressed = "";

        for (int i = 0; i < y.length; ++i) {
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = x;
            at[i].y = y[i];
        }
        ((View) this.g.getSurface()).onTouchEvent(MotionEvent.obtain(0, 0, action, y.length, new int[]{0, 1}, at, 0, 1, 1, 0, 0, 0, 0));
        for (final GameAction button : new GameAction[]{this.g.leftButton, this.g.rightButton, this.g.upButton, this.g.downButton, this.g.jumpButton, this.g.duckButton}) {
            // Names are joined with a leading space and trimmed, so left with down pressed gives
            // "left down". The order follows this array, not the order of the touches.
            pressed += button.isPressed() ? " " + button.getName() : "";
        }
        return pressed.trim();
    }
}
