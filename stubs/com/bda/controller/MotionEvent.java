/*
 * Stand-in for a motion event of the Moga controller SDK (not served here).
 */
package com.bda.controller;

public class MotionEvent {

    private final float[] axes;

    /**
     * @param axes value of each axis, indexed by the axis number
     */
    public MotionEvent(final float[] axes) {
        this.axes = axes;
    }

    /**
     * @return the value of an axis, 0 for an axis not given
     */
    public float getAxisValue(final int axis) {
        return axis < this.axes.length ? this.axes[axis] : 0;
    }
}
