/*
 * Static queries about the device's input hardware. The joystick, gamepad and keyboard checks scan
 * the input devices present at call time. The multitouch and menu key checks ask the package
 * manager or the view configuration of the given context.
 */
package de.peldatec.common.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.InputDevice;
import android.view.ViewConfiguration;

/**
 * Input features of the device
 */
public class DeviceFeatures {

    /**
     * @return true if an input device is a joystick or gamepad
     */
    public static boolean hasJoystick() {
        // A device counts if it reports either source.
        return hasInputSource(InputDevice.SOURCE_JOYSTICK) || hasInputSource(InputDevice.SOURCE_GAMEPAD);
    }

    /**
     * @return true if an input device is a full alphabetic keyboard
     */
    public static boolean hasKeyboard() {
        for (final int id : InputDevice.getDeviceIds()) {
            final InputDevice device = InputDevice.getDevice(id);

            // Numeric keyboards and devices without a keyboard don't count, and an id whose device
            // returns null is skipped.
            if (device != null && device.getKeyboardType() == InputDevice.KEYBOARD_TYPE_ALPHABETIC) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasMultitouch(final Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
    }

    public static boolean hasDistinctMultitouch(final Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT);
    }

    public static boolean hasPermanentMenuKey(final Context context) {
        return ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    private static boolean hasInputSource(final int source) {
        for (final int id : InputDevice.getDeviceIds()) {
            final InputDevice device = InputDevice.getDevice(id);

            // Masking and then comparing with source requires every bit of source to be set, not
            // just some overlap.
            if (device != null && (device.getSources() & source) == source) {
                return true;
            }
        }
        return false;
    }
}
