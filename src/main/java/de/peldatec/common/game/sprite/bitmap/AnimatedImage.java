package de.peldatec.common.game.sprite.bitmap;

import android.graphics.Bitmap;

import de.peldatec.common.game.sprite.Animatable;
import de.peldatec.common.game.sprite.WeightedCycle;

/**
 * This element of a stage is drawn using a bitmap and this bitmap is taken from one of several bitmaps which are cycled.
 *
 */
public class AnimatedImage extends MovingBitmapSprite implements Animatable {

    /**
     * frames to make up this animation
     */
    private WeightedCycle[] frames = null;
    /**
     * index of the current frame
     */
    private int frameIndex = 0;

    /**
     * Creates a new instance of AnimatedImage without any bitmaps
     */
    public AnimatedImage() {
        // With no bitmap, width and height stay 0 until frames are set.
        super(null);
    }

    /**
     * Creates a new instance of AnimatedImage
     *
     * @param frames the frames to make up the animation
     */
    public AnimatedImage(final WeightedCycle[] frames) {
        super(null);
        // setFrames also loads the bitmap of cycle 0's current entry.
        this.setFrames(frames);
    }

    /**
     * Retrieve the cycle holding the current frame
     *
     * @return null if no cycle is set, otherwise the current cycle will be returned
     */
    public WeightedCycle getCurrentFrame() {
        // frameIndex is not range checked. It must be a valid index into frames.
        return (this.frames == null ? null : this.frames[this.frameIndex]);
    }

    /**
     * Retrieve a clone of this object
     *
     * @return a clone
     */
    public Object clone() {
        AnimatedImage result;

        try {
            // creating a new instance ensures that subtypes get cloned properly
            result = this.getClass().newInstance();
            // newInstance needs a public no-argument constructor. Any failure here makes clone()
            // return null.
            this.copyTo(result);
        } catch (Exception e) {
            result = null;
        }

        return result;
    }

    /**
     * Copy some values from here into a clone, including copies of the frame cycles.
     *
     * @param copy the clone to assign the values to
     */
    protected void copyTo(final AnimatedImage copy) {
        // Cycles are cloned so the copy animates independently. The bitmaps inside them are
        // shared.
        super.copyTo(copy);
        final WeightedCycle[] frames = this.getFrames();

        if (frames != null) {
            final WeightedCycle[] copyFrames = new WeightedCycle[frames.length];

            for (int i = 0; i < copyFrames.length; ++i) {
                copyFrames[i] = (WeightedCycle) frames[i].clone();
            }
            // The copy shows the same cycle as this image.
            copy.setFrames(copyFrames);
            copy.setFrameIndex(this.frameIndex);
        }
    }

    /**
     * Add a delta to this sprite
     *
     * @param delta time elapsed since last frame update, in milliseconds
     */
    public void update(final long delta) {
        // update this sprite
        super.update(delta);

        // keep the current frame
        final WeightedCycle frame = this.getCurrentFrame();
        // Frames must be set, or the null cycle throws here. Reading the index first lets the
        // bitmap change only when the frame does.
        final int oldFrame = frame.getIndex();

        // update the current frame of this animation
        frame.advance(delta);

        // if we have another frame, refresh the bitmap
        if (frame.getIndex() != oldFrame) {
            this.refreshBitmap();
        }
    }

    /**
     * Retrieve the frames that make up this animation
     *
     * @return the assigned frames
     */
    public WeightedCycle[] getFrames() {
        return this.frames;
    }

    /**
     * Set the frames that make up this animation
     *
     * @param frames the frames to set
     */
    public void setFrames(final WeightedCycle[] frames) {
        this.frames = frames;
        this.refreshBitmap();
    }

    /**
     * Retrieve the index of the current frame
     * <p/>
     * Use this information if you need to manually intervene into the animation, e.g. to for synchronizing animations
     *
     * @return the current frame's index
     */
    public int getFrameIndex() {
        return this.frameIndex;
    }

    /**
     * Switch to the frame cycle with the given index
     *
     * @param frameIndex index of the frame to display
     */
    public void setFrameIndex(final int frameIndex) {
        // Must be a valid index into the frames array.
        this.frameIndex = frameIndex;
        this.refreshBitmap();
    }

    /**
     * Refresh the bitmap
     */
    public void refreshBitmap() {
        // A NullPointerException from missing frames or cycles is swallowed. The previous bitmap
        // then stays.
        try {
            // switch the bitmap to the image of the current frame
            this.setImage((Bitmap) this.getCurrentFrame().current());
        } catch (NullPointerException e) {
            // ignore exception - probably the frames haven't been set, yet
        }
    }
}
