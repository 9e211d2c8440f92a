/*
 * Turns a stick deflection into four game actions, using a threshold of 0.33 on each axis; a
 * deflection inside that band releases the axis.
 */
package de.peldatec.common.game.android.controls;

/**
 * Presses up, down, left and right for a stick deflected beyond a third in that direction; diagonals press two
 */
public class FourWayDirectionMapper implements DirectionMapper {

    private final GameAction up, down, left, right;

    public FourWayDirectionMapper(final GameAction up, final GameAction down, final GameAction left, final GameAction right) {
        this.up = up;
        this.down = down;
        this.left = left;
        this.right = right;
    }

    @Override
    public void map(final float x, final float y) {
        set(this.left, x < -0.33f);
        set(this.right, x > 0.33f);
        set(this.up, y < -0.33f);
        set(this.down, y > 0.33f);
    }

    /**
     * A press is repeated on every call, but a release only reaches an action that is pressed; for
     * example, x = -0.5 presses left and releases right only if right was down.
     */
    private static void set(final GameAction action, final boolean pressed) {
        if (pressed) {
            action.press();
        } else if (action.isPressed()) {
            action.release();
        }
    }
}
