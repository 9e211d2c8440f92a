/*
 * Drives the game's GameGLSurfaceView with a GL10 built by java.lang.reflect.Proxy, which only
 * records method names and returns null, so the renderer runs without a real GL context. The first
 * test checks that the size given to onSurfaceChanged wins over the view layout. It then checks
 * that a frame requested by redraw issues glDrawArrays, while a later onDrawFrame with no new
 * request issues none. The second test feeds bitmaps of several widths to a 64 by 64 TextureAtlas.
 */
package de.peldatec.common.game.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import de.peldatec.jumpboy.android.LevelScreen;
import de.peldatec.jumpboy.android.MobileJumpboy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * The OpenGL surface, with a GL that only notes the calls made to it
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GLGraphicsTest {

    @Test
    public void glSurfaceDrawsEachRequestedFrameOnceAtTheSurfaceSize() throws Exception {
        final LevelScreen g = (LevelScreen) Robolectric.buildActivity(MobileJumpboy.class).setup().get().getGame();
        final GameGLSurfaceView view = (GameGLSurfaceView) g.getSurface();
        final Graphics graphics = view.getRenderer();
        final List<String> calls = new ArrayList<String>();
        // Every GL call is recorded by name only, so the assertions below can only count calls,
        // not check their arguments.
        final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class}, (proxy, method, args) -> {
            calls.add(method.getName());
            return null;
        });

        view.layout(0, 0, 640, 360);
        // Before the surface reports a size, the graphics take their width from the 640 pixel
        // layout.
        assertEquals(640, graphics.getWidth());
        view.onSurfaceChanged(gl, 320, 180);
        // Once onSurfaceChanged reports 320 by 180, that size replaces the layout's 640 by 360.
        assertEquals(320, graphics.getWidth());
        assertEquals(180, graphics.getHeight());

        g.resetLevel(0, 3);
        view.redraw();
        // Calls made during level setup are dropped, so only those issued by the requested frame
        // are counted.
        calls.clear();
        view.onDrawFrame(gl);
        assertTrue(calls.contains("glDrawArrays"));
        calls.clear();
        view.onDrawFrame(gl);
        // No redraw was requested since the last frame, so the second onDrawFrame must not draw
        // again.
        assertEquals(0, Collections.frequency(calls, "glDrawArrays"));
    }

    @Test
    public void atlasTakesOnlyBitmapsThatFit() {
        final TextureAtlas atlas = new TextureAtlas(null, 64, 64, Bitmap.Config.ARGB_8888);

        // At 128 pixels, the bitmap is wider than the whole 64 pixel atlas, so addBitmap returns
        // null.
        assertNull(atlas.addBitmap(Bitmap.createBitmap(128, 8, Bitmap.Config.ARGB_8888)));
        // A 48 pixel bitmap fits and returns a non-null result.
        assertNotNull(atlas.addBitmap(Bitmap.createBitmap(48, 8, Bitmap.Config.ARGB_8888)));
        // no room beside it, and a new row is no wider
        assertNull(atlas.addBitmap(Bitmap.createBitmap(100, 8, Bitmap.Config.ARGB_8888)));
    }
}
