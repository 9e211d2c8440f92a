/*
 * On hero contact, asks the game to transform and removes the star from the level.
 */
package de.peldatec.jumpboy.android.entities;

import de.peldatec.common.game.sprite.WeightedCycle;
import de.peldatec.jumpboy.android.LevelScreen;

public class Star extends InteractiveSprite {

	public Star(final WeightedCycle[] frames) {
		super(frames);
	}

    @Override
    public void onHeroContact(LevelScreen game) {
        game.onTransform();
        game.getLevel().removeSprite(this);
    }
}
