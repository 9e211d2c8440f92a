/*
 * Stand-in for the DirectTap SDK (not served here). No ad service is behind it: the finish screen is a plain dialog
 * that can be shown once DirectTap was started for an application; closing it reports why it was dismissed.
 */
package com.directtap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DirectTap {

    /**
     * the application DirectTap was started for, null before
     */
    private static String appId = null;

    /**
     * Starts DirectTap for an application
     */
    public static class Starter {

        private final String id;

        public Starter(final Activity activity, final String appId) {
            this.id = appId;
        }

        public Starter setFullScreenOrientation(final int orientation) {
            return this;
        }

        public void start() {
            DirectTap.appId = this.id;
        }
    }

    /**
     * The screen shown when the user leaves the application
     */
    public static class FinishScreen implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

        private final Activity activity;
        private DirectTapListener listener = null;

        public FinishScreen(final Activity activity) {
            this.activity = activity;
        }

        public void setDirectTapListener(final DirectTapListener listener) {
            this.listener = listener;
        }

        public void show() {
            if (DirectTap.appId == null || this.activity.isFinishing()) {
                this.listener.onShowNotPossible(this.activity, 1);
            } else {
                new AlertDialog.Builder(this.activity).setTitle("DirectTap").setMessage("Thank you for playing " + DirectTap.appId)
                        .setPositiveButton(android.R.string.ok, this).setOnCancelListener(this).show();
                this.listener.onShow(this.activity);
            }
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            this.listener.onDismiss(this.activity, 0);
        }

        @Override
        public void onCancel(final DialogInterface dialog) {
            this.listener.onDismiss(this.activity, 2);
        }
    }
}
