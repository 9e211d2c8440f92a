package de.peldatec.jumpboy.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.hardware.SensorEvent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceView;

import de.peldatec.common.game.android.GameActivity;
import de.peldatec.common.game.android.GameBase;
import de.peldatec.common.game.android.Paints;
import de.peldatec.common.game.android.Sound;
import de.peldatec.common.game.android.Graphics;
import de.peldatec.common.game.android.controls.DirectionMapper;
import de.peldatec.common.game.android.controls.DrawableControls;
import de.peldatec.common.game.android.controls.FourWayDirectionMapper;
import de.peldatec.common.game.android.controls.GameAction;
import de.peldatec.common.game.android.controls.OnScreenControl;
import de.peldatec.common.game.sprite.Element;
import de.peldatec.common.game.sprite.bitmap.AnimatedImage;
import de.peldatec.common.game.sprite.bitmap.MovingBitmapSprite;
import de.peldatec.common.geometry.Rect2;
import de.peldatec.jumpboy.android.entities.CharacterSprite;
import de.peldatec.jumpboy.android.entities.Hero;
import de.peldatec.jumpboy.android.entities.Pickup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The game screen showing the level, the HUD and the status screens
 *
 */
public class LevelScreen extends GameBase {
    /** 
     * Some colors and fonts to paint screen elements
     */
    private static final Paint blackPaint = new Paint(), shadePaint, strawberryPaint, cherryPaint;

    /**
     * Image for each control slot; the order must match buttonCombos, with index 8 being the
     * centre image that has no action.
     */
    static final String[] dpadImageNames = new String[]{"dpad_left.png", "dpad_up_left.png", "dpad_up.png", "dpad_up_right.png", "dpad_right.png", "dpad_down_left.png", "dpad_down.png", "dpad_down_right.png", "dpad_center.png", "button_jump.png", "button_down.png", "button_jump2.png", "button_duck2.png", "button_down2.png", "button_up2.png"};

    /**
     * Define multiple layouts for different device types
     */
    private static final int[] layoutMapA = {-1, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 9, 9, -1, -1, -1, -1};

    /**
     * Like every layout map this holds 16 entries, one per slot of the controls array built in
     * initControlLayout; changing the length breaks that pairing.
     */
    private static final int[] layoutMapB = {-1, 9, 9, 9, 9, 9, 9, 9,
            9, 9, 0, 0, -1, -1, -1, -1};

    private static final int[] layoutMapDefault = {0, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, 9, 9, -1, -1, -1, -1};

    private static final int[] layoutMapC = {-1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, 9, 0, 2, 7};

    static {
        blackPaint.setStyle(Paint.Style.FILL);
        blackPaint.setColor(Color.BLACK);

        shadePaint = new Paint();
        shadePaint.setStyle(Paint.Style.FILL);
        // An alpha of 50 of 255 darkens the screen by about a fifth for the pause overlay.
        shadePaint.setColor(Color.argb(50, 0, 0, 0));

        // Static and shared by all instances, and drawHud overwrites its alpha every frame; the
        // same holds for cherryPaint.
        strawberryPaint = new Paint();
        strawberryPaint.setStyle(Paint.Style.FILL);
        strawberryPaint.setColor(Color.argb(255, 0, 0, 0));

        cherryPaint = new Paint();
        cherryPaint.setStyle(Paint.Style.FILL);
        cherryPaint.setColor(Color.argb(255, 0, 0, 0));
    }
    /**
     * Maps the names used in the key binding preferences to the game actions
     */
    private final Map keyMap = new HashMap();
    /**
     * The game actions and the button combinations to detect
     */
    public final GameAction leftButton = new GameAction("left"), rightButton = new GameAction("right"), downButton = new GameAction("down"), upButton = new GameAction("up"), jumpButton = new GameAction("jump"), duckButton = new GameAction("duck");
    /**
     * Only actions listed here get update() in renderGame.
     */
    private final GameAction[] allButtons = {leftButton, rightButton, downButton, upButton, jumpButton, duckButton};
    /**
     * Index i here pairs with dpadImageNames[i]; both arrays hold 15 entries and must stay the
     * same length and order. Entry 8 is empty, so that control presses nothing, and entries 11 to
     * 14 repeat actions already bound at lower indices.
     */
    final GameAction[][] buttonCombos = new GameAction[][]{{leftButton}, {leftButton, upButton}, {upButton}, {rightButton, upButton}, {rightButton}, {leftButton, downButton}, {downButton}, {rightButton, downButton}, new GameAction[]{}, {jumpButton}, {duckButton}, {jumpButton}, {duckButton}, {downButton}, {upButton}};
    /**
     * The different types of text we want to paint
     */
    private final Paint textPaint = new Paint(), smallTextPaint = new Paint(), titlePaint = new Paint(), gameOverPaint = new Paint(), pausePaint = new Paint(), fadePaint = new Paint();
    // Sound clips
    private Sound deathSound, stompSound, jumpSound, oneUpSound, pickSound, psikSound, powerUpSound, powerDownSound, coinSound, transformSound;
    /**
     * The surface controls we use
     */
    final DirectionMapper directionMapper = new FourWayDirectionMapper(upButton, downButton, leftButton, rightButton);
    private LevelLoader levelFactory;
    /** the level we are currently playing */
    Level level;
    /** current score, number of lives and current level number */
    private int score, lives, levelNumber;
    /** tick counter of the current level */
    private int levelTicks;
    /** all collected token positions */
    private final Collection collectedPoints = new ArrayList();
    /** max. display resolution to use */
    private int resolution = 1024;
    /** the music and sound clips for level, level end and game over */
    private Sound levelMusic, levelEndMusic, gameOverMusic;
    /** control timers for level start and completion */
    private float fadeInTime, fadeOutTime, gameOverTimer, frameDelta = 0;
    /** time elapsed in the current level */
    private float elapsedTime = 0;
    /** clipping region for panning the level display */
    final Rect2 clipRegion = new Rect2();
    /** whether an ad bonus is available and whether it was shown already */
    private boolean adBonusReady = false, adBonusShown = false;
    /** whether the level is completed and whether the game is over */
    private boolean levelComplete, gameOver;
    /** the hero icons and score hud icons */
    private Bitmap heroIcon, rubyIcon, strawberryIcon, cherryIcon;
    /** random number generator */
    private Random random = new Random();
    /** whether the gem hint may still be shown and whether the level was resumed after losing a life */
    private boolean gemHintPending = true, levelResumed = false;
    /** position where the hero's death occurred (needed to determine where to resume level) */
    private final PointF deathPosition = new PointF(Float.NaN, Float.NaN);
    /**
     * Passed to listeners when the game is over.
     */
    public static final Integer GAME_OVER = 1;

    /**
     * Create a new instance
     *
     * @param activity    the android activity to use
     * @param resolution  max. display resolution to use
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public LevelScreen(GameActivity activity,
                       int resolution) throws IOException {
        // The base class never sees more than 1024, while the field below keeps the raw value for
        // createSurface.
        super(activity, Math.min(resolution, 1024));     // limit resolution to 1024

        this.resolution = resolution;

        // init some unchanged elements
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setTextSize(30 * getDensityScale());
        this.textPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        this.textPaint.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/romeral.otf"));
        // set() copies typeface, colour and flags from textPaint, so textPaint must be set up
        // first.
        this.smallTextPaint.set(this.textPaint);
        this.smallTextPaint.setTextSize(45 * getDensityScale());
        this.smallTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        this.titlePaint.set(this.textPaint);
        this.titlePaint.setColor(Color.CYAN);
        this.titlePaint.setTextSize(52 * getDensityScale());
        this.titlePaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        this.gameOverPaint.set(textPaint);
        this.gameOverPaint.setColor(Color.RED);
        this.gameOverPaint.setTextSize(60 * getDensityScale());
        this.gameOverPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        this.pausePaint.set(textPaint);
        this.pausePaint.setColor(Color.BLUE);
        this.pausePaint.setTextSize(60 * getDensityScale());
        this.pausePaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        this.fadePaint.setStyle(Paint.Style.FILL);
        this.fadePaint.setColor(Color.BLACK);

        // determine available input controls and set key bindings for supported devices
        final Configuration config = activity.getResources().getConfiguration();

        setGameAction(KeyEvent.KEYCODE_DPAD_LEFT, this.leftButton);
        setGameAction(KeyEvent.KEYCODE_DPAD_RIGHT, this.rightButton);
        setGameAction(KeyEvent.KEYCODE_DPAD_UP, this.upButton);
        setGameAction(KeyEvent.KEYCODE_DPAD_DOWN, this.downButton);
        // These defaults are always bound; the branches below add keys on top of them.
        setGameAction(KeyEvent.KEYCODE_BUTTON_Y, this.jumpButton);
        setGameAction(KeyEvent.KEYCODE_BUTTON_A, this.duckButton);
        if (config.keyboard == Configuration.KEYBOARD_QWERTY) {
            setGameAction(KeyEvent.KEYCODE_S, this.leftButton);
            setGameAction(KeyEvent.KEYCODE_D, this.rightButton);
            setGameAction(KeyEvent.KEYCODE_P, this.upButton);
            setGameAction(KeyEvent.KEYCODE_L, this.downButton);
            setGameAction(KeyEvent.KEYCODE_SPACE, this.jumpButton);
            setGameAction(KeyEvent.KEYCODE_M, this.duckButton);
        } else if (config.keyboard == Configuration.KEYBOARD_12KEY) {
            setGameAction(KeyEvent.KEYCODE_4, this.leftButton);
            setGameAction(KeyEvent.KEYCODE_6, this.rightButton);
            setGameAction(KeyEvent.KEYCODE_8, this.upButton);
            setGameAction(KeyEvent.KEYCODE_2, this.downButton);
            setGameAction(KeyEvent.KEYCODE_5, this.jumpButton);
            setGameAction(KeyEvent.KEYCODE_0, this.duckButton);
        } else if (config.navigation == Configuration.NAVIGATION_DPAD || config.navigation == Configuration.NAVIGATION_UNDEFINED) {
            // special case for R800 devices
            if (Build.MODEL.startsWith("R800")) {
                setGameAction(KeyEvent.KEYCODE_BUTTON_Y, this.jumpButton);
                // On these models the centre key moves down instead of jumping.
                setGameAction(KeyEvent.KEYCODE_DPAD_CENTER, this.downButton);
            } else {
                setGameAction(KeyEvent.KEYCODE_DPAD_CENTER, this.jumpButton);
            }
        }

        // assign keys to the names from the key binding preferences
        keyMap.put("Left", this.leftButton);
        keyMap.put("Right", this.rightButton);
        keyMap.put("Up", this.upButton);
        keyMap.put("Down", this.downButton);
        keyMap.put("Jump", this.jumpButton);
        keyMap.put("Duck", this.duckButton);

        // we use some button effects
        this.jumpButton.setDelay(150);

        // create the level factory
        this.levelFactory = new LevelLoader(this, 'W');

        // init sound clips
        try {
            // If one load throws, the later sounds stay null and the constructor goes on.
            this.deathSound = getSoundManager().loadSound("death.ogg");
            this.stompSound = getSoundManager().loadSound("stomp.ogg");
            this.jumpSound = getSoundManager().loadSound("jump.ogg");
            this.oneUpSound = getSoundManager().loadSound("oneup.ogg");
            this.pickSound = getSoundManager().loadSound("pick2.ogg");
            this.psikSound = getSoundManager().loadSound("psik.ogg");
            this.powerUpSound = getSoundManager().loadSound("powerup.ogg");
            this.powerDownSound = getSoundManager().loadSound("powerdown.ogg");
            this.coinSound = getSoundManager().loadSound("coin.ogg");
            this.transformSound = getSoundManager().loadSound("transform.ogg");
        } // the game can do without..
        catch (Exception e) {
            // debug info to stdout
            e.printStackTrace();
        }

        // load and create bitmaps
        this.heroIcon = loadImage("interfaceHero.png");
        this.rubyIcon = loadImage("interfaceRuby.png");
        this.strawberryIcon = loadImage("interfaceStrawberry.png");
        this.cherryIcon = loadImage("interfaceCherries.png");

        initControlLayout();
    }

    public void resetLevel(int newLevel, int lives) throws IOException {
        setLevelComplete(false);
        setGameOver(false);

        this.lives = lives;
        this.score = 0;
        this.levelNumber = newLevel;

        this.fadeInTime = 0;
        // A fadeOutTime of 50 keeps drawFadeOut from running, since it is drawn only below 50.
        this.fadeOutTime = 50;
        this.gameOverTimer = 0;
        loadLevel(true);
    }

    public void initControlLayout() throws IOException {
        final Matrix scale = new Matrix();

        scale.setScale(getDensityScale() * getScale(), getDensityScale() * getScale());

        // One slot more than buttonCombos, 16 in all, which is why every layout map has exactly 16
        // entries; onPress needs the same length.
        final OnScreenControl[] controls = new OnScreenControl[this.buttonCombos.length + 1];
        final Runnable[] onPress = new Runnable[controls.length];

        for (int i = 0; i < this.buttonCombos.length + 1; i++) {
            onPress[i] = new JoystickCreator(this, scale, controls).withIndex(i);
        }

        // Values other than 2, 3 and 5 fall back to the default map.
        switch (this.activity.getControlLayout()) {
            case 2:
                super.bindControls(controls, onPress, LevelScreen.layoutMapA, null);
                break;
            case 3:
                super.bindControls(controls, onPress, LevelScreen.layoutMapB, null);
                break;
            case 5:
                super.bindControls(controls, onPress, LevelScreen.layoutMapC, null);
                break;
            default:
                super.bindControls(controls, onPress, LevelScreen.layoutMapDefault, null);
                break;
        }
    }

    // create the given level
    private void loadLevel(boolean newGame) throws IOException {
        // The previous level is disposed before its replacement is loaded.
        if (null != this.level) {
            this.level.releaseCache();
        }
        if (newGame) {
            // The same collection is passed to the loader on every load, so after a lost life it
            // still holds the points collected earlier in this level.
            this.collectedPoints.clear();
        }

        this.level = this.levelFactory.loadLevel(this.levelNumber, this.collectedPoints);

        // position hero where he died
        if (!newGame && !Float.isNaN(deathPosition.x)) {
            // A NaN x marks that no position was recorded; onTransform sets it and a new game
            // clears it.
            getLevel().getHero().setPosition(deathPosition.x, deathPosition.y);
        }

        // start rendering level
        if (newGame) {
            // reset death position
            this.deathPosition.x = Float.NaN;
            // start a new melody
            try {
                // Cycles through five tracks: level 7 plays music2. If loading throws, levelMusic
                // keeps its previous value.
                this.levelMusic = getSoundManager().loadSound("music" + (this.levelNumber % 5) + ".midi");
                this.levelMusic.setVolume(0.4f);
                this.levelEndMusic = getSoundManager().loadSound("musiclevelend.midi");
            } // music not supported
            catch (Exception e) {
            }
        }

        // After a lost life this suppresses the intro dialog in drawLevelIntro; only a new game
        // shows it.
        this.levelResumed = !newGame;

        // start music
        getSoundManager().start(this.levelMusic, true);

        // set some level specific values
        this.levelTicks = 0;
        updateActions();
        // Resetting this replays the fade-in on every load.
        this.fadeInTime = 0;
        this.elapsedTime = 0;
        // Lets tryFinishLevel show the gem hint once more for this load.
        this.gemHintPending = true;

        // reclaim unused memory
        System.gc();
    }

    /**
     * Apply the given key bindings by mapping each key code to a game action
     *
     * @param keySettings   user settings for the available keys
     */
    public void applyKeyBindings(final Map keySettings) {
        // stop movement when rebinding actions
        updateActions();
        // Drops every earlier binding, including the defaults from the constructor, so the
        // settings replace them.
        clearGameActions();
        for (final Iterator i = keySettings.entrySet().iterator(); i.hasNext();) {
            final Map.Entry entry = (Map.Entry) i.next();
            // Keys must be Integer key codes, or the cast throws ClassCastException. Values must
            // be one of the six names in keyMap, otherwise null is passed on.
            final GameAction action = (GameAction) this.keyMap.get(entry.getValue());

            setGameAction(((Integer) entry.getKey()).intValue(), action);
        }
    }

    public final Level getLevel() {
        return this.level;
    }

    public final int getScore() {
        return this.score;
    }

    public final int getLevelNumber() {
        return this.levelNumber;
    }

    /**
     * Get the score multiplier for the current level
     *
     * @return  score multiplier for the current level
     */
    public final float getScoreMultiplier() {
        // Levels 0 to 4 score at 1.0, level 5 at 1.2 and level 9 at 2.0.
        return 1f + 0.2f * Math.max(0, this.getLevelNumber() - 4);
    }

    // set whether the ad bonus is available
    public void setAdBonusReady(final boolean adBonusReady) {
        this.adBonusReady = adBonusReady;
    }

    /**
     * Converts tiles to pixels: 3 tiles at tile size 15 gives 45.
     */
    public int scaleForScreen(final int v) {
        return getTileSize() * v;
    }

    /**
     * Show or hide the hint about the ad bonus at game over
     */
    public void setShowAds(final boolean showAds) {
        this.adBonusShown = !showAds;
    }

    /**
     * The engine running this screen: the screen itself
     */
    public LevelScreen getEngine() {
        return this;
    }

    /**
     * The state to come back to: whether the game is paused
     */
    public boolean getState() {
        return isPaused();
    }

    /**
     * Come back to a state got from getState
     */
    public void restoreState(final boolean paused) {
        if (paused) {
            pause();
        }
    }

    // get the size of the tiles on the current screen
    public int getTileSize() {
        // Multiplication binds before the shift, so this is dpi times 48 over 1024: 320 dpi gives
        // 15 pixels.
        return getDensityDpi() * 48 >> 10;
    }

    // get the speed multiplier for the current screen resolution
    public float getSpeedFactor() {
        return 0.002f * getDensityScale();
    }

    // called when the hero has died
    public void loseLife() {
        // reduce number of lives
        if (this.lives > 0) {
            this.lives--;
            getSoundManager().stop(this.levelMusic);
            getSoundManager().play(this.deathSound);
        }
    }

    // called when the hero stomps an enemy
    public void onStomp() {
        getSoundManager().play(this.stompSound);
        // The cast truncates: 50 at 1.2 gives 60, and 125 at 1.3 gives 162.
        this.score += (int) (50 * getScoreMultiplier());
    }

    // called when the hero collides with the given sprite
    public void collideWithHero(final MovingBitmapSprite ladder) {
        final Hero hero = this.getLevel().getHero();
        final int width = ladder.getWidth(), center = ladder.getX() + width / 2, heroWidth = hero.getWidth(), left = hero.getX(), heroCenter = left + heroWidth / 2;

        // hero center is within the sprite's range
        if (heroCenter > center - 2 * width / 3 && heroCenter < center + 2 * width / 3) {
            hero.setOnLadder(true);
            // The stored ladder centre is read back in updateGame to re-centre the hero while
            // climbing.
            hero.setLadderCenterX(center);
        }
    }

    // called when the hero collects a point object
    public boolean onCollectPoint(final MovingBitmapSprite p) {
        this.level.decrementRemaining();
        // Stored positions feed the loader on the next reload of this level.
        this.collectedPoints.add(new Point(p.getX(), p.getY()));
        this.score += (int) (50 * getScoreMultiplier());
        getSoundManager().play(this.pickSound);

        return true;
    }

    // called when the hero collects the extra life token
    public void onExtraLife() {
        this.score += (int) (500 * getScoreMultiplier());
        this.lives++;
        getSoundManager().play(this.pickSound);
    }

    // called when the hero collects the invincibility token
    public void onInvincibility() {
        this.score += (int) (125 * getScoreMultiplier());
        // The 30000 must equal the maxTime passed to alphaForTime in drawHud, or the icon fades at
        // the wrong moment.
        this.level.getHero().setInvulnerableTime(30000);
        getSoundManager().play(this.powerUpSound);
    }

    // called when the hero collects the speed boost token
    public void onSpeedBoost() {
        this.score += (int) (250 * getScoreMultiplier());
        // The 20000 must equal the maxTime used for the cherry icon in drawHud.
        this.level.getHero().setBoostTime(20000);
        getSoundManager().play(this.powerUpSound);
    }

    /**
     * Called when a power-down occurs
     */
    public void onPowerDown() {
        getSoundManager().play(this.powerDownSound);
    }

    /**
     * Called when a pickup is collected
     *
     * @param p   pickup
     */
    public void onCoin(final Pickup p) {
        this.score += (int) (p.value * getScoreMultiplier());
        getSoundManager().play(this.coinSound);
    }

    // finish the level if all gems have been collected
    public boolean tryFinishLevel() {
        // finish level when all primary pickups have been collected
        if (this.level.getRemaining() <= 0) {
            // next level
            this.levelNumber++;

            getSoundManager().play(this.pickSound);

            setLevelComplete(true);
            getSoundManager().stop(this.levelMusic);
            getSoundManager().play(this.levelEndMusic);

            // signal callers that we finished the level
            return true;
        } else {
            // show a hint once per level
            if (this.gemHintPending) {
                // The toast has to be posted to the UI thread.
                final GameActivity act = (GameActivity) getContext();

                act.runOnUiThread(new GemToastTask(this, act));
                this.gemHintPending = false;
            }

            // no, this is not the end yet
            return false;
        }
    }

    // called when the hero is transformed
    public void onTransform() {
        // remember death position
        final MovingBitmapSprite hero = this.getLevel().getHero();

        this.deathPosition.x = hero.getPreciseX();
        this.deathPosition.y = hero.getPreciseY();

        // play transform effect
        getSoundManager().play(this.transformSound);
    }

    // calculate the alpha value for a certain time interval
    public int alphaForTime(final long time, final long maxTime) {
        int alpha;

        // Integer bucket of tenths: a remaining time below 10% of maxTime gives 64, below 20%
        // gives 128, else 255. With maxTime 30000, 2000 gives bucket 0 and 5000 gives bucket 1. A
        // maxTime of 0 throws ArithmeticException.
        switch ((int) (10 * time / maxTime)) {
            case 0:
                alpha = 64;
                break;
            case 1:
                alpha = 128;
                break;
            default:
                alpha = 255;
                break;
        }
        return alpha;
    }

    // draw the heads up display
    private void drawHud(final Graphics g) {
        final int width = g.getWidth();

        // paint a heads up display (HUD) showing lives, active power-ups, remaining gems and score at the upper border
        final float xwidth = this.textPaint.measureText(" x ");
        // "0" only measures one digit: the score slot is two digits wide and the gem slot three.
        final String pointString = getString("msg_pointsX"), digitString = "0";

        final float ptswidth = this.textPaint.measureText(pointString);
        final int heroIconWidth = this.heroIcon.getWidth(), rubyIconWidth = this.rubyIcon.getWidth(), strawberryIconWidth = this.strawberryIcon.getWidth(), cherryIconWidth = this.cherryIcon.getWidth();
        final float digitWidth = this.textPaint.measureText(digitString), maxScoreWidth = 2 * digitWidth, maxTokensWidth = 3 * digitWidth;

        // we first determine the complete width of the first row
        float hudFirstRowWidth = heroIconWidth + xwidth + maxScoreWidth + strawberryIconWidth + 5 + cherryIconWidth, hudSecondRowWidth = rubyIconWidth + xwidth + maxTokensWidth + ptswidth + xwidth + 5 * digitWidth, hudWidth = 10 + hudFirstRowWidth + hudSecondRowWidth + 10;
        int space;
        int yOffset = 0;

        // adjust top elements so left and right parts have the same space between them
        if (hudWidth > width) {
            // still, this might not work on very small devices..
            space = width - (int) hudFirstRowWidth - 10;
            // A HUD wider than the screen moves the gem and score row down by 1.3 text heights.
            yOffset = (int) (this.textPaint.getTextSize() * 1.3f);
        } else {
            // Splits the free width into three equal gaps.
            space = (width - (int) hudWidth) / 3;
        }

        // draw lives
        g.drawBitmap(this.heroIcon, 10, 30 - getDensityDpi() * 24 / 1024, null);
        g.drawString(" x ", 10 + heroIconWidth, 30, this.textPaint);
        g.drawString(Integer.toString(this.lives), 10 + heroIconWidth + xwidth, 30, this.textPaint);

        // draw active power-up tokens
        int left = (int) (heroIconWidth + xwidth + maxScoreWidth + space + 10);
        final Hero hero = this.level.getHero();

        if (hero.isInvulnerable()) {
            this.strawberryPaint.setAlpha(this.alphaForTime(hero.getInvulnerableTime(), 30000));
            g.drawBitmap(this.strawberryIcon, left, 30 - getDensityDpi() * 24 / 1024, this.strawberryPaint);
        }
        // Advances whether or not the icon was drawn, so the slots keep their positions.
        left += strawberryIconWidth;

        if (hero.isBoosted()) {
            this.cherryPaint.setAlpha(this.alphaForTime(hero.getBoostTime(), 20000));
            g.drawBitmap(this.cherryIcon, left, 30 - getDensityDpi() * 24 / 1024, this.cherryPaint);
        }
        left += 5 + cherryIconWidth + space;

        // draw second row if necessary
        int top = 30;

        if (yOffset > 0) {
            space = (width - (int) hudSecondRowWidth - 20) / 2;
            left = 10;
            top = 30 + yOffset;
        }

        // draw remaining key token number
        g.drawBitmap(this.rubyIcon, left, top - getDensityDpi() * 24 / 1024, null);
        g.drawString(" x ", left + rubyIconWidth, top, this.textPaint);
        g.drawString(Integer.toString(this.level.getRemaining()), left + rubyIconWidth + xwidth, top, this.textPaint);
        left += space + (rubyIconWidth + xwidth + maxTokensWidth);

        // draw score points
        g.drawString(pointString, left, top, this.textPaint);
        g.drawString(" x ", left + ptswidth, top, this.textPaint);
        g.drawString(Integer.toString(this.score), left + ptswidth + xwidth, top, this.textPaint);
    }

    /**
     * Draw the pause menu
     *
     * @param g canvas to draw to
     */
    private void drawPaused(final Graphics g) {
        final int w = g.getWidth(), h = g.getHeight();

        // draw a translucent layer over the current screen indicating that we are suspended
        g.fillRect(0, 0, w, h, shadePaint);
        final String pausedString = getString("msg_paused");
        g.drawString(pausedString, w / 2 - this.pausePaint.measureText(pausedString) / 2, h / 2 - this.pausePaint.getTextSize() / 2, this.pausePaint);
    }

    /**
     * Draw the level intro
     */
    private void drawLevelIntro(final Graphics g) {
        // Alpha falls from 255 at fadeInTime 0 to 0 at 50; 25 gives 127.
        final int w = g.getWidth(), h = g.getHeight();

        // draw a black layer that is fading out
        this.fadePaint.setAlpha((50 - (int) this.fadeInTime) * 255 / 50);
        g.fillRect(0, 0, w, h, this.fadePaint);
        this.fadeInTime += this.frameDelta;

        // display some text
        if (this.fadeInTime >= 50 && !this.levelResumed) {
            try {
                final String title = getString("msg_title" + (this.levelNumber + 1)), description = getString("msg_descr" + (this.getLevelNumber() + 1));

                this.pause();
                ((Activity) getContext()).runOnUiThread(new ErrorDialogTask(this, title, description));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Draw the fade-out
     */
    private void drawFadeOut(final Graphics g) {
        final int w = g.getWidth(), h = g.getHeight();

        // draw a black layer with increasing opacity
        this.fadePaint.setAlpha(((int) this.fadeOutTime) * 255 / 50);
        // Opacity rises from 0 to 255 as fadeOutTime goes from 0 to 50.
        g.fillRect(0, 0, w, h, this.fadePaint);
        this.fadeOutTime += this.frameDelta;
    }

    /**
     * Draw the end of level text
     */
    private void drawLevelComplete(final Graphics g) {
        final int w = g.getWidth(), h = g.getHeight();

        getSoundManager().rewind(this.levelMusic);
        g.fillRect(0, 0, w, h, blackPaint);
        final String congratsString = getString("msg_congratulations");
        g.drawString(congratsString, g.getWidth() / 2 - this.titlePaint.measureText(congratsString) / 2, getDensityDpi() * 100 / 1024, this.titlePaint);
        final String completeString = getString("msg_levelCompleted");
        g.drawString(completeString, g.getWidth() / 2 - this.titlePaint.measureText(completeString) / 2, getDensityDpi() * 100 / 1024 + this.titlePaint.getTextSize(), this.titlePaint);
        final String msg = getString("msg_pointsX") + " x ";
        final float x1 = w / 2 - this.textPaint.measureText(msg) / 2, x2 = w / 2 - this.textPaint.measureText(Integer.toString(this.score)) / 2;
        g.drawString(msg, x1, h / 2 - getDensityDpi() * 20 / 1024, this.textPaint);
        g.drawString(Integer.toString(this.score), x2, h / 2 - getDensityDpi() * 20 / 1024 + this.textPaint.getTextSize(), this.textPaint);

        // The completion screen is redrawn each frame until the level-end music stops, then the
        // next level loads as a new game.
        if (!getSoundManager().isPlaying(this.levelEndMusic)) {
            setLevelComplete(false);

            // reset score when level 4 is reached
            if (this.levelNumber == 4) {
                this.score = 0;
            }

            // load the next level
            try {
                loadLevel(true);
            } catch (final Exception e) {
                e.printStackTrace();
                stopGame();
            }
        }
    }

    /**
     * Draw the game over screen
     */
    private void drawGameOver(final Graphics g) {
        final int width = g.getWidth(), height = g.getHeight();


        // stop the level music and play the game over music
        if (this.gameOverTimer == 0) {
            // The timer is zero only on the first game-over frame, so this runs once per game
            // over.
            getSoundManager().stop(this.levelMusic);
            getSoundManager().play(this.gameOverMusic);
        }
        g.fillRect(0, 0, width, height, blackPaint);
        final String gameOverString = getString("msg_gameOver"), scoreString = getString("msg_totalScore") + " " + this.getScore();
        final float goX = width / 2 - this.gameOverPaint.measureText(gameOverString) / 2;

        g.drawString(gameOverString, goX, height / 3 - this.gameOverPaint.getTextSize() - getDensityDpi() * 25 / 1024, this.gameOverPaint);
        g.drawString(scoreString, width / 2 - this.smallTextPaint.measureText(scoreString) / 2, height / 3, this.smallTextPaint);

        // inform user about ad bonus if possible
        if (this.adBonusReady && !this.adBonusShown) {
            final String bonusString = getString("msg_adBonus");

            // Set before posting so the toast is posted once; nothing shown resets it, so at most
            // once per LevelScreen.
            this.adBonusShown = true;
            this.activity.runOnUiThread(new ToastTask(this, bonusString));
        }

        // The isRunning test keeps stopGame from being called again on later frames.
        if (this.gameOverTimer >= 120 && isRunning()) {
            // stop the game loop
            stopGame();
        }

        this.gameOverTimer += this.frameDelta;
    }

    public boolean isLevelComplete() {
        return levelComplete;
    }

    public void setLevelComplete(boolean levelComplete) {
        this.levelComplete = levelComplete;
    }

    public boolean isGameOver() {
        return gameOver;
    }

    public void setGameOver(boolean gameOver) {
        this.gameOver = gameOver;

        // Listeners get GAME_OVER on every call with true, not just on the first.
        if (gameOver) {
            notifyListeners(GAME_OVER);
        }
    }

    @Override
    public void pause() {
        if (!isPaused() && !this.gameOver) {
            // pause all actions
            updateActions();
            // stop music
            getSoundManager().stop(this.levelMusic);

            super.pause();
        }
    }

    @Override
    public void resume() {
        if (isPaused()) {
            // stop all actions
            updateActions();
            // play music, looping as loadLevel started it
            getSoundManager().start(this.levelMusic, true);

            super.resume();
        }
    }

    @Override
    public void handleSensor(SensorEvent event) {
        // tilt device to use the control buttons
        float tilt = -event.values[1] / 180;
        // tilt is -values[1]/180, with a dead zone of ±0.03 (5.4 units) and up added beyond ±0.06
        // (10.8 units). values[1] of -9 gives 0.05, right only; -12 gives 0.067, right plus up.
        if (tilt < -0.03f) {
            leftButton.press();
            rightButton.release();
            if (tilt < -0.06f) {
                upButton.press();
            } else {
                upButton.release();
            }
        } else if (tilt > 0.03f) {
            leftButton.release();
            rightButton.press();
            if (tilt > 0.06f) {
                upButton.press();
            } else {
                upButton.release();
            }
        } else {
            leftButton.release();
            rightButton.release();
            upButton.release();
        }
    }

    @Override
    public void updateGame(long elapsedTimeMs) {
        Hero hero = this.level.getHero();

        // Input is applied only in this state and never after level completion.
        if (hero.isIdle() && !isLevelComplete()) {
            // duck only when not climbing
            if (!this.duckButton.isPressed() || hero.isClimbing()) {
                hero.setDucking(false);
            } else {
                hero.setDucking(true);
            }

            // ensure a normal jump when the jump button is pressed
            if (this.jumpButton.isPressed() && !hero.isFastFalling()) {
                // A hero in the air still jumps, without the sound.
                if (!hero.isJumping()) {
                    getSoundManager().play(this.jumpSound);
                }
                hero.jump(false);
                hero.setClimbing(false);
            }

            // update the climbing state depending on the pressed buttons
            if (hero.isOnLadder() && (this.upButton.isPressed() || this.downButton.isPressed() && !hero.hasLanded() || hero.isJumping() && !this.jumpButton.isPressed())) {
                // Since && binds tighter than ||, this climbs when on a ladder and either up is
                // pressed, or down is pressed while not landed, or the hero is in the air without jump.
                // The x snap then centres the hero on the ladder centre stored by collideWithHero.
                hero.setClimbing(true);
                // correct hero x-position
                hero.setX(hero.getLadderCenterX() - hero.getWidth() / 2);
            } else if (!hero.isOnLadder() || hero.hasLanded() && (this.leftButton.isPressed() || this.rightButton.isPressed())) {
                // Reads as not on a ladder, or landed with left or right pressed.
                hero.setClimbing(false);
            }

            // determine horizontal and vertical movement
            float dx = hero.isClimbing() ? 0 : (this.leftButton.isPressed() ? -0.5f : (this.rightButton.isPressed() ? 0.5f : 0)), dy = hero.isClimbing() ? (this.upButton.isPressed() ? -0.2f : (this.downButton.isPressed() ? 0.25f : 0)) : 0;

            // adjust velocity of hero
            hero.setVelocityX(dx * getDensityScale());
            // Vertical velocity is set only while on a ladder; horizontal is zero while climbing.
            if (hero.isOnLadder()) {
                hero.setVelocityY(dy * getDensityScale());
            }
        }
    }

    @Override
    public void renderGame(long elapsedTimeMs) {
        // reset level or exit game when the character has no more life points left
        final CharacterSprite hero = this.level.getHero();

        // Timers count in units of 1/30 second: 33 ms gives 0.99, so 50 units is about 1.7 s and
        // 120 units about 4 s.
        this.frameDelta = 30 * elapsedTimeMs / 1000f;
        this.elapsedTime += this.frameDelta;
        // With lives left the same level is reloaded, keeping collected points and the stored
        // death position, and the early return skips animations and button updates for this frame.
        // With no lives, setGameOver(true) runs once, on the first frame the state is 2.
        if (hero.getZOrder() == 2 && !isLevelComplete()) {
            if (this.lives > 0) {
                this.fadeInTime = 0;
                try {
                    loadLevel(false);
                } catch (final Exception e) {
                    e.printStackTrace();
                    stopGame();
                }
                return;
            } else if (!isGameOver()) {
                setGameOver(true);
            }
        }

        // update all active animations
        if (!isPaused() && !isLevelComplete() && !isGameOver()) {
            // update character
            hero.update(elapsedTimeMs);

            // update animated sprites
            final List animations = this.level.getSprites();

            // Removing an entry lowers i and length so the next element is not skipped. The
            // removed sprite still gets its update call this frame.
            for (int i = 0, length = animations.size(); i < length; ++i) {
                try {
                    final AnimatedImage animation = (AnimatedImage) animations.get(i);

                    // remove dead enemies
                    if (animation instanceof CharacterSprite && ((CharacterSprite) animation).getZOrder() == 2) {
                        animation.setVisible(false);
                        animations.remove(i);
                        --i;
                        --length;
                    }

                    animation.update(elapsedTimeMs);
                }// animations may have been removed, so just ignore index errors..
                catch (final IndexOutOfBoundsException e) {
                }
            }

            // spawn an enemy
            final CharacterSprite enemy = this.level.getBullet();

            // Spawns only after 150 units (about 5 s) and while the enemy is inactive. The chance
            // per frame is spawnRate times the frame time: rate 0.5 at 33 ms gives about 1.65%.
            if (this.elapsedTime > 150 && !enemy.isMoving() && this.random.nextFloat() < (this.level.getBulletRate() * elapsedTimeMs) / 1000f) {
                final boolean fromLeft = this.random.nextBoolean();
                final int enemyWidth = enemy.getWidth(), enemyX = (fromLeft ? 0 : this.level.getWidth() - enemyWidth), direction = fromLeft ? 1 : -1, levelHeight = this.level.getHeight();
                // The random offset runs from -100 to 99, scaled by dpi over 1024: at 320 dpi from
                // -31 to 30.
                int bottom = hero.getY() + ((this.random.nextInt(200) - 100) * getDensityDpi() / 1024);
                // Clamped between 96 and the level height.
                int enemyY = Math.max(96, Math.min(levelHeight, bottom + hero.getHeight() / 2));

                // spawn enemy
                this.level.addSprite(enemy);
                // With fromLeft true the enemy starts at x 0 moving right, otherwise at the right
                // edge moving left.
                enemy.setPosition(enemyX, enemyY);
                enemy.setVisible(true);
                enemy.setMoving(true);
                enemy.setVelocityX(direction * 0.5f * getDensityScale());
                enemy.setVelocityY(0);
                enemy.setZOrder(0);
                getSoundManager().play(this.psikSound);
            }
        }

        // update all buttons
        for (int i = 0, length = this.allButtons.length; i < length; ++i) {
            final GameAction button = this.allButtons[i];

            // Runs even while paused or on end screens, so button timers such as the jump delay
            // keep advancing.
            button.update(elapsedTimeMs);
        }
    }

    public void drawGame(final Graphics g) {
        final Level level = this.level;
        final int levelWidth = level.getWidth(), levelHeight = level.getHeight();
        final Element hero = level.getHero();
        // The offset centres the hero, shifted by one tile, and is clamped to [screen - level, 0].
        // Screen 800, level 2000, hero at 1000 and tile 15 give -615; the clip then starts at
        // level x 615.
        final int screenWidth = g.getWidth(), screenHeight = g.getHeight();
        final int
                x = Math.max(screenWidth - levelWidth, Math.min(0, screenWidth / 2 - hero.getX() - this.getTileSize())),
                y = Math.max(screenHeight - levelHeight, Math.min(0, screenHeight / 2 - hero.getY() - this.getTileSize()));

        // select region for visible area
        this.clipRegion.clear();
        // The clip origin is the level coordinate of the top left screen corner.
        this.clipRegion.setBounds(-x, -y, screenWidth, screenHeight);

        // draw level if game is still running
        if (!isLevelComplete() && !isGameOver()) {
            this.level.draw(g, this.clipRegion);

            // draw hud
            drawHud(g);

            if (needsRotation()) {
                ((DrawableControls) getControls()).draw(g);
            }

            if (this.fadeInTime < 50 && !isLevelComplete()) {
                drawLevelIntro(g);
            }
            if (this.fadeOutTime < 50 && !isLevelComplete()) {
                drawFadeOut(g);
            }
        } else {
            if (isLevelComplete()) {
                drawLevelComplete(g);
            }
            if (isGameOver()) {
                drawGameOver(g);
            }
        }
        // Drawn last so the pause overlay covers every other screen.
        if (isPaused()) {
            drawPaused(g);
        }
    }

    @Override
    protected Paints createSurface(Context context) {
        Paints view;

        // The check matches @TargetApi. The scale is resolution over 1024, never
        // below 1: 2048 gives 2.0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            view = new GameGLView(this, context, this, Math.max(this.resolution, 1024) / 1024f);
        } else {
            view = new Game2DView(this, context, this, Math.max(this.resolution, 1024) / 1024f);
        }

        // limit rendering window on high resolutions
        if (this.resolution > 1024) {
            // get real Android screen size
            final DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

            ((SurfaceView) view).getHolder().setFixedSize(metrics.widthPixels * 1024 / this.resolution, metrics.heightPixels * 1024 / this.resolution);
        }

        // Above 1024 the surface buffer was fixed to the screen size times 1024 over resolution:
        // 1920 by 1440 at 2048 gives 960 by 720.
        return view;
    }
}
