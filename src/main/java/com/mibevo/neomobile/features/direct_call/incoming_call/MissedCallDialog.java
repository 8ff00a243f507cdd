package com.mibevo.neomobile.features.direct_call.incoming_call;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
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

/**
 * The dialog that handles any missed call from any direct call caller.
 */
public final class MissedCallDialog extends android.support.v4.app.e {
    NetworkMonitor networkMonitor;
    private CallerData callerData;
    private View dismissButton;
    private View callBackButton;
    private MissedCallListener listener;
    private io.reactivex.b.b_2 internetSubscription;

    public interface MissedCallListener {
        /**
         * The user wants to call back the caller.
         *
         * @param callerBundle The data of the caller.
         */
        void onCallBack(CallerData callerBundle);
    }

    /**
     * Caller data travels in the arguments under "CALLER_DATA", the same key read back when the
     * view is created, so it survives recreation. CallerData must be Serializable.
     */
    public static MissedCallDialog newInstance(CallerData callerData) {
        Bundle args = new Bundle();
        args.putSerializable("CALLER_DATA", callerData);

        MissedCallDialog fragment = new MissedCallDialog();
        fragment.f(args);

        return fragment;
    }

    @Override
    public void a(Context context) {
        super.a(context);

        // The host context must implement MissedCallListener, or attaching throws
        // ClassCastException.
        listener = (MissedCallListener)context;
    }

    @Override
    public void g() {
        super.g();

        listener = null;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection must run first, because networkMonitor is used a few lines below.
        MibevoApplication.getComponent().inject(this);

        f.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        f();

        callerData = (CallerData)q.getSerializable("CALLER_DATA");

        View view = inflater.inflate(R.layout.missed_call_dialog, container, false);

        TextView callerName = view.findViewById(R.id.caller_name);
        callerName.setText(callerData.callerName);

        TextView timestamp = view.findViewById(R.id.timestamp);
        CharSequence dateText = DateUtils.formatDateTime(l(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME);
        timestamp.setText(dateText);

        callBackButton = view.findViewById(R.id.call_back);
        dismissButton = view.findViewById(R.id.dismiss);

        boolean connected = networkMonitor.isInternetAvailable();
        // The button is hidden when call-back is not allowed. The network updates below change
        // only its enabled state, never its visibility.
        if (!callerData.callBackEnabled) {
            callBackButton.setVisibility(View.GONE);
        }

        // This sets the starting state before the first network update arrives.
        if (!connected) {
            callBackButton.setEnabled(false);
        }

        callBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Logger.info("MissedCallDialog", "accept, mCallBackButton");
                a(false);
                listener.onCallBack(callerData);
            }
        });

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Logger.info("MissedCallDialog", "accept, mDismissMissedCallButton");
                a(false);
            }
        });

        internetSubscription = networkMonitor
                                    .internetStatus()
                                    .a(io.reactivex.a.b.a_2.a())
                                    .d(new io.reactivex.c.d() {
                                        @Override
                                        public final void a(Object value) {
                                            Boolean isInternetAvailable = (Boolean) value;
                                            Logger.info("MissedCallDialog", "accept, isInternetAvailable " + isInternetAvailable);
                                            callBackButton.setEnabled(isInternetAvailable);
                                        }
                            });

        return view;
    }

    @Override
    public void i() {
        super.i();

        internetSubscription.a();
    }

    @Override
    public void h() {
        super.h();

        if (this.f == null) {
            return;
        }
        
        Point size = new Point();
        this.f.getWindow().getWindowManager().getDefaultDisplay().getSize(size);
        float maxWidth = l().getResources().getDimension(R.dimen.missed_call_dialog_max_size);
        // The width is 85% of the screen width, capped at missed_call_dialog_max_size. For
        // example, a 1080 px wide screen gives 918 px unless the cap is smaller.
        this.f.getWindow().setLayout((int) Math.min(maxWidth, (size.x * 0.85f)), -2);
    }
}
