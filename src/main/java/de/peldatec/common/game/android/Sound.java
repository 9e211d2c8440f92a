package de.peldatec.common.game.android;

import android.media.MediaPlayer;

/**
 * A loaded sound resource
 *
 */
public abstract class Sound {
    /**
     * Default full volume. Both subclasses read this only in play, so a change affects the next
     * start and not a sound that is already playing.
     */
    protected float volume = 1.0f;
    // ------------------------------------------- Objectdata
    protected final SoundManager manager;

    // ----------------------------------------------- Construction

    /**
     * Create a new Sound
     *
     * @param manager the SoundManager this sound is to be associated with
     */
    protected Sound(SoundManager manager) {
        this.manager = manager;
    }

    // ---------------------------------------------- Implementation

    /**
     * Sets the volume level of the sound
     *
     * @param volume the volume to set
     */
    public void setVolume(float volume) {
        // No range check here. The value goes straight to MediaPlayer or SoundPool on the next
        // play.
        this.volume = volume;
    }

    /**
     * Create a Sound for a MediaPlayer
     *
     * @param manager the SoundManager the Sound shall be associated with
     * @param player  the MediaPlayer for this sound
     * @return a new Sound for the MediaPlayer
     */
    public static Sound createForMediaPlayer(SoundManager manager, MediaPlayer player) {
        // MIDI resources loaded by SoundManager take this path. The player may be null if
        // MediaPlayer.create failed.
        return new MediaPlayerSound(manager, player);
    }

    /**
     * Create a Sound for a sound pool sound
     *
     * @param manager the SoundManager the Sound shall be associated with
     * @param soundId the id of the sound in the associated sound pool
     * @return a new Sound for the sound pool sound
     */
    public static Sound createForSoundPool(SoundManager manager, int soundId) {
        // The soundId comes from SoundPool.load on the manager's pool, which pool playback and
        // unload use later.
        return new SoundPoolSound(manager, soundId);
    }

    /**
     * Check if this sound is still playing
     *
     * @return true if the sound is still playing, else false
     */
    public abstract boolean isPlaying();

    /**
     * Play the sound
     *
     * @param repeat if true, the sound will be played continuously
     *               until it is stopped
     */
    public abstract void play(boolean repeat);

    /**
     * Pause a playing sound
     */
    public abstract void pause();

    /**
     * Rewind the sound to its start
     */
    public abstract void rewind();

    /**
     * Stop this sound and release any system resources used by it
     */
    public abstract void stop();
}
