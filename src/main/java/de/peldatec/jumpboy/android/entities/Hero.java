/*
 * Drives the player character: the base movement plus jumping, ladders, ducking, power-up timers
 * and contact with other level sprites. After each move while idle, the hero scans the level for
 * overlapping sprites. It then either triggers a pickup's onHeroContact or decides between
 * stomping an idle character and losing a life. Landing re-arms the jump through stopY and sets
 * the landed flag, which update clears once the hero moves upward. Animation picks one of fourteen
 * frame rows from the movement flags and a facing direction kept across frames.
 */
package de.peldatec.jumpboy.android.entities;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import de.peldatec.common.game.android.GameBase;
import de.peldatec.common.game.sprite.Element;
import de.peldatec.common.game.sprite.Sprite;
import de.peldatec.common.game.sprite.WeightedCycle;
import de.peldatec.common.game.sprite.bitmap.MovingBitmapSprite;
import de.peldatec.jumpboy.android.LevelScreen;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The character controlled by the player
 */
public class Hero extends CharacterSprite {

    /**
     * Each entry lists image name and duration pairs; loadFrames builds two rows per entry, entry
     * index times two unmirrored and the next row mirrored for facing right, so the run entry at
     * index 2 gives rows 4 and 5.
     */
    private static final Object[][] FRAME_TABLE = {
            { "hero1.png", 250 },
            { "hero_dead1.png", 150, "hero1.png", 150 },
            { "hero_run1.png", 100, "hero_run2.png", 100 },
            { "hero_jump1.png", 5000 },
            { "hero_climb1.png", 250 },
            { "hero_climb1.png", 250, "hero_climb2.png", 250 },
            { "hero_duck1.png", 250 }
    };

    protected Hero(final WeightedCycle[] frames) {
        super(frames);
        // setMoving succeeds here because a new sprite is idle and not yet moving.
        setVelocityX(0);
        setMoving(true);
    }

    public Hero(LevelScreen game) throws IOException {
        this(loadFrames(game));
        // game can only be set after this(...) has built the frames.
        this.game = game;
    }

    /**
     * Loads the frames of the hero.
     * Frames are placed in pairs of non-mirrored and mirrored images and are scaled to two thirds of their height.
     *
     * @param game the game to load the images from
     * @return the frames for the hero
     * @throws IOException if an image can't be loaded
     */
    private static WeightedCycle[] loadFrames(final GameBase game) throws IOException {
        final WeightedCycle[] frames = new WeightedCycle[2 * FRAME_TABLE.length];

        final Matrix m = new Matrix(game.getTransform());
        // On top of the game's transform, the height shrinks to two thirds.
        m.postScale(1f, 2f / 3f);

        for (int i = 0; i < frames.length; ++i) {
            frames[i] = new WeightedCycle();
            final Object[] arr = FRAME_TABLE[i / 2];

            for (int j = 0; j < arr.length; j += 2) {
                // Each image is loaded once per row, so both rows of an entry get their own
                // bitmap.
                final Bitmap b = game.loadBitmap(arr[j].toString(), m);
                final int ms = (Integer) arr[j + 1];
                frames[i].add(i % 2 == 1 ? mirror(b) : b, ms);
            }
        }

        return frames;
    }

    @Override
    public Object clone() {
        Hero h = new Hero((WeightedCycle[]) null);
        copyTo(h);
        return h;
    }

    @Override
    public void reverseX() {
        // Borders and tile sides stop the hero instead of bouncing it.
        setVelocityX(0);
    }

    @Override
    public void stopY() {
        // Only stopping a downward move, i.e. landing, re-arms the jump and ends jumping.
        if (getVelocityY() > 0) {
            jumpReady = true;
            setJumping(false);
        }
        setVelocityY(0);
    }

    /**
     * Reused by every scan; the returned list is this same instance and is emptied by the next
     * call.
     */
    private final List candidates = new ArrayList();

    private List findOverlappingObjects() {
        // Being on a ladder is cleared on every scan.
        this.onLadder = false;
        final List sprites = this.game.getLevel().getSprites();
        candidates.clear();
        final int s = sprites.size();

        for (int i = 0; i < s; ++i) {
            // Every level sprite is cast to MovingBitmapSprite; any other type would throw
            // ClassCastException.
            final MovingBitmapSprite b = (MovingBitmapSprite) sprites.get(i);
            if (collidesWith(b)) {
                candidates.add(b);
            }
        }

        return candidates;
    }

    private void interact(Element b) {
        if (b instanceof InteractiveSprite) {
            ((InteractiveSprite) b).onHeroContact(this.game);
        } else if (b instanceof CharacterSprite) {
            CharacterSprite c = (CharacterSprite) b;
            if (c.isIdle()) {
                // Stomps when the target can be stomped and the hero is boosted, or is above it
                // and falling: hero y 100 height 30 against enemy y 110 height 30 passes, since
                // 100 < 110 and 130 < 140.
                if (c.isCollidable() && (isBoosted() || (getY() < c.getY() && getY() + getHeight() < c.getY() + c.getHeight() && getVelocityY() > 0))) {
                    c.setZOrder(1);
                    game.onStomp();
                    // Puts the hero on top of the stomped character.
                    setY(c.getY() - getHeight());

                    if (isFastFalling()) {
                        // A fast fall bounces the hero up with a forced jump, even without a
                        // landing.
                        jump(true);
                    }
                } else if (!isInvulnerable()) {
                    // Any other contact with an idle character starts the hero dying and costs a
                    // life, unless the hero is invulnerable.
                    setZOrder(1);
                    game.loseLife();
                }
            }
        }
    }

    @Override
    protected void hitTop() {
        // The hero isn't stopped at the top border
    }

    @Override
    protected void die() {
        // A hero that is already gone loses no further life here.
        if (getZOrder() != 2) {
            super.die();
            game.loseLife();
        }
    }

    @Override
    protected void landOn(Sprite t) {
        super.landOn(t);
        landed = true;
    }

    @Override
    protected void animate(final long elapsed) {
        final WeightedCycle[] frames = getFrames();
        final int prev = getFrameIndex();
        final WeightedCycle pc = frames[prev];

        // Select animation frame
        final int now;
        final float vx = getVelocityX(), vy = getVelocityY();
        // Facing changes only with horizontal motion; standing still keeps the last direction.
        this.facingRight = vx < 0 ? false : (vx > 0 ? true : this.facingRight);
        if (vy < 0 && !this.isClimbing()) {
            setJumping(true);
        }
        switch (getZOrder()) {
            case 1:
                // Dying always shows row 3, the mirrored dead frames.
                now = 3;
                break;
            default:
                if (this.facingRight) {
                    // Climbing wins over jumping, which wins over ducking; the moving ladder row
                    // is used only with vertical speed.
                    if (isClimbing()) {
                        now = vy != 0 ? 11 : 9;
                    } else if (isJumping()) {
                        now = 7;
                    } else if (isDucking()) {
                        now = 13;
                    } else {
                        now = vx > 0 ? 5 : 1;
                    }
                } else {
                    if (isClimbing()) {
                        now = vy != 0 ? 10 : 8;
                    } else if (isJumping()) {
                        now = 6;
                    } else if (isDucking()) {
                        now = 12;
                    } else {
                        now = vx < 0 ? 4 : 0;
                    }
                }
                break;
        }

        if (prev != now) {
            final WeightedCycle nc = frames[now];
            // Keeps the feet at the same height when the new row's frame height differs.
            position.y += ((Bitmap) pc.current()).getHeight() - ((Bitmap) nc.current()).getHeight();
            setFrameIndex(now);
            nc.reset();
        } else {
            pc.advance(elapsed);
            setImage((Bitmap) pc.current());
        }
    }

    @Override
    protected void afterMove() {
        // A dying or gone hero neither collects nor collides.
        if (isIdle()) {
            final List s = findOverlappingObjects();
            for (int i = 0; i < s.size(); ++i) {
                interact((Element) s.get(i));
            }
        }
    }

    private boolean climbing = false;
    private boolean jumping = false;
    private boolean onLadder = false;
    private boolean ducking;
    private boolean landed = false;

    /**
     * -1 until set; it is only stored here.
     */
    private int ladderCenterX = -1;

    public final boolean isClimbing() {
        return climbing;
    }

    public final boolean isOnLadder() {
        return onLadder;
    }

    public final int getLadderCenterX() {
        return ladderCenterX;
    }

    public final boolean isDucking() {
        return ducking;
    }

    public final boolean hasLanded() {
        return landed;
    }

    public final boolean isJumping() {
        return jumping;
    }

    /**
     * False until the first downward stop, so before that only a forced jump works.
     */
    private boolean jumpReady;
    private boolean facingRight = true;

    public final long getInvulnerableTime() {
        return invulnerableTime;
    }

    public final long getBoostTime() {
        return boostTime;
    }

    public final void setClimbing(boolean climbing) {
        this.climbing = climbing;
    }

    public final void setOnLadder(boolean onLadder) {
        this.onLadder = onLadder;
    }

    public final void setLadderCenterX(int ladderCenterX) {
        this.ladderCenterX = ladderCenterX;
    }

    public final void setDucking(boolean ducking) {
        this.ducking = ducking;
    }

    public final void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    public void jump(final boolean force) {
        if (jumpReady || force) {
            jumpReady = false;
            // At density 2 this gives -1.52, or -2.28 while invulnerable.
            float jump = game.getDensityScale() * -0.76f;
            setVelocityY(jump * (isInvulnerable() ? 1.5f : 1f));
            setJumping(true);
        }
    }

    private long invulnerableTime = 0;
    private long boostTime = 0;

    public void setInvulnerableTime(long ms) {
        this.invulnerableTime = ms;
    }

    public void setBoostTime(long ms) {
        this.boostTime = ms;
    }

    public boolean isInvulnerable() {
        return invulnerableTime > 0;
    }

    public boolean isBoosted() {
        return boostTime > 0;
    }

    @Override
    public boolean isFloating() {
        return isOnLadder();
    }

    @Override
    public void update(long elapsed) {
        // landed holds while the vertical speed isn't negative, so it clears once the hero moves
        // up.
        this.landed = getVelocityY() >= 0 && this.landed;

        super.update(elapsed);

        // Timers count down even when the hero isn't moving; onPowerDown fires once, on the update
        // that takes a timer from positive to zero or below: 30 left and 33 elapsed gives -3 and
        // one call.
        if (invulnerableTime > 0) {
            invulnerableTime -= elapsed;
            if (invulnerableTime <= 0) {
                game.onPowerDown();
            }
        }

        // Counts down separately from invulnerability, so both ending in one update calls
        // onPowerDown twice.
        if (boostTime > 0) {
            boostTime -= elapsed;
            if (boostTime <= 0) {
                game.onPowerDown();
            }
        }
    }
}
