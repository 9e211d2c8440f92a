/*
 * Leaves the level only when the game's tryFinishLevel returns true; otherwise it stays and is
 * tried again on every later update that overlaps the hero.
 */
package de.peldatec.jumpboy.android.entities;

import de.peldatec.common.game.sprite.WeightedCycle;
import de.peldatec.jumpboy.android.LevelScreen;

public class TimedPickup extends InteractiveSprite {

	public TimedPickup(final WeightedCycle[] frames) {
		super(frames);
	}

    @Override
    public void onHeroContact(LevelScreen game) {
        if (game.tryFinishLevel()) {
            game.getLevel().removeSprite(this);
        }
    }
}
