/*
 * Base activity that adds lookups of resources by name, a private preferences file named after the
 * package, network and version checks, and error and about dialogs. versionCode holds its value
 * only after this onCreate has run, so subclasses must call super.onCreate before reading it.
 * getResourceString builds on getResourceId and supplies the dialog texts of showError and
 * showAboutDialog. Those texts may be null if a resource is missing.
 */
package de.peldatec.common.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

/**
 * Activity with lookups of resources by name, the application's preferences and an error dialog
 */
public abstract class ActivityExt extends Activity {

    /**
     * version code of the installed package, 0 if it cannot be read
     */
    protected int versionCode = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception from the package manager is caught and the version falls back to 0, so the
        // activity still starts.
        try {
            this.versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception ex) {
            this.versionCode = 0;
        }
    }

    /**
     * Get the id of a resource of this package by its name
     *
     * @param name resource name
     * @param type resource type, e.g. "string" or "drawable"
     * @return the id or 0 if there is no such resource
     */
    public int getResourceId(final String name, final String type) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    /**
     * Get a string resource by its name
     *
     * @param name resource name
     * @return the string or null if there is no such string
     */
    public String getResourceString(final String name) {
        final int id = getResourceId(name, "string");

        // getIdentifier yields 0 for an unknown name, so a missing resource such as "title_error"
        // gives null rather than an exception from getString.
        return id == 0 ? null : getString(id);
    }

    /**
     * Name of the file holding the application's preferences
     */
    protected String getPreferencesName() {
        return getPackageName();
    }

    public SharedPreferences getAppPreferences() {
        // Every caller gets the same private file. A subclass can rename it by overriding
        // getPreferencesName, which defaults to the package name.
        return getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
    }

    /**
     * Inform the user about an error
     */
    public void showError(final Throwable ex) {
        Log.e(getClass().getSimpleName(), "Error", ex);
        // The dialog goes through the UI thread, so showError may be called from worker threads.
        // The message is the throwable's toString, and the title is null if title_error is not
        // defined.
        AlertDialogs.showDialogOnUiThread(this, getResourceString("title_error"), String.valueOf(ex));
    }

    /**
     * @return true if a network connection is available
     */
    public boolean isOnline() {
        final NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        // Having no active network gives null, which counts as offline, as does a network that
        // exists but is not yet connected.
        return info != null && info.isConnected();
    }

    /**
     * Icon shown in the title bar
     */
    public int getFeatureIconResource() {
        return getApplicationInfo().icon;
    }

    /**
     * Where to get the full version of the application
     */
    protected String getFullVersionUrl() {
        return "market://details?id=" + getPackageName();
    }

    /**
     * Close the activity
     *
     * @param confirm true to go through finish(), which may ask first, false to close at once
     */
    public void finish(final boolean confirm) {
        // With confirm the virtual finish() runs, so a subclass override can step in. Without it
        // Activity.finish is called directly and any override is bypassed.
        if (confirm) {
            finish();
        } else {
            super.finish();
        }
    }

    /**
     * Show information about the application
     */
    public void showAboutDialog() {
        // Unlike showError, this shows the dialog directly and so must be called on the UI thread.
        AlertDialogs.showDialog(this, getResourceString("title_about"), getResourceString("msg_about"));
    }
}
