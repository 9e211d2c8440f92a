/*
 * Tracks whether one action is pressed, with a minimum press duration. press starts a timer,
 * update(elapsed) advances it, and a release that comes too early waits in releasePending until an
 * update passes the delay. update() without arguments drops the press at once. Every change of
 * state except setDelay holds the action's lock.
 */
package de.peldatec.common.game.android.controls;

/**
 * A named action of the game, pressed and released by keys or on-screen controls.
 * With a delay set, a press lasts at least that long, so that a short tap is not lost between two frames.
 */
public class GameAction implements ControlKey, Comparable {

    private final String name;
    private boolean pressed = false;
    /**
     * a release came before the delay had passed
     */
    private boolean releasePending = false;
    /**
     * minimal duration of a press in milliseconds
     */
    private long delay = 0;
    /**
     * milliseconds the action is pressed
     */
    private long pressedTime = 0;

    public GameAction(final String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public synchronized void press() {
        // The timer is reset only on a fresh press; pressing again while held keeps the timer
        // running and cancels any pending release.
        if (!this.pressed) {
            this.pressedTime = 0;
        }
        this.pressed = true;
        this.releasePending = false;
    }

    public synchronized void release() {
        // Example: with delay 100, a release after 40 ms sets releasePending, and a later update
        // adding 60 ms ends the press. A release while not pressed leaves releasePending false.
        if (this.pressedTime >= this.delay) {
            this.pressed = false;
        } else {
            this.releasePending = this.pressed;
        }
    }

    public synchronized boolean isPressed() {
        return this.pressed;
    }

    public void setDelay(final long delay) {
        this.delay = delay;
    }

    /**
     * Advance the time of a press; a release that waited for the delay happens now
     *
     * @param elapsed milliseconds since the last update
     */
    public synchronized void update(final long elapsed) {
        if (this.pressed) {
            this.pressedTime += elapsed;
            if (this.releasePending && this.pressedTime >= this.delay) {
                this.pressed = false;
                this.releasePending = false;
            }
        }
    }

    /**
     * Release the action at once
     */
    public synchronized void update() {
        this.pressed = false;
        this.releasePending = false;
    }

    /**
     * Actions are ordered by their names
     */
    @Override
    public int compareTo(final Object other) {
        // Comparing with anything other than a GameAction throws ClassCastException.
        return this.name.compareTo(((GameAction) other).name);
    }
}
