package de.peldatec.common.game.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;

/**
 * Contains a set of options and default values used during bitmap loading
 *
 */
class BitmapLoadOptions {

    /**
     * the default Bitmap.Option values to use for loading bitmap
     */
    public final BitmapFactory.Options options;
    /**
     * a scratch object containing potentially needed matrix data for transformation
     */
    public final float[] matrixValues;
    /**
     * a scratch object containing potentially used matrices for transformation of a bitmap
     */
    public final Matrix transform;

    /**
     * Create a new instance
     *
     * @param defaultConfig default bitmap configuration, usually ARGB or RGB
     */
    public BitmapLoadOptions(final Bitmap.Config defaultConfig) {
        this.options = new BitmapFactory.Options();
        // Nine values, matching what Matrix.getValues fills.
        this.matrixValues = new float[9];
        this.transform = new Matrix();
        this.options.inPreferredConfig = defaultConfig;
    }

    /**
     * Create a new instance with the Bitmap.Config option preset
     */
    public BitmapLoadOptions() {
        // ARGB_4444 is chosen below API 11 to save memory; later versions use ARGB_8888.
        this(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Bitmap.Config.ARGB_8888 : Bitmap.Config.ARGB_4444);
    }
}
