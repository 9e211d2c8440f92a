/*
 * Preference screen base that looks up resources by name, keeps its preferences in private mode,
 * and can remove choices from a list preference.
 */
package de.peldatec.common.android;

import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Preference screen with lookups of resources by name
 */
public abstract class PreferenceActivityExt extends PreferenceActivity {

    public int getResourceId(final String name, final String type) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    /**
     * Prepare the preferences before the screen is built: they are kept in a private file
     */
    protected void initPreferences() {
        getPreferenceManager().setSharedPreferencesMode(MODE_PRIVATE);
    }

    /**
     * Remove one choice from a list preference
     *
     * @param key   key of the list preference
     * @param value value of the choice to remove
     */
    protected void removeChoice(final String key, final String value) {
        // The key must name a ListPreference whose entries and entry values have the same length.
        final ListPreference preference = (ListPreference) findPreference(key);
        final CharSequence[] entries = preference.getEntries(), values = preference.getEntryValues();
        final List<CharSequence> newEntries = new ArrayList<CharSequence>(), newValues = new ArrayList<CharSequence>();

        // Every choice whose value equals the given one is dropped together with its entry, and
        // order is kept. For example, removing "1" from the values 0, 1, 2 leaves 0, 2. A value
        // that matches nothing leaves both lists unchanged.
        for (int i = 0; i < values.length; ++i) {
            if (!value.contentEquals(values[i])) {
                newEntries.add(entries[i]);
                newValues.add(values[i]);
            }
        }
        preference.setEntries(newEntries.toArray(new CharSequence[0]));
        preference.setEntryValues(newValues.toArray(new CharSequence[0]));
    }
}
