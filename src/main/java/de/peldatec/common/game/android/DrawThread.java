package de.peldatec.common.game.android;

import android.annotation.SuppressLint;
import android.graphics.Canvas;

/**
 * onDraw is called directly in run(), which the WrongCall lint check would otherwise flag.
 */
@SuppressLint("WrongCall")
class DrawThread extends Thread {

    final SurfaceViewExt view;
    /**
     * set to true to let thread run
     */
    private boolean running = false;

    DrawThread(SurfaceViewExt view) {
        this.view = view;
    }

    /**
     * Set if the thread should run or not
     *
     * @param run if true, the thread will run, else it will terminate
     */
    public void setRunning(boolean run) {
        this.running = run;
    }

    @Override
    public void run() {
        Canvas canvas;

        // Set to true on start, so a setRunning(false) before start() has no effect.
        this.running = true;
        while (this.running) {
            canvas = null;

            try {
                canvas = this.view.surfaceHolder.lockCanvas();
                assert canvas != null;

                // Holding the drawCommands monitor keeps other code that synchronizes on it from
                // changing commands mid-draw.
                synchronized (this.view.drawCommands) {
                    this.view.onDraw(canvas);
                }
            } catch (Exception e) {
                // ignore any exception that occurred while drawing
            } finally {
                // Unlock only a canvas that was actually locked.
                if (canvas != null) {
                    try {
                        this.view.surfaceHolder.unlockCanvasAndPost(canvas);
                    } catch (Exception e) {
                        // ignore any error that occurred
                    }
                }
            }

            // wait for next round to draw
            synchronized (this.view.drawCommands) {
                try {
                    // One frame per notify on drawCommands. setRunning(false) alone won't end a
                    // thread waiting here; it needs a notify or interrupt so the loop re-checks
                    // running.
                    this.view.drawCommands.wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
