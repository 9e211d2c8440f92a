/*
 * Opens the settings activity and removes two values from its ButtonsType list through
 * removeChoice. It checks that the values array and the visible entries shrink together, so each
 * remaining label still sits at the index of its value.
 */
package de.peldatec.common.android;

import static org.junit.Assert.assertArrayEquals;

import android.preference.ListPreference;

import de.peldatec.jumpboy.android.PreferencesDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Choices of the settings screen that old devices cannot offer are removed
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreferenceActivityExtTest {

    @Test
    public void removeChoiceDropsTheValueWithItsEntry() {
        final PreferencesDialog d = Robolectric.buildActivity(PreferencesDialog.class).setup().get();
        // The reference is taken before the removals, so the assertions show that removeChoice
        // changes this same preference in place.
        final ListPreference buttons = (ListPreference) d.findPreference("ButtonsType");

        d.removeChoice("ButtonsType", "2");
        d.removeChoice("ButtonsType", "3");

        // Of the values shown here, removing "2" and "3" leaves 0, 4 and 5 with their labels at
        // the same positions.
        assertArrayEquals(new CharSequence[]{"0", "4", "5"}, buttons.getEntryValues());
        assertArrayEquals(new CharSequence[]{"Keys only", "Stick and buttons", "Four buttons"}, buttons.getEntries());
    }
}
