package de.peldatec.common.game.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.SparseArray;

import javax.microedition.khronos.opengles.GL10;

/**
 * Allows to put multiple smaller bitmaps into one Android Bitmap
 * Used by GLGraphics
 *
 */
class TextureAtlas {

    final GLGraphics renderer;
    /**
     * Maps a slot height to the point right after the last bitmap placed in the latest row of that
     * height.
     */
    private final SparseArray rowCursors;
    /**
     * First free y below all rows handed out so far.
     */
    private int cursorY;

    private final Bitmap bitmap;
    private final Canvas canvas;
    private TextureSprite cachedTexture = null;

    public TextureAtlas(final GLGraphics renderer, final int width, final int height, final Bitmap.Config config) {
        this.renderer = renderer;
        this.rowCursors = new SparseArray();
        this.cursorY = 0;
        this.cachedTexture = null;

        this.bitmap = BitmapUtils.createEmptyBitmap(width, height, config);
        // Without a density, drawing onto the canvas copies pixels without density scaling.
        this.bitmap.setDensity(Bitmap.DENSITY_NONE);
        this.canvas = new Canvas(this.bitmap);
    }

    public TextureAtlas(final GLGraphics renderer, final Bitmap bitmap) {
        this.renderer = renderer;
        this.rowCursors = new SparseArray();
        this.cursorY = 0;
        this.cachedTexture = null;

        this.bitmap = bitmap;
        this.canvas = null;
    }

    @Override
    protected void finalize() throws Throwable {
        recycle();

        super.finalize();
    }

    public void recycle() {
        // Only bitmaps this atlas created itself (canvas set) are recycled, and only below API 11.
        if (this.canvas != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            try {
                this.bitmap.recycle();
            } catch (Exception ex) {
                // just be safe
            }
        }
    }

    public void clearCachedTexture() {
        this.cachedTexture = null;
    }

    public TextureSprite getTexture(final GL10 gl) {
        // addBitmap clears this cache, so the next call creates a texture from the current bitmap.
        if (this.cachedTexture == null) {
            this.cachedTexture = this.renderer.createTexture(gl, this.bitmap);
        }

        return this.cachedTexture;
    }

    /**
     * Adds a bitmap to our atlas texture
     *
     * @param bitmap bitmap to add, must have same config as ours
     * @return region where bitmap now resides in atlas texture or null if it
     * does not fit
     */
    public synchronized AtlasRegion addBitmap(final Bitmap bitmap) {
        // A config mismatch gives null, the same result as a bitmap that does not fit.
        if (!bitmap.getConfig().equals(this.bitmap.getConfig())) {
            return null;
        }

        final int bitmapWidth = bitmap.getWidth();
        final int bitmapHeight = bitmap.getHeight();
        // Smallest power of two strictly above the height: 15 gives 16, 16 gives 32, 17 gives 32.
        int slotHeight = Integer.rotateLeft(1, 32 - Integer.numberOfLeadingZeros(bitmapHeight));
        Point cursor = (Point) this.rowCursors.get(slotHeight);

        // A bitmap wider than the atlas, or a row taller than it, never fits.
        if (bitmapWidth > this.bitmap.getWidth() || slotHeight > this.bitmap.getHeight()) {
            return null;
        }

        // check if any space available that our bitmap fits into
        if (cursor == null && this.rowCursors.size() == 0) {
            // The first bitmap opens the first row at y 0.
            cursor = new Point(0, 0);

            this.cursorY += slotHeight;
        } // otherwise we need a new row
        else if (cursor == null || cursor.x + bitmapWidth > this.bitmap.getWidth()) {
            // No room for another row of this slot height, so the bitmap does not fit.
            if (this.cursorY + slotHeight > this.bitmap.getHeight()) {
                return null;
            }

            cursor = new Point(0, this.cursorY);

            this.cursorY += slotHeight;
        }

        // draw and return
        this.canvas.drawBitmap(bitmap, cursor.x, cursor.y, null);
        // Later bitmaps of the same slot height continue this row to the right.
        this.rowCursors.put(slotHeight, new Point(cursor.x + bitmapWidth, cursor.y));

        // The pixels changed, so any texture made from the old bitmap is outdated.
        clearCachedTexture();

        return new AtlasRegion(this.renderer, this, new Rect(cursor.x, cursor.y, cursor.x + bitmapWidth, cursor.y + bitmapHeight));
    }
}
