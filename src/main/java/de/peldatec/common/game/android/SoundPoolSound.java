package de.peldatec.common.game.android;

import android.media.SoundPool;

/**
 * Sound using a SoundPool
 */
public class SoundPoolSound extends Sound {

    /**
     * the id of the sound in the sound pool
     */
    private final int soundId;
    /**
     * the stream id used by the sound
     */
    private int streamId = 0;

    /**
     * Create a new Sound for the given sound pool sound
     *
     * @param manager the SoundManager the Sound shall be associated with
     * @param soundId the sound id of the sound in the sound pool
     */
    public SoundPoolSound(SoundManager manager, int soundId) {
        super(manager);
        this.soundId = soundId;
    }

    /**
     * Get the sound pool for this sound
     *
     * @return the sound pool
     */
    private SoundPool getSoundPool() {
        return this.manager.getSoundPool();
    }

    /**
     * Always false, so SoundManager.isPlaying never reports a pool sound as playing.
     */
    @Override
    public boolean isPlaying() {
        // we don't support any kind of status query
        return false;
    }

    @Override
    public void play(boolean repeat) {
        // A loop value of -1 repeats forever and 0 plays once. Each call overwrites streamId, so
        // pause and stop reach only the most recent stream.
        final float volume = this.volume;
        // returns the stream id
        streamId = getSoundPool().play(soundId, volume, volume, 1, repeat ? -1 : 0, 1.0f);
    }

    @Override
    public void pause() {
        // streamId is 0 until the first play.
        getSoundPool().pause(streamId);
    }

    @Override
    public void rewind() {
        // a stopped stream starts from the beginning when played again
        getSoundPool().stop(streamId);
    }

    @Override
    public void stop() {
        getSoundPool().stop(streamId);
        // After unload, soundId no longer refers to loaded data, so this Sound can't play again.
        getSoundPool().unload(soundId);
    }
}
