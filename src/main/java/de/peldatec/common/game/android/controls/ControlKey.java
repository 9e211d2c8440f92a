/*
 * A named game control that keys can be bound to; getName identifies it.
 */
package de.peldatec.common.game.android.controls;

/**
 * A named control of a game that keys can be bound to
 */
public interface ControlKey {

    String getName();
}
