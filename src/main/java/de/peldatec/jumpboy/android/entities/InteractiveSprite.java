package de.peldatec.jumpboy.android.entities;

import de.peldatec.common.game.sprite.WeightedCycle;
import de.peldatec.common.game.sprite.bitmap.AnimatedImage;
import de.peldatec.jumpboy.android.LevelScreen;

import java.lang.reflect.Constructor;

/**
 * The base for all sprites that the hero can collect or touch
 */
public abstract class InteractiveSprite extends AnimatedImage {

    protected InteractiveSprite(final WeightedCycle[] frames) {
        super(frames);
    }

    @Override
    public Object clone() {
        // Relies on the first public constructor taking a single WeightedCycle[]. The frames array
        // is copied shallowly, and any failure yields null.
        Constructor c = getClass().getConstructors()[0];
        InteractiveSprite s = null;
        try {
            s = (InteractiveSprite) c.newInstance(new Object[] { getFrames().clone() });
            copyTo(s);
        } catch (Exception e) {
            // Can't clone.
            s = null;
        }
        return s;
    }

    /**
     * Sub-classes implement the action for when the hero touches the sprite
     *
     * @param game the running game
     */
    public abstract void onHeroContact(LevelScreen game);
}
