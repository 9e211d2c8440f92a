/*
 * A Runnable that shows a short toast with the collect-all-gems message.
 */
package de.peldatec.jumpboy.android;

import android.widget.Toast;

import de.peldatec.common.android.AlertDialogs;
import de.peldatec.common.game.android.GameActivity;

/**
 * Tells the player that gems are left before the level can be finished
 */
class GemToastTask implements Runnable {

    final LevelScreen game;
    final GameActivity activity;

    GemToastTask(final LevelScreen game, final GameActivity activity) {
        this.game = game;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Every %1 in the text is replaced by the number of gems the level still has; for example,
        // 3 remaining gems put 3 in its place.
        AlertDialogs.makeToast(this.activity, this.game.getString("msg_collectAllGems").replace("%1", Integer.toString(this.game.getLevel().getRemaining())), Toast.LENGTH_SHORT);
    }
}
