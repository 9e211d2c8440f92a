/*
 * Reusable record of one drawing call, filled by GLGraphics.record and drawn by flush.
 */
package de.peldatec.common.game.android;

/**
 * One recorded drawing operation of a DrawCommandList
 */
class DrawCommand {

    /**
     * operation, see DrawCommandList.draw
     */
    int opcode;
    /**
     * position and size
     */
    float left, top, width, height;
    /**
     * colour of the paint used
     */
    int color;
    /**
     * further arguments
     */
    int intArg;
    float floatArg;
    /**
     * GLGraphics fills only slot 0, with the bitmap to draw.
     */
    final Object[] args = new Object[4];
}
