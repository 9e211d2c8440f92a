package de.peldatec.common.game.sprite;

import de.peldatec.common.geometry.Rect2;

/**
 * This class implements a tile map.
 * <p/>
 * A tile map is defined by the number of columns and rows of the map and the width and height of a tile.
 * <p>
 * You place a sprite to a certain position on the tile map.
 * If that position is already occupied the tile there will be replaced by the new one.
 * </p>
 * <p>
 * The position of the tile map on the screen is defined only by the place of the tiles.
 * The tile map never moves itself! To move the tile map you have to change the positions of the tiles.
 * </p>
 *
 */
public class TileMap implements Drawable {
    /**
     * the tiles on this map
     */
    private final Sprite[][] tiles;
    /**
     * width of a tile
     */
    protected final int tileWidth;
    /**
     * height of a tile
     */
    protected final int tileHeight;

    /**
     * Create a new tile map
     *
     * @param cols         number of columns
     * @param rows         number of rows
     * @param tilePixWidth width of a tile in pixels
     * @param tilePixHeight height of a tile in pixels
     */
    public TileMap(final int cols, final int rows, final int tilePixWidth, final int tilePixHeight) {
        // The array is indexed [row][column], while getTile and setTile take the column first.
        this.tiles = new Sprite[rows][cols];
        this.tileWidth = tilePixWidth;
        this.tileHeight = tilePixHeight;
    }

    /**
     * Retrieve the sprite at the given tile column and row
     *
     * @param column    tile column to retrieve
     * @param row       row to retrieve
     * @return the sprite or null if no sprite is set at the given position
     */
    public Sprite getTile(final int column, final int row) {
        return this.tiles[row][column];
    }

    /**
     * Set a copy of the given tile at the given tile column and row
     *
     * @param tile      new tile to set
     * @param column    column at which the new tile will be placed
     * @param row       row at which the new tile will be placed
     */
    public void setTile(final Sprite tile, final int column, final int row) {
        // The map stores the result of tile.clone(), never the passed object. A null tile throws
        // here.
        final Sprite newSprite = (Sprite) tile.clone();

        // Positions are in map pixels. Column 3 with 16-pixel tiles gives x = 48.
        newSprite.setPosition(this.tileWidth * column, this.tileHeight * row);
        this.tiles[row][column] = newSprite;
    }

    /**
     * Retrieve the width of the map
     *
     * @return used width of the map in pixels
     */
    public int getWidth() {
        // Needs at least one row. The rectangular array gives every row the same length.
        return this.tiles[0].length * this.tileWidth;
    }

    /**
     * Retrieve the height of the map
     *
     * @return used height of the map in pixels
     */
    public int getHeight() {
        return this.tiles.length * this.tileHeight;
    }

    /**
     * Get the number of columns on this tile map
     *
     * @return number of columns
     */
    public int getColumns() {
        return this.tiles[0].length;
    }

    /**
     * Get the number of rows on this tile map
     *
     * @return number of rows
     */
    public int getRows() {
        return this.tiles.length;
    }

    /**
     * Retrieve the width of a tile.
     *
     * @return the width of a single tile in pixels
     */
    public final int getTileWidth() {
        return tileWidth;
    }

    /**
     * Retrieve the height of a tile.
     *
     * @return the height of a single tile in pixels
     */
    public final int getTileHeight() {
        return tileHeight;
    }

    /**
     * Draw the tile map if it is visible
     *
     * @param g         graphics
     * @param viewport  the container with the coordinates of the area to draw into
     */
    public void draw(final Object g, final Rect2 viewport) {
        final Sprite[][] tiles = this.tiles;

        // compute which tiles to draw
        int regionX, regionY, regionWidth, regionHeight;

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
        // Integer division maps pixels to tiles. Viewport y 40 with 16-pixel tiles starts at row
        // 2.
        final int startY = Math.max(0, regionY / this.tileHeight);
        // One extra row covers a partly visible bottom tile. The result is an exclusive bound,
        // capped at the row count.
        final int endY = Math.min(tiles.length, (regionY + regionHeight) / this.tileHeight + 1);

        // draw the tiles from the last column to the first
        for (int y = startY; y < endY; ++y) {
            final int startX = Math.max(0, regionX / this.tileWidth);
            // This bound is inclusive, unlike endY, hence the cap at the last column index.
            final int endX = Math.min(tiles[y].length - 1, (regionX + regionWidth) / this.tileWidth + 1);

            // Columns are drawn right to left, so a tile reaching into the next cell paints over
            // that cell's tile.
            for (int x = endX; x >= startX; --x) {
                final Sprite tile = tiles[y][x];

                if (tile != null) {
                    // Each tile receives the whole viewport and subtracts its origin itself.
                    tile.draw(g, viewport);
                }
            }
        }
    }

}
