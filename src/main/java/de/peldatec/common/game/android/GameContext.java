package de.peldatec.common.game.android;

import android.content.Context;

import de.peldatec.common.util.LongKeyCache;

/**
 * Provides the objects required to run a game
 */
public interface GameContext {

    /**
     * Get the parent context of the game
     *
     * @return the context
     */
    public Context getContext();

    /**
     * Get the resource loader of the game
     *
     * @return the resource loader
     */
    public SoundPoolProvider getResourceLoader();

    /**
     * Get the cache of the game
     *
     * @return the Cache
     */
    public LongKeyCache getCache();
}
