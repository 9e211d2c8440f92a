package de.peldatec.common.game.android;

import android.content.Context;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import de.peldatec.common.game.android.controls.Controls;

/**
 * Base class for views rendering a 2D game
 * 
 */
public abstract class Game2DSurfaceView extends SurfaceViewExt {

    /**
     * the game we are linked with
     */
    private final GameBase game;

    /**
     * Create a new view for rendering a certain game
     *
     * @param game    game that uses this view
     * @param context context for this view
     */
    public Game2DSurfaceView(final Context context, final GameBase game) {
        super(context);

        this.game = game;
    }

    /**
     * Passes key down events to the game while it is running
     * 
     * @param keyCode   the pressed key
     * @param event     the key event
     * @return true if the event was handled
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Keys reach the game only while it is running. Otherwise, or when the game declines, the
        // default handling applies.
        return (this.game.isRunning() && this.game.handleKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        return (this.game.isRunning() && this.game.handleKeyUp(keyCode, event)) || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
        // Assignable keys are taken before an input method can consume them. Any action other than
        // ACTION_DOWN is handled as key up, and menu and back keep the default path.
        return ButtonAssignmentDialog.isAssignableKey(keyCode) ? (event.getAction() == KeyEvent.ACTION_DOWN ? onKeyDown(keyCode, event) : onKeyUp(keyCode, event)) : super.onKeyPreIme(keyCode, event);
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        super.surfaceChanged(holder, format, width, height);

        // postInvalidate can be called from any thread.
        postInvalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        postInvalidate();
    }
    
    @Override
    public Controls getControls() {
        return this.game.getControls();
    }
    
    @Override
    public void resume() {}
    
    @Override
    public void pause() {}
}
