package de.peldatec.common.game.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import de.peldatec.common.android.ActivityExt;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is used to assign game buttons to keys
 *
 */
public class ButtonAssignmentDialog extends ActivityExt {

    /**
     * the names of the buttons to map
     */
    private final Vector<String> buttonNames = new Vector<>();
    /**
     * here we store our key assignments
     */
    private final Hashtable<Integer, String> assignments = new Hashtable<>();
    /**
     * the index of the button we assign at the moment
     */
    private int index = 0;
    /**
     * an error message displayed to the user, i.e. when assigning to one key twice
     */
    private String errorMessage = null;

    /**
     * Sets up the dialog and shows the first button to assign.
     *
     * @param   savedInstanceState  saved state of the activity
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get the names of the buttons to assign from the calling intent
        final String intentPrefix = getClass().getPackage().getName();

        // Button names come from the extra "<package>.buttons", and their order is the order in
        // which buttons are asked for.
        this.buttonNames.addAll(Arrays.asList(getIntent().getStringArrayExtra(intentPrefix + ".buttons")));

        // create the view
        setContentView(getResourceId("buttonassignmentdialog", "layout"));

        // skip button
        findViewById(getResourceId("skip", "id")).setOnClickListener(new ButtonClickListener(this));

        // Index 0 is shown at once, so at least one button name must be given.
        showCurrentButton();
    }

    /**
     * The key is handled first, so a key that was just assigned is already consumed here. Menu and
     * back are never assigned and go to the default handling.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // assign the key for the current button
        handleKey(keyCode);

        // if the key is assigned stop processing it here
        return hasAssignment(keyCode) || super.onKeyDown(keyCode, event);
    }

    /**
     * Checks if a key can be assigned to a button
     * 
     * @param   keyCode the key in question
     * @return  true if the key can be assigned, otherwise false
     */
    public static boolean isAssignableKey(final int keyCode) {
        // menu and backkey are not assignable
        return keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_BACK;
    }

    /**
     * Checks if a key has already been assigned to a button
     *
     * @param   keyCode the key in question
     * @return  true if the key been assigned, otherwise false
     */
    private boolean hasAssignment(final int keyCode) {
        return this.assignments.containsKey(keyCode);
    }

    /**
     * Handle key events.
     * If a key is pressed we remember the key for our assignment and display the next button to assign.
     *
     * @param   keyCode the key to associate
     */
    private synchronized void handleKey(final int keyCode) {
        // Once every button is done, further keys change nothing. Keys that are neither assigned
        // nor assignable, i.e. menu and back, are ignored without an error.
        if (this.index < this.buttonNames.size()) {
            // do we have an assignment for this key already?
            if (hasAssignment(keyCode)) {
                // show error message, we'll wait for another key
                this.errorMessage = getResourceString("msg_keyAlreadyInUse");
                // The index stays the same, so the same button is asked for again, now with the
                // error text.
                showCurrentButton();
            } else if (isAssignableKey(keyCode)) {
                // make the assignment and go to the next key
                this.assignments.put(keyCode, this.buttonNames.elementAt(this.index));

                advance();
            }
        }
    }

    /**
     * Moves to the next key to assign
     */
    final synchronized void advance() {
        ++this.index;
        this.errorMessage = null;

        if (this.index < this.buttonNames.size()) {
            showCurrentButton();
        } else {
            final Intent result = new Intent();

            // Integer key codes map to button names, and a skipped button has no entry. The result
            // extra is "<package>.buttonAssignments".
            result.putExtra(getClass().getPackage().getName() + ".buttonAssignments", this.assignments);
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    }

    /**
     * Shows the info for the current button
     */
    private void showCurrentButton() {
        // show text for the button to assign
        final String internalName = this.buttonNames.elementAt(this.index);
        final String internalNameLC = internalName.toLowerCase();
        final StringBuilder sb = new StringBuilder();

        // Letters and '_' of the lower-cased name form the resource key, e.g. "Fire 1" gives
        // "btn_fire". When that lookup yields null, the raw name is shown.
        for (int i = 0; i < internalNameLC.length(); ++i) {
            final char ch = internalNameLC.charAt(i);

            // only use letters and the underscore for the language key
            if (Character.isLetter(ch) || ch == '_') {
                sb.append(ch);
            }
        }

        final String label = getResourceString("btn_" + sb.toString()) != null ? getResourceString("btn_" + sb.toString()) : internalName;

        ((TextView) findViewById(getResourceId("buttonText", "id"))).setText(label);

        // display an error message, if present
        ((TextView) findViewById(getResourceId("errorText", "id"))).setText(null == this.errorMessage ? "" : this.errorMessage);

        // re-layout the dialog
        findViewById(getResourceId("buttonAssignment", "id")).requestLayout();
    }
}
