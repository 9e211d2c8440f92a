/*
 * Records Graphics drawing calls as reusable DrawCommand entries and replays them onto an Android
 * Canvas. Each drawing method goes through addCommand, which fills the next entry of the back
 * list. swapBuffers makes the recorded back list the front list, and draw then replays the front
 * entries in order and clears the front count. All three are synchronized on the instance, so
 * recording, swapping and replaying never overlap.
 */
package de.peldatec.common.game.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Recording and replaying of Graphics syscalls.
 */
public class DrawCommandList implements Graphics {

    /**
     * Set by draw from the last canvas replayed onto, so getWidth and getHeight return 0 until the
     * first draw.
     */
    private int width;
    private int height;

    // for n-buffering, we need a list of buffers:
    private final List[] buffers;
    /**
     * The lists keep old DrawCommand objects for reuse, so frontCount and backCount, not the list
     * sizes, say how many entries are live.
     */
    private List frontList;
    private List backList;
    private int frontCount, backCount;

    public DrawCommandList() {
        this.buffers = new List[]{
                new ArrayList(384),
                new ArrayList(384),
        };
        this.frontList = this.buffers[0];
        this.backList = this.buffers[1];
        this.frontCount = this.backCount = 0;
    }

    /**
     * A frame recorded but not yet drawn is dropped. The old front list becomes the back list with
     * count 0, so its entries are overwritten. Example: back 12 and front 7 give front 12 and back
     * 0.
     */
    protected synchronized void swapBuffers() {
        List swap = this.frontList;
        this.frontList = this.backList;
        this.backList = swap;
        this.frontCount = this.backCount;
        this.backCount = 0;
    }

    public synchronized void draw(Canvas canvas) {
        this.width = canvas.getWidth();
        this.height = canvas.getHeight();

        final List list = this.frontList;
        for (int numCommands = this.frontCount, i = 0; i < numCommands; i++) {

            DrawCommand cmd = (DrawCommand) list.get(i);

            // colorOf yields opaque white for a null paint.
            paint.setColor(cmd.color);

            switch (cmd.opcode) {
                // bitmap at a position, bitmap region, bitmap with matrix
                case 1:
                case 2:
                case 3:
                    final Bitmap bitmap = (Bitmap) cmd.args[0];

                    // The filter taken from the caller's paint at record time is set on the shared
                    // paint only for this call. It is cleared afterwards so it does not tint later
                    // rectangles.
                    paint.setColorFilter((ColorFilter) cmd.args[1]);

                    switch (cmd.opcode) {
                        case 1:
                            canvas.drawBitmap(bitmap, cmd.left, cmd.top, paint);
                            break;
                        case 2:
                            canvas.drawBitmap(bitmap, (Rect) cmd.args[2], (Rect) cmd.args[3], paint);
                            break;
                        case 3:
                            canvas.drawBitmap(bitmap, (Matrix) cmd.args[2], paint);
                            break;
                        default:
                            // doesn't happen
                    }

                    paint.setColorFilter(null);
                    break;
                // string
                case 4:
                    final String string = cmd.args[0].toString();
                    // Text uses the caller's Paint reference stored at record time, so changes
                    // made to that paint before replay also show up.
                    final Paint textPaint = (Paint) cmd.args[3];

                    canvas.drawText(string, cmd.left, cmd.top, textPaint);
                    break;
                // filled rectangle
                case 5:
                    // fillRect stored the size as differences. Example: fillRect(10, 20, 30, 50)
                    // stores width 20 and height 30, and the rectangle drawn runs from (10, 20) to
                    // (30, 50).
                    canvas.drawRect(cmd.left, cmd.top, cmd.left + cmd.width, cmd.top + cmd.height, paint);
                    break;
                // integer as string
                case 6:
                    canvas.drawText(Integer.toString(cmd.intArg), cmd.left, cmd.top, (Paint) cmd.args[3]);
                    break;
                // save canvas state
                case 7:
                    canvas.save();
                    break;
                // restore canvas state
                case 8:
                    canvas.restore();
                    break;
                // set canvas matrix
                case 9:
                    canvas.setMatrix((Matrix) cmd.args[0]);
                    break;
                default:
                    // An unknown opcode ends the replay here, and frontCount is then not reset.
                    throw new UnsupportedOperationException("Canvas Operation '" + cmd.opcode + "' not supported yet.");
            }
        }

        // Without a new swap, a second draw replays nothing.
        this.frontCount = 0;
    }

    private synchronized DrawCommand addCommand(int opcode, int color, float left, float top, float width, float height, int intArg, float floatArg, Object arg0, Object arg1, Object arg2, Object arg3) {
        DrawCommand cmd;

        // Entries below the list size are overwritten instead of allocated. Example: with 5 stored
        // entries, the sixth command appends a new one. The lists never shrink.
        if (this.backCount >= this.backList.size()) {
            this.backList.add(cmd = new DrawCommand());
        } else {
            cmd = (DrawCommand) this.backList.get(this.backCount);
        }

        cmd.opcode = opcode;
        cmd.left = left;
        cmd.top = top;
        cmd.width = width;
        cmd.height = height;
        cmd.color = color;
        cmd.intArg = intArg;
        cmd.floatArg = floatArg;

        // All four slots are written on every call, so references from an entry's earlier use do
        // not carry over.
        cmd.args[0] = arg0;
        cmd.args[1] = arg1;
        cmd.args[2] = arg2;
        cmd.args[3] = arg3;

        ++this.backCount;

        return cmd;
    }

    private int colorOf(Paint paint) {
        return paint == null ? Color.WHITE : paint.getColor();
    }

    private ColorFilter colorFilterOf(Paint paint) {
        return paint == null ? null : paint.getColorFilter();
    }

    @Override
    public void drawBitmap(Bitmap bitmap, float x, float y, Paint paint) {
        addCommand(1, colorOf(paint),
                x, y,
                0, 0,
                0, 0,
                bitmap,
                colorFilterOf(paint), null, null);
    }

    @Override
    public void drawString(String str, float x, float y, Paint paint) {
        // Unlike drawBitmap and fillRect, this needs a non-null paint.
        addCommand(4, colorOf(paint),
                x, y,
                0, 0,
                0, paint.getTextSize(),
                str,
                paint.getTypeface(),
                paint.getFlags(),
                paint);
    }

    @Override
    public void fillRect(float x1, float y1, float x2, float y2, Paint paint) {
        addCommand(5, colorOf(paint),
                x1, y1,
                x2 - x1, y2 - y1,
                0, 0,
                null, null, null, null);
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    /**
     * A single Paint shared by every non-text command, with its color set from each command during
     * replay.
     */
    private final Paint paint = new Paint();
}
