package de.peldatec.common.game.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * Renders a game with OpenGL ES 1.1 or 2.0. The game thread records the drawing calls of a frame, swapOpQueues hands
 * them to the GL thread and flush draws them there. Bitmaps are drawn as textures, alone or packed into texture
 * atlases; text and filled rectangles are drawn as bitmaps made for them.
 */
public class GLGraphics implements Graphics {

    /**
     * values of the identity matrix in the order of android.graphics.Matrix.getValues
     */
    static final float[] identityValues = {1, 0, 0, 0, 1, 0, 0, 0, 1};
    private static final String VERTEX_SHADER = "uniform mat4 projMatrix;\n"
            + "attribute vec2 vPosition;\n"
            + "attribute vec2 tex_coords;\n"
            + "varying vec2 v_tex;\n"
            + "void main() {\n"
            + "  v_tex = tex_coords;\n"
            + "  gl_Position = projMatrix * vec4(vPosition, 0.0, 1.0);\n"
            + "}\n";
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "uniform sampler2D tex_id;\n"
            + "uniform int use_tex;\n"
            + "uniform float alpha;\n"
            + "varying vec2 v_tex;\n"
            + "void main() {\n"
            + "  gl_FragColor = (use_tex == 1 ? texture2D(tex_id, v_tex) : vec4(1.0)) * alpha;\n"
            + "}\n";
    /**
     * at most this many textures are kept, then all are made anew
     */
    private static final int MAX_TEXTURES = 256;
    /**
     * size of a texture atlas
     */
    private static final int ATLAS_SIZE = 1024;

    /**
     * the view we render for
     */
    final GLSurfaceViewExt view;
    /**
     * scratch values of the matrix of a sprite being drawn
     */
    final float[] matrixValues = new float[9];
    /**
     * scale and translation applied to everything drawn
     */
    float scaleX = 1, scaleY = 1, transX = 0, transY = 0;
    /**
     * the texture bound last
     */
    int boundTexture = 0;
    /**
     * scratch crop rectangle of a texture
     */
    final int[] scratchInts = new int[4];
    /**
     * vertices and texture coordinates of a quad
     */
    final FloatBuffer rectBuffer = createFloatBuffer(8), texCoordBuffer = createFloatBuffer(8);
    /**
     * projection matrix of the shader program and a scratch copy of it
     */
    final float[] projection = new float[16], savedProjection = new float[16];
    /**
     * shader program for OpenGL ES 2.0
     */
    int program = 0;

    /**
     * operations recorded by the game thread and those the GL thread draws
     */
    private List backOps = new ArrayList(), frontOps = new ArrayList();
    private int backCount = 0, frontCount = 0;
    /**
     * the atlas regions of the bitmaps drawn, and the atlases
     */
    private final Map regions = new HashMap();
    private final List atlases = new ArrayList();
    /**
     * the textures made, by their bitmaps
     */
    private final Map textures = new HashMap();
    /**
     * bitmaps made for strings and colours
     */
    private final Map madeBitmaps = new HashMap();
    private final Rect sourceRect = new Rect(0, 0, 1, 1), targetRect = new Rect();
    private boolean useAtlas = false;
    private boolean cachesCleared = false;
    private int width = 0, height = 0;

    public GLGraphics(final GLSurfaceViewExt view) {
        this.view = view;
    }

    private static FloatBuffer createFloatBuffer(final int floats) {
        return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    void logError(final String message) {
        Log.e("GLGraphics", message);
    }

    void logGlError(final String operation) {
        final int error = GLES20.glGetError();

        if (error != GLES20.GL_NO_ERROR) {
            logError(operation + ": glError " + error);
        }
    }

    /**
     * Pack bitmaps into shared atlases; needed where textures must have sizes that are powers of two
     */
    public void setUseAtlas(final boolean useAtlas) {
        this.useAtlas = useAtlas;
    }

    /**
     * Forget all textures, e.g. after the GL context was lost
     */
    public synchronized void clearCaches() {
        this.cachesCleared = true;
    }

    /**
     * Set the viewport's projection: x from left to right, y from top to bottom
     */
    public void setOrtho2D(final GL10 gl, final float left, final float right, final float bottom, final float top) {
        this.width = (int) Math.abs(right - left);
        this.height = (int) Math.abs(bottom - top);

        if (this.view.useGles20) {
            if (this.program == 0) {
                this.program = createProgram();
            }
            GLES20.glUseProgram(this.program);
            android.opengl.Matrix.orthoM(this.projection, 0, left, right, bottom, top, -1, 1);
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(this.program, "projMatrix"), 1, false, this.projection, 0);
            logGlError("ortho2D: glUniformMatrix4fv");
        } else {
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadIdentity();
            gl.glOrthof(left, right, bottom, top, -1, 1);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glLoadIdentity();
        }
    }

    private int createProgram() {
        final int result = GLES20.glCreateProgram();

        GLES20.glAttachShader(result, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(result, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(result);
        logGlError("glLinkProgram");

        return result;
    }

    private int loadShader(final int type, final String source) {
        final int shader = GLES20.glCreateShader(type);

        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        logGlError("glCompileShader");

        return shader;
    }

    /**
     * Make a texture of a bitmap; to be called on the GL thread
     */
    TextureSprite createTexture(final GL10 gl, final Bitmap bitmap) {
        final int[] ids = new int[1];

        if (this.view.useGles20) {
            GLES20.glGenTextures(1, ids, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        } else {
            gl.glGenTextures(1, ids, 0);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        }
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        this.boundTexture = ids[0];

        final TextureSprite texture = new TextureSprite(this, ids[0], bitmap.getWidth(), bitmap.getHeight());
        // an atlas that got another bitmap is made anew, its old texture is of no use
        deleteTexture(gl, (TextureSprite) this.textures.put(bitmap, texture));

        return texture;
    }

    private void deleteTexture(final GL10 gl, final TextureSprite texture) {
        if (texture != null) {
            final int[] ids = {texture.textureId};

            if (this.view.useGles20) {
                GLES20.glDeleteTextures(1, ids, 0);
            } else {
                gl.glDeleteTextures(1, ids, 0);
            }
        }
    }

    /**
     * Hand the operations recorded since the last call to the GL thread
     */
    public synchronized void swapOpQueues() {
        final List swap = this.frontOps;

        this.frontOps = this.backOps;
        this.backOps = swap;
        this.frontCount = this.backCount;
        this.backCount = 0;
    }

    /**
     * Draw the operations handed over last; to be called on the GL thread
     */
    public synchronized void flush(final GL10 gl) {
        if (this.cachesCleared || this.regions.size() > MAX_TEXTURES) {
            releaseTextures(gl, !this.cachesCleared);
        }
        if (this.view.useGles20) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        } else {
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        }

        for (int i = 0; i < this.frontCount; ++i) {
            final DrawCommand cmd = (DrawCommand) this.frontOps.get(i);
            final Bitmap bitmap = (Bitmap) cmd.args[0];
            final AtlasRegion region = getRegion(bitmap);
            final float alpha = (cmd.color >>> 24) / 255f;

            // the paint's alpha fades what is drawn
            if (this.view.useGles20) {
                GLES20.glUniform1f(GLES20.glGetUniformLocation(this.program, "alpha"), alpha);
            } else {
                gl.glColor4f(alpha, alpha, alpha, alpha);
            }

            if (cmd.opcode == 5) {
                // a rectangle: the one pixel bitmap of its colour stretched over it
                this.targetRect.set((int) cmd.left, (int) cmd.top, (int) (cmd.left + cmd.width), (int) (cmd.top + cmd.height));
                region.atlas.getTexture(gl).drawInRect(gl, region, this.sourceRect, this.targetRect);
            } else {
                region.atlas.getTexture(gl).drawAt(gl, region, cmd.left, cmd.top);
            }
        }
        this.frontCount = 0;
    }

    /**
     * Get the place of a bitmap in a texture, putting it into one if needed
     */
    private AtlasRegion getRegion(final Bitmap bitmap) {
        AtlasRegion region = (AtlasRegion) this.regions.get(bitmap);

        for (int i = 0; region == null && this.useAtlas && i < this.atlases.size(); ++i) {
            region = ((TextureAtlas) this.atlases.get(i)).addBitmap(bitmap);
        }
        if (region == null && this.useAtlas && bitmap.getWidth() <= ATLAS_SIZE && bitmap.getHeight() < ATLAS_SIZE / 2) {
            final TextureAtlas atlas = new TextureAtlas(this, ATLAS_SIZE, ATLAS_SIZE, bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig());

            this.atlases.add(atlas);
            region = atlas.addBitmap(bitmap);
        }
        if (region == null) {
            region = new AtlasRegion(this, bitmap);
        }
        this.regions.put(bitmap, region);

        return region;
    }

    /**
     * Drop all textures; those still valid in the GL context are deleted
     */
    private void releaseTextures(final GL10 gl, final boolean delete) {
        for (final Object texture : this.textures.values()) {
            if (delete) {
                deleteTexture(gl, (TextureSprite) texture);
            }
        }
        for (final Object region : this.regions.values()) {
            ((AtlasRegion) region).atlas.clearCachedTexture();
        }
        for (final Object atlas : this.atlases) {
            ((TextureAtlas) atlas).recycle();
        }
        this.textures.clear();
        this.regions.clear();
        this.atlases.clear();
        this.madeBitmaps.clear();
        this.boundTexture = 0;
        this.cachesCleared = false;
    }

    private synchronized void record(final int opcode, final float x, final float y, final float w, final float h, final Paint paint, final Bitmap bitmap) {
        final DrawCommand cmd;

        if (this.backCount >= this.backOps.size()) {
            this.backOps.add(cmd = new DrawCommand());
        } else {
            cmd = (DrawCommand) this.backOps.get(this.backCount);
        }
        cmd.opcode = opcode;
        cmd.left = x;
        cmd.top = y;
        cmd.width = w;
        cmd.height = h;
        cmd.color = paint == null ? Color.WHITE : paint.getColor();
        cmd.args[0] = bitmap;
        ++this.backCount;
    }

    /**
     * Get a bitmap made before for the key, or null
     */
    private synchronized Bitmap getMadeBitmap(final String key) {
        if (this.madeBitmaps.size() > MAX_TEXTURES / 2) {
            this.madeBitmaps.clear();
        }
        return (Bitmap) this.madeBitmaps.get(key);
    }

    @Override
    public void drawBitmap(final Bitmap bitmap, final float x, final float y, final Paint paint) {
        record(1, x, y, 0, 0, paint, bitmap);
    }

    @Override
    public synchronized void drawString(final String str, final float x, final float y, final Paint paint) {
        final String key = str + '\u0000' + paint.getColor() + '\u0000' + paint.getTextSize() + '\u0000' + paint.getTypeface();
        final Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        Bitmap bitmap = getMadeBitmap(key);

        if (bitmap == null) {
            bitmap = BitmapUtils.createEmptyBitmap(Math.max(1, (int) Math.ceil(paint.measureText(str))), Math.max(1, metrics.bottom - metrics.top), Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawText(str, 0, -metrics.top, paint);
            this.madeBitmaps.put(key, bitmap);
        }
        // the bitmap's top lies above the base line
        record(4, x, y + metrics.top, 0, 0, null, bitmap);
    }

    @Override
    public synchronized void fillRect(final float x1, final float y1, final float x2, final float y2, final Paint paint) {
        final int color = paint == null ? Color.WHITE : paint.getColor();
        final String key = "#" + color;
        Bitmap bitmap = getMadeBitmap(key);

        if (bitmap == null) {
            bitmap = BitmapUtils.createEmptyBitmap(1, 1, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            this.madeBitmaps.put(key, bitmap);
        }
        record(5, x1, y1, x2 - x1, y2 - y1, null, bitmap);
    }

    /**
     * The size of the surface; the view's size until the surface reported its own
     */
    @Override
    public int getWidth() {
        return this.width > 0 ? this.width : this.view.getWidth();
    }

    @Override
    public int getHeight() {
        return this.height > 0 ? this.height : this.view.getHeight();
    }
}
