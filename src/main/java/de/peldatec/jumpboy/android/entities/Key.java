/*
 * On hero contact, grants an extra life through the game and removes the key from the level.
 */
package de.peldatec.jumpboy.android.entities;

import de.peldatec.common.game.sprite.WeightedCycle;
import de.peldatec.jumpboy.android.LevelScreen;

public class Key extends InteractiveSprite {

	public Key(final WeightedCycle[] frames) {
		super(frames);
	}

    @Override
    public void onHeroContact(LevelScreen game) {
        game.onExtraLife();
        game.getLevel().removeSprite(this);
    }
}
