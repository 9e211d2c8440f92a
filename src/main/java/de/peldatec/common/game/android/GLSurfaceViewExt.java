package de.peldatec.common.game.android;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Base class for all views that use OpenGL.
 * 
 */
public abstract class GLSurfaceViewExt extends GLSurfaceView implements GLSurfaceView.Renderer, Paints {

    private Paint unusedPaint = null;
    /**
     * Default fill paint
     */
    final private Paint fillPaint = new Paint();
    /**
     * Default text paint
     */
    final private Paint textPaint = new Paint();
    /**
     * horizontal scale
     */
    protected float scaleX = 1.0f;
    /**
     * vertical scale
     */
    protected float scaleY = 1.0f;
    /**
     * this flag is only set once the surface has been created
     */
    protected boolean surfaceReady = false;
    /**
     * true if the GL draw texture extension is available
     */
    protected boolean hasDrawTextureExtension = false;
    /**
     * is non power of two textures are supported?
     */
    protected boolean nonPowerOfTwoSupported = false;
    /**
     * do we use OpenGL ES 2.0 or the compatibility profile of OpenGL ES 1.1?
     */
    protected boolean useGles20 = false;
    /**
     * true if the view is paused, false otherwise
     */
    private boolean paused = false;
    /**
     * was a redraw requested and has not finished, yet?
     */
    private boolean redrawRequested = false;
    /**
     * helper class that counts frames per second
     */
    private FpsCounter fpsCounter = new FpsCounter();
    /**
     * used for rendering our graphics
     */
    protected final GLGraphics sceneManager;

    /**
     * Constructor
     * 
     * @param   context the context to link this view with
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public GLSurfaceViewExt(final Context context) {
        super(context);

        // create graphics for the view
        this.sceneManager = new GLGraphics(this);

        // make ourselves focusable
        setFocusable(true);
        // Focus is needed so that key events reach this view.
        setFocusableInTouchMode(true);
        setClickable(true);
        requestFocus();
        
        // find out which version of OpenGL ES to use
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo ci = am.getDeviceConfigurationInfo();
        
        assert ci != null;
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 means ES 2.0. ES
        // 2.0 is only used from API level 11 on.
        this.useGles20 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && ci.reqGlEsVersion >= 0x20000);
        
        // GLSurfaceView requires the client version to be set before setRenderer is called.
        setEGLContextClientVersion(this.useGles20 ? 2 : 1);
        
        // set ourselves as a GL renderer
        setRenderer(this);
        // This must follow setRenderer. Frames are rendered only on requestRender, which
        // redraw issues.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(Color.BLACK);

        this.textPaint.setColor(Color.WHITE);
    }

    /**
     * Pauses the view
     */
    @Override
    public void onPause() {
        // super.onPause is not called, so the GL thread keeps running. The flag only stops
        // redraw from calling requestRender.
        this.paused = true;
    }

    /**
     * Resumes the view
     */
    @Override
    public void onResume() {
        // Cached GL textures are dropped before rendering is allowed again, so nothing cached
        // before the pause is reused.
        super.onResume();

        // repaint the screen
        invalidate();

        // clear the old GL texture cache
        this.sceneManager.clearCaches();

        // switch back to unpaused state
        this.paused = false;
    }

    @Override
    protected void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);

        invalidate();
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // clear the old GL texture cache
        try {
            // Attaching runs the resume path, which also clears the texture cache. Any exception
            // is ignored so attaching always completes.
            onResume();
        } catch (final Exception e) {}
    }
    
    /**
     * Detaching pauses the view and stops its GL thread, which attaching starts again.
     */
    @Override
    protected void onDetachedFromWindow() {
        // pause the view while it is detached
        onPause();
        super.onDetachedFromWindow();
    }
    
    /**
     * Respond to touches on the screen
     */
    @Override
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public boolean onTouchEvent(MotionEvent event) {
        // The view's own handler goes first, and the game controls only see events it did not
        // take.
        final boolean handled = handleTouch(event, this) || getControls().handleTouch(event, this);
        
        // sleep a while so that we don't receive too many events
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
            try {
                // Sleeping 16 ms per move event limits move handling to about 60 events per
                // second.
                Thread.sleep(16);
            } catch (Exception ex) {                
            }
        }

        return handled || super.onTouchEvent(event);
    }

    /**
     * Sets the viewport and a 2D orthographic projection for the new surface size.
     * 
     * @param	gl10	provides the OpenGL methods to use
     * @param   width   width of the surface
     * @param   height  height of the surface
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    public void onSurfaceChanged(final GL10 gl10, final int width, final int height) {
        if (this.useGles20) {
            GLES20.glViewport(0, 0, width, height);
        } else {
            gl10.glViewport(0, 0, width, height);
        }
        
        // Bottom is height and top is 0, so y grows downward as in Android view coordinates, with
        // (0,0) at the top-left.
        this.sceneManager.setOrtho2D(gl10, 0.0f, width, height, 0.0f);
    }
    
    /**
     * This method is called when the surface is ready to process graphics.
     * We initialize the surface with our default settings.
     * 
     * @param	gl10	provides the OpenGL methods to use
     * @param	config	the EGL configuration to use
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    public void onSurfaceCreated(final GL10 gl10, final EGLConfig config) {
        final String extensions = gl10.glGetString(GL10.GL_EXTENSIONS);

        this.hasDrawTextureExtension = extensions.contains("GL_OES_draw_texture");
        this.nonPowerOfTwoSupported = extensions.contains("GL_IMG_texture_npot");

        System.out.println("Non power of 2 supported: " + this.nonPowerOfTwoSupported);

        if (null != this.sceneManager) {
            // An atlas is used only when non-power-of-two textures are not supported.
            this.sceneManager.setUseAtlas(!this.nonPowerOfTwoSupported);
        }

        // set the default background to black
        if (this.useGles20) {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);

            // disable depth testing
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);

            // make sure that blending is active
            GLES20.glEnable(GLES20.GL_BLEND);
            // This gives alpha blending: result = src * srcAlpha + dst * (1 - srcAlpha). For
            // example, alpha 0.25 keeps 75% of the background.
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            
            GLES20.glDisable(GLES20.GL_DITHER);
        } else {
            // set the background color for clearing the screen
            gl10.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);

            // use fast perspective correction, flat shading and no depth test
            gl10.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
            gl10.glShadeModel(GL10.GL_FLAT);
            gl10.glDisable(GL10.GL_DEPTH_TEST);

            // make sure that blending is active
            gl10.glEnable(GL10.GL_BLEND);
            gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            
            // make sure textures are generated per default
            gl10.glEnable(GL10.GL_TEXTURE_2D);

            // enable certain stages by default
            gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            
            gl10.glDisable(GL10.GL_DITHER);
            gl10.glDisable(GL10.GL_LIGHTING);
        }
        
        // This is set last, once all GL state above is in place.
        this.surfaceReady = true;
    }

    /**
     * Render an animation frame on the GLSurfaceView
     */
    @Override
    public void onDrawFrame(final GL10 gl) {
        // The flag comes from redraw. Calls without a pending request draw nothing, so each
        // requested frame is flushed once.
        if (this.redrawRequested) {
            // we need to make sure that we only draw one frame at a time, otherwise OpenGL queue becomes filled up
            this.redrawRequested = false;

            try {
                // Errors are swallowed so a failing frame does not end the GL thread. Such frames
                // are not counted by the FPS counter.
                this.sceneManager.flush(gl);

                // increase frame count
                this.fpsCounter.tick();
            } catch (final Throwable t) {
                // ignore exceptions and other errors during onDrawFrame
            }
        }
    }
    
    @Override
    public Paint getBackgroundPaint() {
        return this.fillPaint;
    }

    @Override
    public Paint getForegroundPaint() {
        return this.textPaint;
    }

    @Override
    public Graphics getRenderer() {
        return this.sceneManager;
    }

    /**
     * Event handler to react on touches. Subclasses can override this for special handling of touch events.
     * 
     * @param   event   the event to process
     * @param   paints  the view that received the event
     * @return  true if we have processed the event, otherwise false
     */
    public boolean handleTouch(final MotionEvent event, final Paints paints) {
        return false;
    }

    /**
     * Tell the screen that a new frame should be rendered
     */
    @Override
    public void redraw() {
        // set the scene manager on the game for rendering, first swap the op queues for the call to draw() by the GL thread
        setScene(this.sceneManager);
        this.sceneManager.swapOpQueues();

        // queue call of render()
        this.redrawRequested = true;

        // trigger redraw
        if (!this.paused) {
            // While paused the flag is still set, so the pending frame is drawn on the next
            // onDrawFrame call.
            requestRender();
        }
    }

    @Override
    public float getScaleX() {
        return this.scaleX;
    }

    @Override
    public float getScaleY() {
        return this.scaleY;
    }

    public abstract void setScene(final Graphics scene);
}
