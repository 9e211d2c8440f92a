/*
 * Main game activity: it seeds preferences on creation, builds a LevelScreen sized to the game
 * view, and pushes sound, tilt and button settings from the shared preferences file into it.
 * Starting a game with a null parameter opens the level choice, while a level number goes to the
 * base class. run reads the level from state, resets it and starts the game loop on a new thread.
 * Highscore and achievement screens go through runSafely, which requires a Google Play sign-in
 * first. The options menu shows or hides entries by whether a game is running or paused.
 */
package de.peldatec.jumpboy.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.peldatec.common.android.AlertDialogs;
import de.peldatec.common.android.DeviceFeatures;
import de.peldatec.common.game.android.GameBase;
import de.peldatec.common.game.android.googleplay.GameServiceActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobileJumpboy extends GameServiceActivity {

    public static final String[] BUTTON_NAMES = {"Left", "Right", "Up", "Down", "Jump", "Duck"};
	/**
	 * Level actually started by run: the requested level, or 1 when it was negative.
	 */
	int startLevel;
    /**
     * true when all levels are open; the level choice is then offered only after an ad click
     */
    protected boolean fullVersion = false;
    final int requestCode = 5001;

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onCreate(final Bundle state) {
        super.onCreate(state);
        // Forced to true here, so showLevelSelectDialog offers the list only after an ad click,
        // and run passes 3 unless an ad was clicked.
        this.fullVersion = true;

        // The default buttons type is written only when no value is stored yet, so a user choice
        // is never overwritten.
        if (!this.getAppPreferences().contains("ButtonsType")) {
            final SharedPreferences.Editor ed = this.getAppPreferences().edit();

            ed.putInt("ButtonsType", this.getDefaultButtonsType());
            ed.commit();
        }
        // When only SoundActive is stored, its value is copied to MusicActive so music follows the
        // stored sound choice instead of falling back to true.
        if (this.getAppPreferences().getAll().containsKey("SoundActive") && !this.getAppPreferences().getAll().containsKey("MusicActive")) {
            final SharedPreferences.Editor ed = this.getAppPreferences().edit();

            ed.putBoolean("MusicActive", this.getAppPreferences().getBoolean("SoundActive", true));
            ed.commit();
        }
        this.requestedClients = DEFAULT_CLIENTS;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final boolean created = super.onCreateOptionsMenu(menu);
        
        // Tutorial sits first in menu order (1) and achievements late (54) among the base class
        // items.
        menu.add(Menu.NONE, 103, 1, getResourceString("menu_tutorial")).setIcon(getResourceId("menu_tutorial", "drawable"));
        menu.add(Menu.NONE, 102, 54, getResourceString("menu_achievements")).setIcon(getResourceId("menu_achievement", "drawable"));
        
        return created;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final LevelScreen g = (LevelScreen) this.game;
        // With no game yet, running and paused are both false, so the idle entries stay visible.
        final boolean prepared = super.onPrepareOptionsMenu(menu),
                      running = g != null && g.isRunning() && !g.isGameOver(),
                      paused = g != null && g.isPaused() && !g.isGameOver();
        
        // Items 1 and 103 appear only while idle, 3 only while running, and 4 only while paused.
        menu.findItem(1).setVisible(!running && !paused);
        menu.findItem(103).setVisible(!running && !paused);
        menu.findItem(3).setVisible(running && !paused);
        menu.findItem(4).setVisible(paused);
        // Item 6 needs a hardware keyboard or a joystick; items 2 and 102 need Google Play
        // services.
        menu.findItem(6).setVisible(this.configuration.keyboard != Configuration.KEYBOARD_NOKEYS || DeviceFeatures.hasJoystick());
        menu.findItem(2).setVisible(this.isGooglePlayAvailable());
        menu.findItem(102).setVisible(this.isGooglePlayAvailable());
        
        return prepared;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case 102: {
            	this.showAchievements();
            	break;
            }
            case 103: {
            	// A non-null level skips the level-select dialog in startGame and starts
            	// level 0 directly.
            	this.startGame(0);
            	break;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Code 5 comes from openSettings; PreferencesDialog always returns RESULT_OK,
                // so settings are reapplied whenever it closes.
                case 5:
                    this.applySettings((LevelScreen) getGame());
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Before createGame has run, the game or its surface may be absent; the resulting
            // exception is swallowed so resuming never fails.
            this.game.getSurface().resume();
        }
        catch (Exception e) {
        }
    }
	
	@Override
	public void finish() {
		super.finish();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

        // On low-memory devices the whole process is ended after the activity is destroyed.
        if (isLowMemoryDevice()) {
            System.exit(0);
        }
	}

    protected boolean isGooglePlayAvailable() {
        boolean isEnabled;

        try {
            // A result of 0 means success; any Throwable, such as the Play services classes being
            // unavailable, counts as not available.
            isEnabled = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == 0;
        }
        catch (final Throwable t) {
            isEnabled = false;
        }

        return isEnabled;
    }

	@Override
	protected int getDefaultButtonsType() {
		// Any non-zero default from the base class is replaced by type 5.
		return super.getDefaultButtonsType() == 0 ? 0 : 5;
	}

	@Override
	protected boolean isAdsEnabled() {
		return true;
	}

    @Override
    protected boolean isBannerAllowed() {
        return !this.isLowMemoryDevice();
    }

    private boolean isLowMemoryDevice() {
        // Pre-Honeycomb devices, or a current heap from totalMemory below 40,000,000 bytes, count
        // as low memory; this blocks the banner and triggers System.exit in onDestroy.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || Runtime.getRuntime().totalMemory() < 40000000;
    }
	
	protected boolean isAdClicked() {
        return this.getAppPreferences().getBoolean("AdClicked", false);
	}
	
	@SuppressLint("CommitPrefEdits")
    public void setAdClicked(final boolean adClicked) {
        final SharedPreferences.Editor ed = this.getAppPreferences().edit();
        ed.putBoolean("AdClicked", adClicked);
        // commit is synchronous, so the flag is stored before the method returns.
        ed.commit();
	}

    private void showLevelSelectDialog() {
        // The ten-entry list, four tutorials then six levels, appears when fullVersion is false or
        // an ad was clicked. Otherwise the game starts directly at the stored MaxLevel capped at
        // 4: MaxLevel 7 starts level 4 and MaxLevel 2 starts level 2.
        if (!this.fullVersion || this.isAdClicked()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final List<String>        levels = new ArrayList<String>(10);

            for (int i = 0; i < 4; ++i) {
                levels.add(getResourceString("menu_tutorial") + " " + Integer.toString(i + 1));
            }
            for (int i = 0; i < 6; ++i) {
                levels.add(getResourceString("msg_level") + " " + Integer.toString(i + 1));
            }

            builder.setTitle(getResourceString("title_selectLevel"));
            builder.setItems(levels.toArray(new String[levels.size()]), new MenuItemClickListener(this));
            builder.show();
        }
        else {
            this.startGame(Math.min(4, getAppPreferences().getInt("MaxLevel", 0)));
        }
    }
    @Override
    public void startGame(final Object levelParam) {
        // A null parameter means no level was chosen yet, so showLevelSelectDialog decides; its
        // direct-start path calls back here with a number.
        if (levelParam == null) {
            this.showLevelSelectDialog();
        }
        else {
            super.startGame(levelParam);
        }
    }

    private void runSafely(final Runnable r) {
        // Without sign-in the runnable is handed to showSignInDialog; when signed in, any
        // Throwable from it is printed and shown as a long toast instead of crashing the activity.
        if (this.isSignedIn()) {
            try {
                r.run();
            } catch (Throwable t) {
                t.printStackTrace();
                AlertDialogs.makeToast(this, this.getResourceString("msg_errorSLEntryScreen"), Toast.LENGTH_LONG);
            }
        }
        else {
            this.showSignInDialog(r);
        }
    }

    @Override
    protected void showHighscore() {
        this.runSafely(new LeaderboardsLauncher(this));
    }

    protected void showAchievements() {
        this.runSafely(new AchievementsLauncher(this));
    }

    @Override
    protected void addControlButtons(final LinearLayout layout) {
        super.addControlButtons(layout);

        if (this.isGooglePlayAvailable()) {
            final ImageButton highscoresButton = new ImageButton(this);

            highscoresButton.setImageResource(getResourceId("icon_highscore", "drawable"));
            highscoresButton.setOnClickListener(new FirstButtonClickListener(this));

            final ImageButton achievementsButton = new ImageButton(this);

            achievementsButton.setImageResource(getResourceId("icon_achievement", "drawable"));
            achievementsButton.setOnClickListener(new SecondButtonClickListener(this));

            final ImageButton menuButton = new ImageButton(this);
            menuButton.setImageResource(getResourceId("icon_menu", "drawable"));
            menuButton.setOnClickListener(new OptionsMenuClickListener(this));


            final LinearLayout innerLayoutA = new LinearLayout(this);

            innerLayoutA.setOrientation(LinearLayout.HORIZONTAL);
            innerLayoutA.setBackgroundColor(Color.TRANSPARENT);
            innerLayoutA.setBackgroundResource(getResourceId("bg_playgames", "drawable"));
            innerLayoutA.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            innerLayoutA.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            innerLayoutA.addView(highscoresButton);
            innerLayoutA.addView(achievementsButton);
            // This relies on the base layout's child order: with children [A, B, C], inserting the
            // Play pane P at 1 gives [A, P, B, C], removing index 2 drops B, and the menu branch
            // then replaces C, ending as [A, P, M]. The base layout needs at least two children,
            // or three when the menu button is added.
            layout.addView(innerLayoutA, 1);
            layout.removeViewAt(2);

            if (needsMenuButton(this)) {
                layout.removeViewAt(2);
                layout.addView(menuButton, 2);
            }
        }
    }

    static public boolean needsMenuButton(final Context context) {
        // A menu button is needed only on Honeycomb or later devices without a permanent menu key.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !DeviceFeatures.hasPermanentMenuKey(context);
    }

	protected void applySettings(final LevelScreen g) {
        final boolean soundActive = this.getAppPreferences().getBoolean("SoundActive", true),
                musicActive = this.getAppPreferences().getBoolean("MusicActive", true);

        // Channel 0 carries sound effects and channel 1 music; both are on by default.
        g.getSoundManager().setChannelEnabled(0, soundActive);
        g.getSoundManager().setChannelEnabled(1, musicActive);
		
        g.setOrientationSensorActive(this.getAppPreferences().getBoolean("OrientationSensorActive", false));
		
        // While the user steers by tilt, buttons type 0 is forced and the control layout is not
        // rebuilt.
        if (!this.isOrientationSensorActive()) {
            this.setButtonsType(this.getAppPreferences().getInt("ButtonsType", this.getDefaultButtonsType()));
            // ButtonsSize is a percentage, so the default 125 gives a control scale of 1.25.
            g.setScale(this.getAppPreferences().getInt("ButtonsSize", 125) / 100.0f);
            try {
                // A collection is requested before the controls are rebuilt; an IOException or
                // OutOfMemoryError from initControlLayout is ignored and the method returns
                // normally.
                System.gc();
                g.initControlLayout();
            } catch (IOException | OutOfMemoryError e) {
            }
        }
        else {
            this.setButtonsType(0);
        }
	}

    /**
     * The user steers by tilting the device and needs no on-screen buttons
     */
    private boolean isOrientationSensorActive() {
        return this.getAppPreferences().getBoolean("OrientationSensorActive", false);
    }

	protected synchronized void onLevelChanged(final int level) {
	}

	@Override
	protected int getHelpTextId() {
		// no help text view
		return 0;
	}

	@Override
	protected int getMaxKeyCount() {
		return MobileJumpboy.BUTTON_NAMES.length;
	}

	@Override
	protected String[] getButtonNames() {
		return MobileJumpboy.BUTTON_NAMES;
	}

    @Override
    protected GameBase createGame() {
		try {
			// The size is the shorter view side scaled by 1024/720, so a 1280x720 view gives 1024;
			// before layout the view measures 0 and the display height is used instead.
			final int minExtent = Math.min(this.gameView.getHeight(), this.gameView.getWidth());
			
            final int size = (minExtent == 0 ? this.getResources().getDisplayMetrics().heightPixels : minExtent)*1024/720;
            final LevelScreen g = new LevelScreen(this, size);
			
			// The score listener is attached and the settings are applied before the game is
			// returned, so the first run already uses them.
			g.addListener(new ScoreSubmitListener(this, g));
		
			this.applySettings(g);
			
			return g;
		}
		catch (Throwable t) {
			// Any failure, errors included, is printed and rethrown as IllegalStateException
			// carrying the original message.
			t.printStackTrace();
			
			throw new IllegalStateException("Could not initialize the game! The error message was:\n" + t);
		}
	}

	@Override
	public int getFeatureIconResource() {
		return this.getResourceId("mobilejumpboy", "drawable");
	}

	@Override
	protected int getTitleResource() {
		return this.getResourceId("mobilejumpboy_title", "drawable");
	}
	
	@Override
	public int getGameContainerId() {
        return this.getResourceId("gameView", "id");
	}
	
	@Override
	public int getHideableViewId() {
        return this.getResourceId("flipper", "id");
	}

	@Override
	public int getLayoutResourceId() {
        return this.getResourceId("game", "layout");
	}

    @Override
    public void run() {
		final LevelScreen g = (LevelScreen) this.getGame();
		
		if (this.isRunning()) {
			// A running game is stopped before the level is reset.
			g.stopGame();
		}
		try {
			// state must hold an Integer; a null or any other value throws, and the Exception
			// catch shows an error dialog.
			final int level = (Integer) this.state;
			this.startLevel = level < 0 ? 1 : level;
			// The second argument is 5 when fullVersion is off or an ad was clicked, otherwise 3.
			g.resetLevel(this.startLevel, !this.fullVersion || this.isAdClicked() ? 5 : 3 );
			
			if (this.fullVersion) {
			}
			// Both ad flags are cleared so one ad click affects only this start.
			g.setAdBonusReady(false);
			this.setAdClicked(false);
			// LevelScreen runs its loop on its own thread, which leaves the UI thread free.
			new Thread(g).start();
		}
		catch (Exception e) {
			AlertDialogs.showDialog(this, this.getResourceString("title_error"), this.getResourceString("msg_couldNotInitialize") + e);
			e.printStackTrace();
		}
		catch (Error e) {
			this.showError(e);
		}
    }

    @Override
    protected String getPreferencesName() {
        // Must match the name used by PreferencesDialog and AppBackupAgent, so settings, the
        // preference screen and backup share one file.
        return "MobileJumpboyPreferences";
    }

    @Override
    protected void setButtonAssignments(final Map bindings) {
		((LevelScreen) this.getGame()).applyKeyBindings(bindings);
	}

	@Override
	protected int getBackgroundColor() {
		return Color.rgb(131, 134, 81);
	}
	
	@Override
	protected View createOverlayView() {
		return (View) this.getGame().getSurface();
	}

    @Override
    protected void openSettings() {
		final Intent i = new Intent();
		// Both classes share a package, so this prefix builds the same extra key that
		// PreferencesDialog reads.
		final String  prefix = PreferencesDialog.class.getPackage().getName();

		i.setClass(this, PreferencesDialog.class);
		i.putExtra(prefix + ".isFullVersion", !this.fullVersion);
		
		// Request code 5 is the one onActivityResult matches to reapply settings when this screen
		// closes.
		this.startActivityForResult(i, 5);
	}
}
