/*
 * Preference screen bound to the MobileJumpboyPreferences file that removes options the device
 * cannot support and reports RESULT_OK whenever it closes, so MobileJumpboy reapplies settings.
 */
package de.peldatec.jumpboy.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;

import de.peldatec.common.android.PreferenceActivityExt;

public class PreferencesDialog extends PreferenceActivityExt {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The file name is set before the preferences are inflated, so every entry reads and
        // writes the game's own file.
        this.getPreferenceManager().setSharedPreferencesName("MobileJumpboyPreferences");

        this.initPreferences();

        this.addPreferencesFromResource(this.getResourceId("preferences", "layout"));

        final String prefix = this.getClass().getPackage().getName();
        final boolean isFullVersion = this.getIntent().getBooleanExtra(prefix + ".isFullVersion", true);

        // Before Eclair, button types 2 and 3 are dropped from the ButtonsType choices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
            removeChoice("ButtonsType", "2");
            removeChoice("ButtonsType", "3");
        }
        // Without an orientation sensor the tilt option stays visible but disabled.
        if (((SensorManager) getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_ORIENTATION) == null) {
            findPreference("OrientationSensorActive").setEnabled(false);
        }
    }

    @Override
    public void finish() {
        // The result must be set before super.finish for it to reach the caller.
        this.setResult(Activity.RESULT_OK, new Intent());
	
        super.finish();
	}
}
