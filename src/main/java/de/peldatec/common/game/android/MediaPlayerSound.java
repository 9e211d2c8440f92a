package de.peldatec.common.game.android;

import android.media.MediaPlayer;

/**
 * Sound using a MediaPlayer
 */
public class MediaPlayerSound extends Sound {

    /**
     * the MediaPlayer to use for this sound
     */
    private final MediaPlayer player;

    /**
     * Create a new Sound for the given MediaPlayer
     *
     * @param manager the SoundManager the Sound shall be associated
     *                with
     * @param player  the MediaPlayer this sound shall be based on
     */
    public MediaPlayerSound(SoundManager manager, MediaPlayer player) {
        super(manager);
        this.player = player;
    }

    @Override
    public boolean isPlaying() {
        // Stays false if the query throws, for example after stop has released the player.
        boolean playing = false;

        try {
            playing = player.isPlaying();
        } catch (Exception ex) {
            // this will throw an exception if no MediaPlayer is 
            // available, but that's ok
        }

        return playing;
    }

    @Override
    public void play(boolean repeat) {
        final float volume = this.volume;

        // Volume is applied on every start, so a setVolume call only takes effect when the sound
        // is next played.
        player.setVolume(volume, volume);
        player.setLooping(repeat);
        player.start();
    }

    @Override
    public void pause() {
        // pause sound if playing
        if (this.player.isPlaying()) {
            player.pause();
        }

    }

    @Override
    public void rewind() {
        player.seekTo(0);
    }

    @Override
    public void stop() {
        // stop this sound
        player.stop();
        // After release this player can't be started again. A later play throws, and start
        // swallows that.
        player.release();
    }
}
