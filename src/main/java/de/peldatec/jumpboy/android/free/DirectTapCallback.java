package de.peldatec.jumpboy.android.free;

import android.app.Activity;

import com.directtap.DirectTapListener;

class DirectTapCallback implements DirectTapListener {

    final MobileJumpboyFree game;

    DirectTapCallback(final MobileJumpboyFree game) {
        this.game = game;
    }

    @Override
    public void onStartWaiting(final Activity activity) {
        // we do not need to do anything here
    }

    @Override
    public void onShow(final Activity activity) {
        // we do not need to do anything here
    }

    @Override
    public boolean onShowNotPossible(final Activity activity, final int reason) {
        // quit the game instead of showing the finish screen
        this.game.finishDirectly();

        return true;
    }

    @Override
    public void onDismiss(final Activity activity, final int reason) {
        // Only these two reasons run the activity's runnable; any other dismissal keeps the game open.
        if (reason == 2 || reason == 0) {
            this.game.runnable.run();
        }
    }
}
