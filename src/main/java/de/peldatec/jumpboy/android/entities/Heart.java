/*
 * On hero contact, asks the game for a speed boost and removes the heart from the level.
 */
package de.peldatec.jumpboy.android.entities;

import de.peldatec.common.game.sprite.WeightedCycle;
import de.peldatec.jumpboy.android.LevelScreen;

public class Heart extends InteractiveSprite {

	public Heart(final WeightedCycle[] frames) {
		super(frames);
	}

    @Override
    public void onHeroContact(LevelScreen game) {
        game.onSpeedBoost();
        game.getLevel().removeSprite(this);
    }
}
