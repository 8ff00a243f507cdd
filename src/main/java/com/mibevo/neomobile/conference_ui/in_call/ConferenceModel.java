/*
 * Links the jump bar controller to the screen: on each change it publishes the controller's item
 * list.
 */
package com.mibevo.neomobile.conference_ui.in_call;

import com.mibevo.neomobile.conference_ui.in_call.jump_bar.JumpBarController;
import com.mibevo.neomobile.conference_ui.in_call.jump_bar.JumpBarItem;
import com.mibevo.neomobile.conference_ui.in_call.jump_bar.JumpBarModel;

import java.util.List;

/** The call's jump bar as the screen sees it: its controller, model and items. */
public class ConferenceModel implements JumpBarController.Listener {

    /**
     * Public and unset at first; both fields must be assigned before changes arrive or state is
     * read.
     */
    public JumpBarController jumpBarController;
    public JumpBarModel jumpBarModel;
    public final ViewState<List<JumpBarItem>> itemsField = new ViewState<>();

    @Override
    public void onItemsChanged() {
        // Sets the same list object each time, yet the live data still notifies active observers
        // on every set, so in-place state changes get redrawn.
        itemsField.set(jumpBarController.getConfiguration().items);
    }
}
