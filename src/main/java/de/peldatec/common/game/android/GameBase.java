package de.peldatec.common.game.android;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorEvent;
import android.os.Build;
import android.util.SparseArray;
import android.view.KeyEvent;

import de.peldatec.common.game.android.controls.ControlsContainer;
import de.peldatec.common.game.android.controls.DefaultControlsContainer;
import de.peldatec.common.game.android.controls.GameAction;
import de.peldatec.common.game.android.controls.OnScreenControl;
import de.peldatec.common.game.event.GameEventListener;
import de.peldatec.common.util.BoundedCache;
import de.peldatec.common.util.LongKeyCache;
import de.peldatec.common.util.Pausable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Represents a generic game adapter
 *
 */
public abstract class GameBase implements Pausable, GameContext {

    /**
     * scratch matrix used for creating transformed bitmaps
     */
    private final static Matrix scratchMatrix = new Matrix();
    /**
     * initialized with ARGB compress format
     */
    private final static BitmapLoadOptions argbOptions = new BitmapLoadOptions();
    /**
     * initialized with RGB compress format
     */
    private final static BitmapLoadOptions rgbOptions = new BitmapLoadOptions(Bitmap.Config.RGB_565);
    /**
     * true while the game loop is running
     */
    private volatile boolean running;
    /**
     * true when game is running but halted
     */
    private volatile boolean paused;
    /**
     * the Android paint variables used for drawing our images
     */
    private Paints surface;
    /**
     * listens for events
     */
    private final List<GameEventListener> listeners = new ArrayList<>();
    /**
     * cache for strings we read from our resource files
     */
    private final Map<String, String> stringCache = new HashMap<>();
    /**
     * maps a key code to a game action
     */
    private SparseArray<GameAction> gameActions = new SparseArray<>();
    /**
     * maps our internal actions to the key codes assigned to them
     */
    private Map actionKeys = new TreeMap();
    /**
     * true if orientation events steer the game
     */
    private boolean orientationSensorActive = false;
    /**
     * bitmap transform used for loading bitmaps so that the size fits the
     * current device parameter; transform is applied to input bitmap when it is
     * read
     */
    private final Matrix transform = new Matrix();
    /**
     * the frame rate we want to achieve
     */
    private int frameRate = 30;
    /**
     * additional scaling for drawings, has a default value of 1
     */
    private float scale = 1f;
    /**
     * frames drawn and milliseconds slept during the last measured second
     */
    protected int fpsCurrent = 0, sleptLast = 0;
    /**
     * user data, returned via getUserData(); is empty by default
     */
    protected Object userData = null;
    /**
     * a cache where to put frequently/lately used images
     */
    private final LongKeyCache imageCache = new BoundedCache(256);

    /**
     * calculates the density scaling factor from our density value
     *
     * @return	density scaling factor
     */
    public float getDensityScale() {
        // The density value is divided by 1024, e.g. 512 gives 0.5.
        return this.densityDpi / 1024f;
    }

    public final Paints getSurface() {
        return this.surface;
    }

    /**
     * Initialize the paint objects
     */
    public void initPaints() {
        // createSurface is the subclass hook; colours and text settings are applied on top of what
        // it returns.
        this.surface = createSurface(this.activity);
        this.surface.getBackgroundPaint().setColor(Color.BLACK);
        this.surface.getForegroundPaint().setColor(Color.WHITE);
        this.surface.getForegroundPaint().setTypeface(Typeface.create("Dialog", Typeface.NORMAL));
        this.surface.getForegroundPaint().setTextSize(24);
    }

    public final SoundManager getSoundManager() {
        return this.soundManager;
    }

    @Override
    public final boolean isRunning() {
        return this.running;
    }

    /**
     * Remove all game action mappings
     */
    public void clearGameActions() {
        this.gameActions.clear();
        this.actionKeys.clear();
    }

    /**
     * Assign a key code to a specific game action
     *
     * @param keyCode key code to bind
     * @param control	game action to which to bind the key
     */
    public void setGameAction(final int keyCode, final GameAction control) {
        // Null is rejected because updateActions and the key handlers call methods on every stored
        // action.
        if (control == null) {
            throw new IllegalArgumentException("Game action must not be null!");
        }

        this.gameActions.put(keyCode, control);
        // Both directions are kept. Mapping an action to a new key leaves the old key mapped to it
        // too, while actionKeys keeps the newest key. clearGameActions empties both.
        this.actionKeys.put(control, keyCode);
    }

    /**
     * Look for game action mappings and update corresponding touch areas
     */
    public void updateActions() {
        for (int i = 0, num = this.gameActions.size(); i < num; ++i) {
            this.gameActions.valueAt(i).update();
        }
    }

    /**
     * Retrieve the mapping between game actions and key codes
     *
     * @return map from game actions to key codes
     */
    public Map getActionKeys() {
        return this.actionKeys;
    }

    /**
     * Retrieve the game action which corresponds to a specific key code
     *
     * @param keyCode the key code we ask for
     * @return game action/touch area mapped to that key code or null if none
     */
    public GameAction getGameAction(final int keyCode) {
        return this.gameActions.get(keyCode);
    }

    /**
     * Pass key down event to game
     *
     * @param keyCode pressed key
     * @param event object that contains further information about the current event
     * @return	true if event was handled, otherwise false
     */
    public boolean handleKeyDown(final int keyCode, final KeyEvent event) {
        // The event is not used; only keys with a mapped action count as handled.
        final GameAction action = getGameAction(keyCode);
        boolean result;

        if (action != null) {
            action.press();
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Pass key up event to game
     *
     * @param keyCode released key
     * @param event object that contains further information about the current event
     * @return	true if event was handled, otherwise false
     */
    public boolean handleKeyUp(final int keyCode, final KeyEvent event) {
        final GameAction action = getGameAction(keyCode);
        boolean result;

        if (action != null) {
            action.release();
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Handle sensor event
     *
     * @param event sensor event
     */
    public void handleSensor(final SensorEvent event) {
    }

    /**
     * Cleans up any resources
     */
    public void release() {
        // clear the bitmap contents
        if (this.memoryCache != null) {
            this.memoryCache.clear();
        }

        // release control data
        this.controls.clear();
    }

    /**
     * Notify all registered GameEventListeners that the game has been built
     */
    public void notifyListeners(final Object userData) {
        // inform the listeners that we are ready to start
        for (int i = 0, num = this.listeners.size(); i < num; ++i) {
            this.listeners.get(i).onStartWith(this, userData);
        }
    }

    /**
     * Determines if we have to apply a screen rotation of 90 degrees to use the available screen size efficiently
     *
     * @return	true if device is in a specific orientation
     */
    public boolean needsRotation() {
        // Rotation values 2 to 5, as returned by the activity, are treated as needing a 90 degree
        // turn.
        final int screenRotation = this.activity.getScreenRotation();
        // the following orientations in screenRotation require a 90 degree rotation
        return screenRotation == 2 || screenRotation == 3 || screenRotation == 4 || screenRotation == 5;
    }

    /**
     * Determines the additional scale factor for drawings
     *
     * @return	additional scale factor
     */
    public float getScale() {
        return this.scale;
    }

    /**
     * Set an additional scaling factor that is applied to the drawing of the
     * canvas; default is 1
     *
     * @param scale additional scale factor, must be > 0
     */
    public void setScale(final float scale) {
        this.scale = scale;
    }

    /**
     * Determines the user data that was set for this game
     *
     * @return	user data
     */
    public Object getUserData() {
        return this.userData;
    }

    /**
     * Determines the density value set when the game was created
     *
     * @return	density value
     */
    public int getDensityDpi() {
        return this.densityDpi;
    }

    /**
     * Determines our transform which is applied to bitmaps before they are drawn
     *
     * @return bitmap transform
     */
    public Matrix getTransform() {
        return this.transform;
    }

    /**
     * Runs until running turns false. Each pass updates and renders with the elapsed milliseconds,
     * repaints unless behind schedule, and sleeps when ahead.
     */
    public final void gameLoop() {
        // time of the last frames per second measurement
        long lastFpsCalculationTime = System.currentTimeMillis();
        // milliseconds slept since the last frames per second measurement
        int sleptTime = 0;
        // our "lag" measures the time that we are lagging behind our target frame rate
        long lag = 0;
        // we count the number of frames during each second to determine
        // our frames per second
        int frames = 0;
        // grows with skipped frames and shrinks with drawn ones; we do not sleep while it is not zero
        int skipping = 0;
        // the current time and the time of the last frame
        long time = lastFpsCalculationTime, lastFrameTime = lastFpsCalculationTime;

        // while not "paused" we execute our game code
        while (this.running) {
            // check if still running and not paused, otherwise perform a step and continue
            if (this.paused) {
                // redraw our last update
                this.surface.redraw();

                try {
                    // While paused the loop polls about every 300 ms and keeps repainting the last
                    // frame.
                    Thread.sleep(300);
                } catch (InterruptedException ex) {
                }

                // we continue with our time so that we won't notice any time lapse
                time = lastFrameTime = System.currentTimeMillis();
                // time was reset above, so the pause length is never passed to updateGame as
                // elapsed time.
                continue;
            }
            
            // time elapsed since the last frame update
            final long elapsed = System.currentTimeMillis() - time;

            // set our current time
            time += elapsed;

            // Any Throwable from update or render is swallowed; that pass then neither counts nor
            // skips a frame.
            try {
                //  update our game elements
                updateGame(elapsed);
                // update the screen
                renderGame(elapsed);

                // A negative lag means the loop is behind schedule. The frame is then updated but
                // not repainted, and skipping becomes 32 plus half its old value. Each drawn frame
                // halves it, so after one skip six drawn frames pass before sleeping resumes.
                if (lag >= 0) {
                    // draw the frame
                    this.surface.redraw();

                    ++frames;
                    // drawn frame, fewer skips
                    skipping >>= 1;
                } else {
                    // skipped frame, more skips
                    skipping = 32 + (skipping >> 1);
                }
            } catch (Throwable th) {
                // errors can be neglected if they happen for a short time frame;
                // thus we continue the game loop and don't stop the application
            }

            // that is how long a frame should take to reach our target frame rate
            final int sleepTime = 1000 / this.frameRate;

            // Determine if a second has passed since the last frames per second measurement
            if (time - lastFpsCalculationTime >= 1000) {
                this.fpsCurrent = frames;
                // Both counters cover wall-clock periods of at least 1000 ms measured with time.
                this.sleptLast = sleptTime;
                frames = 0;
                sleptTime = 0;

                // set the time of the last measurement
                lastFpsCalculationTime = time;
            }

            // add to our lag how much we missed the frame rate during the last frame
            lag += sleepTime - (time - lastFrameTime);
            // we sleep at most half a frame
            final int maxLag = sleepTime >> 1;

            // if we are ahead of our frame rate we sleep; we do not sleep when
            // skipping frames
            if (skipping == 0 && lag > maxLag >> 2) {
                // lag grows by the frame budget minus the full pass time, sleep included. At 30
                // fps the budget is 33 ms, a 20 ms pass adds 13, and a sleep happens only above 4
                // ms, for at most 16 ms.
                final long sleepMillis = Math.min(maxLag, lag);

                try {
                    Thread.sleep(sleepMillis);
                } catch (InterruptedException ex) {
                    // we are very unlikely getting an interruption but if so we just go on
                }

                // The following pass measures from lastFrameTime, so this sleep is charged against
                // lag there.
                sleptTime += (int) sleepMillis;
            }

            // remember the time of this frame
            lastFrameTime = time;
        }
    }

    /**
     * Add a new listener for game events
     *
     * @param listener the listener to add
     */
    public final void addListener(final GameEventListener listener) {
        this.listeners.add(listener);
    }

    public final int getResourceId(final String name, final String type) {
        // getIdentifier returns 0 for an unknown name; the resource lookup in getString then
        // throws.
        return this.activity.getResources().getIdentifier(name, type, this.activity.getPackageName());
    }

    /**
     * Retrieves a string from the resources. Uses a small cache to avoid
     * unnecessary resource reading.
     *
     * @param resName name of string resource. Given name is filled into
     * R.string.resName to get Android resource id.
     */
    public final String getString(final String resName) {
        // was the string already read?
        String result = this.stringCache.get(resName);

        // if not, put it into the cache
        if (result == null) {
            // Only successful lookups are cached, so an unknown name throws again on every call.
            result = this.activity.getResources().getString(getResourceId(resName, "string"));
            this.stringCache.put(resName, result);
        }

        return result;
    }

    public Bitmap loadBitmap(final String name, final Matrix t) throws IOException {
        return loadBitmapFrom(this, name, t);
    }

    public Bitmap loadBitmapWithConfig(final String name, final Matrix t, final Bitmap.Config config) throws IOException {
        return decodeBitmap(this, name, t, config);
    }

    public static Bitmap loadBitmapFrom(final GameContext src, final String name, final Matrix t) throws IOException {
        return decodeBitmap(src, name, t, null);
    }

    /**
     * Loads and scales the given bitmap from the asset manager
     *
     * @param name file to read from the assets folder
     * @param t transformation in bitmap
     * @param config desired bitmap configuration, may be null to use the default from the options
     * @return decoded bitmap
     * @throws IOException if the file could not be read
     */
    public static synchronized Bitmap decodeBitmap(final GameContext src, final String name, final Matrix t, final Bitmap.Config config) throws IOException {
        // use a scratch object so that we don't have to create a new one each time
        final BitmapLoadOptions scratch = name.endsWith(".jpg") ? rgbOptions : argbOptions;
        // get parameters of transform in scratch matrix
        final float[] values = scratch.matrixValues;

        // The scratch options and arrays are shared by all callers, which is why this method is
        // static synchronized. The cache key mixes the name hash with the transform values.
        t.getValues(values);

        // determine a unique ID to identify if we already have a bitmap for this source and scale factor
        final Integer id = name.hashCode() ^ Arrays.hashCode(values);
        final SoundPoolProvider resources = src.getResourceLoader();
        Bitmap result = resources != null ? (Bitmap) resources.get(id) : null;

        if (result == null || result.isRecycled()) {
            // remember if we had any instance of the bitmap
            final boolean instanceFound = result != null;

            // determine full name of image resource
            final String resName = "drawable/" + name;
            // open stream to this resource
            final InputStream in = src.getContext().getAssets().open(resName);

            // if we are told to use no scale, then use the simple approach and just read the image
            if (t.isIdentity()) {
                // The unscaled path does not store its bitmap in the cache, so it is decoded on
                // every call.
                result = BitmapFactory.decodeStream(in);
                in.close();
            } // otherwise we read a possibly scaled copy of the bitmap
            else {
                // the transform which we will apply to the input bitmap
                final Matrix transform = scratch.transform;
                // The sample size follows the smaller inverse scale, so no axis loses detail:
                // scale x 0.25 and scale y 0.5 give min(4, 2) = 2.
                final BitmapFactory.Options options = scratch.options;

                // get the values of the given transform
                t.getValues(values);

                // take the smaller scale factor out of the x and y scale values, this yields the "most required" scale factor needed for the bitmap scale
                final float scale = Math.min(1f / values[Matrix.MSCALE_X], 1f / values[Matrix.MSCALE_Y]);

                // preserve the default values
                final Bitmap.Config oldConfig = options.inPreferredConfig;

                // choose a sample size matching the scale factor
                options.inSampleSize = scale >= 4 ? 4 : scale >= 2 ? 2 : 1;
                // inScaled off leaves all resizing to the transform instead of BitmapFactory's
                // density scaling.
                options.inScaled = false;
                // Only inPreferredConfig is restored afterwards; inSampleSize and inScaled stay
                // set on the shared options.
                options.inPreferredConfig = config == null ? oldConfig : config;
                // get an (almost) 1:1 representation of the bitmap which is suitable in size for the object we want to draw
                final Bitmap scaledBitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();

                // restore previous values
                options.inPreferredConfig = oldConfig;

                // we have to scale by whatever the scale parameters was we set when decoding the bitmap above because we lost that scale when decoding the stream
                values[Matrix.MSCALE_X] *= options.inSampleSize;
                // The decoder already shrank the image, so the remaining scale grows by the same
                // factor: 0.25 with sample size 2 leaves 0.5.
                values[Matrix.MSCALE_Y] *= options.inSampleSize;

                // write back new scale values to our transform
                transform.setValues(values);

                // create the transformed bitmap
                result = BitmapUtils.cropBitmap(
                        scaledBitmap,
                        0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                        transform,
                        true);

                // The intermediate bitmap is recycled only when cropping made a new one, no
                // earlier instance was cached, and the API is below 11.
                if (result != scaledBitmap && !instanceFound && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    scaledBitmap.recycle();
                }

                // The cache key covers the transform, so the same file at another scale is a
                // separate entry.
                if (resources != null) {
                    resources.put(id, result);
                }
            }
        }

        return result;
    }

    /**
     * Loads and scales the given bitmap from the asset manager and returns the drawable formed by the bitmap
     *
     * @param src source object where to read from
     * @param name file to read from the assets folder
     * @param t transformation in bitmap
     * @param useAntialias set to true to use anti-aliasing, false for none
     * @return decoded bitmap as a drawable at desired density
     * @throws IOException if the file could not be read
     */
    public static BitmapDrawable loadDrawable(final GameContext src, final String name, final Matrix t, final boolean useAntialias) throws IOException {
        final Bitmap bitmap = loadBitmapFrom(src, name, t);
        // Passing the resources gives the drawable the device density instead of the default one.
        final BitmapDrawable result = new BitmapDrawable(src.getContext().getResources(), bitmap);

        result.setAntiAlias(useAntialias);
        
        return result;
    }

    /**
     * Load image using the game's density settings
     *
     * @param name image name to load
     * @return loaded asset
     * @throws IOException when image could not be loaded
     */
    public Bitmap loadImage(final String name) throws IOException {
        return loadBitmap(name, this.transform);
    }

    /**
     * Open an asset in raw format
     *
     * @param name asset name
     * @return opened asset as an InputStream
     * @throws IOException if the asset could not be opened
     */
    public InputStream openRaw(final String name) throws IOException {
        // Raw assets live under "raw/"; images are read from "drawable/" in decodeBitmap.
        return this.activity.getAssets().open("raw/" + name);
    }

    /**
     * Determines whether orientation events steer this game
     *
     * @return true if the orientation sensor is active
     */
    public boolean isOrientationSensorActive() {
        return this.orientationSensorActive;
    }

    /**
     * Set whether orientation events steer this game
     *
     * @param orientationSensorActive true if the orientation sensor is active, otherwise false
     */
    public void setOrientationSensorActive(final boolean orientationSensorActive) {
        this.orientationSensorActive = orientationSensorActive;
    }

    /**
     * Creates the custom controls this game will use initially; by default an empty list of controls is created
     *
     * @return container for the on screen controls
     */
    protected ControlsContainer createControls() {
        return new DefaultControlsContainer();
    }

    /**
     * Retrieve the container of our on screen controls
     *
     * @return on screen controls container
     */
    public ControlsContainer getControls() {
        return this.controls;
    }

    /**
     * Bind a list of on screen controls to a list of keys
     *
     * @param controls on screen controls to bind
     * @param actions optional list of actions to perform when control is bound to key; may be null to avoid actions
     * @param keys key codes to bind, looked up as keys[control index]; must have same length as controls parameter
     * @param alphas transparency of controls to set; may be null if transparencies shall not be modified
     */
    protected void bindControls(final OnScreenControl[] controls, final Runnable[] actions, final int[] keys, final float[] alphas) {
        final ControlsContainer ctl = this.controls;

        // cleanup any existing game controls
        ctl.clear();

        // bind the controls to the game actions
        for (int i = 0; i < controls.length; ++i) {
            // A negative key skips the control entirely: no action, no binding and no alpha.
            // actions and alphas need at least as many entries as controls.
            if (keys[i] >= 0) {
                if (actions != null) {
                    actions[i].run();
                }
                ctl.bind(controls[i], keys[i]);
                if (alphas != null) {
                    controls[i].setAlpha(alphas[i]);
                }
            }
        }
    }

    /**
     * Default implementation of run(). Marks the game as running, informs the listeners and runs the game loop.
     */
    @Override
    public void run() {
        // we are running and not paused
        this.running = true;
        // Listeners get onStart before the loop starts; this call blocks until the loop ends.
        this.paused = false;

        // inform the listeners that we are ready to start
        for (int i = 0, num = this.listeners.size(); i < num; ++i) {
            this.listeners.get(i).onStart(this);
        }

        // run the game loop
        gameLoop();
    }

    /**
     * Stops the game thread
     */
    public void stopGame() {
        // Clearing paused as well lets the loop leave the pause branch and exit after its current
        // pass.
        this.paused = false;
        this.running = false;

        for (int i = 0, num = this.listeners.size(); i < num; ++i) {
            this.listeners.get(i).onStop(this);
        }
    }

    @Override
    public boolean isPaused() {
        return this.paused;
    }

    @Override
    public void pause() {
        // only "pause" this game if it's not already "paused" and it's up and running
        if (!isPaused() && isRunning()) {
            // The flag is set before the listeners run, so they already see the game as paused.
            this.paused = true;

            for (int i = 0, num = this.listeners.size(); i < num; ++i) {
                this.listeners.get(i).onPause(this);
            }
        }
    }

    @Override
    public void resume() {
        // only "resume" this game if it's "paused"
        if (isPaused()) {
            this.paused = false;

            // notify listeners that we got resumed
            for (int i = 0, num = this.listeners.size(); i < num; ++i) {
                this.listeners.get(i).onResume(this);
            }
        }
    }

    //------------------------------------------------------------------------------------------------------------------------------
    // implementation of GameContext interface
    //------------------------------------------------------------------------------------------------------------------------------
    /**
     * Execution context activity
     */
    public final GameActivity activity;
    /**
     * Container for on screen controls
     */
    protected final ControlsContainer controls;
    /**
     * Manages sound playback
     */
    private final SoundManager soundManager;
    /**
     * the screen density we set when starting the game; the density has to be
     * the same during one game lifetime
     */
    private final int densityDpi;
    /**
     * caches loaded bitmaps
     */
    private final SoundPoolProvider memoryCache;

    /**
     * Construct a new instance
     *
     * @param activity context where the game takes place
     * @param densityDpi our target Density in DPI
     */
    protected GameBase(final GameActivity activity, final int densityDpi) {
        this.activity = activity;
        // createControls is called from this constructor, so an override runs before the
        // subclass's own fields are initialised.
        this.controls = createControls();
        this.soundManager = new SoundManager(activity);
        this.densityDpi = densityDpi;
        // loadImage applies this scale to every image, e.g. 512 gives 0.5.
        this.transform.setScale(getDensityScale(), getDensityScale());

        // apply the preference whether to consider the system volume
        this.soundManager.setConsiderSystemVolume(activity.getAppPreferences().getBoolean("ConsiderSystemVolume", false));

        // how much memory is available to our app?
        final ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // use 16 MiB if the memory class cannot be determined
        int cacheSize = 16 * 1024 * 1024;

        // getMemoryClass is called by reflection and reports megabytes: 64 gives 8 MiB. Any
        // failure keeps the 16 MiB default.
        try {
            // cache up to 1/8 of the available memory for bitmaps
            cacheSize = ((Integer) activityManager.getClass().getMethod("getMemoryClass").invoke(activityManager)).intValue() * 1024 * 1024 / 8;
        } catch (Throwable ex) {
        }

        // decodeBitmap reads and stores scaled bitmaps here through getResourceLoader.
        this.memoryCache = new SoundPoolProvider(cacheSize);
    }

    @Override
    public final Context getContext() {
        return this.activity;
    }

    @Override
    public final SoundPoolProvider getResourceLoader() {
        return this.memoryCache;
    }

    @Override
    public final LongKeyCache getCache() {
        return this.imageCache;
    }

    //------------------------------------------------------------------------------------------------------------------------------
    // methods to be implemented by the child class
    //------------------------------------------------------------------------------------------------------------------------------
    /**
     * Create the canvas this adapter will use for painting
     * <p>
     * This method gets called when initializing paints
     * </p>
     *
     * @param context context where the game takes place
     * @return canvas which suits the current context
     */
    protected abstract Paints createSurface(final Context context);

    /**
     * Updates all game elements
     *
     * @param elapsed time that elapsed since the last update
     */
    protected abstract void updateGame(long elapsed);

    /**
     * Called to render the objects of the model
     *
     * @param elapsed time that has elapsed since the last rendering call
     */
    protected abstract void renderGame(long elapsed);
}
