/*
 * A character whose isCollidable is final and false, so the hero's stomp test never passes and
 * contact while it is idle costs the hero a life unless invulnerable. Clones get the same frame
 * array and the rest through copyTo.
 */
package de.peldatec.jumpboy.android.entities;

import de.peldatec.common.game.sprite.WeightedCycle;
import de.peldatec.jumpboy.android.LevelScreen;

import java.io.IOException;

/**
 * An entity that can't be stomped
 */
public class FixedSprite extends CharacterSprite {

    public FixedSprite(final WeightedCycle[] frames) {
        super(frames);
    }

    public FixedSprite(LevelScreen game, float speed, String... files) throws IOException {
        super(game, speed, files);
    }

    @Override
    public Object clone() {
        FixedSprite s = new FixedSprite(getFrames());
        copyTo(s);
        return s;
    }

    @Override
    public final boolean isCollidable() {
        return false;
    }
}
