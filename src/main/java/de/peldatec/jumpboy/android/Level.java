/*
 * Tile-map level that also holds the hero, a bullet sprite with its rate, a remaining counter and
 * a list of extra sprites, and draws them over an optional scrolling background. draw paints the
 * background or a black fill, then the map, the hero and each sprite, switching sprites on once
 * they enter the view. The setters for hero, bullet, rate and remaining are protected, so a
 * subclass or same-package code fills the level before drawing.
 */
package de.peldatec.jumpboy.android;

import android.graphics.Color;
import android.graphics.Paint;

import de.peldatec.common.geometry.Rect2;
import de.peldatec.common.game.android.Graphics;
import de.peldatec.common.game.sprite.bitmap.CachedTileMap;
import de.peldatec.common.game.sprite.bitmap.MovingBitmapSprite;
import de.peldatec.jumpboy.android.entities.CharacterSprite;
import de.peldatec.jumpboy.android.entities.Hero;

import java.util.ArrayList;
import java.util.List;

public class Level extends CachedTileMap {

	/**
	 * Black fill used to clear the frame when no background is set.
	 */
	private final Paint fillPaint = new Paint();
	/**
	 * Reused on every draw to describe the background region, so no Rect2 is allocated per frame.
	 */
	private final Rect2 backgroundViewPort = new Rect2();
	private final List sprites = new ArrayList();
    private Hero hero = null;
	private int remaining = 0;
    private float bulletRate = 0f;
    private CharacterSprite bullet = null;
    private CachedTileMap background = null;

    public Level(final int width, final int height, final int xTile, final int yTile) {
		super(width, height, xTile, yTile);
		
		this.fillPaint.setStyle(Paint.Style.FILL);
		this.fillPaint.setColor(Color.BLACK);
	}

    public Hero getHero() {
		return this.hero;
	}

    protected void setHero(final Hero hero) {
		this.hero = hero;
	}

    public CharacterSprite getBullet() {
		return this.bullet;
	}

    protected void setBullet(final CharacterSprite bullet) {
		this.bullet = bullet;
	}

	public float getBulletRate() {
		return this.bulletRate;
	}

    protected void setBulletRate(final float bulletRate) {
		this.bulletRate = bulletRate;
	}

    /**
     * New sprites start hidden; draw makes them visible and moving only once they come into view.
     */
    public void addSprite(final MovingBitmapSprite sprite) {
		sprite.setVisible(false);
		this.sprites.add(sprite);
	}

    public void removeSprite(final MovingBitmapSprite sprite) {
		this.sprites.remove(sprite);
	}
	
    public List getSprites() {
		return this.sprites;
	}

    public void setBackground(final CachedTileMap background) {
		this.background = background;
	}

	public int getRemaining() {
		return this.remaining;
	}

    protected void setRemaining(final int remaining) {
		this.remaining = remaining;
	}
	
	public void decrementRemaining() {
		--this.remaining;
	}
	
	@Override
	public void draw(Object g, final Rect2 viewPort) {
        // These defaults cover the whole map; if reading viewPort throws, for example when it is
        // null, the empty catch keeps them.
        int x = 0, y = 0, width = getWidth(), height = getHeight();
        try {
            x = viewPort.getX();
            y = viewPort.getY();
            width = viewPort.getWidth();
            height = viewPort.getHeight();
        }
        catch (Exception e) {
        }

		final float scale;

		if (this.background == null) {
			((Graphics) g).fillRect(0, 0, width, height, this.fillPaint);
			scale = 1;
		}
		else if (height > this.background.getHeight() || width > this.background.getWidth()) {
			// The scale makes the background cover at least the view: a view 900 high on a
			// 600-high background gives 1.5, unless the width ratio is larger.
			scale = Math.max((float) height / this.background.getHeight(), (float) width / this.background.getWidth());
		}
		else {
			scale = 1;
		}
		
		// Worked example: map width 2000, view 800, background 1000, scale 1 gives bgX =
		// -x*(-200)/(-1200) = -x/6, so at x=1200 the background viewport starts at 200 and its
		// right edge meets the view's right edge.
		if (this.background != null) {
            // scroll the background proportionally to the visible part of the level
            final int bgX = (int) (-x *(width - this.background.getWidth() * scale) / (width - getWidth())),
                      bgY = (int) (-y * (height - this.background.getHeight() * scale) / (height - getHeight()));
			
			this.backgroundViewPort.clear();
			this.backgroundViewPort.setBounds(-bgX, -bgY, width, height);
			this.background.draw(g, this.backgroundViewPort);
		}
		super.draw(g, viewPort);
		// The hero is drawn unconditionally, so setHero must have run before the first draw.
		this.hero.draw(g, viewPort);
		
		final List sprites = this.getSprites();
		
		try {
			// The size is read once; if the list shrinks during the loop, get throws and the catch
			// skips the rest of this frame's sprites.
			for (int i = 0, s = sprites.size(); i < s; ++i) {
				final MovingBitmapSprite m = (MovingBitmapSprite) sprites.get(i);
				
				m.draw(g, viewPort);

				final int relPos = m.getX() - x;
				
				// Activation is one-way: a sprite whose x lies in [x, x + width) is switched on,
				// and nothing here switches it off again.
				if (relPos >= 0 && relPos < width) {
					m.setVisible(true);
					m.setMoving(true);
				}
			}
		}
		catch (IndexOutOfBoundsException e) {
		}
	}
}
