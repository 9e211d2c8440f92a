package de.peldatec.jumpboy.android.entities;

import de.peldatec.common.game.sprite.WeightedCycle;
import de.peldatec.jumpboy.android.LevelScreen;

/**
 * A sprite that is handed to the game on contact and removed from the level if the game accepts it
 */
public class Trap extends InteractiveSprite {

    public Trap(final WeightedCycle[] frames) {
        super(frames);
    }

    @Override
    public void onHeroContact(LevelScreen game) {
        // The trap stays in the level unless onCollectPoint returns true.
        if (game.onCollectPoint(this)) {
            game.getLevel().removeSprite(this);
        }
    }
}
