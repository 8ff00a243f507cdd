/*
 * Dialog that lays out its whole view in code when first shown. The snapshot bitmap fills the
 * space above a horizontal row of Save, Retake and Cancel buttons. Each button only calls its
 * Callback method and does not itself dismiss the dialog. relayout stretches the window to full
 * screen, and onCreate calls it once. retakeDisabled is read only during onCreate; after that,
 * retakeButton has to be changed directly.
 */
package com.mibevo.neomobile.features.snapshot.preview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ribbon.smartoffice.collaboration.R;

/** Shows a snapshot taken, to save, retake or cancel. */
public class SnapshotPreviewDialog extends Dialog {

    public interface Callback {
        void onSave();

        void onCancel();

        void onRetake();
    }

    private final Bitmap snapshot;
    private final Callback callback;
    /** Set before the button exists, it keeps retake off once the button comes. */
    public boolean retakeDisabled;
    /**
     * Null until onCreate runs, that is, until the dialog is first shown.
     */
    public Button retakeButton;

    public SnapshotPreviewDialog(Context context, Bitmap snapshot, Callback callback) {
        super(context);
        this.snapshot = snapshot;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(getContext());
        image.setImageBitmap(snapshot);
        // Height 0 with weight 1 gives the image all the height the button row does not take.
        content.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // A LinearLayout is horizontal by default, so the buttons sit side by side in the order
        // added.
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.addView(button(R.string.SNAPSHOT__save, v -> callback.onSave()));
        retakeButton = button(R.string.SNAPSHOT__retake, v -> callback.onRetake());
        // Applies a flag set before showing. Setting retakeDisabled later has no effect on the
        // button.
        retakeButton.setEnabled(!retakeDisabled);
        buttons.addView(retakeButton);
        buttons.addView(button(R.string.GENERIC__cancel, v -> callback.onCancel()));
        content.addView(buttons);
        setContentView(content);
        relayout();
    }

    /** Fills the window again, as after a rotation. */
    public void relayout() {
        // The window is null-checked before its size is set to fill the screen.
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private Button button(int textId, android.view.View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(textId);
        button.setOnClickListener(listener);
        return button;
    }
}
