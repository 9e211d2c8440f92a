/*
 * Builds one control per slot. withIndex loads and scales the slot's bitmap, then run creates the
 * control and stores it in the shared array at that slot. withIndex must come before run, and
 * index and image are overwritten on each call, so a creator holds only the slot loaded last.
 */
package de.peldatec.jumpboy.android;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import de.peldatec.common.game.android.controls.OnScreenControl;

import java.io.IOException;

/**
 * Creates the on-screen control of one slot when it is bound. Slot 0 is the stick, which hands its deflection to
 * the screen's direction mapper; slot i from 1 on shows image i - 1 of LevelScreen.dpadImageNames and presses the
 * actions of buttonCombos[i - 1].
 */
class JoystickCreator implements Runnable {

    /**
     * column and row of each image in its group: the eight directions and the centre of the pad around (1, 1),
     * the jump button right of the duck button, the other buttons alone
     */
    private static final int[][] CELLS = {{0, 1}, {0, 0}, {1, 0}, {2, 0}, {2, 1}, {0, 2}, {1, 2}, {2, 2}, {1, 1}, {1, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};

    final LevelScreen game;
    final Matrix scale;
    final OnScreenControl[] controls;
    private int index;
    private Bitmap image;

    JoystickCreator(final LevelScreen game, final Matrix scale, final OnScreenControl[] controls) {
        this.game = game;
        this.scale = scale;
        this.controls = controls;
    }

    /**
     * Load the image of a slot
     *
     * @param index the slot
     * @return this creator
     * @throws IOException if the image cannot be read
     */
    JoystickCreator withIndex(final int index) throws IOException {
        // The matrix is copied so that the stick's extra scaling leaves the shared scale
        // unchanged.
        final Matrix m = new Matrix(this.scale);

        // the stick is the pad's centre at twice its size
        if (index == 0) {
            m.postScale(2, 2);
        }
        this.index = index;
        // Slot 0 uses image 8, the pad's centre; slot i uses image i - 1.
        this.image = this.game.loadBitmap(LevelScreen.dpadImageNames[index == 0 ? 8 : index - 1], m);

        return this;
    }

    @Override
    public void run() {
        final OnScreenControl control;

        if (this.index == 0) {
            // The stick gets no offset, so it sits at its group's origin.
            control = new OnScreenControl(this.image, this.game.directionMapper);
        } else {
            control = new OnScreenControl(this.image, this.game.buttonCombos[this.index - 1]);
            // The offset is the cell times this image's size, which lines cells up only when all
            // images share one size; for example, slot 3 uses CELLS[2] = {1, 0}, one image width
            // right of the origin.
            control.setOffset(CELLS[this.index - 1][0] * this.image.getWidth(), CELLS[this.index - 1][1] * this.image.getHeight());
        }
        this.controls[this.index] = control;
    }
}
