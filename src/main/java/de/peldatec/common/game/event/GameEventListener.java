package de.peldatec.common.game.event;

import de.peldatec.common.game.android.GameBase;

/**
 * Interface for game event listener implementations.
 * You can use this interface to get informed about changes in the game state.
 *
 */
public interface GameEventListener {

    /**
     * This method is called when the game is started

     * @param source    event source
     */
    public void onStart(final GameBase source);

    /**
     * This method is called when the game is started and passed some additional data

     * @param source    event source
     * @param data      passed data
     */
    public void onStartWith(final GameBase source, final Object data);

    /**
     * This method is called when the game is stopped

     * @param source    event source
     */
    public void onStop(final GameBase source);

    /**
     * This method is called when the game is paused
     * 
     * @param source    event source
     */
    public void onPause(final GameBase source);

    /**
     * This method is called when the game is resumed

     * @param source    event source
     */
    public void onResume(final GameBase source);
}
