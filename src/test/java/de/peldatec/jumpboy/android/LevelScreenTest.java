/*
 * Drives the LevelScreen of a real MobileJumpboy activity under Robolectric, one frame at a time,
 * with the same update, render and draw calls for each frame. To trigger collisions without
 * walking there, it moves sprites onto the hero. start builds the activity and binds the shared
 * DrawCommandList to a bitmap before the first reset. frames advances time and re-reads the hero
 * after every step, since a lost life or a new level replaces the Level and its Hero. The
 * assertions read score, remaining gems, level number, lives outcome and sprite lists from the
 * screen and its current level.
 */
package de.peldatec.jumpboy.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import de.peldatec.common.game.android.DrawCommandList;
import de.peldatec.common.game.android.GameBase;
import de.peldatec.common.game.event.GameEventListener;
import de.peldatec.common.game.sprite.bitmap.MovingBitmapSprite;
import de.peldatec.jumpboy.android.entities.CharacterSprite;
import de.peldatec.jumpboy.android.entities.Flag;
import de.peldatec.jumpboy.android.entities.Heart;
import de.peldatec.jumpboy.android.entities.Hero;
import de.peldatec.jumpboy.android.entities.Key;
import de.peldatec.jumpboy.android.entities.Pickup;
import de.peldatec.jumpboy.android.entities.Portal;
import de.peldatec.jumpboy.android.entities.Star;
import de.peldatec.jumpboy.android.entities.TimedPickup;
import de.peldatec.jumpboy.android.entities.Trap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays the shipped levels through the LevelScreen the activity builds, one frame of 33 ms at a time on a
 * 480x320 drawing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelScreenTest {
    private MobileJumpboy activity;
    private LevelScreen g;
    /**
     * Hero of the current level; it goes stale whenever the level is replaced, so reset and frames
     * fetch it again.
     */
    private Hero hero;
    /**
     * One command list for the whole test: drawGame fills it, and its width and height give the
     * touch coordinates and the on-screen bound that the tests use.
     */
    private final DrawCommandList d = new DrawCommandList();

    /**
     * Builds a fresh activity on every call, so calling start again inside a loop picks up the
     * current qualifiers; the canvas is attached before reset, whose drawGame then has somewhere
     * to draw.
     */
    private void start(final int level, final int lives) throws Exception {
        this.activity = Robolectric.buildActivity(MobileJumpboy.class).setup().get();
        this.g = (LevelScreen) this.activity.getGame();
        this.d.draw(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)));
        reset(level, lives);
    }

    /**
     * Restarts at the given level and life count, then draws once, which wakes the sprites inside
     * the drawing (see spritesWakeWhenDrawnOnScreen) before any frame runs.
     */
    private void reset(final int level, final int lives) throws Exception {
        this.g.resetLevel(level, lives);
        this.hero = this.g.getLevel().getHero();
        this.g.drawGame(this.d);
    }

    /**
     * Every frame passes 33 ms, so n frames advance about n x 33 ms; for example, 60 frames are
     * 1980 ms, just under 2 s.
     */
    private void frames(final int n) {
        for (int i = 0; i < n; ++i) {
            this.g.updateGame(33);
            this.g.renderGame(33);
            this.g.drawGame(this.d);
            // Fetched again each frame, because falling out or finishing a level swaps in a new
            // Level object.
            this.hero = this.g.getLevel().getHero();
        }
    }

    /**
     * Compares exact runtime classes, so sprites of a subclass of the given type are skipped; if
     * the level has no such sprite, it fails with an AssertionError naming the type.
     */
    private MovingBitmapSprite first(final Class<?> type) {
        for (final Object o : this.g.getLevel().getSprites()) {
            if (o.getClass() == type) {
                return (MovingBitmapSprite) o;
            }
        }
        throw new AssertionError(type);
    }

    /** Puts the first sprite of the type on the hero, as if he had walked there. */
    private MovingBitmapSprite onHero(final Class<?> type) {
        final MovingBitmapSprite s = first(type);
        // Using the hero's exact x and y makes the two overlap on the next update.
        s.setPosition(this.hero.getX(), this.hero.getY());
        s.setVisible(true);
        return s;
    }

    /**
     * Relies on each Trap moved onto the hero and picked up lowering getRemaining; the loop ends
     * at zero. drawGame is skipped because nothing here is checked on screen.
     */
    private void collectAllGems() {
        while (this.g.getLevel().getRemaining() > 0) {
            onHero(Trap.class);
            this.g.updateGame(33);
            this.g.renderGame(33);
        }
    }

    /** Makes the hero fall out of the level. */
    private void fallOut() {
        // 499 pixels below the level's height is past its bottom, so the next updates treat the
        // hero as fallen out and take a life.
        this.hero.setPosition(this.hero.getX(), this.g.getLevel().getHeight() + 499);
    }

    @Test
    public void playsFromTheStartWithKeysAfterTheIntro() throws Exception {
        // The first 60 frames (about 2 s) are the intro: the hero does not move, and afterwards
        // the tutorial dialog is posted.
        start(0, 3);
        final int x = this.hero.getX(), y = this.hero.getY();
        frames(60);
        // Runs the work posted to the main thread, so the tutorial dialog exists before its title
        // is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Tutorial 1: Walking", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(x, this.hero.getX());

        this.g.handleKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        frames(10);
        // Ten frames of holding right move the hero over 50 pixels, that is, more than 5 pixels
        // per frame on average.
        assertTrue(this.hero.getX() > x + 50);
        // the hero shows his running frames, facing right
        assertEquals(5, this.hero.getFrameIndex());
        this.g.handleKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        final int right = this.hero.getX();
        this.g.handleKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        frames(5);
        assertTrue(this.hero.getX() < right - 20);
        this.g.handleKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, null);

        // BUTTON_Y jumps: within 5 frames the hero rises more than 20 pixels, and 40 frames after
        // release he is back on his starting y.
        this.g.handleKeyDown(KeyEvent.KEYCODE_BUTTON_Y, null);
        frames(5);
        assertTrue(this.hero.getY() < y - 20);
        this.g.handleKeyUp(KeyEvent.KEYCODE_BUTTON_Y, null);
        frames(40);
        assertEquals(y, this.hero.getY());
        // BUTTON_A ducks, and one frame is enough for the hero to be ducking.
        this.g.handleKeyDown(KeyEvent.KEYCODE_BUTTON_A, null);
        frames(1);
        assertTrue(this.hero.isDucking());
    }

    @Test
    public void onScreenControlsPressTheirActions() throws Exception {
        start(0, 3);
        final View surface = (View) this.g.getSurface();
        // The bottom right pixel of the drawing, which in the default layout lies on the jump
        // button.
        final int w = this.d.getWidth() - 1, h = this.d.getHeight() - 1, y = this.hero.getY();
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w, h, 0));
        assertTrue(this.g.jumpButton.isPressed());
        frames(5);
        assertTrue(this.hero.getY() < y - 20);
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, w, h, 0));
        assertFalse(this.g.jumpButton.isPressed());

        // the d-pad layout of multitouch phones: its bottom left cell presses left and down
        this.activity.setButtonsType(2);
        // Rebuilds the on-screen buttons for the new buttons type before the touch at the bottom
        // left.
        this.g.initControlLayout();
        frames(1);
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, h, 0));
        assertTrue(this.g.leftButton.isPressed() && this.g.downButton.isPressed());
        assertFalse(this.g.jumpButton.isPressed());
    }

    @Test
    public void walkingCollectsGems() throws Exception {
        // Holding right for 40 frames collects two of level 0's 10 gems: 8 are left, the score is
        // 2 x 50 = 100, and both gem sprites leave the sprite list.
        start(0, 3);
        final int sprites = this.g.getLevel().getSprites().size();
        this.g.handleKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        frames(40);
        assertEquals(8, this.g.getLevel().getRemaining());
        assertEquals(100, this.g.getScore());
        assertEquals(sprites - 2, this.g.getLevel().getSprites().size());
    }

    @Test
    public void goalFinishesTheLevelOnlyWithoutGemsLeft() throws Exception {
        start(0, 3);
        // Moving the goal onto the hero while 10 gems remain only shows a toast; the level stays
        // incomplete and no gem count changes.
        onHero(TimedPickup.class);
        frames(1);
        // The toast is posted to the main thread, so the looper is idled before its text is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Collect the 10 gems left first!", ShadowToast.getTextOfLatestToast());
        assertFalse(this.g.isLevelComplete());
        assertEquals(10, this.g.getLevel().getRemaining());

        // the hero still stands on the goal when he picks up the last gem
        collectAllGems();
        // With the last gem picked up on the goal, the level completes, and the level number has
        // already moved on to 1.
        assertTrue(this.g.isLevelComplete());
        assertEquals(1, this.g.getLevelNumber());
    }

    @Test
    public void levelCompleteLoadsTheNextLevel() throws Exception {
        start(0, 3);
        collectAllGems();
        onHero(TimedPickup.class);
        // Two frames after touching the goal, the completion has passed and level 1 is loaded and
        // running.
        frames(2);
        assertFalse(this.g.isLevelComplete());
        assertEquals(1, this.g.getLevelNumber());
        // map2.txt: 62 columns and 6 gems; the score is kept
        assertEquals(62 * this.g.getTileSize(), this.g.getLevel().getWidth());
        assertEquals(6, this.g.getLevel().getRemaining());
        // 500 is level 0's 10 gems at 50 points each, carried into level 1.
        assertEquals(500, this.g.getScore());

        // the tutorial score is dropped when the first real level starts
        reset(3, 3);
        collectAllGems();
        onHero(TimedPickup.class);
        frames(2);
        assertEquals(4, this.g.getLevelNumber());
        // Level 3's gems were collected, yet the score reads 0 at level 4, so the whole score is
        // dropped at that transition.
        assertEquals(0, this.g.getScore());
    }

    @Test
    public void pickupsGiveTheirBonus() throws Exception {
        // One life only, so the later fall tests whether a pickup added a life.
        start(1, 1);
        final MovingBitmapSprite bag = onHero(Pickup.class);
        frames(1);
        assertEquals(25, this.g.getScore());
        // A collected pickup is removed from the level's sprite list, not only hidden.
        assertFalse(this.g.getLevel().getSprites().contains(bag));

        reset(2, 1);
        onHero(Flag.class);
        frames(1);
        assertEquals(125, this.g.getScore());
        assertTrue(this.hero.isInvulnerable());

        reset(3, 1);
        onHero(Heart.class);
        onHero(Key.class);
        frames(1);
        // The heart and the key together add 750 in a single frame, and the hero comes out
        // boosted.
        assertEquals(250 + 500, this.g.getScore());
        assertTrue(this.hero.isBoosted());
        // the grape's extra life: losing one does not end the game
        final Level level = this.g.getLevel();
        // With one life to start, the fall would end the game, as in
        // gameOverWhenTheLastLifeIsLost; a new Level object shows the level was restarted instead.
        fallOut();
        frames(20);
        assertFalse(this.g.isGameOver());
        assertNotSame(level, this.g.getLevel());
    }

    @Test
    public void climbsALadder() throws Exception {
        start(2, 3);
        final int y = this.hero.getY();
        this.g.handleKeyDown(KeyEvent.KEYCODE_DPAD_UP, null);
        frames(10);
        // Holding up away from a ladder does nothing: after 10 frames y is unchanged.
        assertEquals(y, this.hero.getY());

        // map3.txt: the first ladder stands in column 14
        this.hero.setPosition(14 * this.g.getTileSize(), y);
        frames(30);
        // Thirty frames on the ladder lift the hero more than three tiles.
        assertTrue(this.hero.getY() < y - 3 * this.g.getTileSize());
        this.g.handleKeyUp(KeyEvent.KEYCODE_DPAD_UP, null);
        final int top = this.hero.getY();
        frames(10);
        // After up is released, the hero stays at his height on the ladder instead of falling.
        assertEquals(top, this.hero.getY());
    }

    @Test
    public void signPostKeepsThePositionALostLifeResumesFrom() throws Exception {
        start(2, 3);
        // map3.txt: the hero picks up the gem in column 28 on his way to the sign post
        this.hero.setPosition(600, this.hero.getY());
        frames(5);
        final int x = this.hero.getX(), y = this.hero.getY();
        // The Star moved onto the hero is the sign post; touching it saves this position. After
        // the fall the hero resumes exactly here, and the gem collected before stays collected (7
        // left).
        onHero(Star.class);
        frames(1);
        fallOut();
        frames(20);
        assertEquals(x, this.hero.getX());
        assertEquals(y, this.hero.getY());
        assertEquals(7, this.g.getLevel().getRemaining());
    }

    @Test
    public void stompsAnEnemyOrLosesALifeToItUnlessInvulnerable() throws Exception {
        start(3, 2);
        final int x = this.hero.getX(), y = this.hero.getY();
        // With 30 s of invulnerability, an enemy on the hero does no harm, and the hero's z-order
        // stays 0.
        this.hero.setInvulnerableTime(30000);
        onHero(CharacterSprite.class);
        frames(1);
        assertEquals(0, this.hero.getZOrder());
        // Invulnerability is cleared so the next contacts count.
        this.hero.setInvulnerableTime(0);

        final MovingBitmapSprite enemy = onHero(CharacterSprite.class);
        // The enemy's top is 8 pixels above the hero's feet, so the hero lands on it from above.
        // The enemy's z-order becomes 1, the stomp scores 50, and after 20 frames the enemy is
        // gone from the sprite list.
        enemy.setY(y + this.hero.getHeight() - 8);
        frames(1);
        assertEquals(1, enemy.getZOrder());
        assertEquals(0, this.hero.getZOrder());
        assertEquals(50, this.g.getScore());
        frames(20);
        assertFalse(this.g.getLevel().getSprites().contains(enemy));

        final Level level = this.g.getLevel();
        // A contact that is not from above, while vulnerable: the hero's z-order becomes 1, and 20
        // frames later a new Level runs with the hero back at the start x, the game not over with
        // one of 2 lives left.
        onHero(CharacterSprite.class);
        frames(1);
        assertEquals(1, this.hero.getZOrder());
        frames(20);
        assertNotSame(level, this.g.getLevel());
        assertFalse(this.g.isGameOver());
        assertEquals(x, this.hero.getX());
    }

    @Test
    public void hiddenBulletSpawnsAsAFlyingEnemy() throws Exception {
        start(9, 3);
        // The bullet sprite exists before it spawns but is not in the sprite list yet.
        final CharacterSprite bullet = this.g.getLevel().getBullet();
        // A single 4900 ms render stays below the 5 s threshold, so nothing spawns.
        this.g.renderGame(4900);
        assertFalse(this.g.getLevel().getSprites().contains(bullet));
        // after 5 s, at 0.4 spawns per second, a frame of 6 s spawns it for certain
        this.g.renderGame(6000);
        assertTrue(this.g.getLevel().getSprites().contains(bullet));
        assertTrue(bullet.isVisible() && bullet.isMoving());
        // from the left edge to the right or from the right edge to the left
        assertEquals((bullet.getX() == 0 ? 0.5f : -0.5f) * this.g.getDensityScale(), bullet.getVelocityX(), 1e-6f);

        // a level without ~bullets= never spawns one
        reset(0, 3);
        // Two 6 s renders would spawn the bullet for certain in level 9, yet level 0 never adds
        // its bullet.
        this.g.renderGame(6000);
        this.g.renderGame(6000);
        assertFalse(this.g.getLevel().getSprites().contains(this.g.getLevel().getBullet()));
    }

    @Test
    public void gameOverWhenTheLastLifeIsLost() throws Exception {
        start(0, 1);
        final List<Object> told = new ArrayList<Object>();
        // Records the data of every onStartWith call; game over is reported with
        // LevelScreen.GAME_OVER as that data.
        this.g.addListener(new GameEventListener() {
            public void onStart(final GameBase source) { }
            public void onStartWith(final GameBase source, final Object data) { told.add(data); }
            public void onStop(final GameBase source) { }
            public void onPause(final GameBase source) { }
            public void onResume(final GameBase source) { }
        });
        final Level level = this.g.getLevel();
        fallOut();
        frames(20);
        assertTrue(this.g.isGameOver());
        // Unlike a lost life with lives to spare, game over keeps the same Level object.
        assertSame(level, this.g.getLevel());
        assertTrue(told.contains(LevelScreen.GAME_OVER));
    }

    @Test
    public void levelsFromTenOnComeBackFaster() throws Exception {
        start(4, 3);
        // Level 4's enemy speed and bullet rate serve as the base. Levels 10 and 16 replay its map
        // (same width); enemy speed is multiplied by 1.5 and 2.25 = 1.5 x 1.5, and the bullet rate
        // at level 10 by the square root of 1.5.
        final float speed = first(CharacterSprite.class).getVelocityX(), bullets = this.g.getLevel().getBulletRate();
        final int width = this.g.getLevel().getWidth();
        reset(10, 3);
        assertEquals(width, this.g.getLevel().getWidth());
        assertEquals(1.5f * speed, first(CharacterSprite.class).getVelocityX(), 1e-6f);
        assertEquals((float) Math.sqrt(1.5) * bullets, this.g.getLevel().getBulletRate(), 1e-6f);
        reset(16, 3);
        assertEquals(width, this.g.getLevel().getWidth());
        assertEquals(2.25f * speed, first(CharacterSprite.class).getVelocityX(), 1e-6f);
        // level 15 plays map10.txt
        reset(15, 3);
        final int width15 = this.g.getLevel().getWidth();
        // Level 15 and level 9 also share a width, six levels apart like 4, 10 and 16.
        reset(9, 3);
        assertEquals(width15, this.g.getLevel().getWidth());
    }

    @Test
    public void spritesWakeWhenDrawnOnScreen() throws Exception {
        start(0, 3);
        for (final Object o : this.g.getLevel().getSprites()) {
            final MovingBitmapSprite s = (MovingBitmapSprite) o;
            // Everything that starts left of the drawing's right edge counts as on screen after
            // the first draw, and only those sprites are visible and moving.
            final boolean onScreen = s.getX() < this.d.getWidth();
            assertEquals(onScreen, s.isVisible());
            assertEquals(onScreen, s.isMoving());
        }
    }

    @Test
    public void everyLevelPaintsTheWholeLandscapeViewAtEachSize() throws Exception {
        for (final String size : new String[]{"w800dp-h480dp-land", "w480dp-h320dp-land"}) {
            // Each size needs a new activity to pick up the qualifiers, so start runs inside the
            // loop.
            RuntimeEnvironment.setQualifiers(size);
            start(0, 3);
            final DisplayMetrics screen = this.activity.getResources().getDisplayMetrics();
            // This bitmap has the display's size for these qualifiers, not the 480x320 of start.
            final Bitmap frame = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
            final DrawCommandList view = new DrawCommandList();
            view.draw(new Canvas(frame));
            for (int level = 0; level < 10; ++level) {
                reset(level, 3);
                // past the intro's fade from black
                this.g.renderGame(2000);
                this.g.drawGame(view);
                // swapBuffers is invoked by name through ReflectionHelpers after each drawGame;
                // view.draw then paints what the swaps left current.
                ReflectionHelpers.callInstanceMethod(view, "swapBuffers");
                this.g.drawGame(view);
                ReflectionHelpers.callInstanceMethod(view, "swapBuffers");
                // The frame is filled with magenta first, so any pixel still magenta afterwards
                // was not painted by the level, and the assertion names the size and level.
                frame.eraseColor(Color.MAGENTA);
                view.draw(new Canvas(frame));
                final int[] pixels = new int[frame.getWidth() * frame.getHeight()];
                frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
                assertFalse(size + " level " + level, Arrays.stream(pixels).anyMatch(pixel -> pixel == Color.MAGENTA));
            }
        }
    }
}
