/*
 * A canvas game surface that draws each scene by handing it to the level screen, with one scale
 * used for both axes.
 */
package de.peldatec.jumpboy.android;

import android.content.Context;

import de.peldatec.common.game.android.Game2DSurfaceView;
import de.peldatec.common.game.android.GameBase;
import de.peldatec.common.game.android.Graphics;

/**
 * Canvas surface showing the game screen
 */
class Game2DView extends Game2DSurfaceView {

    final LevelScreen screen;

    /**
     * @param scale view pixels per surface pixel
     */
    Game2DView(final LevelScreen screen, final Context context, final GameBase game, final float scale) {
        super(context, game);

        this.screen = screen;
        // scaleX and scaleY are inherited fields; giving both the same value keeps the surface's
        // aspect ratio.
        this.scaleX = scale;
        this.scaleY = scale;
    }

    @Override
    public void setScene(final Graphics graphics) {
        this.screen.drawGame(graphics);
    }
}
