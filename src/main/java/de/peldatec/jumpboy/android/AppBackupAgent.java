/*
 * Registers a backup helper so the MobileJumpboyPreferences shared-preferences file is included in
 * Android key-value backup under the key MobileJumpboy.
 */
package de.peldatec.jumpboy.android;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class AppBackupAgent extends BackupAgentHelper {

    @Override
    public void onCreate() {
        final SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, "MobileJumpboyPreferences");

        addHelper("MobileJumpboy", helper);
    }
}
