package de.peldatec.common.game.android;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Contains an OpenGl texture of specific size which can be used multiple times
 * to draw bitmap parts on screen
 *
 */
class TextureSprite {

    /**
     * Owns the scratch arrays and shared buffers used below; every draw overwrites
     * renderer.matrixValues and renderer.scratchInts.
     */
    final GLGraphics renderer;
    /**
     * internal ID of the texture we contain
     */
    public final int textureId;
    /**
     * width of texture in pixels
     */
    public final int width;
    /**
     * height of texture in pixels
     */
    public final int height;

    /**
     * width and height are the full texture size, used to turn crop pixels into 0..1 texture
     * coordinates.
     */
    public TextureSprite(final GLGraphics renderer, final int textureId, final int width, final int height) {
        this.renderer = renderer;
        this.textureId = textureId;
        this.width = width;
        this.height = height;
    }

    /**
     * Draws this sprite to a specific location on screen.
     *
     * @param gl GL10 object
     * @param x where to place the sprite
     * @param y where to place the sprite
     */
    public synchronized void drawAt(final GL10 gl, final AtlasRegion atlasRegion, final float x, final float y) {
        // copy the values of the identity matrix into our values array and them replace translation values with given ones
        System.arraycopy(GLGraphics.identityValues, 0, renderer.matrixValues, 0, GLGraphics.identityValues.length);
        renderer.matrixValues[Matrix.MTRANS_X] = x;
        renderer.matrixValues[Matrix.MTRANS_Y] = y;

        drawQuad(gl, atlasRegion, renderer.matrixValues, null);
    }

    /**
     * Draws this sprite to a specific location and with specific dimensions on screen using a given transformation matrix
     *
     * @param gl GL10 object
     * @param matrix controlling the translation and scale of the sprite
     */
    public synchronized void drawMatrix(final GL10 gl, final AtlasRegion atlasRegion, final Matrix matrix) {
        // Only the copy in renderer.matrixValues is adjusted by drawQuad; the caller's Matrix
        // stays unchanged.
        matrix.getValues(renderer.matrixValues);

        drawQuad(gl, atlasRegion, renderer.matrixValues, null);
    }

    /**
     * Draws a part of this sprite to a specific location on screen.
     *
     * @param gl GL10 object
     * @param sourceRect region of the texture to draw
     * @param rect location to draw the texture at
     */
    public synchronized void drawInRect(final GL10 gl, final AtlasRegion atlasRegion, final Rect sourceRect, final Rect rect) {
        // copy the values of the identity matrix into our values array and them replace translation and scale values with given ones
        System.arraycopy(GLGraphics.identityValues, 0, renderer.matrixValues, 0, GLGraphics.identityValues.length);
        renderer.matrixValues[Matrix.MTRANS_X] = rect.left;
        renderer.matrixValues[Matrix.MTRANS_Y] = rect.top;
        // Scale is destination size over source size, e.g. a 16 pixel wide source drawn into a 32
        // wide rect gives 2. A zero-sized sourceRect gives an infinite float scale, not an
        // exception.
        renderer.matrixValues[Matrix.MSCALE_X] = ((float) rect.width() / sourceRect.width());
        renderer.matrixValues[Matrix.MSCALE_Y] = ((float) rect.height() / sourceRect.height());

        drawQuad(gl, atlasRegion, renderer.matrixValues, sourceRect);
    }

    /**
     * Draws a rectangle with our texture at supplied location and with supplied
     * scale factors.
     *
     * @param gl GL10 object to use to draw the quad
     * @param atlasRegion Region of atlas to be drawn on screen
     * @param matrixValues values of transform matrix we apply to draw rectangle
     * @param rect region of the texture to draw
     */
    private synchronized void drawQuad(GL10 gl, final AtlasRegion atlasRegion, final float[] matrixValues, final Rect rect) {
        // before drawing anything we have to apply scaling to draw texture at the correct view location
        matrixValues[Matrix.MTRANS_X] *= renderer.scaleX;
        // Position is scaled before the translation is added, so transX/transY are in view pixels:
        // x 10, scaleX 2, transX 5 gives 25.
        matrixValues[Matrix.MTRANS_Y] *= renderer.scaleY;
        // if the renderer is using translation we apply it here
        matrixValues[Matrix.MTRANS_X] += renderer.transX;
        matrixValues[Matrix.MTRANS_Y] += renderer.transY;
        // also use scale correctly
        matrixValues[Matrix.MSCALE_X] *= renderer.scaleX;
        // The sprite's own scale is multiplied by the renderer scale, so a 0.5 sprite scale on a
        // 2x renderer draws at 1.
        matrixValues[Matrix.MSCALE_Y] *= renderer.scaleY;

        // Every GL call below must go through GLES20 or the GL10 object according to this flag.
        final boolean useShaders = renderer.view.useGles20;

        // Enable 2D textures
        if (!useShaders) {
            gl.glEnable(GL10.GL_TEXTURE_2D);
        }

        // Bind the texture, but avoid re-binding if it was already bound
        if (renderer.boundTexture != this.textureId) {
            if (useShaders) {
                GLES20.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
            } else {
                gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
            }

            // Other code that binds textures must keep boundTexture current, or this check skips a
            // bind that is needed.
            renderer.boundTexture = this.textureId;
        }

        // calculate position and total size of our sprite as well as positions of its texture
        final int spriteWidth = this.width;
        final int spriteHeight = this.height;

        final int regionX, regionY, regionWidth, regionHeight, totalWidth, totalHeight;

        if (atlasRegion.bounds != null) {
            // we are an atlas region and have an own position inside the TextureAtlas, so we use that
            regionWidth = atlasRegion.bounds.width();
            regionHeight = atlasRegion.bounds.height();
            regionX = atlasRegion.bounds.left;
            // The crop rectangle starts at the region's bottom row with a negative height, which
            // flips the image vertically: top 32, height 16 gives v 48, height -16.
            regionY = atlasRegion.bounds.top + regionHeight;

            renderer.scratchInts[0] = regionX;
            renderer.scratchInts[1] = regionY;
            renderer.scratchInts[2] = regionWidth;
            renderer.scratchInts[3] = -regionHeight;

            // Texture coordinates are normalised against the whole atlas texture; this may create
            // that texture on first use.
            final TextureSprite textureAtlasTexture = atlasRegion.atlas.getTexture(gl);
            totalWidth = textureAtlasTexture.width;
            totalHeight = textureAtlasTexture.height;
        } else {
            // we don't have a parent texture atlas, so we're getting drawn fully
            regionWidth = spriteWidth;
            regionHeight = spriteHeight;
            regionX = 0;
            // Without atlas bounds the crop covers the whole sprite: (0, height, width, -height).
            regionY = regionHeight;

            renderer.scratchInts[0] = regionX;
            renderer.scratchInts[1] = regionY;
            renderer.scratchInts[2] = regionWidth;
            renderer.scratchInts[3] = -regionHeight;

            totalWidth = spriteWidth;
            totalHeight = spriteHeight;
        }

        // The drawn size defaults to the region size and is replaced by the source rect size
        // below.
        int viewWidth = regionWidth;
        int viewHeight = regionHeight;

        if (rect != null) {
            // if we are given a view rect to draw we apply it to the texture coordinates and the view dimensions
            renderer.scratchInts[0] += rect.left;
            // rect is relative to the region: region top 32 height 16, rect top 4 height 8 gives
            // 48 - 16 + 4 + 8 = 44.
            renderer.scratchInts[1] += -regionHeight + rect.top + rect.height();
            renderer.scratchInts[2] = rect.width();
            renderer.scratchInts[3] = -rect.height();

            viewWidth = rect.width();
            viewHeight = rect.height();
        }

        // These values already include the renderer scale and translation applied above.
        final float scaleX = matrixValues[Matrix.MSCALE_X];
        final float scaleY = matrixValues[Matrix.MSCALE_Y];
        final float x = matrixValues[Matrix.MTRANS_X];
        final float y = matrixValues[Matrix.MTRANS_Y];

        // if supported and the transform has no skew we use glDrawTexfOES for drawing
        if (renderer.view.hasDrawTextureExtension && matrixValues[Matrix.MSKEW_X] == 0 && matrixValues[Matrix.MSKEW_Y] == 0) {
            ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, renderer.scratchInts, 0);
            ((GL11Ext) gl).glDrawTexfOES(
                    x,
                    renderer.view.getHeight() - y - (viewHeight * scaleY),
                    0,
                    viewWidth * scaleX,
                    viewHeight * scaleY);
        } // otherwise we use the manual approach with separate rectangle and texture buffers
        else {
            // the rectangle and texture buffers are shared, so we synchronize their use
            synchronized (renderer.rectBuffer) {
                // write vertice data into rect buffer
                renderer.rectBuffer.rewind();
                // Quad corners (0,0), (0,h), (w,h), (w,0) in unscaled pixels; position and scale
                // come from the model transform.
                renderer.rectBuffer.put(0f);
                renderer.rectBuffer.put(0f);
                renderer.rectBuffer.put(0f);
                renderer.rectBuffer.put(viewHeight);
                renderer.rectBuffer.put(viewWidth);
                renderer.rectBuffer.put(viewHeight);
                renderer.rectBuffer.put(viewWidth);
                renderer.rectBuffer.put(0f);
                // reset the buffer position
                renderer.rectBuffer.position(0);

                // With the flipped crop, texPosBottom is the region's first bitmap row, so vertex
                // y 0 samples the image top. Top 32, height 16, atlas height 64 gives texPosTop
                // 0.75 and texPosBottom 0.5.
                final float texPosLeft = (renderer.scratchInts[0]) / (float) totalWidth;
                final float texPosTop = (renderer.scratchInts[1]) / (float) totalHeight;
                final float texPosRight = (renderer.scratchInts[0] + renderer.scratchInts[2]) / (float) totalWidth;
                final float texPosBottom = (renderer.scratchInts[1] + renderer.scratchInts[3]) / (float) totalHeight;

                // The four coordinate pairs must stay in the same order as the four vertices
                // written above.
                renderer.texCoordBuffer.rewind();
                renderer.texCoordBuffer
                        .put(texPosLeft).put(texPosBottom)
                        .put(texPosLeft).put(texPosTop)
                        .put(texPosRight).put(texPosTop)
                        .put(texPosRight).put(texPosBottom);

                // reset the buffer position
                renderer.texCoordBuffer.position(0);

                // if we are using shaders we need to manually apply the model matrix
                if (useShaders) {
                    // make backup of projection matrix
                    System.arraycopy(renderer.projection, 0, renderer.savedProjection, 0, renderer.projection.length);

                    // The shared projection is changed in place for this one quad; savedProjection
                    // keeps the copy to restore afterwards.
                    android.opengl.Matrix.translateM(renderer.projection, 0, x, y, 0);
                    android.opengl.Matrix.scaleM(renderer.projection, 0, scaleX, scaleY, 1);

                    // A location of -1 means the program has no such uniform; the quad is then not
                    // drawn.
                    final int projectionLocation = GLES20.glGetUniformLocation(renderer.program, "projMatrix");
                    if (projectionLocation == -1) {
                        renderer.logError("ortho2D: Unable to get uniform 'projMatrix'");
                    } else {
                        renderer.logGlError("ortho2D: glGetUniformLocation");
                        GLES20.glUniformMatrix4fv(projectionLocation, 1, false, renderer.projection, 0);

                        final int vertexPointer = GLES20.glGetAttribLocation(renderer.program, "vPosition");
                        final int texCoords = GLES20.glGetAttribLocation(renderer.program, "tex_coords");
                        final int texIdLocation = GLES20.glGetUniformLocation(renderer.program, "tex_id");

                        GLES20.glUniform1i(GLES20.glGetUniformLocation(renderer.program, "use_tex"), 1);
                        // The sampler reads texture unit 0.
                        GLES20.glUniform1i(texIdLocation, 0);

                        GLES20.glEnableVertexAttribArray(vertexPointer);
                        GLES20.glEnableVertexAttribArray(texCoords);

                        // Both buffers were reset to position 0 above, as the pointers start
                        // reading there.
                        GLES20.glVertexAttribPointer(vertexPointer, 2, GLES20.GL_FLOAT, false, 0, renderer.rectBuffer);
                        GLES20.glVertexAttribPointer(texCoords, 2, GLES20.GL_FLOAT, false, 0, renderer.texCoordBuffer);

                        // draw the rect
                        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);

                        // Disabling the attribute arrays keeps later draws from reading these
                        // buffers.
                        GLES20.glDisableVertexAttribArray(vertexPointer);
                        GLES20.glDisableVertexAttribArray(texCoords);

                        // restore projection matrix
                        System.arraycopy(renderer.savedProjection, 0, renderer.projection, 0, renderer.projection.length);
                        // The restored projection must be uploaded again, or the next draw would
                        // still use this quad's transform.
                        GLES20.glUniformMatrix4fv(projectionLocation, 1, false, renderer.projection, 0);
                    }
                } // otherwise we use the deprecated fixed function pipeline
                else { // Tell OpenGL to apply the texture rect to the triangle fan

                    // remember the current model view matrix
                    gl.glPushMatrix();

                    // set our scale and translation, which will be applied during drawing
                    gl.glTranslatef(x, y, 0);
                    // Translation comes before scale so the scale applies to the quad around its
                    // origin, not to its offset.
                    gl.glScalef(scaleX, scaleY, 1);

                    // draw rect
                    gl.glVertexPointer(2, GL10.GL_FLOAT, 0, renderer.rectBuffer);
                    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, renderer.texCoordBuffer);
                    gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);

                    // restore the model view matrix to prevent contamination
                    gl.glPopMatrix();
                }
            }
        }
    }
}
