package de.peldatec.common.game.android.controls.gamepad;

import android.content.Context;

import com.bda.controller.Controller;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;

import de.peldatec.common.ui.MenuHost;
import de.peldatec.common.game.android.GameActivity;

/**
 * This class listens for controller events and transfers them to Android events
 * that get injected into a given KeyEventPump object and are reported to an Android activity.
 */
public class ControllerListener implements com.bda.controller.ControllerListener {

    final GamepadState gamepad;
    final Context context;

    /**
     * Create a new controller listener
     *
     * @param gamepad  gamepad state to use
     * @param context  the context where we receive the events
     */
    public ControllerListener(final GamepadState gamepad, final Context context) {
        this.gamepad = gamepad;
        this.context = context;
    }

    /**
     * Transfer controller key events to an Android key event
     *
     * @param event  key event that occurred
     */
    @Override
    public void onKeyEvent(final KeyEvent event) {
        // The received event is always queued unchanged first, so any synthetic key below arrives
        // after it.
        gamepad.pump.queue(new android.view.KeyEvent(event.getAction(), event.getKeyCode()));

        // support the Start button to open the command menu
        if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_BUTTON_START && event.getAction() == android.view.KeyEvent.ACTION_DOWN && context instanceof MenuHost) {
            final MenuHost activity = (MenuHost) this.context;

            // A context that is not a MenuHost gets no menu handling. A MenuHost without its own
            // menu falls back to the command menu only when it is a GameActivity.
            if (activity.hasMenu()) {
                if (activity.isMenuShown()) {
                    activity.hideMenu();
                } else {
                    activity.showMenu();
                }
            } else if (activity instanceof GameActivity) {
                ((GameActivity) activity).openCommandMenu(null);
            }
        }

        // emulate an additional key event for some buttons
        Integer keyCode;

        // Buttons not listed here produce only the original event.
        switch (event.getKeyCode()) {
            // the Select button is passed on as Enter
            case android.view.KeyEvent.KEYCODE_BUTTON_SELECT:
                keyCode = android.view.KeyEvent.KEYCODE_ENTER;
                break;
            default:
                keyCode = null;
        }

        // emulate an additional keystroke?
        if (keyCode != null) {
            // The extra key reuses the original event's action, so the Select press and release
            // map to a matching Enter press and release.
            gamepad.pump.queue(new android.view.KeyEvent(event.getAction(), keyCode));
        }
    }

    /**
     * Pass the analog stick state as arrow key events
     *
     * @param event  motion event
     */
    @Override
    public void onMotionEvent(final MotionEvent event) {
        // read the stick axes Z and RZ and treat them as if there was a keyboard
        final float x = event.getAxisValue(android.view.MotionEvent.AXIS_Z);
        // Each direction counts only beyond a strict 0.5 magnitude. For example, x = -0.7 sets
        // left, x = -0.5 or 0.3 sets neither, and x = 0.8 sets right.
        final float y = event.getAxisValue(android.view.MotionEvent.AXIS_RZ);
        final boolean left = x < -0.5f;
        final boolean right = x > 0.5f;
        final boolean up = y < -0.5f;
        final boolean down = y > 0.5f;

        // pass arrow key events
        if (left != gamepad.left) {
            gamepad.pump.queue(new android.view.KeyEvent(left ? android.view.KeyEvent.ACTION_DOWN : android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_DPAD_LEFT));
            gamepad.left = left;
        }
        if (right != gamepad.right) {
            gamepad.pump.queue(new android.view.KeyEvent(right ? android.view.KeyEvent.ACTION_DOWN : android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_DPAD_RIGHT));
            gamepad.right = right;
        }
        if (up != gamepad.up) {
            gamepad.pump.queue(new android.view.KeyEvent(up ? android.view.KeyEvent.ACTION_DOWN : android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_DPAD_UP));
            gamepad.up = up;
        }
        if (down != gamepad.down) {
            gamepad.pump.queue(new android.view.KeyEvent(down ? android.view.KeyEvent.ACTION_DOWN : android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_DPAD_DOWN));
            gamepad.down = down;
        }
    }

    /**
     * Start or stop the key event pump when the controller connects or disconnects
     *
     * @param event  connect or disconnect event
     */
    @Override
    public void onStateEvent(final StateEvent event) {
        // Other actions leave the pump untouched.
        switch (event.getAction()) {
            case Controller.ACTION_CONNECTED:
                // create a new key event pump and begin sending key events
                gamepad.pump = new KeyEventPump();
                gamepad.pump.start();
                break;
            case Controller.ACTION_DISCONNECTED:
                // stop sending key events
                gamepad.pump.halt();
                break;
        }
    }
}
