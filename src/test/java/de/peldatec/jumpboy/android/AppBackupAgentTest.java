/*
 * Creates the backup agent through Robolectric and reads its dispatcher's helpers by reflection.
 * It checks that the helper registered under "MobileJumpboy" backs up exactly one preferences
 * group, named as the activity reports from getPreferencesName.
 */
package de.peldatec.jumpboy.android;

import static org.junit.Assert.assertArrayEquals;

import android.app.backup.BackupHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * The backup agent as the system creates it backs up the preferences file of the game.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppBackupAgentTest {

    @Test
    public void backsUpTheGamesPreferencesFile() {
        // The activity is only built, not set up, so it is used only to supply the preferences
        // name.
        final MobileJumpboy game = Robolectric.buildActivity(MobileJumpboy.class).get();
        final AppBackupAgent agent = Robolectric.setupBackupAgent(AppBackupAgent.class);
        // mHelpers and mPrefGroups are private fields of Android's BackupHelperDispatcher and
        // SharedPreferencesBackupHelper, so this check depends on those field names.
        final Map<String, BackupHelper> helpers = ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");

        assertArrayEquals(new String[]{game.getPreferencesName()}, ReflectionHelpers.getField(helpers.get("MobileJumpboy"), "mPrefGroups"));
    }
}
