package de.peldatec.common.game.android;

import android.graphics.Paint;

import de.peldatec.common.game.android.controls.Controls;

/**
 * Interface for callback function that take the Paint used for background and foreground elements
 */
public interface Paints {

    /**
     * SurfaceViewExt supplies a black fill for the background and white for the foreground.
     */
    public Paint getBackgroundPaint();

    public Paint getForegroundPaint();

    /**
     * Get the graphics used to draw the game view
     */
    public Graphics getRenderer();

    /**
     * Trigger a screen update
     */
    public void redraw();

    /**
     * The controls used to control the game
     *
     * @return controls
     */
    public Controls getControls();

    /**
     * GameGLSurfaceView maps pause and resume to its onPause and onResume.
     */
    void pause();

    void resume();

    /**
     * Gets the height of the view
     *
     * @return the height
     */
    public int getHeight();

    /**
     * Get the x-axis scale factor
     *
     * @return scale factor
     */
    public float getScaleX();

    /**
     * Get the y-axis scale factor
     *
     * @return scale factor
     */
    public float getScaleY();
}
