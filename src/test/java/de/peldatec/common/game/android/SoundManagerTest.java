/*
 * Loads an effect and a looping music track through the game's SoundManager and switches channels
 * on and off between starts. Effects on a disabled channel never reach the SoundPool, which
 * Robolectric records by resource, while music on an enabled channel still plays. With the roles
 * swapped, the effect plays and the music stays silent.
 */
package de.peldatec.common.game.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import de.peldatec.jumpboy.android.MobileJumpboy;
import de.peldatec.jumpboy.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Effects on channel 0 and music on channel 1, each switched off by its own setting
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundManagerTest {

    @Test
    public void soundStartedOnADisabledChannelStaysSilent() {
        // Robolectric's MediaPlayer needs media info for a data source before it can prepare. This
        // gives every source a duration of 1000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        final SoundManager sounds = Robolectric.buildActivity(MobileJumpboy.class).setup().get().getGame().getSoundManager();
        final Sound effect = sounds.loadSound("coin.ogg"), music = sounds.loadSound("music1.midi");

        sounds.setChannelEnabled(0, false);
        sounds.play(effect);
        sounds.start(music, true);
        assertFalse(shadowOf(sounds.getSoundPool()).wasResourcePlayed(R.raw.coin));
        // Muting channel 0 silences only the effect; the music on channel 1 still plays.
        assertTrue(sounds.isPlaying(music));

        // The music is stopped first, so the isPlaying check below reflects only the second start.
        sounds.stop(music);
        sounds.setChannelEnabled(0, true);
        sounds.setChannelEnabled(1, false);
        sounds.play(effect);
        sounds.start(music, true);
        // The coin had not been played before this point, so the record now comes from the second
        // play.
        assertTrue(shadowOf(sounds.getSoundPool()).wasResourcePlayed(R.raw.coin));
        assertFalse(sounds.isPlaying(music));
    }
}
