package de.peldatec.common.game.android.googleplay;

/**
 * Encapsulates the reason a Google Play Game service sign in failed
 */
public class SignInFailureReason {

    // error code from the services
    int serviceErrorCode = 0;
    // activity result code, -100 if there is none
    int activityResultCode = -100;

    /**
     * Create a new failure reason
     *
     * @param serviceErrorCode  error code
     * @param activityResultCode  activity result code
     */
    public SignInFailureReason(final int serviceErrorCode, final int activityResultCode) {
        // These values replace the field initializers, so the defaults never survive construction.
        this.serviceErrorCode = serviceErrorCode;
        this.activityResultCode = activityResultCode;
    }

    /**
     * Create a new failure reason without an activity result code
     *
     * @param serviceErrorCode  error code
     */
    public SignInFailureReason(final int serviceErrorCode) {
        // -100 marks the absence of an activity result code.
        this(serviceErrorCode, -100);
    }

    /**
     * Get the error code returned from Google Play Services
     *
     * @return  error code returned from GPS
     */
    public int getServiceErrorCode() {
        return serviceErrorCode;
    }

    /**
     * Get the activity result code for the failed activity
     *
     * @return  activity result code
     */
    public int getActivityResultCode() {
        return activityResultCode;
    }

    @Override
    public String toString() {
        // With the -100 marker, the activity result part is left out entirely. For example, new
        // SignInFailureReason(4) prints only the service error code.
        return "SignInFailureReason(serviceErrorCode:" + StatusCodeStrings.errorCodeToString(serviceErrorCode) + (-100 == activityResultCode ? ")" : ",activityResultCode:" + StatusCodeStrings.activityResultCodeToString(activityResultCode) + ")");
    }
}
