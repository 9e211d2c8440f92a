package de.peldatec.common.game.android;

import android.graphics.Bitmap;

import de.peldatec.common.util.Cache;

/**
 * Cache for bitmaps which calculates the size of the cached bitmaps in bytes
 */
public class SoundPoolProvider extends Cache {

    @Override
    protected int sizeOf(final Object value) {
        return bitmapSize((Bitmap) value);
    }

    @Override
    public void put(final Object key, final Object value) {
        // Values must be Bitmaps, otherwise the cast throws. Null bitmaps are rejected in
        // putBitmap.
        putBitmap(key, (Bitmap) value);
    }

    public SoundPoolProvider(int aMaxLimit) {
        super(aMaxLimit);
    }

    /**
     * Gets the size of a given bitmap in bytes
     *
     * @param bitmap bitmap to get the size of
     * @return bitmap size
     */
    protected int bitmapSize(final Bitmap bitmap) {
        // depending on the internal bitmap config we need an appropriate number of bytes per pixel
        final Bitmap.Config config = bitmap.getConfig();
        // 4 bytes for ARGB_8888, any other or null config; 2 for RGB_565 and ARGB_4444; 1 for
        // ALPHA_8. For example, 100x50 in RGB_565 gives 10,000 bytes.
        int bytesPerPixel = 4;
        if (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) {
            bytesPerPixel = 2;
        } else if (config == Bitmap.Config.ALPHA_8) {
            bytesPerPixel = 1;
        }
        return bytesPerPixel * (bitmap.getWidth() * bitmap.getHeight());
    }

    /**
     * Adds a bitmap to the cache
     *
     * @param path   name of the image
     * @param bitmap bitmap to add to the pool
     */
    public void putBitmap(final Object path, final Bitmap bitmap) {
        // we do not want null values to be cached
        if (bitmap == null) {
            // Null is rejected so that sizeOf never receives a null bitmap.
            throw new NullPointerException("Attempt to cache null bitmap!");
        }
        super.put(path, bitmap);
    }
}
