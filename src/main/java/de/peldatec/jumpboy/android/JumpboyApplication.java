/*
 * Application class that adds nothing to startup and answers every TrackingOptIn query with
 * tracking enabled.
 */
package de.peldatec.jumpboy.android;

import android.app.Application;

import de.peldatec.common.android.TrackingOptIn;

public class JumpboyApplication extends Application implements TrackingOptIn {

    @Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public boolean isTrackingEnabled() {
		return true;
	}
}
