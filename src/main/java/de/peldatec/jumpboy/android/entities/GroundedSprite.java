/*
 * While idle, neither the move nor the vertical velocity gets gravity, so the sprite doesn't fall;
 * once dying or gone, it falls like any character. Clones get the same frame array and the rest
 * through copyTo.
 */
package de.peldatec.jumpboy.android.entities;

import de.peldatec.common.game.sprite.WeightedCycle;
import de.peldatec.jumpboy.android.LevelScreen;

import java.io.IOException;

/**
 * An entity that isn't pulled down by gravity while idle.
 */
public class GroundedSprite extends CharacterSprite {

    public GroundedSprite(final WeightedCycle[] frames) {
        super(frames);
    }

    public GroundedSprite(LevelScreen game, float speed, String... files) throws IOException {
        super(game, speed, files);
    }

    @Override
    public Object clone() {
        GroundedSprite s = new GroundedSprite(getFrames());
        copyTo(s);
        return s;
    }

    @Override
    public boolean isFloating() {
        return isIdle();
    }
}
