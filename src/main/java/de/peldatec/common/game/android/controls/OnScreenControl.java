/*
 * A bitmap control whose position is set by a container, which fills in x, y and placed while
 * drawing. touch either presses the actions of a button or hands a stick's normalised deflection
 * to its mapper. release undoes that once, and only after a touch.
 */
package de.peldatec.common.game.android.controls;

import android.graphics.Bitmap;
import android.graphics.Paint;

import de.peldatec.common.game.android.Graphics;

/**
 * An image on the game screen that presses its game actions while it is touched,
 * or, as a stick, maps the touch position to directions
 */
public class OnScreenControl {

    private final Bitmap image;
    private final GameAction[] actions;
    private final DirectionMapper mapper;
    private final Paint paint = new Paint();
    /**
     * position inside its group of controls, and on screen once laid out
     */
    int offsetX = 0, offsetY = 0, x = 0, y = 0;
    /**
     * false until a container has laid the control out
     */
    boolean placed = false;
    /**
     * Set by touch and cleared by release, so repeated releases act only once.
     */
    private boolean touched = false;

    /**
     * A button pressing the given actions
     */
    public OnScreenControl(final Bitmap image, final GameAction[] actions) {
        this.image = image;
        this.actions = actions;
        this.mapper = null;
    }

    /**
     * A stick handing its deflection to the given mapper
     */
    public OnScreenControl(final Bitmap image, final DirectionMapper mapper) {
        this.image = image;
        // A stick has no actions, so release only recentres its mapper.
        this.actions = new GameAction[0];
        this.mapper = mapper;
    }

    public void setAlpha(final float alpha) {
        // Alpha runs from 0 to 1 and maps to 0 to 255 with truncation; 0.5 gives 127.
        this.paint.setAlpha((int) (alpha * 255));
    }

    /**
     * Set the position inside the group of controls bound to the same key
     */
    public void setOffset(final int offsetX, final int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public int getWidth() {
        return this.image.getWidth();
    }

    public int getHeight() {
        return this.image.getHeight();
    }

    boolean contains(final float px, final float py) {
        // The bounds are half open, so the right and bottom edges lie outside; a control that is
        // not yet placed contains nothing.
        return this.placed && px >= this.x && py >= this.y && px < this.x + getWidth() && py < this.y + getHeight();
    }

    /**
     * The control is touched at the given screen position; its actions are pressed again on each touch, as another
     * control sharing them may have released them
     */
    void touch(final float px, final float py) {
        if (this.mapper != null) {
            // Maps the touch to -1..1 on each axis: with a stick 100 wide at x 50, a touch at 75
            // gives 2 * 25 / 100 - 1 = -0.5.
            this.mapper.map(2 * (px - this.x) / getWidth() - 1, 2 * (py - this.y) / getHeight() - 1);
        } else {
            for (final GameAction action : this.actions) {
                action.press();
            }
        }
        this.touched = true;
    }

    /**
     * The control is no longer touched
     */
    void release() {
        if (this.touched) {
            this.touched = false;
            // Recentring with (0, 0) makes a four-way mapper release every direction it pressed.
            if (this.mapper != null) {
                this.mapper.map(0, 0);
            }
            for (final GameAction action : this.actions) {
                action.release();
            }
        }
    }

    void draw(final Graphics g) {
        g.drawBitmap(this.image, this.x, this.y, this.paint);
    }
}
