/*
 * Queues key events from any thread and, on its own thread, takes them one at a time and posts
 * each one to the activity's UI thread. The activity is captured from the static target when the
 * pump is constructed.
 */
package de.peldatec.common.game.android.controls.gamepad;

import android.app.Activity;
import android.view.KeyEvent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A thread handing queued key events to an activity on its UI thread, as if they came from a keyboard
 */
class KeyEventPump extends Thread {

    /**
     * the activity new pumps deliver to
     */
    static Activity target = null;

    private final Activity activity = target;
    private final BlockingQueue<KeyEvent> events = new LinkedBlockingQueue<KeyEvent>();
    private volatile boolean running = true;

    void queue(final KeyEvent event) {
        // offer on an unbounded LinkedBlockingQueue always succeeds and never blocks.
        this.events.offer(event);
    }

    /**
     * Stop the thread; queued events are dropped
     */
    void halt() {
        this.running = false;
        interrupt();
    }

    @Override
    public void run() {
        try {
            while (this.running) {
                // take blocks until an event arrives; the interrupt from halt ends the wait and
                // with it the loop.
                this.activity.runOnUiThread(new KeyDispatch(this.activity, this.events.take()));
            }
        } catch (InterruptedException e) {
            // halted
        }
    }
}
