/*
 * Dialog that tells the user about a missed direct call and offers to call back. The caller data
 * travels in the fragment arguments. onCreateView builds the view and hides the call-back button
 * when call-back is off for that caller. An RxJava subscription, disposed in onDestroyView, keeps
 * the button's enabled state in step with internet connectivity. A call-back tap dismisses the
 * dialog and passes the caller data to the host, which must implement MissedCallListener; onStart
 * sizes the window.
 */
package com.mibevo.neomobile.features.direct_call.incoming_call;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.features.network.NetworkMonitor;
import com.mibevo.neomobile.util.Logger;

import javax.inject.Inject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * The dialog that handles any missed call from any direct call caller.
 */
public final class MissedCallDialog extends DialogFragment {
    @Inject
    NetworkMonitor networkMonitor;
    private CallerData callerData;
    private View dismissButton;
    private View callBackButton;
    private MissedCallListener listener;
    private Disposable internetSubscription;

    public interface MissedCallListener {
        /**
         * The user wants to call back the caller.
         *
         * @param callerData The data of the caller.
         */
        void onCallBack(CallerData callerData);
    }

    /**
     * Stored as a Serializable argument, so the caller data survives when the fragment manager
     * recreates the dialog.
     */
    public static MissedCallDialog newInstance(CallerData callerData) {
        Bundle args = new Bundle();
        args.putSerializable("CALLER_DATA", callerData);

        MissedCallDialog fragment = new MissedCallDialog();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement MissedCallListener; any other host fails here with
        // ClassCastException.
        listener = (MissedCallListener)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so the dialog keeps no reference to an activity it is no longer attached to.
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MibevoApplication.getComponent().inject(this);

        // Window features must be requested before the window's content is set, which a
        // DialogFragment does only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        requireActivity();

        callerData = (CallerData)getArguments().getSerializable("CALLER_DATA");

        View view = inflater.inflate(R.layout.missed_call_dialog, container, false);

        TextView callerName = view.findViewById(R.id.caller_name);
        callerName.setText(callerData.callerName);

        TextView timestamp = view.findViewById(R.id.timestamp);
        // Shows the current time of day, formatted with time only.
        CharSequence dateText = DateUtils.formatDateTime(getContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME);
        timestamp.setText(dateText);

        callBackButton = view.findViewById(R.id.call_back);
        dismissButton = view.findViewById(R.id.dismiss);

        boolean connected = networkMonitor.isInternetAvailable();
        // Hiding and disabling are separate: a hidden button stays GONE, while the subscription
        // below only changes whether it is enabled.
        if (!callerData.callBackEnabled) {
            callBackButton.setVisibility(View.GONE);
        }

        // This initial state covers the time before the connection stream first emits.
        if (!connected) {
            callBackButton.setEnabled(false);
        }

        callBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Logger.info("MissedCallDialog", "accept, mCallBackButton");
                // The dialog is dismissed first, and then the host's onCallBack receives the
                // caller data read from the arguments.
                dismiss();
                listener.onCallBack(callerData);
            }
        });

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Logger.info("MissedCallDialog", "accept, mDismissMissedCallButton");
                dismiss();
            }
        });

        // Every emission sets the enabled state, with no deduplication, and delivery is on the
        // main thread because it touches a view.
        internetSubscription = networkMonitor
                                    .connectionChanges()
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public final void accept(Boolean isInternetAvailable) {
                                            Logger.info("MissedCallDialog", "accept, isInternetAvailable " + isInternetAvailable);
                                            callBackButton.setEnabled(isInternetAvailable);
                                        }
                            });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Matches the subscription made in onCreateView, so each created view has its own
        // subscription and none outlives its view.
        internetSubscription.dispose();
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog returns null when the fragment is shown embedded rather than as a dialog, and
        // then there is no window to size.
        if (getDialog() == null) {
            return;
        }
        
        Point size = new Point();
        getDialog().getWindow().getWindowManager().getDefaultDisplay().getSize(size);
        float maxWidth = getContext().getResources().getDimension(R.dimen.missed_call_dialog_max_size);
        // Width is 85% of the display width, capped at the dimension resource, and height wraps
        // the content. Example: a 1080 px display gives 918 px, and a 600 px cap brings that down
        // to 600.
        getDialog().getWindow().setLayout((int) Math.min(maxWidth, (size.x * 0.85f)), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
