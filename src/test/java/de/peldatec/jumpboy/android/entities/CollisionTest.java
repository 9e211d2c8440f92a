/*
 * Loads one level in a freshly built game activity and moves its sprites by hand, one 33 ms frame
 * at a time, to check who wins when the hero meets a hazard or a monster and how tiles act on
 * walkers and a falling barrel. A z-order of 1 is read as the sprite that lost the meeting and 0
 * as the one that stayed. Every case reloads the level first, so sprite positions from an earlier
 * case never carry over.
 */
package de.peldatec.jumpboy.android.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.peldatec.common.game.sprite.bitmap.MovingBitmapSprite;
import de.peldatec.jumpboy.android.LevelScreen;
import de.peldatec.jumpboy.android.MobileJumpboy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * How the hero and the enemies of map10.txt meet each other and the tiles.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollisionTest {
    /**
     * Built once per test instance and reused; JUnit makes a new instance for each test method, so
     * only the loop in the first test reuses it.
     */
    private LevelScreen g;
    private Hero hero;

    private void start() throws Exception {
        if (this.g == null) {
            this.g = (LevelScreen) Robolectric.buildActivity(MobileJumpboy.class).setup().get().getGame();
        }
        this.g.resetLevel(9, 3);
        // Read again after each reset, so the hero always belongs to the level just loaded.
        this.hero = this.g.getLevel().getHero();
    }

    private CharacterSprite first(final Class<?> type) {
        for (final Object o : this.g.getLevel().getSprites()) {
            // Exact class match, not instanceof: asking for CharacterSprite skips its subclasses
            // such as FixedSprite or SlidingSprite.
            if (o.getClass() == type) {
                return (CharacterSprite) o;
            }
        }
        // No sprite of that class fails the test with the class as message.
        throw new AssertionError(type);
    }

    /** Puts the sprite with its top dy pixels below the hero's and lets one frame pass. */
    private void meet(final MovingBitmapSprite s, final int dy) {
        // Same x as the hero; with dy equal to the hero's height minus 8, the sprite's top lies 8
        // pixels above the hero's bottom, so the hero comes down on it from above.
        s.setPosition(this.hero.getX(), this.hero.getY() + dy);
        s.setVisible(true);
        this.g.updateGame(33);
        // Both an update and a render run, as in one real frame.
        this.g.renderGame(33);
    }

    @Test
    public void fireAndBulletsCannotBeStomped() throws Exception {
        for (final Class<?> type : new Class<?>[]{FixedSprite.class, BouncingSprite.class}) {
            start();
            final CharacterSprite hazard = first(type);
            meet(hazard, this.hero.getHeight() - 8);
            // Even from above, the hero is the one hit: z-order 1 for the hero and 0 for the fire
            // or bullet.
            assertEquals(type.getName(), 1, this.hero.getZOrder());
            assertEquals(0, hazard.getZOrder());
        }
    }

    @Test
    public void aBoostedHeroStompsFromTheSide() throws Exception {
        start();
        final CharacterSprite monster = first(CharacterSprite.class);
        this.hero.setBoostTime(20000);
        // A dy of 0 puts both at the same height, a meeting from the side, which only the boost
        // turns into a stomp.
        meet(monster, 0);
        assertEquals(1, monster.getZOrder());
        assertEquals(0, this.hero.getZOrder());
    }

    @Test
    public void tilesTurnWalkersAndBreakFallingBarrels() throws Exception {
        start();
        // map10.txt: the monster in column 24 walks left into the wall in column 20
        final CharacterSprite monster = first(CharacterSprite.class);
        final float speed = monster.getVelocityX();
        monster.setMoving(true);
        // Stops at the first frame the velocity changes, or after 100 frames (3.3 s of game time);
        // the assert below then requires an exact reversal.
        for (int i = 0; i < 100 && monster.getVelocityX() == speed; ++i) {
            monster.update(33);
        }
        assertEquals(-speed, monster.getVelocityX(), 0f);
        // With the wall in column 20 filling x from 20 to 21 tiles, an x of at least 21 tiles
        // means the monster turned without entering it.
        assertTrue(monster.getX() >= 21 * this.g.getTileSize());

        final SlidingSprite barrel = (SlidingSprite) first(SlidingSprite.class);
        // Moved to the top of the map so it falls; the loop runs until it stops being idle or 100
        // frames pass.
        barrel.setY(0);
        barrel.setMoving(true);
        for (int i = 0; i < 100 && barrel.isIdle(); ++i) {
            barrel.update(33);
        }
        assertEquals(1, barrel.getZOrder());
    }
}
