/*
 * Draws the jump bar as a horizontal row of equal-width buttons, one per item type, and turns taps
 * into EventListener calls. setItems creates each button the first time it sees a type and tags
 * the button with that type. Every call then refreshes the button's label, count, visibility and
 * colour from the item. Buttons are found again by that tag, so repeated calls reuse them, and the
 * click handler reads the same tag to pick the callback. show, hideSoft and reset only change the
 * whole bar's visibility.
 */
package com.mibevo.neomobile.conference_ui.in_call.jump_bar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ribbon.smartoffice.collaboration.R;

import java.util.List;

/** The row of in-call buttons; each button's colour tells its item's state. */
public class JumpBarView extends LinearLayout {

    /** Hears the bar's buttons. */
    public interface EventListener {
        void onEndCallClicked();

        void onContactsClicked();

        void onMicrophoneClicked();

        void onCameraClicked();

        void onVoiceContentOnlyClicked();

        void onChatClicked();

        void onDtmfClicked();

        void onShareClicked();

        void onCycleCameraClicked();

        /** Any button was clicked. */
        void onButtonClicked();

        void onInfoBubbleClicked();
    }

    /** The buttons' labels, in the order of JumpBarItem.Type. */
    private static final int[] LABELS = {R.string.JUMPBAR__microphone, R.string.JUMPBAR__camera,
            R.string.JUMPBAR__cycle_camera, R.string.JUMPBAR__voice_content_only, R.string.JUMPBAR__participants,
            R.string.JUMPBAR__chat, R.string.JUMPBAR__keypad, R.string.JUMPBAR__share, R.string.JUMPBAR__end_call};

    /**
     * Null until setEventListener is called; clicks are ignored while it is null.
     */
    private EventListener eventListener;

    /**
     * Built from a layout file's attributes; the orientation is set to horizontal after the
     * attributes are applied, so it overrides them.
     */
    public JumpBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /** Shows the items, adding a button for each the first time. */
    public void setItems(List<JumpBarItem> items) {
        for (JumpBarItem item : items) {
            // The lookup is by the item type tag, so a second setItems with the same types updates
            // the existing buttons instead of adding duplicates.
            Button button = findViewWithTag(item.type);
            if (button == null) {
                button = new Button(getContext());
                button.setTag(item.type);
                button.setAllCaps(false);
                // Zero minimum widths and zero padding let the weighted layout shrink each button
                // to its share of the row.
                button.setMinWidth(0);
                button.setMinimumWidth(0);
                button.setPadding(0, 0, 0, 0);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                button.setOnClickListener(this::onItemClicked);
                // Width 0 with weight 1 splits the row equally among the visible buttons; a GONE
                // button takes no share.
                addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
            // The label is picked by the type's ordinal, so LABELS must hold an entry at every
            // type's position or the index is out of bounds.
            String label = getContext().getString(LABELS[item.type.ordinal()]);
            // A positive count is passed with the label to the count format string; a count of
            // zero or less shows the bare label.
            button.setText(item.count > 0 ? getContext().getString(R.string.JUMPBAR__count_format, label, item.count) : label);
            // A DISABLED item is GONE rather than INVISIBLE, so the remaining buttons widen to
            // fill its space.
            button.setVisibility(item.state == JumpBarItemState.DISABLED ? GONE : VISIBLE);
            // ON is shown in two ways, as the selected state and as the ON colour; OFF and
            // DISABLED both get the OFF colour.
            button.setSelected(item.state == JumpBarItemState.ON);
            button.setBackgroundResource(item.state == JumpBarItemState.ON
                    ? R.color.colorJumpBarItemOn : R.color.colorJumpBarItemOff);
        }
    }

    public void show(boolean animate) {
        setVisibility(VISIBLE);
        // Only when animating does the bar start transparent and fade in; otherwise its alpha is
        // left as it was.
        if (animate) {
            setAlpha(0f);
            animate().alpha(1f);
        }
    }

    /** Hides the bar, keeping its state. */
    public void hideSoft() {
        setVisibility(GONE);
    }

    /** Hides the bar and drops the focus its buttons had. */
    public void reset() {
        // Focus is cleared before hiding, so no button of the hidden bar keeps it, which is what
        // sets reset apart from hideSoft.
        clearFocus();
        setVisibility(GONE);
    }

    private void onItemClicked(View button) {
        // With no listener the whole click is dropped, including the general onButtonClicked call.
        if (eventListener == null) {
            return;
        }
        // The general callback always runs before the specific one for every tap.
        eventListener.onButtonClicked();
        switch ((JumpBarItem.Type) button.getTag()) {
            case MICROPHONE:
                eventListener.onMicrophoneClicked();
                break;
            case CAMERA:
                eventListener.onCameraClicked();
                break;
            case CYCLE_CAMERA:
                eventListener.onCycleCameraClicked();
                break;
            case VOICE_CONTENT_ONLY:
                eventListener.onVoiceContentOnlyClicked();
                break;
            case CONTACTS:
                eventListener.onContactsClicked();
                break;
            case CHAT:
                eventListener.onChatClicked();
                break;
            case DTMF:
                eventListener.onDtmfClicked();
                break;
            case SHARE:
                eventListener.onShareClicked();
                break;
            // Any type without its own case, the end call button among them, goes to
            // onEndCallClicked.
            default:
                eventListener.onEndCallClicked();
                break;
        }
    }
}
