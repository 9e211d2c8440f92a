package de.peldatec.common.game.sprite.bitmap;

import android.graphics.Paint;

import de.peldatec.common.geometry.Rect2;
import de.peldatec.common.game.sprite.Sprite;
import de.peldatec.common.game.sprite.TileMap;

import java.util.HashSet;
import java.util.Set;

/**
 * This class implements a tile map using a cached tiles for better performance.
 */
public class CachedTileMap extends TileMap {

    /**
     * are we in cached mode?
     */
    private boolean useCache = false;
    /**
     * tiles already drawn during the current draw call
     */
    private final Set drawnTiles = new HashSet();
    /**
     * paint for drawing the tile map
     */
    private Paint paint = null;
    /**
     * the tiles used for drawing in cached mode
     */
    private final Sprite[][] cachedTiles;

    /**
     * Constructor for a tile map.
     *
     * @param cols          number of columns
     * @param rows          number of rows
     * @param tilePixWidth  width of a tile in pixels
     * @param tilePixHeight height of a tile in pixels
     */
    public CachedTileMap(final int cols, final int rows, final int tilePixWidth, final int tilePixHeight) {
        super(cols, rows, tilePixWidth, tilePixHeight);
        // Same [row][column] shape as the base tiles array.
        this.cachedTiles = new Sprite[rows][cols];
    }

    /**
     * Free the cache
     */
    protected void finalize() throws Throwable {
        // Returns cached bitmaps to the pool when the map is collected.
        this.releaseCache();
        super.finalize();
    }

    /**
     * Retrieve the current paint of this tile map
     *
     * @return the paint
     */
    public Paint getPaint() {
        return paint;
    }

    /**
     * Release all tiles cached by this tile map!
     * <p>
     * Do this if your app loses focus (i.e. goes to background) to free as much memory as possible.
     * </p>
     */
    public synchronized void releaseCache() {
        this.useCache = false;
        // Clearing useCache first makes draw() fall back to the plain tiles. Only
        // CachedSpriteGroup entries hold bitmaps to release.
        for (int i = 0, colCount = this.getColumns(); i < this.getRows(); ++i) {
            for (int j = 0; j < colCount; ++j) {
                // release only cached sprite groups
                if (this.cachedTiles[i][j] instanceof CachedSpriteGroup) {
                    ((CachedSpriteGroup) this.cachedTiles[i][j]).release();
                }
            }
        }
    }

    /**
     * Set a new tile at the given tile column and row
     *
     * @param tile      new tile to set
     * @param column    column at which the new tile will be placed
     * @param row       row at which the new tile will be placed
     */
    @Override
    public void setTile(final Sprite tile, final int column, final int row) {
        // Any change to the tiles turns cached drawing off. tile must be a BitmapSprite, or the
        // cast below throws.
        super.setTile(tile, column, row);
        // always disable cached mode if a new tile is added!
        this.useCache = false;
        ((BitmapSprite) tile).setPaint(this.getPaint());
    }

    /**
     * Draw the tile map if it is visible.
     * In cached mode each cached tile is drawn at most once per call.
     *
     * @param g         graphics
     * @param viewport  the container with the coordinates of the area to draw into
     */
    @Override
    public void draw(final Object g, final Rect2 viewport) {
        // Without cache mode the base class draws the individual tiles.
        if (!this.useCache) {
            super.draw(g, viewport);
        } else {
            // we have our cached map - let's draw it!
            synchronized (this.drawnTiles) {
                // drawnTiles is one set per map, so the lock keeps concurrent draw calls from
                // clearing it under each other.
                this.drawnTiles.clear();
                final Sprite[][] tiles = this.cachedTiles;

                int regionX, regionY, regionWidth, regionHeight;

                // A null viewport throws on getX(). The whole map from origin 0,0 is then drawn.
                try {
                    regionX = viewport.getX();
                    regionY = viewport.getY();
                    regionWidth = viewport.getWidth();
                    regionHeight = viewport.getHeight();
                } catch (Exception e) {
                    regionWidth = this.getWidth();
                    regionHeight = this.getHeight();
                    regionX = regionY = 0;
                }

                // compute which tiles to draw
                final int startY = Math.max(0, regionY / this.tileHeight);
                // Exclusive bound with one extra row for a partly visible bottom tile.
                final int endY = Math.min(tiles.length, (regionY + regionHeight) / this.tileHeight + 1);

                // draw the tiles from the last column to the first
                for (int y = startY; y < endY; ++y) {
                    final int startX = Math.max(0, regionX / this.tileWidth);
                    // Inclusive bound, capped at the last column index.
                    final int endX = Math.min(tiles[y].length - 1, (regionX + regionWidth) / this.tileWidth + 1);

                    // Right to left, matching TileMap.draw.
                    for (int x = endX; x >= startX; --x) {
                        // retrieve the tile at this position
                        final BitmapSprite tile = (BitmapSprite) tiles[y][x];

                        // does a tile exist at the current position
                        if (tile != null) {
                            // draw each tile only once
                            if (!this.drawnTiles.contains(tile)) {
                                // draw the tile and place the tile in the drawnTiles set to avoid double drawing
                                tile.setPaint(this.getPaint());
                                // Cells holding the same tile, or tiles equal by equals and
                                // hashCode, are drawn only once per call.
                                tile.draw(g, viewport);
                                this.drawnTiles.add(tile);
                            }
                        }
                    }
                }
            }
        }
    }
}
