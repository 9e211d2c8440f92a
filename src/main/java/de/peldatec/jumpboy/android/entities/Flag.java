/*
 * On hero contact, starts the game's invincibility and removes the flag from the level.
 */
package de.peldatec.jumpboy.android.entities;

import de.peldatec.common.game.sprite.WeightedCycle;
import de.peldatec.jumpboy.android.LevelScreen;

public class Flag extends InteractiveSprite {

	public Flag(final WeightedCycle[] frames) {
		super(frames);
	}

    @Override
    public void onHeroContact(LevelScreen game) {
        game.onInvincibility();
        game.getLevel().removeSprite(this);
    }
}
