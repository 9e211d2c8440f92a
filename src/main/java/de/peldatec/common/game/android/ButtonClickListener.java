/*
 * Passes every click on the view it is registered on to the owning dialog's advance method.
 */
package de.peldatec.common.game.android;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {
    
    ButtonClickListener(ButtonAssignmentDialog owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        owner.advance();
    }
    
    final ButtonAssignmentDialog owner;
    
}
