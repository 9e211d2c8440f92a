/*
 * A single method through which a container draws its controls into a frame.
 */
package de.peldatec.common.game.android.controls;

import de.peldatec.common.game.android.Graphics;

/**
 * Controls that the game draws into its frames
 */
public interface DrawableControls {

    void draw(Graphics g);
}
