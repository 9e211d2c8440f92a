/*
 * List preference that stores the chosen value as an int, while the list itself keeps working with
 * strings.
 */
package de.peldatec.common.android;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list preference whose values are stored as ints
 */
public class IntListPreference extends ListPreference {

    public IntListPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean persistString(final String value) {
        // A value of "3" is stored as 3, and a non-numeric value throws NumberFormatException.
        return persistInt(Integer.parseInt(value));
    }

    @Override
    protected String getPersistedString(final String defaultValue) {
        // The int is read only when the key exists, so its default of 0 never shows through.
        return getSharedPreferences().contains(getKey()) ? Integer.toString(getPersistedInt(0)) : defaultValue;
    }
}
