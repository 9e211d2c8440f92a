/*
 * Checks the start screen, which is the first child of the activity's content view. It must be a
 * GameView with a solid background colour whose children are, in order, the title image, the game
 * image and a row of buttons that begins with play and ends with settings. Images are matched by
 * the resource id that Robolectric records when a drawable is created.
 */
package de.peldatec.common.game.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.peldatec.jumpboy.android.MobileJumpboy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start screen
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameViewTest {

    @Test
    public void startShowsTitleIconAndButtonRowOnTheGameColour() {
        final MobileJumpboy a = Robolectric.buildActivity(MobileJumpboy.class).setup().get();
        // The start screen is found by position, as child 0 of the content view.
        final GameView view = (GameView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        // The button row is the third child, after the two images.
        final ViewGroup buttons = (ViewGroup) view.getChildAt(2);

        assertEquals(Color.rgb(131, 134, 81), ((ColorDrawable) view.getBackground()).getColor());
        assertEquals(a.getResourceId("mobilejumpboy_title", "drawable"), imageOf(view.getChildAt(0)));
        assertEquals(a.getResourceId("mobilejumpboy", "drawable"), imageOf(view.getChildAt(1)));
        assertEquals(a.getResourceId("icon_play", "drawable"), imageOf(buttons.getChildAt(0)));
        // The settings button is found as the last child, so buttons added between play and
        // settings do not break this check.
        assertEquals(a.getResourceId("icon_settings", "drawable"), imageOf(buttons.getChildAt(buttons.getChildCount() - 1)));
    }

    /**
     * A child that is not an ImageView throws ClassCastException here, which fails the test.
     */
    private static int imageOf(final Object view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }
}
