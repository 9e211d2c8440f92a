package de.peldatec.common.game.android;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import de.peldatec.common.util.LongKeyCache;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.zip.CRC32;

/**
 * Utility methods for bitmap handling
 *
 */
public class BitmapUtils {

    /**
     * Compute a CRC 32 checksum of a bitmap for caching use
     *
     * @param bitmap the bitmap to compute the checksum of
     * @return the computed value
     */
    public static long computeCrc(Bitmap bitmap) {
        // Rows are fetched in batches of about 1024 pixels. For example, width 100 gives 10 rows
        // and a 4000-byte buffer, and any width of 1024 or more gives 1 row. Width 0 makes the
        // division throw.
        final CRC32 crc = new CRC32();
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final int rowsPerFetch = Math.max(1, 1024 / width);
        final byte[] rawBuffer = new byte[width * 4 * rowsPerFetch];
        final ByteBuffer buffer = ByteBuffer.wrap(rawBuffer);
        // The IntBuffer is a big-endian view over rawBuffer, so putting pixels writes their bytes
        // into rawBuffer for the CRC.
        final IntBuffer intBuffer = buffer.asIntBuffer();
        // read the bitmap row wise into the buffer 
        final int pixels[] = new int[width * rowsPerFetch];

        for (int y = 0; y < height; y += rowsPerFetch) {
            final int rowQty = Math.min(height - y, rowsPerFetch);

            buffer.rewind();
            intBuffer.rewind();
            // A short last batch leaves earlier rows in the tail of pixels. Only rowQty rows are
            // checksummed, e.g. height 25 with 10 rows per fetch checksums 2000 bytes last.
            bitmap.getPixels(pixels, 0, width, 0, y, width, rowQty);
            intBuffer.put(pixels);
            crc.update(rawBuffer, 0, width * 4 * rowQty);
        }

        // we simply take the CRC32 value as a checksum
        return crc.getValue();
    }

    /**
     * Get cached row masks of a given bitmap. The result is cached in the given {@link de.peldatec.common.util.LongKeyCache}.
     *
     * @param bitmap          the bitmap
     * @param pixelsPerBitLog the number of pixels per bit in the masks
     * @param cache           the cache to read the value from or add the value to in case it is not yet stored in the cache
     * @return the computed row masks
     * @see #computeRowMasks(android.graphics.Bitmap, int)
     */
    public static long[] getCachedRowMasks(Bitmap bitmap, int pixelsPerBitLog, LongKeyCache cache) {
        // get the CRC to later find the element in the cache, with the mask level above its 32 bits
        final long cacheKey = computeCrc(bitmap) | ((long) pixelsPerBitLog << 32);
        // still not generated?
        long[] rowMasks = (long[]) cache.get(cacheKey);

        // then compute the masks now
        if (rowMasks == null) {
            // generate the masks
            rowMasks = computeRowMasks(bitmap, pixelsPerBitLog);
            // cache the retrieved masks
            cache.put(cacheKey, rowMasks);
        }

        // The cache key is the pixel CRC and pixelsPerBitLog, so each level has its own entry.
        // Bitmaps with equal CRCs share an entry.
        return rowMasks;
    }

    /**
     * Get a bitmap's pixel mask for each row specifying if some pixels in the row have non-zero values,
     * i.e. some of the bits in the mask rows are set for some of the pixels in the mask rows, we are able
     * to realize collision detection in an easier way
     * <p/>
     * Calls to this method will be costly when performed on the fly, therefore results should be cached using a
     * {@link de.peldatec.common.util.LongKeyCache}. See {@link #getCachedRowMasks(android.graphics.Bitmap, int, de.peldatec.common.util.LongKeyCache)}} for caching.
     * <p/>
     * It is also a rather expensive task to perform for large bitmaps since each pixel has to be accessed using
     * the slow getPixel() method!
     *
     * @param bitmap          the bitmap to use
     * @param pixelsPerBitLog the number of pixels to address by each bit in the mask,
     *                        e. g. if set to zero a bit uniquely matches to a pixel,
     *                        if set to 1 a bit matches to two pixels (like a mipmap), and so on
     * @return for each row of the bitmap there is one long consisting of 64 bits
     * for each horizontal pixel/pixels of the image, a bit is set if at least one pixel of that
     * area is of a non-transparent color
     */
    public static long[] computeRowMasks(Bitmap bitmap, int pixelsPerBitLog) {
        // Bit 63 is the leftmost pixel group. Only 64 groups fit, so pixels past 64 <<
        // pixelsPerBitLog never set a bit.
        final long[] rowMasks = new long[bitmap.getHeight()];
        final int pixelsPerBit = 1 << pixelsPerBitLog;

        for (int y = 0, height = bitmap.getHeight(), width = bitmap.getWidth(); y < height; ++y) {
            long rowMask = 0;
            long groupBit = Long.MIN_VALUE;

            for (int x = 0; x < width; x += pixelsPerBit) {
                // The last group is clipped at the width. Any alpha above 0 marks the group, and
                // the first hit is enough.
                for (int i = 0; i < pixelsPerBit && x + i < width; ++i) {
                    if (Color.alpha(bitmap.getPixel(x + i, y)) > 0) {
                        rowMask |= groupBit;
                        break;
                    }
                }
                // An unsigned shift is needed, because >> would copy the sign bit and set every
                // bit to the left.
                groupBit >>>= 1;
            }
            rowMasks[y] = rowMask;
        }

        return rowMasks;
    }

    /**
     * Get a (sub) bitmap of another bitmap, optionally with transformation options.
     * Synchronized version of {@link Bitmap#createBitmap(android.graphics.Bitmap, int, int, int, int, android.graphics.Matrix, boolean)}
     */
    public static synchronized Bitmap cropBitmap(final Bitmap bitmap, final int left, final int top, final int width, final int height, final Matrix matrix, final boolean antiAlias) {
        // Synchronizing on BitmapUtils serializes both creation methods.
        return Bitmap.createBitmap(bitmap, left, top, width, height, matrix, antiAlias);
    }

    public static synchronized Bitmap createEmptyBitmap(final int width, final int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }
}
