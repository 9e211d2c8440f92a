/*
 * Passes the position of the chosen dialog item to startGame unchanged, so the order of the list
 * has to match the level numbering that startGame uses.
 */
package de.peldatec.jumpboy.android;

import android.content.DialogInterface;

/**
 * Starts the level chosen in the level choice dialog: the tutorials first, then the levels
 */
class MenuItemClickListener implements DialogInterface.OnClickListener {

    final MobileJumpboy activity;

    MenuItemClickListener(final MobileJumpboy activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.activity.startGame(which);
    }
}
