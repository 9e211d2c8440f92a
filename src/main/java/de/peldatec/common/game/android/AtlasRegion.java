package de.peldatec.common.game.android;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * A region of a TextureAtlas
 *
 */
class AtlasRegion {

    /**
     * The bitmap constructor wraps a standalone bitmap in its own atlas with bounds covering all
     * of it.
     */
    final GLGraphics renderer;
    /**
     * The atlas containing our bitmap
     */
    public final TextureAtlas atlas;
    /**
     * Where our bitmap is located in our atlas
     */
    public final Rect bounds;

    public AtlasRegion(final GLGraphics renderer, final TextureAtlas atlas, final Rect bounds) {
        this.renderer = renderer;
        this.atlas = atlas;
        this.bounds = bounds;
    }

    public AtlasRegion(final GLGraphics renderer, final Bitmap bitmap) {
        this.renderer = renderer;
        this.atlas = new TextureAtlas(renderer, bitmap);
        this.bounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }
}
