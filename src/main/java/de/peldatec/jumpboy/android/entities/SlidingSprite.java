/*
 * Landing while falling faster than the isFastFalling limit starts dying instead of settling on
 * the tile; slower landings use the normal placement. Clones get the same frame array and the rest
 * through copyTo.
 */
package de.peldatec.jumpboy.android.entities;

import de.peldatec.common.game.sprite.Sprite;
import de.peldatec.common.game.sprite.WeightedCycle;
import de.peldatec.jumpboy.android.LevelScreen;

import java.io.IOException;

/**
 * An entity that starts dying when it lands while falling fast
 */
public class SlidingSprite extends CharacterSprite {

    public SlidingSprite(final WeightedCycle[] frames) {
        super(frames);
    }

    public SlidingSprite(LevelScreen game, float speed, String... files) throws IOException {
        super(game, speed, files);
    }

    @Override
    public Object clone() {
        SlidingSprite s = new SlidingSprite(getFrames());
        copyTo(s);
        return s;
    }

    @Override
    protected void landOn(Sprite t) {
        if (isFastFalling()) {
            // Dying zeroes both velocities but leaves position.y unchanged, so the sprite isn't
            // placed onto the tile.
            setZOrder(1);
        } else {
            super.landOn(t);
        }
    }
}
