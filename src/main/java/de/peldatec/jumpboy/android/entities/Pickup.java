package de.peldatec.jumpboy.android.entities;

import de.peldatec.common.game.sprite.WeightedCycle;
import de.peldatec.common.game.sprite.bitmap.AnimatedImage;
import de.peldatec.jumpboy.android.LevelScreen;

/**
 * A sprite with a value that is handed to the game and removed from the level when collected
 */
public class Pickup extends InteractiveSprite {
    public int value = 0;

    public Pickup(final WeightedCycle[] frames) {
        super(frames);
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Carries the value over to clones. c must be a Pickup.
     */
    @Override
    protected void copyTo(final AnimatedImage c) {
        super.copyTo(c);
        ((Pickup) c).value = this.value;
    }

    @Override
    public void onHeroContact(LevelScreen game) {
        // The game handles the pickup first, then it leaves the level.
        game.onCoin(this);
        game.getLevel().removeSprite(this);
    }
}
