/*
 * Lets an application switch AnalyticsTracker on or off; it is asked before each record.
 */
package de.peldatec.common.android;

/**
 * Implemented by an application that lets the user decide whether usage is tracked
 */
public interface TrackingOptIn {

    boolean isTrackingEnabled();
}
