/*
 * Stand-in for the sign-in button of Google Play services (not served here): a plain button.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.widget.Button;

public class SignInButton extends Button {

    public SignInButton(final Context context) {
        super(context);
        setText("Sign in");
    }
}
