package de.peldatec.common.game.sprite;

/**
 * An element of a stage. Sprites that support movement will extend this interface.
 *
 */
public interface Element extends Sprite {
}
