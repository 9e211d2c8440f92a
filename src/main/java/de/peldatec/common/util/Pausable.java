/*
 * A Runnable whose running and paused states can be queried and switched.
 */
package de.peldatec.common.util;

/**
 * Something that runs and can be paused and resumed while running
 */
public interface Pausable extends Runnable {

    boolean isRunning();

    boolean isPaused();

    void pause();

    void resume();
}
