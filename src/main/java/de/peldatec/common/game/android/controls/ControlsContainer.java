package de.peldatec.common.game.android.controls;

/**
 * Holds the on-screen controls of a game
 */
public interface ControlsContainer extends Controls {

    /**
     * Remove all controls
     */
    void clear();

    /**
     * Add a control
     *
     * @param control the control
     * @param key     where the control is placed, see DefaultControlsContainer
     */
    void bind(OnScreenControl control, int key);
}
