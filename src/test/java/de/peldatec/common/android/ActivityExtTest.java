/*
 * Starts the game activity under Robolectric and looks strings up by resource name through
 * getResourceString. A name found in the resources gives its text, here "Play", and an unknown
 * name gives null instead of an exception.
 */
package de.peldatec.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.peldatec.jumpboy.android.MobileJumpboy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Strings looked up by name, as the game's texts and its optional messages are
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityExtTest {

    @Test
    public void stringByNameIsItsTextOrNullWhenMissing() {
        final MobileJumpboy a = Robolectric.buildActivity(MobileJumpboy.class).setup().get();

        assertEquals("Play", a.getResourceString("menu_start"));
        // Callers can test for null to treat a message as absent.
        assertNull(a.getResourceString("msg_noSuchText"));
    }
}
