package de.peldatec.common.game.android;

import android.content.Context;
import android.view.KeyEvent;

import de.peldatec.common.game.android.controls.Controls;

/**
 * Android version of GLSurfaceView.<br>
 * We can set a game instance to this SurfaceView so key events are properly forwarded to the game.
 */
public abstract class GameGLSurfaceView extends GLSurfaceViewExt {

    /**
     * reference to the game instance
     */
    private final GameBase game;

    /**
     * Creates the GameSurfaceView
     *
     * @param aContext parent view's context
     * @param aGame    the Game which we use for handling key events
     */
    public GameGLSurfaceView(final Context aContext, final GameBase aGame) {
        // call the parent
        super(aContext);

        // set the game
        this.game = aGame;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Key events reach the game only while it runs. If the game does not consume an event, the
        // view's default handling applies.
        return this.game.isRunning() && this.game.handleKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        return this.game.isRunning() && this.game.handleKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
        // assignable keys are handled by ourselves before the input method gets them
        if (ButtonAssignmentDialog.isAssignableKey(keyCode)) {
            // Assignable keys are taken before the input method can consume them. Any action other
            // than down, including ACTION_MULTIPLE, is treated as key up.
            return event.getAction() == KeyEvent.ACTION_DOWN ? onKeyDown(keyCode, event) : onKeyUp(keyCode, event);
        } else {
            return super.onKeyPreIme(keyCode, event);
        }
    }

    @Override
    public Controls getControls() {
        return this.game.getControls();
    }

    @Override
    public void pause() {
        onPause();
    }

    @Override
    public void resume() {
        onResume();
    }
}
