package de.peldatec.common.game.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.peldatec.common.android.ActivityExt;
import de.peldatec.common.android.AlertDialogs;
import de.peldatec.common.android.DeviceFeatures;
import de.peldatec.common.game.android.controls.ControlKey;
import de.peldatec.common.ui.MenuHost;
import de.peldatec.common.util.Pausable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Base activity for a game. Shows the game view and handles the options menu, the orientation sensor
 * and an optional Moga controller.
 */
public abstract class GameActivity extends ActivityExt implements SensorEventListener, Pausable, MenuHost {

    /**
     * is the full screen mode active?
     */
    private boolean fullScreen;
    /**
     * default runnable
     */
    public final Runnable defaultRunnable = new ClearFlagRunnable(this);
    /**
     * alternate runnable
     */
    public final Runnable alternateRunnable = new ReleaseRunnable(this);
    /**
     * currently selected runnable
     */
    public Runnable runnable = defaultRunnable;
    /**
     * pause state of the game when the activity was last paused
     */
    protected boolean wasPaused = false;
    /**
     * is this the free version of the app?
     */
    public boolean freeVersion = false;
    /**
     * visibility of the controls for on-screen buttons
     */
    private int controlsVisibility = View.VISIBLE;
    /**
     * object passed when starting the game
     */
    protected Object state = null;
    /**
     * the game instance
     */
    protected GameBase game = null;
    /**
     * for sensor access we need to have a reference to the SensorManager
     */
    private SensorManager sensorManager = null;
    /**
     * view used to show the game
     */
    protected View gameView = null;
    /**
     * layout view holding the game container and the controls
     */
    protected View controlsView = null;
    /**
     * configuration of the device
     */
    protected Configuration configuration = null;
    /**
     * moga controller, if one is used by the device
     */
    private Object mogaController = null;
    /**
     * type of the on-screen buttons, selects the control layout and the screen rotation
     */
    private int buttonsType = 0;

    /**
     * Initialize the context menu that appears upon pressing the menu button. We want to show the following items:
     * <ol>
     * <li>start a new game</li>
     * <li>pause the game if it is running</li>
     * <li>continue the current game</li>
     * <li>show high scores</li>
     * <li>open the key assignments dialog</li>
     * <li>open settings page</li>
     * </ol>
     */
    @Override
    public boolean onCreateOptionsMenu(Menu aMenu) {
        // call parent
        final boolean result = super.onCreateOptionsMenu(aMenu);
        // add menu entries with their titles and icons
        MenuItem item = aMenu.add(Menu.NONE, 1, 1, getResourceString("menu_start"));
        item.setIcon(getResourceId("menu_play", "drawable"));
        // Item ids are shared with onPrepareOptionsMenu and onOptionsItemSelected: 1 start, 2
        // highscores, 3 pause, 4 resume, 5 settings, 6 key assignment. The third argument is the
        // sort order, so start comes first and the rest follow from 50 on.
        item = aMenu.add(Menu.NONE, 3, 50, getResourceString("menu_pause"));
        item.setIcon(getResourceId("menu_pause", "drawable"));
        item = aMenu.add(Menu.NONE, 4, 51, getResourceString("menu_resume"));
        item.setIcon(getResourceId("menu_resume", "drawable"));
        item = aMenu.add(Menu.NONE, 2, 52, getResourceString("menu_highscores"));
        item.setIcon(getResourceId("menu_highscores", "drawable"));
        // This title is passed as a string resource id rather than a resolved string; Menu.add
        // accepts either form.
        item = aMenu.add(Menu.NONE, 6, 53, getResourceId("menu_assignKeys", "string"));
        item.setIcon(getResourceId("menu_keyboard", "drawable"));
        item = aMenu.add(Menu.NONE, 5, 55, getResourceString("menu_settings"));
        item.setIcon(getResourceId("menu_settings", "drawable"));

        // return the result from the parent's call
        return result;
    }

    /**
     * Add a proper visibility state to all menu items.<br>
     * The settings should be editable only when we are not just playing the game.<br>
     * The pause and resume buttons should only be visible if we are really running or paused.<br>
     * The button key assignment dialog should only be visible if a hardware keyboard or a joystick is available.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // pause the game while the menu is shown
        pause();
        // call parent
        final boolean result = super.onPrepareOptionsMenu(menu);
        // get current running state
        final boolean isRunning = isRunning(), isPaused = isPaused();
        // show or hide items depending on state
        menu.findItem(1).setVisible(!isRunning && !isPaused);
        // Settings can be changed only while no game is running. Start is offered only when the
        // game is neither running nor paused.
        menu.findItem(5).setVisible(!isRunning);
        menu.findItem(3).setVisible(isRunning && !isPaused);
        menu.findItem(4).setVisible(isPaused);
        // Key assignment needs hardware keys, so it is offered only when the device reports a
        // keyboard or a joystick.
        menu.findItem(6).setVisible(configuration.keyboard != Configuration.KEYBOARD_NOKEYS || DeviceFeatures.hasJoystick());
        // return the result from the parent's call
        return result;
    }

    /**
     * Handle clicks on menu items. We handle calls to the following items:
     * <ol>
     * <li>start a new game</li>
     * <li>show the highscore list</li>
     * <li>pause the game if it is running</li>
     * <li>continue the current game</li>
     * <li>open settings page</li>
     * <li>open the key assignments dialog</li>
     * </ol>
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The ids must match those given in onCreateOptionsMenu. Unknown ids go to the parent so
        // that its own items keep working.
        switch (item.getItemId()) {
            case 1:
                startGame(null);
                break;
            case 2:
                // show the highscore list
                showHighscore();
                break;
            case 3:
                // pause the animation
                pause();
                break;
            case 4:
                // continue running the animation
                resume();
                break;
            case 5:
                // open the settings page
                openSettings();
                break;
            case 6:
                // open the key assignments dialog
                openButtonAssignment();
                break;
            default:
                // pass to super
                return super.onOptionsItemSelected(item);
        }
        // return true so we know we handled the event
        return true;
    }

    /**
     * After a sub-menu returns we have to check for state changes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // call our parent
        super.onActivityResult(requestCode, resultCode, data);
        // evaluate the return code of the call depending on its action id
        if (resultCode == Activity.RESULT_OK) {
            // Request code 6 comes from openButtonAssignment. Code 5 is treated as the settings
            // page returning.
            switch (requestCode) {
                case 5: {
                    // the settings page returned
                    final boolean isFull = getAppPreferences().getBoolean("FullScreenMode", isFullScreenDefault());
                    // did the state change?
                    if (fullScreen != isFull) {
                        // Window flags and features are applied in onCreate, before any content is
                        // set, so a changed mode takes effect only after a restart. Without a
                        // restart a runnable is posted to the UI thread instead.
                        if (restartOnScreenModeChange()) {
                            fullScreen = isFull;
                            final Intent intent = getIntent();
                            finish(false);
                            startActivity(intent);
                        } else {
                            runOnUiThread(new RestartToastRunnable(this));
                        }
                    }
                    break;
                }
                case 6:
                    // for the key assignment dialog we store returned key codes in our Preferences
                    final Map<Integer, String> buttons = new Hashtable<Integer, String>((Map) data.getSerializableExtra(ButtonAssignmentDialog.class.getPackage().getName() + ".buttonAssignments"));
                    setButtonAssignments(buttons);
                    // store assignment
                    final Editor pref = getAppPreferences().edit();
                    for (Integer keyCode : buttons.keySet()) {
                        pref.putInt("Key_" + buttons.get(keyCode), keyCode);
                    }
                    // store preferences
                    pref.commit();
                    break;
                default:
            }
        }
    }

    /**
     * Initialize the game view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // call our parent
        super.onCreate(savedInstanceState);

        // we want a full screen mode?
        fullScreen = getAppPreferences().getBoolean("FullScreenMode", isFullScreenDefault());
        // Window features must be requested before setContentView, which is why this runs before
        // initGameView.
        if (fullScreen) {
            // this will remove the title bar
            final Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            // request the window features of the game
            final Integer[] windowFeatures = getWindowFeatures();
            // As in full-screen mode, these features have to be requested before initGameView sets
            // the content.
            for (Integer windowFeature : windowFeatures) {
                requestWindowFeature(windowFeature);
            }
        }

        // An error here is reported, but onCreate continues, so the sensor manager and the Moga
        // controller are still set up.
        try {
            // create the view to render the game
            initGameView();
        } catch (Throwable ex) {
            // inform the user
            showError(ex);
        }

        try {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        } catch (Exception ex) {
            // no sensor manager support
            sensorManager = null;
        }
        // The left icon can be set only if that feature was requested above, and that happens only
        // outside full-screen mode.
        if (!fullScreen && Arrays.asList(getWindowFeatures()).contains(Window.FEATURE_LEFT_ICON)) {
            setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, getFeatureIconResource());
        }

        // remember the configuration of the device
        configuration = getResources().getConfiguration();
        // we want all hardware sounds to be controlled as music sounds
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // create Moga controller if supported
        try {
            // The controller is created by reflection. If the classes are missing or creation
            // fails, the field stays null and the game runs without it.
            mogaController = createMogaController();
        } catch (Throwable ex) {
            // no Moga Controller support
            mogaController = null;
        }
    }

    /**
     * Gets the id of the layout of the activity's UI
     *
     * @return layout id
     */
    public abstract int getLayoutResourceId();

    /**
     * Gets the id of the text help view shown when starting the game
     *
     * @return text view id
     */
    protected abstract int getHelpTextId();

    /**
     * Gets the id of the container view that will hold the surface view used for the game graphics
     *
     * @return container view id
     */
    public abstract int getGameContainerId();

    /**
     * Gets the id of the view to hide when running the full version of an application
     *
     * @return view id
     */
    public abstract int getHideableViewId();

    /**
     * Pause the game and the sensor listener.
     */
    @Override
    public void onPause() {
        // remember the pause state of the game
        wasPaused = isPaused();
        // stop the animation
        pause();
        // do we have sensor support?
        if (sensorManager != null) {
            // The listener is registered again in every onResume, so it is active only while the
            // activity is in the foreground.
            try {
                // unregister from the sensor
                sensorManager.unregisterListener(this);
            } catch (Exception ex) {
                // should not happen
            }
        }
        if (game != null) {
            game.getSurface().pause();
        }
        // send the stop signal to the user data of the game
        try {
            // Stop is delivered only when a game exists and its user data has a public no-argument
            // stop method. Everything else, including a null game or null user data, ends in the
            // catch below.
            assert game != null;
            final Object userData = game.getUserData();
            userData.getClass().getMethod("stop").invoke(userData);
        } catch (Throwable ex) {
            // we ignore errors, even none-Exceptions
        }
        // send the pause signal to the Moga controller
        if (mogaController != null) {
            try {
                // Reflection keeps this class free of a compile-time dependency on the controller
                // library.
                mogaController.getClass().getMethod("onPause").invoke(mogaController);
            } catch (Exception e) {
                Log.w(getClass().getSimpleName(), "Could not pause the Moga Controller!", e);
            }
        }

        // call our parent
        super.onPause();
    }

    /**
     * Resume the sensor listener and the game surface.
     */
    @Override
    public void onResume() {
        int firstStart = 0;
        // do we have sensor support?
        if (sensorManager != null) {
            // Orientation events are delivered at game rate. The null handler means callbacks run
            // on the main thread.
            final Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME, null);
            }
        }
        if (this.game != null) {
            // resume the game surface
            this.game.getSurface().resume();
        }

        try {
            // "FirstStart2" holds the versionCode of the last start; 0 means the app was never
            // started. For example, stored 12 with versionCode 13 shows the news once and stores
            // 13.
            firstStart = getAppPreferences().getInt("FirstStart2", 0);
        } catch (Exception ex) {
            // the stored value could not be read, we treat this as a first start
        }
        // set the FirstStart preference and show welcome message if appropriate
        if (firstStart < versionCode) {
            try {
                // store that we have been here
                Editor editor = getAppPreferences().edit();
                // The new version is committed before any dialog is shown. If showing a dialog
                // fails, the messages are therefore not repeated on the next resume.
                editor.putInt("FirstStart2", versionCode);
                editor.commit();
                // show the "new in version" message if necessary
                if (getResourceString("msg_newInVersion") != null && !"".equals(getResourceString("msg_newInVersion"))) {
                    AlertDialogs.showDialog(this, getResourceString("title_newInVersion"), getResourceString("msg_newInVersion"));
                }
                // The welcome text appears only on a first install (stored value 0). The text for
                // all users takes precedence over the free-version text.
                if (firstStart == 0 && getResourceString("msg_welcomeAll") != null && !"".equals(getResourceString("msg_welcomeAll"))) {
                    AlertDialogs.showDialog(this, getResourceString("title_welcome"), getResourceString("msg_welcomeAll"));
                } else if (firstStart == 0 && isFreeVersion() && getResourceString("msg_welcome") != null && !"".equals(getResourceString("msg_welcome"))) {
                    AlertDialogs.showDialog(this, getResourceString("title_welcome"), getResourceString("msg_welcome"));
                }
            } catch (Exception ex) {
                // should not happen
            }
        }

        setAdVisibility(isAdsEnabled() && isBannerAllowed() ? View.VISIBLE : View.GONE);

        // send the resume signal to the Moga controller
        if (mogaController != null) {
            try {
                mogaController.getClass().getMethod("onResume").invoke(mogaController);
            } catch (Exception e) {
                Log.w(getClass().getSimpleName(), "Could not resume the Moga Controller!", e);
            }
        }

        super.onResume();
    }

    /**
     * Close the activity <code>only</code> if the game is not running. If the game is running we pause it and open a dialog
     * asking the user if he really wants to quit the game.
     */
    @Override
    public void finish() {
        // do we have a game running?
        if (isRunning()) {
            // pause the game
            pause();
            // create a dialog to confirm the close
            final TextView messageText = new TextView(this);
            messageText.setText(getExitMessage());
            messageText.setSingleLine(false);
            messageText.setPadding(4, 4, 4, 4);
            final AlertDialog alertDialog = new Builder(this).setTitle(getResourceId("title_reallyExit", "string")).setView(messageText).create();
            alertDialog.setButton(getResources().getText(android.R.string.yes), new ConfirmClickListener(this));
            alertDialog.setButton2(getResources().getText(android.R.string.no), new NoOpClickListener(this));

            try {
                alertDialog.show();
            } catch (Exception ex) {
                // the dialog could not be shown, so we close the activity directly
                finish(false);
            }
        } else if (this.gameView.hasWindowFocus()) {
            // close the activity
            finish(false);
        } else {
            // show the game view again
            initGameView();
        }
    }

    /**
     * Back goes through {@link #finish()}, so a running game asks first
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Stop the game and release its resources.
     */
    @Override
    public void onDestroy() {
        // stop the game if it is running still
        stopGame();
        // call our parent
        super.onDestroy();
        // The game is released and set to null, so later calls to isRunning, isPaused, pause and
        // resume see no game.
        if (game != null) {
            // dispose sound manager
            game.getSoundManager().dispose();
            // dispose the game and release memory
            game.release();
            game = null;
        }

        // send the exit signal to the Moga controller
        if (mogaController != null) {
            try {
                mogaController.getClass().getMethod("exit").invoke(mogaController);
            } catch (Exception e) {
                Log.w(getClass().getSimpleName(), "Could not exit the Moga Controller!", e);
            }
        }
    }

    /**
     * Create the game if it has not been created yet and return it
     *
     * @return the game
     */
    public synchronized GameBase getGame() {
        // Creation is synchronized so that concurrent callers cannot create two games. If
        // createGame throws, game stays null and the next call tries again. If initPaints throws,
        // the game is kept as created.
        if (this.game == null) {
            // create the game
            try {
                this.game = createGame();
                // initialize the paints used for drawing the game
                this.game.initPaints();
            } catch (Throwable ex) {
                // inform the user
                showError(ex);
            }
            // check if we have a configuration stored in the preferences
            try {
                // Stored keys are applied only if the first button name has one. Names without a
                // stored key map from -1, and since map keys are unique, only the last of those
                // names is kept.
                if (getAppPreferences().contains("Key_" + getButtonNames()[0])) {
                    final Map<Integer, String> keys = new Hashtable<Integer, String>();
                    for (int i = 0; i < getButtonNames().length; ++i) {
                        keys.put(getAppPreferences().getInt("Key_" + getButtonNames()[i], -1), getButtonNames()[i]);
                    }
                    setButtonAssignments(keys);
                }
            } catch (Exception ex) {
                // no key assignments found
            }
        }

        return this.game;
    }

    /**
     * Determine the input mode from the input capabilities of the device
     *
     * @return input mode
     */
    protected int getDefaultButtonsType() {
        // 0 when both a joystick and a keyboard exist, or when there is a QWERTY or 12-key
        // keyboard but no multitouch; 2 with any multitouch; 5 for touch without such a keyboard.
        int inputMode = 0;
        // devices with both joystick and keyboard need no touch input mode
        if (!DeviceFeatures.hasJoystick() || !DeviceFeatures.hasKeyboard()) {
            if (DeviceFeatures.hasMultitouch(this) || DeviceFeatures.hasDistinctMultitouch(this)) {
                inputMode = 2;
            } else if (configuration.keyboard != Configuration.KEYBOARD_QWERTY && configuration.keyboard != Configuration.KEYBOARD_12KEY) {
                inputMode = 5;
            }
        }
        return inputMode;
    }

    /**
     * Get the Moga Controller supported by this device or null if none is supported
     *
     * @return Moga Controller or null if none is supported
     */
    public Object getMogaController() {
        return mogaController;
    }

    /**
     * Check if a Moga Controller is connected
     *
     * @return true if a controller is connected
     */
    protected boolean isMogaConnected() {
        boolean isConnected = false;

        try {
            // The connection state is read through getState with the class's STATE_CONNECTION
            // constant and compared with ACTION_CONNECTED. Any failure, including a null
            // controller, counts as not connected.
            final Class<?> mogaControllerClass = Class.forName("com.bda.controller.Controller");
            final Object connectionState = getMogaController().getClass().getMethod("getState", int.class).invoke(getMogaController(), mogaControllerClass.getDeclaredField("STATE_CONNECTION").getInt(getMogaController()));
            isConnected = connectionState.equals(mogaControllerClass.getDeclaredField("ACTION_CONNECTED").getInt(getMogaController()));
        } catch (Throwable ex) {
            // not supported
        }

        return isConnected;
    }

    /**
     * Create a Moga Controller if supported by this device
     *
     * @return Moga Controller or null if none is supported
     */
    private Object createMogaController() {
        Object mogaController = null;

        // create the controller factory
        try {
            // The first constructor of the factory is called with no arguments, and its
            // create(Context) returns the controller. Any Throwable yields null.
            final Object mogaControllerFactory = Class.forName("de.peldatec.common.game.android.controls.gamepad.MogaControllerFactory").getConstructors()[0].newInstance();
            // create the MogaController instance
            mogaController = mogaControllerFactory.getClass().getMethod("create", Context.class).invoke(mogaControllerFactory, this);
        } catch (Throwable ex) {
            mogaController = null;
        }

        return mogaController;
    }

    /**
     * Starts a new game. Shows the help dialog with controls instructions if appropriate and otherwise runs the game loop.
     */
    public void startGame(final Object state) {
        // stop the game if one is running
        if (isRunning()) {
            stopGame();
        }

        // remember the starting states
        this.state = state;

        // If a hint has to be shown, the game is not started by this call. Each hint appears only
        // once per app version.
        final SharedPreferences sharedPref = getAppPreferences();

        final boolean hintShown;
        if (getMogaController() != null && isMogaConnected()) {
            // show the help for the Moga controller if this is the first use of this controller
            hintShown = showHintOnce(sharedPref, "MogaControlsExplained", getResourceString("msg_mogaControls"));
        } else {
            // show the standard help for the controls if this is the first use of the game
            hintShown = showHintOnce(sharedPref, "ControlsExplained2", getControlsText());
        }

        // only continue if no hint had to be shown
        if (!hintShown) {
            // check if we have an internet connection if required
            if (requiresInternet() && !isOnline()) {
                // inform the user
                AlertDialogs.showDialog(this, getResourceString("title_error"), getResourceString("msg_noInternetConnection"));
            } else {
                // start the game
                try {
                    // the controls view might be already loaded
                    if (controlsView != null) {
                        // switch to the controls view
                        setContentView(controlsView);
                        // The game surface lost the focus when the view was taken off the screen;
                        // without it the keys would not reach the game.
                        controlsView.requestFocus();
                    } else if (findViewById(getGameContainerId()) == null) {
                        // load the layout for the on-screen controls
                        controlsView = View.inflate(this, getLayoutResourceId(), null);
                        // show the controls view
                        setContentView(controlsView);

                        // remove advertising elements if appropriate
                        if (!isFreeVersion()) {
                            // In the full version the hideable view is removed from the layout
                            // entirely, so it takes no space.
                            final View view = findViewById(getHideableViewId());
                            if (view != null) {
                                view.setVisibility(View.GONE);
                            }
                        }

                        // add overlay
                        final FrameLayout gameContainer = (FrameLayout) findViewById(getGameContainerId());
                        // The overlay is added before the controls, so in the FrameLayout the
                        // controls are drawn on top of it.
                        gameContainer.addView(createOverlayView());

                        // in case the controls are a view themselves we add them to the game container
                        if (getGame().getControls() instanceof View) {
                            gameContainer.addView((View) getGame().getControls(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
                        }
                    }

                    // update the controls visibility depending on the configuration
                    if (getGame().getControls() instanceof View) {
                        ((View) getGame().getControls()).setVisibility(getControlsVisibility());
                    }

                    // start or resume the game loop
                    run();
                } catch (Throwable ex) {
                    // inform the user
                    showError(ex);
                }
            }
        }
    }

    /**
     * Create an overlay view to be shown over the game view.
     *
     * @return the overlay view
     */
    protected abstract View createOverlayView();

    /**
     * Maximum number of controls supported.
     *
     * @return maximum number of controls supported by the application
     */
    protected abstract int getMaxKeyCount();

    /**
     * Get the names of the buttons supported by the application.
     * These are all controls available for the game.
     *
     * @return string array of button names
     */
    protected abstract String[] getButtonNames();

    public boolean isFreeVersion() {
        return this.freeVersion;
    }

    /**
     * Returns <code>true</code> if the application requires an internet connection.<br>
     * This property is checked before the game is started.
     *
     * @return true if an internet connection is required
     */
    protected boolean requiresInternet() {
        return false;
    }

    /**
     * Create the dialog shown for the about menu entry
     *
     * @return Dialog instance
     */
    protected AlertDialog createAboutDialog() {
        // The version stays empty if the package info cannot be read, and #VERSION# is then
        // replaced by nothing.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getClass().getPackage().getName(), 0).versionName;
        } catch (Exception ex) {
            // we should never arrive here so omitting the version should not be too much of a problem
        }

        String adSupport = "";
        if (isFreeVersion()) {
            // replaceFirst treats $ and \ in the replacement specially, so the inserted text must
            // not contain them unescaped.
            adSupport = getResourceString("msg_adSupported").replaceFirst("#URL_FULL_VERSION#", getFullVersionUrl());
        }

        return AlertDialogs.createDialog(this, getResourceString("title_about"), getResourceString("msg_about").replaceFirst("#VERSION#", version).replaceFirst("#ADSUPPORTED#", adSupport));
    }

    @Override
    public void showAboutDialog() {
        // show the about dialog
        createAboutDialog().show();
    }

    /**
     * Open the settings page
     */
    protected abstract void openSettings();

    /**
     * Show the highscore list.<br>
     * By default we just display the stored highscore.
     */
    protected void showHighscore() {
        // 0 is shown when no highscore has been stored.
        AlertDialogs.showDialog(this, getResourceString("title_highscore"), Integer.toString(getAppPreferences().getInt("highscore", 0)));
    }

    /**
     * Open a dialog for the assignment of the game buttons.
     */
    private void openButtonAssignment() {
        final Intent intent = new Intent();
        // open the button assignment dialog
        intent.setClass(this, ButtonAssignmentDialog.class);
        // pass the button names
        intent.putExtra(ButtonAssignmentDialog.class.getPackage().getName() + ".buttons", getButtonNames());
        // Request code 6 is matched in onActivityResult. The reply is read under the same package
        // prefix, with ".buttonAssignments".
        startActivityForResult(intent, 6);
    }

    /**
     * Set the new button assignments
     *
     * @param buttons map of key code to button name
     */
    protected abstract void setButtonAssignments(final Map buttons);

    /**
     * Get the visibility of the controls, either View.GONE or View.VISIBLE
     *
     * @return control visibility, either View.GONE or View.VISIBLE
     */
    public int getControlsVisibility() {
        return controlsVisibility;
    }

    /**
     * Set the visibility of the controls
     *
     * @param aValue control visibility
     */
    protected void setControlsVisibility(final int aValue) {
        controlsVisibility = aValue;
    }

    /**
     * Create the game view and initialize the content view.
     */
    protected void initGameView() {
        // initialize the gameView
        try {
            // create the game view if not done yet
            if (this.gameView == null) {
                // The view is created once and reused. finish() calls this again to bring the game
                // view back.
                this.gameView = new GameView(this, this);
            }

            setContentView(gameView);
            this.gameView.requestFocus();
        } catch (Throwable ex) {
            // inform the user
            showError(ex);
        }
    }

    /**
     * Returns <code>false</code> by default.<br>
     * Subclasses may override this to start in full screen mode unless the user changed the setting.
     *
     * @return is full screen mode selected by default?
     */
    protected boolean isFullScreenDefault() {
        return false;
    }

    /**
     * Returns the window features to enable.
     *
     * @return default is to enable only the FEATURE_LEFT_ICON feature
     */
    protected Integer[] getWindowFeatures() {
        // onCreate sets the left icon only when this list contains FEATURE_LEFT_ICON.
        return new Integer[]{Window.FEATURE_LEFT_ICON};
    }

    /**
     * Returns <code>true</code> if the activity should be restarted when the full screen mode is turned on/off.
     *
     * @return <code>true</code> for a restart
     */
    protected boolean restartOnScreenModeChange() {
        return false;
    }

    /**
     * Returns the help text describing the controls, including the keyboard mapping if available.
     *
     * @return controls text
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    protected String getControlsText() {
        // check if the actions of the game can be mapped to a keyboard equivalent and display the actual mapping if possible
        Map<ControlKey, Integer> keyActions;

        // On failure the map is empty, and only the plain controls text is returned.
        try {
            keyActions = getGame().getActionKeys();
        } catch (Exception ex) {
            // ignore, we probably just did not have the game started
            keyActions = new HashMap<ControlKey, Integer>();
        }

        final String controlsText;

        // any keyboard mapping supported?
        if (!keyActions.isEmpty() && getResourceString("msg_keyboard") != null && (configuration.navigation == Configuration.NAVIGATION_DPAD || configuration.navigation == Configuration.NAVIGATION_UNDEFINED || configuration.keyboard != Configuration.KEYBOARD_NOKEYS || DeviceFeatures.hasJoystick())) {
            // initialize a map to mapping keyCodes to available joystick key names
            final SparseArray<String> joystickKeyNames = new SparseArray<String>();
            // Joystick names take precedence over keyboard labels for the same key code.
            joystickKeyNames.put(KeyEvent.KEYCODE_DPAD_LEFT, "DPad Left");
            joystickKeyNames.put(KeyEvent.KEYCODE_DPAD_RIGHT, "DPad Right");
            joystickKeyNames.put(KeyEvent.KEYCODE_DPAD_UP, "DPad Up");
            joystickKeyNames.put(KeyEvent.KEYCODE_DPAD_DOWN, "DPad Down");
            joystickKeyNames.put(KeyEvent.KEYCODE_BUTTON_L1, "Left Top Button");
            joystickKeyNames.put(KeyEvent.KEYCODE_BUTTON_R1, "Right Top Button");
            joystickKeyNames.put(KeyEvent.KEYCODE_BUTTON_A, "Button A");
            joystickKeyNames.put(KeyEvent.KEYCODE_BUTTON_B, "Button B");
            joystickKeyNames.put(KeyEvent.KEYCODE_BUTTON_X, "Button X");
            joystickKeyNames.put(KeyEvent.KEYCODE_BUTTON_Y, "Button Y");
            // For models starting with "R800", center, X and Y get these names instead.
            if (Build.MODEL.startsWith("R800")) {
                joystickKeyNames.put(KeyEvent.KEYCODE_BUTTON_Y, "Triangle Button");
                joystickKeyNames.put(KeyEvent.KEYCODE_DPAD_CENTER, "Cross Button");
                joystickKeyNames.put(KeyEvent.KEYCODE_BUTTON_X, "Square Button");
            } else {
                joystickKeyNames.put(KeyEvent.KEYCODE_DPAD_CENTER, "DPad Center");
            }

            // collect the controls assignment
            final StringBuilder controlsExplained = new StringBuilder();

            // get key character map
            final KeyCharacterMap keyCharacterMap = KeyCharacterMap.load(KeyCharacterMap.BUILT_IN_KEYBOARD);
            // iterate over all available key actions and collect the results
            String keyStr;
            for (final Map.Entry<ControlKey, Integer> item : keyActions.entrySet()) {
                // get the key name from the string resource, if possible
                final ControlKey key = item.getKey();
                final Integer code = item.getValue();
                final String actionStr = key.getName();
                final StringBuilder resourceName = new StringBuilder();
                // The resource name keeps only letters and underscores in lower case. For example,
                // "Move Left" gives "btn_moveleft"; without such a resource the original name is
                // used.
                final String actionStrL = actionStr.toLowerCase();
                for (int charPos = 0; charPos < actionStrL.length(); ++charPos) {
                    char ch = actionStrL.charAt(charPos);
                    if (Character.isLetter(ch) || ch == '_') {
                        resourceName.append(ch);
                    }
                }
                final String actionDesc;
                if (getResourceString("btn_" + resourceName.toString()) != null) {
                    actionDesc = getResourceString("btn_" + resourceName.toString());
                } else {
                    actionDesc = actionStr;
                }

                assert keyCharacterMap != null;
                // map hardware keys to names
                if (joystickKeyNames.get(code) != null) {
                    keyStr = "'" + joystickKeyNames.get(code) + "' => " + actionDesc;
                } else {
                    keyStr = "'" + keyCharacterMap.getDisplayLabel(code) + "' => " + actionDesc;
                }
                // Entries are joined with ", ", as in "'DPad Left' => Left, 'A' => Fire". The
                // order follows the map's iteration order.
                if (controlsExplained.length() < 1) {
                    controlsExplained.append(keyStr);
                } else {
                    controlsExplained.append(", ").append(keyStr);
                }
            }
            // "%1" in msg_keyboard is replaced by the collected list, and the result is appended
            // to msg_controls after a space.
            controlsText = getResourceString("msg_controls") + " " + getResourceString("msg_keyboard").replace("%1", controlsExplained.toString());
        } else {
            controlsText = getResourceString("msg_controls");
        }
        return controlsText;
    }

    /**
     * Show the help text for the game controls.
     *
     * @param sharedPref    shared preferences of the application
     * @param preferenceKey  preference key to store the information about the help text
     * @param controlsText  the actual text to show
     * @return <code>true</code> if the information was shown or <code>false</code> if it had been shown previously
     */
    protected boolean showHintOnce(final SharedPreferences sharedPref, final String preferenceKey, final String controlsText) {
        boolean showedControlsText = false;

        // The hint is shown when the stored version is below versionCode, and the new version is
        // committed before the dialog opens. With null preferences nothing is shown and false is
        // returned.
        if (sharedPref != null && sharedPref.getInt(preferenceKey, 0) < versionCode) {
            // note that we have shown the controls text in this version of our app
            final Editor editor = sharedPref.edit();
            editor.putInt(preferenceKey, versionCode);
            editor.commit();
            // show the controls text
            AlertDialogs.showDialog(this, getResourceString("title_controls"), controlsText).setOnDismissListener(new DismissListener(this));
            showedControlsText = true;
        }

        return showedControlsText;
    }

    /**
     * By default we add buttons to play, show the help and enter the settings.
     *
     * @param aContainer container for the buttons
     */
    protected void addControlButtons(final LinearLayout aContainer) {
        ImageButton button;

        // Buttons are added in the order play, help, settings.
        button = new ImageButton(this);
        button.setImageResource(getResourceId("icon_play", "drawable"));
        button.setOnClickListener(new ClearClickListener(this));
        aContainer.addView(button);

        button = new ImageButton(this);
        button.setImageResource(getResourceId("icon_help", "drawable"));
        button.setOnClickListener(new ResetClickListener(this));
        aContainer.addView(button);

        button = new ImageButton(this);
        button.setImageResource(getResourceId("icon_settings", "drawable"));
        button.setOnClickListener(new OptionsClickListener(this));
        aContainer.addView(button);
    }

    /**
     * Get the scale type to use for the buttons
     *
     * @return scale type
     */
    protected ImageView.ScaleType getScaleType() {
        return ImageView.ScaleType.FIT_CENTER;
    }

    /**
     * Get the message displayed when asking whether to exit a running game
     *
     * @return message to display
     */
    protected String getExitMessage() {
        return getResourceString("msg_reallyExit");
    }

    @Override
    public boolean isPaused() {
        return this.game != null && this.game.isPaused();
    }

    @Override
    public void pause() {
        if (this.game != null) {
            this.game.pause();
        }
    }

    @Override
    public void resume() {
        if (this.game != null) {
            this.game.resume();
        }
    }

    /**
     * Check if a game is running
     *
     * @return running state
     */
    @Override
    public boolean isRunning() {
        return this.game != null && this.game.isRunning();
    }

    /**
     * Stop the current game
     */
    public void stopGame() {
        try {
            // With no game, the resulting exception is caught, so this call is harmless before a
            // game exists.
            this.game.stopGame();
        } catch (Exception ex) {
            // ignore, probably the game was never started
        }
    }

    /**
     * React to a change of orientation values.
     */
    @Override
    public void onSensorChanged(final SensorEvent event) {
        // pass orientation events to the running game if it wants them
        if (isRunning() && getGame().isOrientationSensorActive() && event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            getGame().handleSensor(event);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // we need to implement this method, we just ignore its actual functionality for now
    }

    /**
     * Create the game instance.
     *
     * @return a game instance
     */
    protected abstract GameBase createGame();

    /**
     * Get the id of the title image shown on the start screen
     *
     * @return drawable id
     */
    protected abstract int getTitleResource();

    /**
     * Get the background colour of the start screen
     *
     * @return colour
     */
    protected abstract int getBackgroundColor();

    /**
     * Set the type of the on-screen buttons; it selects the control layout and the screen rotation
     *
     * @param buttonsType buttons type
     */
    public void setButtonsType(final int buttonsType) {
        this.buttonsType = buttonsType;
    }

    public int getControlLayout() {
        return this.buttonsType;
    }

    public int getScreenRotation() {
        return this.buttonsType;
    }

    /**
     * Are ads shown by this application?
     *
     * @return false by default
     */
    protected boolean isAdsEnabled() {
        return false;
    }

    /**
     * May the ad banner be shown on this device?
     *
     * @return true by default
     */
    protected boolean isBannerAllowed() {
        return true;
    }

    /**
     * Show or hide the ads
     *
     * @param visibility View.VISIBLE or View.GONE
     */
    protected void setAdVisibility(final int visibility) {
        final View view = findViewById(getHideableViewId());

        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Open the command menu, e.g. for the Start button of a gamepad
     *
     * @param view the view asking for the menu, may be null
     */
    public void openCommandMenu(final View view) {
        openOptionsMenu();
    }

    /**
     * The game has no menu of its own, it uses the command menu
     */
    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean isMenuShown() {
        return false;
    }

    @Override
    public void showMenu() {
        openCommandMenu(null);
    }

    @Override
    public void hideMenu() {
        closeOptionsMenu();
    }

    /**
     * Forget that the controls were explained and start the game, so that the explanation shows again
     */
    public void resetGame() {
        getAppPreferences().edit().remove("ControlsExplained2").remove("MogaControlsExplained").commit();
        startGame(null);
    }

    /**
     * Stop the game and release it, the next start creates a new one
     */
    public void releaseGame() {
        stopGame();
        if (this.game != null) {
            this.game.release();
            this.game = null;
        }
        this.controlsView = null;
    }

    /**
     * Start the game again with the state it was last started with
     */
    public void restartGame() {
        startGame(this.state);
    }
}
