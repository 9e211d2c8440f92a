package de.peldatec.common.game.android;

/**
 * Counts frames per second
 *
 */
public class FpsCounter {

    /**
     * the number of frames counted
     */
    private int frameCount;
    /**
     * the total time used to count the frames
     */
    private int totalTime;
    /**
     * the last tick time stamp
     */
    private long lastTime;
    /**
     * current FPS
     */
    private int fps;

    public FpsCounter() {
        this.frameCount = 0;
        this.totalTime = 0;
        this.lastTime = 0;
        this.fps = 0;
    }

    /**
     * The first tick only records a time stamp; frames are counted from the second tick on.
     */
    public void tick() {
        // get current time stamp
        final long currentTime = System.currentTimeMillis();

        // have any time elapsed since last measurement?
        if (this.lastTime != 0) {
            // sum up the elapsed time and increase the frame count
            this.totalTime += currentTime - this.lastTime;
            ++this.frameCount;

            // calculate FPS after every 10 frames
            if (this.frameCount == 10) {
                // Ten frames over totalTime milliseconds: 500 ms gives 10000 / 500 = 20 fps.
                this.fps = 10000 / this.totalTime;

                // reset frame and time count
                this.totalTime = this.frameCount = 0;
            }
        }

        // remember time stamp
        this.lastTime = currentTime;
    }
}
