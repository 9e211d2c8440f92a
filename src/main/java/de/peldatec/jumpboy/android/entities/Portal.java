/*
 * On hero contact, hands itself to the game's collideWithHero and stays in the level.
 */
package de.peldatec.jumpboy.android.entities;

import de.peldatec.common.game.sprite.WeightedCycle;
import de.peldatec.jumpboy.android.LevelScreen;

public class Portal extends InteractiveSprite {

	public Portal(final WeightedCycle[] frames) {
		super(frames);
	}

    @Override
    public void onHeroContact(LevelScreen game) {
        game.collideWithHero(this);
    }
}
