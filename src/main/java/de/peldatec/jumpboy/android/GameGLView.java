/*
 * An OpenGL game surface that draws each scene by handing it to the level screen, with one scale
 * used for both axes.
 */
package de.peldatec.jumpboy.android;

import android.content.Context;

import de.peldatec.common.game.android.GameBase;
import de.peldatec.common.game.android.GameGLSurfaceView;
import de.peldatec.common.game.android.Graphics;

/**
 * OpenGL surface showing the game screen
 */
class GameGLView extends GameGLSurfaceView {

    final LevelScreen screen;

    /**
     * @param scale view pixels per surface pixel
     */
    GameGLView(final LevelScreen screen, final Context context, final GameBase game, final float scale) {
        super(context, game);

        this.screen = screen;
        // The inherited scales both get the same value, so the aspect ratio is kept.
        this.scaleX = scale;
        this.scaleY = scale;
    }

    @Override
    public void setScene(final Graphics scene) {
        this.screen.drawGame(scene);
    }
}
