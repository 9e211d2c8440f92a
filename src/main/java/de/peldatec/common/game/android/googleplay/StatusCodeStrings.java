/*
 * Formats status and result codes as a name followed by the number in parentheses, for messages
 * such as the sign in failure log.
 */
package de.peldatec.common.game.android.googleplay;

import android.app.Activity;

/**
 * Readable names of the status codes of Google Play services
 */
public class StatusCodeStrings {

    /**
     * The array is indexed by status code, from SUCCESS at 0 to LICENSE_CHECK_FAILED at 11.
     */
    private static final String[] ERROR_CODES = {"SUCCESS", "SERVICE_MISSING", "SERVICE_VERSION_UPDATE_REQUIRED",
            "SERVICE_DISABLED", "SIGN_IN_REQUIRED", "INVALID_ACCOUNT", "RESOLUTION_REQUIRED", "NETWORK_ERROR",
            "INTERNAL_ERROR", "SERVICE_INVALID", "DEVELOPER_ERROR", "LICENSE_CHECK_FAILED"};

    /**
     * @param errorCode error code of a connection
     * @return its name and number
     */
    public static String errorCodeToString(final int errorCode) {
        // Example: 7 gives NETWORK_ERROR(7); -1 or 12 fall outside the array and give Unknown
        // error code(-1) or Unknown error code(12).
        return (errorCode >= 0 && errorCode < ERROR_CODES.length ? ERROR_CODES[errorCode] : "Unknown error code") + "(" + errorCode + ")";
    }

    /**
     * @param resultCode result code of an activity of Play Games
     * @return its name and number
     */
    public static String activityResultCodeToString(final int resultCode) {
        final String name;

        // The cases are compile-time constants: the two standard Activity results and the two
        // codes GameHelper defines.
        switch (resultCode) {
            case Activity.RESULT_OK:
                name = "RESULT_OK";
                break;
            case Activity.RESULT_CANCELED:
                name = "RESULT_CANCELED";
                break;
            case GameHelper.RESULT_RECONNECT_REQUIRED:
                name = "RESULT_RECONNECT_REQUIRED";
                break;
            case GameHelper.RESULT_SIGN_IN_FAILED:
                name = "RESULT_SIGN_IN_FAILED";
                break;
            default:
                name = "Unknown result code";
        }
        // Example: 10002 gives RESULT_SIGN_IN_FAILED(10002).
        return name + "(" + resultCode + ")";
    }
}
