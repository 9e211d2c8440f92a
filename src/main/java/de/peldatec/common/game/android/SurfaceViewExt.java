package de.peldatec.common.game.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import de.peldatec.common.game.android.controls.Controls;

/**
 * An extended SurfaceView for Android
 */
public abstract class SurfaceViewExt extends SurfaceView implements SurfaceHolder.Callback, Paints {

    /**
     * the holder from which we can access the canvas to draw the game
     */
    final SurfaceHolder surfaceHolder;
    /**
     * The running state of the view
     */
    protected boolean running = false;
    /**
     * All objects that belong to the game
     */
    protected final DrawCommandList drawCommands = new DrawCommandList();
    /**
     * The paint to draw the game
     */
    private Paint paint = null;
    /**
     * Background color
     */
    private final Paint backgroundPaint = new Paint();
    /**
     * Foreground color
     */
    private final Paint foregroundPaint = new Paint();
    /**
     * width scale factor
     */
    protected float scaleX = 1.0f;
    /**
     * height scale factor
     */
    protected float scaleY = 1.0f;
    /**
     * FPS counter screen fpsCounter
     */
    private FpsCounter fpsCounter = new FpsCounter();
    /**
     * Thread to run the drawing loop
     */
    private DrawThread renderThread = null;

    /**
     * Creates the GameSurfaceView
     *
     * @param aContext parent view's context
     */
    public SurfaceViewExt(final Context aContext) {
        // call the parent
        super(aContext);

        // The view must be focusable, also in touch mode, so that key events reach it.
        setFocusable(true); // let accept and propagate keys too
        setFocusableInTouchMode(true); // set the touch mode
        setClickable(true); // make the view clickable
        requestFocus(); // we want the focus

        // allow transparency of the window
        assert getContext() != null;
        ((Activity) getContext()).getWindow().setFormat(PixelFormat.TRANSPARENT);

        // create surface holder to access surface and register the surface view to receive changes of it
        this.surfaceHolder = getHolder();
        assert this.surfaceHolder != null;
        // The callbacks start the render thread in surfaceCreated and stop it in surfaceDestroyed.
        this.surfaceHolder.addCallback(this);

        // draw background and foreground elements in black and white
        this.backgroundPaint.setStyle(Paint.Style.FILL);
        this.backgroundPaint.setColor(Color.BLACK);
        this.foregroundPaint.setColor(Color.WHITE);
    }

    /**
     * The controls used to control the game
     *
     * @return controls
     */
    @Override
    public abstract Controls getControls();

    @Override
    public Paint getBackgroundPaint() {
        return backgroundPaint;
    }

    @Override
    public Paint getForegroundPaint() {
        return foregroundPaint;
    }

    /**
     * Pass all touch events to the given controls.<br>
     * If you override this method you may need to pass the event to the controls' handleTouch() method in case you want to
     * keep their functionality.
     *
     * @param event the MotionEvent
     */
    @Override
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public boolean onTouchEvent(final MotionEvent event) {
        // The view's own handleTouch runs first. Because of the short-circuit, the controls get
        // the event only if it was not handled.
        // let the controls handle the event as well
        final boolean result = handleTouch(event, this) || getControls().handleTouch(event, this);

        // as otherwise we fail to process all MOVE events we just sleep for a moment if it was a touch move
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
            try {
                // 1000 / 60 is 16 ms in integer math, about one frame at 60 fps. It sleeps on the
                // thread delivering touch events.
                Thread.sleep(1000 / 60);
            } catch (Exception ex) {
                // ignored
            }
        }

        // The parent handles the event only when neither the view nor the controls did.
        return result || super.onTouchEvent(event);
    }

    /**
     * Called on a onTouch event on the game screen.
     * This is separate from the use of the controls so you can implement actions if no control was handled.
     *
     * @param aEvent event to handle
     * @param aCallback draw callback
     * @return handled the event
     */
    public boolean handleTouch(final MotionEvent aEvent, final Paints aCallback) {
        return false;
    }

    protected boolean handleTouchMove(final float x, final float y) {
        return false;
    }

    /**
     * React to movement events not from the touchscreen
     *
     * @param event the MotionEvent
     * @return event handled?
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public boolean onGenericMotionEvent(final MotionEvent event) {
        // handle joystick movements
        try {
            // The X and Y axes are each divided by its range maximum. For example, 0.5 with a
            // maximum of 1.0 passes 0.5. On platforms without these methods the reflection fails
            // and false is returned.
            if ((((Integer) event.getClass().getMethod("getSource").invoke(event)) & InputDevice.SOURCE_CLASS_JOYSTICK) != 0 && event.getAction() == MotionEvent.ACTION_MOVE) {
                final Object source = event.getClass().getMethod("getDevice").invoke(event);
                final Object xRange = source.getClass().getMethod("getMotionRange", int.class).invoke(source, MotionEvent.AXIS_X);
                final Object yRange = source.getClass().getMethod("getMotionRange", int.class).invoke(source, MotionEvent.AXIS_Y);
                return handleTouchMove(((Float) event.getClass().getMethod("getAxisValue", int.class).invoke(event, MotionEvent.AXIS_X)) / ((Float) xRange.getClass().getMethod("getMax").invoke(xRange)),
                        ((Float) event.getClass().getMethod("getAxisValue", int.class).invoke(event, MotionEvent.AXIS_Y)) / ((Float) yRange.getClass().getMethod("getMax").invoke(yRange)));
            }
        } catch (Exception ex) {
            // event handling failed
        }

        return false;
    }

    /**
     * Draw the game objects and update the FPS counter
     *
     * @param aCanvas canvas to draw on
     */
    @Override
    protected void onDraw(final Canvas aCanvas) {
        // Drawing happens only between surfaceCreated and surfaceDestroyed.
        if (running) {
            // at first we draw the game loop objects
            drawCommands.draw(aCanvas);
            // we count the frames per second
            fpsCounter.tick();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(final int aVisibility) {
        // redraw does nothing while the surface is not running.
        super.onWindowVisibilityChanged(aVisibility);

        // when we are shown again we need to update the screen
        redraw();
    }

    @Override
    public float getScaleX() {
        return this.scaleX;
    }

    @Override
    public float getScaleY() {
        return this.scaleY;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // empty implementation as we need to overwrite, we do not support changing the size of the view however
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // resume the game loop and start the render thread
        this.running = true;
        // A new render thread is started for every surface that is created, and surfaceDestroyed
        // stops it.
        renderThread = new DrawThread(this);
        renderThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // pause the game loop
        this.running = false;
        // This assumes surfaceCreated ran first, so renderThread is set.
        renderThread.setRunning(false);
        // wake the render thread
        synchronized (drawCommands) {
            // notify requires holding the monitor of drawCommands, otherwise it throws
            // IllegalMonitorStateException. It wakes the thread so it can see the stop flag.
            drawCommands.notify();
        }
    }

    /**
     * Get the graphics used to draw the game view
     */
    @Override
    public Graphics getRenderer() {
        return this.drawCommands;
    }

    /**
     * Set the new scene
     *
     * @param graphics scene game loop to show
     */
    public abstract void setScene(final Graphics graphics);

    /**
     * Update the screen content and wake the render thread
     */
    @Override
    public void redraw() {
        if (running) {
            // The order matters: the scene is built into drawCommands, the buffers are swapped, then
            // the waiting render thread is woken.
            setScene(drawCommands);

            drawCommands.swapBuffers();

            synchronized (drawCommands) {
                drawCommands.notify();
            }
        }
    }
}
