package de.peldatec.common.game.android;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseBooleanArray;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A sound manager class to allow reuse in all activities requiring
 * sound support
 */
public class SoundManager {
    // -------------------------------------------- Objectdata
    private final Context context;
    /**
     * One pool is shared by every SoundPoolSound of this manager. Each sound unloads its own id in
     * stop.
     */
    private final SoundPool soundPool;
    private final AudioManager audioManager;

    public SoundPool getSoundPool() {
        return soundPool;
    }

    public AudioManager getAudioManager() {
        return audioManager;
    }
    /**
     * is the volume of loaded sounds scaled by the system volume?
     */
    private boolean considerSystemVolume = true;

    /**
     * is the volume of loaded sounds scaled by the system volume?
     *
     * @return true if the system volume is considered, else false
     */
    public boolean isConsiderSystemVolume() {
        return considerSystemVolume;
    }

    /**
     * Set if the volume of loaded sounds is to be scaled by the system volume
     *
     * @param considerSystemVolume if true, the system volume is considered, else not
     */
    public void setConsiderSystemVolume(boolean considerSystemVolume) {
        this.considerSystemVolume = considerSystemVolume;
    }

    /**
     * maps handles to sound channels
     */
    private Map handleChannels = new HashMap();
    /**
     * maps channels to a boolean value showing if they are enabled
     */
    private SparseBooleanArray channelEnabled = new SparseBooleanArray();

    // ---------------------------------------------- Construction

    /**
     * Create a new SoundManager
     *
     * @param context   the Context this sound manger is created for
     * @param maxStreams maximum number of streams
     */
    public SoundManager(Context context, int maxStreams) {
        this.context = context;
        // maxStreams caps how many pool sounds can play at once. The last argument 0 is the source
        // quality.
        this.soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // initially all channels are enabled
        this.channelEnabled.put(0, true);
        // loadSound uses only channels 0 and 1. For any other channel, SparseBooleanArray.get
        // returns false, so its sounds stay silent until setChannelEnabled(channel, true).
        this.channelEnabled.put(1, true);
    }

    public SoundManager(Context context) {
        // Default of 5 simultaneous pool streams.
        this(context, 5);
    }

    // ---------------------------------------------- Overridings

    // make sure resources are freed in any case
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        // Stops and unloads whatever is still registered when the manager is collected.
        dispose();
    }

    // ---------------------------------------------- Implementation

    /**
     * Get the current music volume
     *
     * @return a value between 0 and 1
     */
    protected float getMusicVolume() {
        final AudioManager am = getAudioManager();

        // The cast happens before dividing, so 7 of 15 gives about 0.47 instead of integer 0.
        return (float) am.getStreamVolume(AudioManager.STREAM_MUSIC) / am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Get the current system's volume
     *
     * @return a value between 0 and 1
     */
    protected float getSystemVolume() {
        final AudioManager am = getAudioManager();

        return (float) am.getStreamVolume(AudioManager.STREAM_SYSTEM) / am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
    }

    /**
     * Allow switching on/off sound channels
     *
     * @param channel the sound channel
     * @param enable  if set to true, the given channel is enabled, if
     *                set to false, it is disabled
     */
    public void setChannelEnabled(int channel, boolean enable) {
        // Checked only when a sound is started. Sounds already playing keep playing.
        channelEnabled.put(channel, enable);
    }

    /**
     * Load a sound for the given resource
     *
     * @param resource the resource to load
     * @param channel  the sound channel
     * @return the handle to the loaded sound data
     */
    public Sound loadSoundOnChannel(String resource, int channel) {
        // The raw resource name is the part before the first '.', e.g. "shot.wav" gives "shot". A
        // name without '.' makes substring throw.
        final int resId = this.context.getResources().getIdentifier(resource.substring(0, resource.indexOf('.')), "raw", this.context.getPackageName());
        Sound res;

        // check if we load a MIDI resource
        if (resource.toLowerCase().endsWith(".mid") || resource.toLowerCase().endsWith(".midi")) {
            final MediaPlayer player = MediaPlayer.create(this.context, resId);

            res = Sound.createForMediaPlayer(this, player);
        } else {
            // for all other formats we load using the sound pool

            final int soundId = this.soundPool.load(this.context, resId, 1);

            // SoundPool.load returns before decoding finishes, so an immediate play may produce
            // nothing.
            res = Sound.createForSoundPool(this, soundId);
        }

        // set the initial volume
        final float musicVolume = getMusicVolume();

        // Example: with the system volume considered, system volume 0.5 and music volume 0.8 give
        // 0.4, else 0.8. The value is fixed at load time.
        res.setVolume((isConsiderSystemVolume() ? getSystemVolume() : 1.0f) * musicVolume);
        // start looks the channel up here. A sound not registered, or already released,
        // yields null, and the unboxing error is swallowed, so it never plays.
        this.handleChannels.put(res, channel);

        return res;
    }

    /**
     * Load a sound for the given resource
     *
     * @param resource the resource to load
     * @return the handle to the loaded sound data
     */
    public Sound loadSound(String resource) {
        // MIDI resources go to channel 1, all others to channel 0
        return loadSoundOnChannel(resource, resource.toLowerCase().endsWith(".mid") || resource.toLowerCase().endsWith(".midi") ? 1 : 0);
    }

    /**
     * Is the given sound playing?
     *
     * @param sound the sound to check
     * @return true if the sound is currently playing, else false
     */
    public boolean isPlaying(Sound sound) {
        // A null sound counts as not playing.
        return sound != null && sound.isPlaying();
    }

    /**
     * Play the given sound once
     *
     * @param sound the sound to play
     */
    public void play(Sound sound) {
        start(sound, false);
    }

    /**
     * Start Sound playback. Sound can be played once or in a loop.
     *
     * @param sound  the sound to play
     * @param repeat the sound shall be played repeatedly
     */
    public void start(Sound sound, boolean repeat) {
        try {
            // Unboxing null for an unknown sound, or a null sound, throws, and the catch below
            // hides it.
            if (this.channelEnabled.get((Integer) this.handleChannels.get(sound))) {
                sound.play(repeat);
            }
        } catch (Exception ex) {
            // ignore errors
        }
    }

    /**
     * Pause Sound playback
     *
     * @param sound the sound to pause
     */
    public void stop(Sound sound) {
        try {
            // A null sound or a failed pause is ignored.
            sound.pause();
        } catch (Exception ex) {
            // ignore errors
        }
    }

    /**
     * Rewind the given sound, so that it plays from its start next time
     *
     * @param sound the sound to rewind
     */
    public void rewind(Sound sound) {
        try {
            sound.rewind();
        } catch (Exception ex) {
            // ignore errors
        }
    }

    /**
     * Release a sound resource
     *
     * @param sound the sound to shut down and release
     */
    public void releaseSound(Sound sound) {
        if (sound != null) {
            try {
                // The sound is removed from the map even if stopping fails.
                sound.stop();
            } catch (Exception ex) {
                // ignore errors
            }

            // remove the sound from the list so that we won't try to shut it down again   
            this.handleChannels.remove(sound);
        }
    }

    /**
     * Release all sound resources
     */
    public void dispose() {
        // Each sound is stopped on its own, so one failing sound doesn't keep the rest from
        // being released.
        for (Sound sound : (Set<Sound>) this.handleChannels.keySet()) {
            try {
                sound.stop();
            } catch (Exception ex) {
                // ignore errors
            }
        }

        // Clearing happens after the loop, because removing keys while iterating the key set would
        // throw ConcurrentModificationException.
        this.handleChannels.clear();
    }
}
