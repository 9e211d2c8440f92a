package de.peldatec.jumpboy.android.entities;

import de.peldatec.common.game.sprite.WeightedCycle;
import de.peldatec.jumpboy.android.LevelScreen;

import java.io.IOException;

/**
 * An entity that is gone when reaching the left or right border of the level, and that can't be stomped
 */
public class BouncingSprite extends GroundedSprite {

    public BouncingSprite(final WeightedCycle[] frames) {
        super(frames);
    }

    public BouncingSprite(LevelScreen game, float speed, String... files) throws IOException {
        super(game, speed, files);
    }

    @Override
    public Object clone() {
        BouncingSprite s = new BouncingSprite(getFrames());
        copyTo(s);
        return s;
    }

    /**
     * Touching either level border removes this sprite instead of turning it around.
     */
    @Override
    protected void hitLeftWall() {
        setZOrder(2);
    }

    @Override
    protected void hitRightWall() {
        setZOrder(2);
    }

    /**
     * Not stompable: in Hero.interact a non-collidable sprite always costs the hero a life.
     */
    @Override
    public final boolean isCollidable() {
        return false;
    }
}
