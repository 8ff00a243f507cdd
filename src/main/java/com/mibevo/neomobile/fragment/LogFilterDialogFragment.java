/*
 * Lets the user edit and save a log filter string. onCreate gets the store and validator, and
 * onCreateDialog fills the input from the store and asks for the keyboard. onShow replaces the
 * save button's handler so that an invalid filter keeps the dialog open with an error, and any
 * text change clears that error.
 */
package com.mibevo.neomobile.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.data.AndroidLoginSessionStore;
import com.mibevo.neomobile.storage.LogFilterStore;
import com.mibevo.neomobile.storage.provider.LogFilterValidatorProvider;
import com.mibevo.neomobile.storage.validation.LogFilterValidator;

public final class LogFilterDialogFragment extends DialogFragment implements DialogInterface.OnShowListener, TextWatcher {

    private LogFilterStore filterStore;
    private LogFilterValidator filterValidator;
    private TextView filterInput;
    private TextInputLayout filterInputLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The store is created directly here, while the validator comes from its provider.
        filterStore = new AndroidLoginSessionStore();
        filterValidator = LogFilterValidatorProvider.get();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Throws IllegalStateException when the fragment is not attached, before getActivity() is
        // used below.
        requireActivity();
        View view = getActivity().getLayoutInflater().inflate(R.layout.log_filter_dialog, null);
        filterInput = view.findViewById(R.id.log_filter_dialog_input);
        filterInputLayout = view.findViewById(R.id.log_filter_dialog_input_layout);
        String filter = filterStore.getFilter();
        filterInput.setText(filter);
        filterInput.addTextChangedListener(this);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.LOG__filter_dialog_title)
                .setView(view)
                .setNegativeButton(R.string.GENERIC__cancel, null)
                .setPositiveButton(R.string.GENERIC__action_save, null)
                .create();
        // Asks for the soft keyboard to appear when the dialog window gets focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setOnShowListener(this);
        return dialog;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        final AlertDialog alertDialog = (AlertDialog) dialog;
        // The buttons can be looked up once the dialog is shown, which is why this runs in onShow.
        Button positiveButton = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CharSequence filter = filterInput.getText();
                // A null text becomes the empty string, which the validator then judges like any
                // other input.
                String filterString = (filter == null) ? "" : filter.toString();
                if (filterValidator.isValid(filterString)) {
                    filterStore.setFilter(filterString);
                    LogFilterDialogFragment.this.dismiss();
                } else {
                    setInputError(true);
                }
            }
        });
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Nothing do to.
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Any edit removes the error shown after a rejected save.
        setInputError(false);
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Nothing do to.
    }

    private void setInputError(boolean hasError) {
        if (hasError) {
            filterInputLayout.setError(getString(R.string.LOG__filter_input_error));
        } else {
            filterInputLayout.setError(null);
        }
    }
}
