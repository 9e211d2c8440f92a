/*
 * Turns text map files and images into playable Level objects. A background thread started by the
 * constructor fills the tile list, the character-to-sprite table and the player template.
 * loadLevel then blocks until that is done and reads a map file whose characters each pick either
 * a tile or a sprite to clone and place. It also reads a matching background file of two-character
 * tile keys, optionally recoloured by a color matrix. Background bitmaps, filtered or not, are
 * cached by key and filter, so each is built once per loader.
 */
package de.peldatec.jumpboy.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

import de.peldatec.common.game.android.BitmapUtils;
import de.peldatec.common.game.sprite.Sprite;
import de.peldatec.common.game.sprite.CollisionInfo;
import de.peldatec.common.game.sprite.WeightedCycle;
import de.peldatec.common.game.sprite.bitmap.BitmapSprite;
import de.peldatec.common.game.sprite.bitmap.CachedTileMap;
import de.peldatec.common.game.sprite.bitmap.MovingBitmapSprite;
import de.peldatec.jumpboy.android.entities.BouncingSprite;
import de.peldatec.jumpboy.android.entities.CharacterSprite;
import de.peldatec.jumpboy.android.entities.FixedSprite;
import de.peldatec.jumpboy.android.entities.Flag;
import de.peldatec.jumpboy.android.entities.GroundedSprite;
import de.peldatec.jumpboy.android.entities.Heart;
import de.peldatec.jumpboy.android.entities.Hero;
import de.peldatec.jumpboy.android.entities.Key;
import de.peldatec.jumpboy.android.entities.Pickup;
import de.peldatec.jumpboy.android.entities.Portal;
import de.peldatec.jumpboy.android.entities.SlidingSprite;
import de.peldatec.jumpboy.android.entities.Star;
import de.peldatec.jumpboy.android.entities.TimedPickup;
import de.peldatec.jumpboy.android.entities.Trap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class LevelLoader {
    /**
     * Tile templates in load order, so the tile for map character ch sits at index ch - 'A'.
     */
    private final ArrayList<Sprite> tiles;
    /**
     * Background tiles keyed by the two-character tile key followed by the color-filter ID; an
     * empty ID marks the unfiltered, density-scaled original.
     */
    private final HashMap<String, BitmapSprite> imageCache;
    /**
     * Template for each map character that stands for a sprite; loadLevel clones a template for
     * each occurrence, so the template itself is never placed.
     */
    private final HashMap<Character, MovingBitmapSprite> sprites;
    private final LevelScreen assets;
    /**
     * Template for the hero, set by the loader thread and cloned wherever a map holds '+'.
     */
    CharacterSprite player;
    /**
     * Set true by the loader thread only after every loading step has succeeded; loadLevel reads
     * it while holding this object's lock.
     */
    boolean loaded;
    /**
     * The thread loading the resources
     */
    private final Thread loader;

    public LevelLoader(final LevelScreen assets, final char maxTiles) {
        this.tiles = new ArrayList<Sprite>();
        this.imageCache = new HashMap<String, BitmapSprite>();
        this.sprites = new HashMap<Character, MovingBitmapSprite>();
        this.loaded = false;
        this.assets = assets;
        // The thread locks this object while loading, so once it has started, the synchronized
        // loadLevel waits for it; before that, loadLevel waits while the thread lives. If any
        // loading step fails, loaded stays false.
        this.loader = new ResourceLoaderThread(this, maxTiles, assets);
        this.loader.start();
    }

    /**
     * Waits for the resources, then builds level num, where 0 gives map1.txt and bg1.txt. Each
     * Trap's placed pixel position is looked up in coins; Traps found there are left out, and the
     * others are counted in the level's remaining total. Throws IOException when a map or
     * background file can't be read, and Error when the resources never loaded.
     */
    public synchronized Level loadLevel(int num, final Collection<Point> coins)
            throws IOException {
        while (!this.loaded && this.loader.isAlive()) {
            try {
                // frees the lock for a thread that has not taken it yet
                this.wait(10);
            } catch (final InterruptedException e) {
                // An interrupt ends the waiting; if loading is still unfinished, the Error below
                // follows.
                break;
            }
        }
        if (!loaded) {
            throw new Error(
                    "Error while loading game resources! Try loading the app again.");
        }
        float speed = 1.0f;
        float bulletFactor = 1.0f;
        // levels from the tenth on reuse the later maps with increasing speed
        if (num >= 10) {
            // Worked numbers: num 10 gives exponent 0/6+1 = 1, speed 1.5, bulletFactor about 1.22
            // and map5.txt. num 16 gives exponent 2, speed 2.25, bulletFactor 1.5 and map5.txt
            // again. So maps 5 to 10 repeat every six levels, each round 1.5 times faster.
            speed = (float) Math.pow(1.5, (num - 10) / 6 + 1);
            bulletFactor = (float) Math.sqrt(speed);
            num = (num - 10) % 6 + 4;
        }
        int width = 0;
        final String map = "map" + (num + 1) + ".txt";
        final List<String> data = new ArrayList<String>();
        final BufferedReader in = new BufferedReader(new InputStreamReader(
                this.assets.openRaw(map)), 8000);
        String line;
        // Stays 0 unless the map has a ~bullets= line, so such a level gets a bullet rate of 0.
        float bulletRate = 0.0f;
        while ((line = in.readLine()) != null) {
            // Each line must hold at least one character, since its first character chooses the
            // case: '~' lines are settings, '#' lines are skipped, and all others are map rows,
            // with width tracking the longest row.
            switch (line.charAt(0)) {
                case '~': {
                    // Any other '~' setting is ignored.
                    if (line.startsWith("~bullets=")) {
                        bulletRate = Float.parseFloat(line.substring("~bullets=".length()));
                    }
                    break;
                }
                case '#': {
                    continue;
                }
                default: {
                    data.add(line);
                    width = Math.max(width, line.length());
                    break;
                }
            }
        }
        in.close();
        final int height = data.size();
        final Level level = new Level(width, height, this.assets.getTileSize(),
                this.assets.getTileSize());
        // bulletFactor grows more slowly than speed; for example, speed 2.25 scales the rate by
        // 1.5.
        level.setBulletRate(bulletRate * bulletFactor);
        for (int y = 0; y < height; ++y) {
            final String row = data.get(y);
            for (int c = 0, length = row.length(); c < length; ++c) {
                char ch = row.charAt(c);
                final int idx = ch - 'A';
                // The tile range is checked first, so a character from 'A' up to the last loaded
                // tile is always a tile, even if the sprite table also lists it; anything outside
                // that range goes to the sprite lookup.
                if (idx >= 0 && idx < this.tiles.size()) {
                    level.setTile(this.tiles.get(idx), c, y);
                } else {
                    final MovingBitmapSprite sprite = this.lookupSprite(ch);
                    if (sprite != null) {
                        final MovingBitmapSprite s = this.placeSprite(sprite, c,
                                y, speed);
                        if (sprite instanceof Trap) {
                            // The comparison uses the pixel coordinates set by placeSprite, not
                            // the cell indices.
                            if (!coins.contains(new Point(s.getX(), s.getY()))) {
                                level.addSprite(s);
                                level.setRemaining(level.getRemaining() + 1);
                            }
                        } else {
                            level.addSprite(s);
                        }
                    } else if (ch == '+') {
                        level.setHero((Hero) this.placeSprite(this.player, c,
                                y, speed));
                    }
                }
            }
        }
        assert level.getHero() != null;
        // The level's bullet is a hidden clone of the '^' template that is never placed, so its
        // position is not set here and its velocity is not scaled by speed; only the bullet rate
        // follows the level speed.
        final CharacterSprite bullet = (CharacterSprite) this.lookupSprite('^').clone();
        bullet.setVisible(false);
        level.setBullet(bullet);
        // The background file follows the map's line rules, except that its '~cf=' setting takes
        // exactly 20 numbers, read as a 4 by 5 color matrix for the paint that draws every tile.
        final String background = "bg" + (num + 1) + ".txt";
        final BufferedReader in2 = new BufferedReader(new InputStreamReader(
                this.assets.openRaw(background)));
        final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        data.clear();
        String colorFilterID = "";
        while ((line = in2.readLine()) != null) {
            switch (line.charAt(0)) {
                case '~': {
                    if (line.startsWith("~cf=")) {
                        final StringTokenizer t = new StringTokenizer(line
                                .substring("~cf=".length()));
                        final float[] cm = new float[20];
                        for (int j = 0; j < cm.length; ++j) {
                            cm[j] = Float.parseFloat(t.nextToken());
                        }
                        ColorMatrix colorMatrix = new ColorMatrix();
                        colorMatrix.set(cm);
                        paint.setColorFilter(new ColorMatrixColorFilter(
                                colorMatrix));
                        // Appending the matrix values gives filtered tiles cache keys that differ
                        // from the unfiltered ones and from those of other filters.
                        colorFilterID = colorFilterID + Arrays.toString(cm);
                    }
                    break;
                }
                case '#': {
                    continue;
                }
                default: {
                    data.add(line);
                    width = Math.max(width, line.length());
                    break;
                }
            }
        }
        in2.close();
        // The grid has half as many columns as the first row has characters, and one row per data
        // line; every later row needs at least twice that many characters. Cell size comes from
        // tile "1a", so that key must exist; the second call is served from the cache.
        final CachedTileMap tileMap = new CachedTileMap(data.get(0).length() / 2,
                data.size(), this.getTileBitmap("1a", paint, colorFilterID)
                .getWidth(), this.getTileBitmap("1a", paint, colorFilterID)
                .getHeight());
        for (int y2 = 0; y2 < tileMap.getRows(); ++y2) {
            final String row2 = data.get(y2);
            for (int columns = tileMap.getColumns(), i = 0; i < columns; ++i) {
                // Cell i takes characters 2i and 2i+1 of its row; for example, cell 3 reads
                // characters 6 and 7.
                tileMap.setTile(this.getTileBitmap(row2.substring(i * 2, i * 2 + 2),
                        paint, colorFilterID), i, y2);
            }
        }
        level.setBackground(tileMap);
        return level;
    }

    private MovingBitmapSprite lookupSprite(final char ch) {
        return this.sprites.get(ch);
    }

    /**
     * Clones the template and puts the clone in cell (x, y), centred across the cell and standing
     * on its bottom edge. With scaleForScreen(1) = 32 and a sprite 20 wide, the clone sits 6 right
     * of the cell's left edge. Both velocities are multiplied by speed.
     */
    private MovingBitmapSprite placeSprite(final MovingBitmapSprite sprite, final int x,
                                           final int y, final float speed) {
        assert sprite != null;
        final MovingBitmapSprite s = (MovingBitmapSprite) sprite.clone();
        s.setX(this.assets.scaleForScreen(x) + (this.assets
                .scaleForScreen(1) - s.getWidth()) / 2);
        // The next row's top is this cell's bottom, so subtracting the height makes the sprite
        // rest on it.
        s.setY(this.assets.scaleForScreen(y + 1) - s.getHeight());
        s.setCollisionInfo(new CollisionInfo(false, 2));
        s.setVelocityX(s.getVelocityX() * speed);
        s.setVelocityY(s.getVelocityY() * speed);
        return s;
    }

    /**
     * Loads tile_A.png through tile_<maxTiles>.png in order, which keeps index ch - 'A' for each
     * character; a maxTiles below 'A' loads none.
     */
    public void loadTiles(final char maxTiles) throws IOException {
        for (char ch = 'A'; ch <= maxTiles; ++ch) {
            final String fileName = "tile_" + ch + ".png";
            this.tiles.add(new BitmapSprite(this.assets
                    .loadImage(fileName)));
        }
    }

    /**
     * Returns the tile for a two-character key under the given filter, building it at most once
     * per key and filter ID. Unfiltered tiles come from bg_<key>.png, scaled by the screen density
     * and stored as RGB_565. Filtered tiles copy the unfiltered one through paint, whose color
     * filter does the recolouring.
     */
    private BitmapSprite getTileBitmap(final String key, final Paint paint,
                                       final String colorFilterID) throws IOException {
        final String keyID = key + colorFilterID;
        BitmapSprite tile = this.imageCache.get(keyID);
        if (tile == null) {
            if ("".equals(colorFilterID)) {
                final Matrix matrix = new Matrix();
                final float scale = this.assets.getDensityScale();
                matrix.preScale(scale, scale);
                final String fileName = "bg_" + key + ".png";
                tile = new BitmapSprite(this.assets.loadBitmapWithConfig(fileName,
                        matrix, Bitmap.Config.RGB_565));
            } else {
                // The unfiltered path never uses paint, so null is passed; this call also caches
                // the unfiltered tile under the bare key.
                final BitmapSprite origTile = this.getTileBitmap(key, null, "");
                final Bitmap tileBitmap = BitmapUtils.createEmptyBitmap(origTile
                        .getWidth(), origTile.getHeight(), Bitmap.Config.RGB_565);
                final Canvas canvas = new Canvas(tileBitmap);
                // Drawn at the origin of a bitmap of the same size, so the copy covers the
                // original exactly.
                canvas.drawBitmap((Bitmap) origTile.getImage(), 0.0f, 0.0f, paint);
                tile = new BitmapSprite(tileBitmap);
            }
            this.imageCache.put(keyID, tile);
        }
        return tile;
    }

    /**
     * Registers one shared template for each enemy and obstacle character, built from a number and
     * animation frame file names. '^' must stay registered, since loadLevel clones it for every
     * level's bullet.
     */
    public void createSprites() throws IOException {
        final SlidingSprite barrel = new SlidingSprite(this.assets, -0.2f, "barrel1.png", "barrel2.png",
                "barrel3.png", "barrel4.png");
        final BouncingSprite bullet = new BouncingSprite(this.assets, -0.5f, "bullet.png");
        final GroundedSprite wasp = new GroundedSprite(this.assets, -0.3f, "wasp1.png", "wasp2.png");
        final CharacterSprite log = new CharacterSprite(this.assets, 0.0f, "log1.png", "log2.png");
        final GroundedSprite flymonsterA = new GroundedSprite(this.assets, -0.3f, "flymonsterA1.png", "flymonsterA2.png");
        final GroundedSprite flymonsterB = new GroundedSprite(this.assets, -0.3f, "flymonsterB1.png", "flymonsterB2.png");
        final CharacterSprite monsterA = new CharacterSprite(this.assets, -0.2f, "monsterA1.png", "monsterA2.png");
        final CharacterSprite monsterB = new CharacterSprite(this.assets, -0.2f, "monsterB1.png", "monsterB2.png");
        final CharacterSprite monsterC = new CharacterSprite(this.assets, -0.2f, "monsterC1.png", "monsterC2.png");
        final CharacterSprite monsterD = new CharacterSprite(this.assets, -0.2f, "monsterD1.png", "monsterD2.png");
        final CharacterSprite monsterE = new CharacterSprite(this.assets, -0.2f, "monsterE1.png", "monsterE2.png");
        final CharacterSprite monsterF = new CharacterSprite(this.assets, -0.2f, "monsterF1.png", "monsterF2.png");
        final CharacterSprite monsterG = new CharacterSprite(this.assets, -0.2f, "monsterG1.png", "monsterG2.png");
        final CharacterSprite monsterH = new CharacterSprite(this.assets, -0.2f, "monsterH1.png", "monsterH2.png");
        final FixedSprite fire = new FixedSprite(this.assets, 0.0f, "fire1.png", "fire2.png", "fire3.png");
        this.sprites.put('1', flymonsterA);
        this.sprites.put('2', flymonsterB);
        this.sprites.put('3', monsterA);
        this.sprites.put('4', monsterB);
        this.sprites.put('5', monsterC);
        this.sprites.put('6', monsterD);
        this.sprites.put('7', monsterE);
        this.sprites.put('8', monsterF);
        this.sprites.put('9', monsterG);
        this.sprites.put('0', monsterH);
        this.sprites.put('b', barrel);
        this.sprites.put('^', bullet);
        this.sprites.put(';', wasp);
        this.sprites.put(',', log);
        this.sprites.put('-', fire);
    }

    /**
     * Builds the collectible and marker templates, each from one WeightedCycle of frames paired
     * with weights, and adds them to the same character table. It runs after createSprites in the
     * loader thread, so a character registered by both would keep the item. Only the three Trap
     * gems are filtered against coins and counted as remaining in loadLevel.
     */
    final void createItems() throws IOException {
        final WeightedCycle rubyAnimation = new WeightedCycle();
        rubyAnimation.add(this.assets.loadImage("ruby1.png"), 250L);
        rubyAnimation.add(this.assets.loadImage("ruby2.png"), 250L);
        final Trap ruby = new Trap(new WeightedCycle[]{rubyAnimation});
        final WeightedCycle sapphireAnimation = new WeightedCycle();
        sapphireAnimation.add(this.assets.loadImage("sapphire1.png"), 250L);
        sapphireAnimation.add(this.assets.loadImage("sapphire2.png"), 250L);
        final Trap sapphire = new Trap(new WeightedCycle[]{sapphireAnimation});
        final WeightedCycle topazAnimation = new WeightedCycle();
        topazAnimation.add(this.assets.loadImage("topaz1.png"), 250L);
        topazAnimation.add(this.assets.loadImage("topaz2.png"), 250L);
        final Trap topaz = new Trap(new WeightedCycle[]{topazAnimation});
        final WeightedCycle endAnimation = new WeightedCycle();
        endAnimation.add(this.assets.loadImage("goal1.png"), 150L);
        endAnimation.add(this.assets.loadImage("goal2.png"), 150L);
        endAnimation.add(this.assets.loadImage("goal3.png"), 150L);
        final TimedPickup end = new TimedPickup(new WeightedCycle[]{endAnimation});
        final WeightedCycle moneybagAnimation = new WeightedCycle();
        moneybagAnimation.add(this.assets.loadImage("moneybag.png"), 500L);
        final Pickup moneybag = new Pickup(new WeightedCycle[]{moneybagAnimation});
        moneybag.setValue(25);
        final WeightedCycle strawberryAnimation = new WeightedCycle();
        strawberryAnimation.add(this.assets.loadImage("strawberry1.png"), 250L);
        strawberryAnimation.add(this.assets.loadImage("strawberry2.png"), 250L);
        final Flag strawberry = new Flag(new WeightedCycle[]{strawberryAnimation});
        final WeightedCycle cherriesAnimation = new WeightedCycle();
        cherriesAnimation.add(this.assets.loadImage("cherries1.png"), 250L);
        cherriesAnimation.add(this.assets.loadImage("cherries2.png"), 250L);
        final Heart cherries = new Heart(new WeightedCycle[]{cherriesAnimation});
        final WeightedCycle grapeAnimation = new WeightedCycle();
        grapeAnimation.add(this.assets.loadImage("grape1.png"), 250L);
        grapeAnimation.add(this.assets.loadImage("grape2.png"), 250L);
        final Key grape = new Key(new WeightedCycle[]{grapeAnimation});
        final WeightedCycle ladder1Animation = new WeightedCycle();
        ladder1Animation.add(this.assets.loadImage("ladder1.png"), 500L);
        final Portal ladder1 = new Portal(new WeightedCycle[]{ladder1Animation});
        final WeightedCycle ladder2Animation = new WeightedCycle();
        ladder2Animation.add(this.assets.loadImage("ladder2.png"), 500L);
        final Portal ladder2 = new Portal(new WeightedCycle[]{ladder2Animation});
        final WeightedCycle ladder3Animation = new WeightedCycle();
        ladder3Animation.add(this.assets.loadImage("ladder3.png"), 500L);
        final Portal ladder3 = new Portal(new WeightedCycle[]{ladder3Animation});
        final WeightedCycle signPostAnimation = new WeightedCycle();
        signPostAnimation.add(this.assets.loadImage("signPost.png"), 150L);
        final Star signPost = new Star(new WeightedCycle[]{signPostAnimation});
        this.sprites.put('*', end);
        this.sprites.put('%', ruby);
        this.sprites.put('(', sapphire);
        this.sprites.put(')', topaz);
        this.sprites.put('[', ladder1);
        this.sprites.put(']', ladder2);
        this.sprites.put('{', ladder3);
        this.sprites.put('}', strawberry);
        this.sprites.put('@', cherries);
        this.sprites.put('&', grape);
        this.sprites.put('o', moneybag);
        this.sprites.put('s', signPost);
    }
}
