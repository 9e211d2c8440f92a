/*
 * Lets a controller ask about, show and hide a screen's own menu.
 */
package de.peldatec.common.ui;

/**
 * A screen that may show a menu of its own, e.g. when a gamepad's Start button is pressed
 */
public interface MenuHost {

    boolean hasMenu();

    boolean isMenuShown();

    void showMenu();

    void hideMenu();
}
