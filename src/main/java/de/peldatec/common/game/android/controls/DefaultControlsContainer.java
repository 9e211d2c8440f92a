/*
 * Keeps the bound controls and their keys in two parallel lists, lays the controls out along the
 * bottom edge while drawing, and passes touches on to them. A control only contains points after
 * draw has placed it, so touches do nothing until the first frame is drawn. Every method holds the
 * container's lock, so binding, clearing, drawing and touch handling never interleave.
 */
package de.peldatec.common.game.android.controls;

import android.view.MotionEvent;

import de.peldatec.common.game.android.Graphics;
import de.peldatec.common.game.android.Paints;

import java.util.ArrayList;
import java.util.List;

/**
 * On-screen controls drawn by the game. The key a control is bound with places it at the bottom of the screen:
 * 0 at the left edge, 9 at the right edge, values between in even steps. Controls bound with the same key form
 * a group, each at its offset inside the group.
 */
public class DefaultControlsContainer implements ControlsContainer, DrawableControls {

    /**
     * Index i of keys is the key that control i was bound with; bind and clear keep both lists the
     * same length.
     */
    private final List<OnScreenControl> controls = new ArrayList<OnScreenControl>();
    private final List<Integer> keys = new ArrayList<Integer>();

    @Override
    public synchronized void clear() {
        // Each control is released before it is dropped, so a held action or stick deflection is
        // let go instead of staying pressed.
        for (final OnScreenControl control : this.controls) {
            control.release();
        }
        this.controls.clear();
        this.keys.clear();
    }

    @Override
    public synchronized void bind(final OnScreenControl control, final int key) {
        this.controls.add(control);
        this.keys.add(key);
    }

    /**
     * Lay the controls out for the size of the graphics and draw them
     */
    @Override
    public synchronized void draw(final Graphics g) {
        for (int i = 0; i < this.controls.size(); ++i) {
            final int key = this.keys.get(i);
            int groupWidth = 0, groupHeight = 0;

            // The group's extent is the largest right and bottom edge of any control with the same
            // key, measured from the group's own origin.
            for (int j = 0; j < this.controls.size(); ++j) {
                if (this.keys.get(j) == key) {
                    final OnScreenControl c = this.controls.get(j);

                    groupWidth = Math.max(groupWidth, c.offsetX + c.getWidth());
                    groupHeight = Math.max(groupHeight, c.offsetY + c.getHeight());
                }
            }

            final OnScreenControl control = this.controls.get(i);

            // Example: a 900 wide graphics and a group 180 wide give key 5 an x of 5 * 720 / 9 =
            // 400, plus the offset; key 0 starts at the left edge and key 9 ends at the right
            // edge.
            control.x = key * (g.getWidth() - groupWidth) / 9 + control.offsetX;
            // The group is aligned to the bottom, so its tallest member reaches the lower edge.
            control.y = g.getHeight() - groupHeight + control.offsetY;
            control.placed = true;
            control.draw(g);
        }
    }

    /**
     * Every control under a finger is touched, all others are released
     */
    @Override
    public synchronized boolean handleTouch(final MotionEvent event, final Paints paints) {
        final int action = event.getActionMasked();
        // -2 when the last finger lifted or the gesture was cancelled, so no pointer counts; the
        // index of a finger going up while others stay down, because it is still reported in this
        // event; otherwise -1, which matches no pointer.
        final int lifted = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ? -2 : (action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1);
        boolean handled = false;

        // the controls no finger is on are released first, so that a touched control sharing their actions presses
        // them again
        for (int pass = 0; pass < 2; ++pass) {
            for (final OnScreenControl control : this.controls) {
                boolean touched = false;

                for (int p = 0; p < event.getPointerCount() && lifted != -2; ++p) {
                    // Pointer positions are divided by the view's scale to get the coordinates the
                    // controls were laid out in.
                    final float x = event.getX(p) / paints.getScaleX(), y = event.getY(p) / paints.getScaleY();

                    if (p != lifted && control.contains(x, y)) {
                        if (pass == 1) {
                            control.touch(x, y);
                        }
                        touched = true;
                        break;
                    }
                }
                if (!touched && pass == 0) {
                    control.release();
                }
                // handled is set in both passes, so it is true once any control has a finger on
                // it.
                handled |= touched;
            }
        }

        return handled;
    }
}
