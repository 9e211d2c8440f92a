package de.peldatec.common.game.sprite;

/**
 * This object has animation capabilities. Sprites that support animation will extend this interface.
 *
 */
public interface Animatable extends Element {
}
