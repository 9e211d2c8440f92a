/*
 * Builds the start screen as a vertical, centred column: the title image, the application icon, a
 * horizontal row of buttons, and a ViewFlipper. The activity fills the row with its buttons and
 * can find the flipper by its id. The constructor calls the activity for the colour, the
 * resources, the buttons and the id, so those calls must work before this view exists.
 */
package de.peldatec.common.game.android;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

/**
 * The start screen of a game: its title image and icon on the game's background colour, the row of buttons the
 * activity adds and, below, the place for the views the activity may hide
 */
public class GameView extends LinearLayout {

    public GameView(final Context context, final GameActivity activity) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(activity.getBackgroundColor());
        setFocusable(true);

        final ImageView title = new ImageView(context);
        title.setImageResource(activity.getTitleResource());
        addView(title);

        final ImageView icon = new ImageView(context);
        icon.setImageResource(activity.getFeatureIconResource());
        addView(icon);

        final LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        // The activity fills the row before it is added, so its buttons are present when the first
        // layout runs.
        activity.addControlButtons(buttons);
        addView(buttons);

        final ViewFlipper hideable = new ViewFlipper(context);
        // The id comes from the activity, so the activity can find this flipper later.
        hideable.setId(activity.getHideableViewId());
        addView(hideable);
    }
}
