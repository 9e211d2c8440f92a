/*
 * Moves animated characters through a tile level with gravity, border and tile collision, and uses
 * the Z-order as a life cycle of idle, dying and gone. Each update computes a target in the shared
 * position point and splits long moves into smaller recursive updates. It resolves borders and
 * tiles by rewriting that point through overridable hooks, adds gravity, then animates and commits
 * the position. Subclasses change behaviour by overriding the hooks for walls, top, landing,
 * after-move and death. Four frame rows are built per character: the originals, their mirrors, and
 * half-height copies of both.
 */
package de.peldatec.jumpboy.android.entities;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;

import de.peldatec.common.game.android.BitmapUtils;
import de.peldatec.common.game.sprite.Sprite;
import de.peldatec.common.game.sprite.WeightedCycle;
import de.peldatec.common.game.sprite.bitmap.AnimatedImage;
import de.peldatec.jumpboy.android.Level;
import de.peldatec.jumpboy.android.LevelScreen;

import java.io.IOException;

/**
 * A moving, animated game character.
 * <p/>
 * The Z-Order of the CharacterSprite is used as its state:
 * <br>
 * 0 = Idle
 * <br>
 * 1 = Dying
 * <br>
 * 2 = Gone
 */
public class CharacterSprite extends AnimatedImage {

    /**
     * Supplies density scale, speed factor and the level; the frames-only constructor leaves it
     * null, so copyTo passes it on.
     */
    protected LevelScreen game = null;
    /**
     * Target of the current update; the wall, top and landing hooks write it, and update commits
     * it with setPosition at the end.
     */
    protected PointF position = new PointF();
    /**
     * Time since the last Z-order change; setZOrder resets it, and a dying sprite becomes gone
     * once it reaches 500.
     */
    private long elapsed;

    public CharacterSprite(LevelScreen game, float speed, String... files) throws IOException {
        final Bitmap[][] frames = new Bitmap[4][files.length];

        this.game = game;


        // Row 0 holds the loaded images, row 1 their mirrors, and rows 2 and 3 half-height copies
        // of rows 0 and 1, which animate uses while dying.
        for (int i = 0; i < files.length; ++i) {
            frames[0][i] = game.loadImage(files[i]);
            frames[1][i] = mirror(frames[0][i]);
            frames[2][i] = squash(frames[0][i]);
            frames[3][i] = squash(frames[1][i]);
        }

        setFrames(new WeightedCycle[frames.length]);

        for (int i = 0; i < getFrames().length; ++i) {
            getFrames()[i] = new WeightedCycle();
            for (final Bitmap b : frames[i]) {
                // Each frame is added with weight 250.
                getFrames()[i].add(b, 250);
            }
        }

        this.setZOrder(0);
        // Speed is scaled by screen density, so a speed of 0.1 at density 2 becomes 0.2 per
        // elapsed unit.
        this.setVelocityX(speed * game.getDensityScale());
        setFrameIndex(1);
    }

    /**
     * Sets no velocity; copyTo supplies it for clones.
     */
    protected CharacterSprite(WeightedCycle[] frames) {
        super(frames);

        this.setZOrder(0);
    }

    @Override
    public Object clone() {
        CharacterSprite c = new CharacterSprite(null);
        copyTo(c);
        return c;
    }

    protected void copyTo(final CharacterSprite c) {
        super.copyTo(c);
        c.game = this.game;
        c.setVelocityX(getVelocityX());
    }

    protected static Bitmap mirror(final Bitmap b) {
        return scaleBitmap(b, -1f, 1f);
    }

    protected static Bitmap squash(final Bitmap b) {
        return scaleBitmap(b, 1f, 0.5f);
    }

    /**
     * A negative x scale flips the image horizontally and a y scale of 0.5 halves its height; the
     * whole bitmap is used.
     */
    private static Bitmap scaleBitmap(final Bitmap b, float sx, float sy) {
        final Matrix m = new Matrix();
        m.setScale(sx, sy);
        return BitmapUtils.cropBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
    }

    @Override
    public void setMoving(boolean moving) {
        // Takes effect only while idle and not yet moving, so once a sprite moves, later calls
        // leave it moving.
        if (getZOrder() == 0 && !isMoving()) {
            super.setMoving(moving);
        }
    }

    @Override
    public void setZOrder(int zOrder) {
        // Setting the same Z-order again neither resets elapsed nor zeroes the velocity.
        if (getZOrder() != zOrder) {
            super.setZOrder(zOrder);
            setElapsed(0);

            if (zOrder == 1) {
                setVelocityX(0f);
                setVelocityY(0f);
            }
        }
    }

    public final long getElapsed() {
        return this.elapsed;
    }

    public final void setElapsed(long elapsed) {
        this.elapsed = elapsed;
    }

    public final boolean isIdle() {
        return getZOrder() == 0;
    }

    /**
     * Check if gravity doesn't apply to the CharacterSprite
     */
    public boolean isFloating() {
        return false;
    }

    /**
     * Check if a CharacterSprite is falling much faster than normally permitted
     */
    public boolean isFastFalling() {
        // With a speed factor of 0.002 the limit is 0.12.
        return getVelocityY() > 60f * game.getSpeedFactor();
    }

    public void reverseX() {
        setVelocityX(-getVelocityX());
    }

    /**
     * Stop the vertical movement
     */
    public void stopY() {
        setVelocityY(0);
    }

    public boolean isCollidable() {
        return true;
    }

    @Override
    public void update(long elapsed) {
        if (isMoving()) {
            final float vx = getVelocityX();
            final float vy = getVelocityY();
            final LevelScreen game = this.game;
            final float adjx = vx * elapsed;
            // Gravity enters this step's vertical move unless floating; the velocity itself only
            // gets it after the move.
            final float adjy = vy * elapsed + (isFloating() ? 0 : (game.getSpeedFactor() * elapsed));
            final float step = Math.max(Math.abs(adjx), Math.abs(adjy));
            final Level level = game.getLevel();
            final int minSize = Math.min(level.getTileWidth(), level.getTileHeight());
            if (step > minSize) {
                // Moves longer than the smallest tile are split into tile-sized steps
                final long steps = (long) Math.ceil(step / game.getTileSize());
                // Integer division drops the remainder: a step of 50 with tile size 32 gives 2
                // steps, and elapsed 33 becomes two updates of 16.
                final long subElapsed = elapsed / steps;
                for (long i = 0; i < steps; ++i) {
                    update(subElapsed);
                }
                return;
            }
            // Moves longer than a quarter tile are retried in smaller steps when hitting something
            final boolean fast = step > ((minSize >> 2) + 1);

            // The bottom limit lies 500 below the level, so a sprite leaves the view before die is
            // called.
            final float maxX = level.getWidth() - getWidth() - 1;
            final float maxY = level.getHeight() + 500;
            // p is position itself, so hooks that write position change the target checked
            // afterwards.
            final PointF p = position;
            p.x = adjx + getPreciseX();
            p.y = getPreciseY() + adjy;
            if (p.x < 0 || p.x >= maxX || p.y < 0 || p.y >= maxY) {
                if (fast) {
                    // Test again in smaller steps
                    final long steps = (long) Math.ceil(step / ((minSize >> 2) + 1));
                    final long subElapsed = elapsed / steps;
                    for (long i = 0; i < steps; ++i) {
                        update(subElapsed);
                    }
                    return;
                }

                // Horizontal and vertical borders are handled separately, so one update can call a
                // wall hook and also hitTop or die.
                if (p.x < 0) {
                    hitLeftWall();
                } else if (p.x >= maxX) {
                    hitRightWall();
                }
                if (p.y < 0) {
                    hitTop();
                } else if (p.y >= maxY) {
                    die();
                }
            }
            // Check if we hit a wall and adjust velocity and position accordingly
            if (findCollidingTile(level, getX(), getY(), (int) p.x, (int) p.y) != null) {
                if (fast) {
                    // Test again in smaller steps
                    final long steps = (long) Math.ceil(step / ((minSize >> 2) + 1));
                    final long subElapsed = elapsed / steps;
                    for (long i = 0; i < steps; ++i) {
                        update(subElapsed);
                    }
                    return;
                }

                Sprite t;
                // Tests the horizontal move alone first; a hit puts the sprite flush against the
                // tile side it approached and reverses it.
                if ((t = findCollidingTile(level, getX(), getY(), (int) p.x, getY())) != null) {
                    if (vx > 0) {
                        p.x = t.getX() - getWidth();
                        reverseX();
                    } else {
                        p.x = t.getX() + t.getWidth();
                        reverseX();
                    }
                }
                // Retests the full target with the corrected x to resolve the vertical move.
                if ((t = findCollidingTile(level, getX(), getY(), (int) p.x, (int) p.y)) != null) {
                    // The move with gravity tells a landing from a bump: a sprite resting at vy 0
                    // still moves down.
                    if (adjy > 0) {
                        landOn(t);
                    } else {
                        p.y = t.getY() + t.getHeight();
                        stopY();
                    }
                }
            }

            // Let things fall unless floating
            if (!isFloating()) {
                // Gravity accumulated here takes effect in the next update.
                setVelocityY(getVelocityY() + game.getSpeedFactor() * elapsed);
            }

            // afterMove runs while the sprite still sits at its old coordinates, with the resolved
            // target in position.
            afterMove();

            // animate may shift position.y for a change in frame height, so it must run before
            // setPosition.
            animate(elapsed);

            setPosition(p.x, p.y);
            setElapsed(getElapsed() + elapsed);
            // A dying sprite turns gone 500 after it started dying.
            if (getZOrder() == 1 && getElapsed() >= 500l) {
                setZOrder(2);
            }
        }
    }

    protected void landOn(Sprite t) {
        // Puts the sprite's bottom edge on the tile's top edge.
        position.y = t.getY() - getHeight();
        stopY();
    }

    protected void afterMove() {
        // Hook for subclasses, called after each move
    }

    protected void hitLeftWall() {
        position.x = 0;
        reverseX();
    }

    protected void hitRightWall() {
        // Same limit as maxX in update.
        position.x = game.getLevel().getWidth() - getWidth() - 1;
        reverseX();
    }

    protected void hitTop() {
        position.y = 0;
        stopY();
    }

    protected void animate(final long elapsed) {
        final WeightedCycle[] frames = getFrames();
        final int prev = getFrameIndex();
        final WeightedCycle pc = frames[prev];

        // Select animation frame
        final int now;
        if (getZOrder() == 1) {
            // Dying frames are row 2 for a sprite that faced left (row 0 or 2) and row 3 otherwise.
            // setZOrder has already stopped it, so the velocity can't tell.
            now = prev == 0 || prev == 2 ? 2 : 3;
        } else {
            // Moving left picks row 0, moving right row 1, and no horizontal motion keeps the
            // current row.
            now = getVelocityX() < 0 ? 0 : (getVelocityX() > 0 ? 1 : prev);
        }

        if (prev != now) {
            final WeightedCycle nc = frames[now];
            // Keeps the bottom edge fixed: switching from a 40-pixel frame to a 20-pixel one moves
            // y down by 20.
            position.y += ((Bitmap) pc.current()).getHeight() - ((Bitmap) nc.current()).getHeight();
            setFrameIndex(now);
            nc.reset();
        } else {
            // Only an unchanged row advances its cycle; on a switch the new cycle restarts and
            // this update's time isn't counted.
            pc.advance(elapsed);
            setImage((Bitmap) pc.current());
        }
    }

    protected void die() {
        // Hides the sprite and sets it gone at once, without the 500 dying time.
        setVisible(false);
        setMoving(false);
        setZOrder(2);
    }
}
