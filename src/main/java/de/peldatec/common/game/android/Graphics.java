package de.peldatec.common.game.android;

import android.graphics.Bitmap;
import android.graphics.Paint;

/**
 * The drawing operations a game uses to paint a frame
 */
public interface Graphics {

    /**
     * Draw a bitmap with its left top corner at the given position
     *
     * @param paint paint whose colour's alpha applies, may be null
     */
    void drawBitmap(Bitmap bitmap, float x, float y, Paint paint);

    /**
     * Draw a string with its base line starting at the given position
     */
    void drawString(String str, float x, float y, Paint paint);

    /**
     * Fill the rectangle between two corners with the paint's colour
     */
    void fillRect(float x1, float y1, float x2, float y2, Paint paint);

    /**
     * Width of the area drawn to
     */
    int getWidth();

    /**
     * Height of the area drawn to
     */
    int getHeight();
}
