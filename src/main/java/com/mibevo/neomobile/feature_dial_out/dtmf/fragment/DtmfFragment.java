/*
 * Shows a DTMF keypad screen. Each key press is forwarded to a presenter as a single character.
 * The presenter calls back through addSymbol to extend the command text, or through
 * closeDtmfScreen, which delegates to the hosting activity. The presenter lives in a tagged
 * PresenterHolder fragment so it outlives this fragment, and it is attached only between onResume
 * and onPause. The activity this fragment attaches to must implement Host.
 */
package com.mibevo.neomobile.feature_dial_out.dtmf.fragment;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.core.PresenterHolder;
import com.mibevo.neomobile.feature_dial_out.dtmf.custom_view.DtmfButton;
import com.mibevo.neomobile.feature_dial_out.dtmf.mvp.presenter.DtmfPresenter;
import com.mibevo.neomobile.feature_dial_out.dtmf.mvp.presenter.DtmfPresenterImpl;
import com.mibevo.neomobile.util.Logger;

public final class DtmfFragment extends Fragment implements View.OnClickListener, DtmfView {
    /**
     * The same tag is used both to look up an existing holder and to add a new one.
     */
    private static final String PRESENTER_STORAGE_TAG = "PresenterStorage";

    /**
     * Set in onAttach, either reused from the holder or newly created there.
     */
    private DtmfPresenter presenter;

    //region VIEWS
    private TextView commandText;
    //endregion

    private Host host;

    /**
     * The presenter is set up first, and then the activity is cast. An activity that does not
     * implement Host fails here with ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        Logger.debug("DtmfFragment", "onAttach");
        super.onAttach(activity);
        initPresenter();
        host = (Host) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("DtmfFragment", "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_dtmf, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        Logger.debug("DtmfFragment", "onClick, view[" + v + "]");
        // All twelve tone ids share one branch: the clicked view is a DtmfButton, and its single
        // action character goes to the presenter. Clicks on any other id are ignored.
        switch (v.getId()) {
            case R.id.dial_out_dtmf_tone_0:
            case R.id.dial_out_dtmf_tone_1:
            case R.id.dial_out_dtmf_tone_2:
            case R.id.dial_out_dtmf_tone_3:
            case R.id.dial_out_dtmf_tone_4:
            case R.id.dial_out_dtmf_tone_5:
            case R.id.dial_out_dtmf_tone_6:
            case R.id.dial_out_dtmf_tone_7:
            case R.id.dial_out_dtmf_tone_8:
            case R.id.dial_out_dtmf_tone_9:
            case R.id.dial_out_dtmf_tone_hash:
            case R.id.dial_out_dtmf_tone_star:
                presenter.onToneClicked(((DtmfButton) v).getActionText());
                break;
            case R.id.dial_out_dtmf_close_screen_button:
                presenter.onCloseButtonClicked();
                break;
        }
    }

    @Override
    public void onResume() {
        Logger.debug("DtmfFragment", "onResume");
        super.onResume();
        // The presenter is attached on resume and detached on pause, so it only calls back into
        // this view while the fragment is in the foreground.
        presenter.attachView(this);
    }

    @Override
    public void onPause() {
        Logger.debug("DtmfFragment", "onPause");
        super.onPause();
        presenter.detachView();
    }

    /**
     * Reuses the presenter kept by an existing holder. Otherwise it creates a new presenter and
     * stores it in a holder, so the next attach finds it.
     */
    private void initPresenter() {
        Logger.debug("DtmfFragment", "initPresenter");
        FragmentManager fragmentManager = getFragmentManager();
        PresenterHolder presenterHolder = (PresenterHolder) fragmentManager.findFragmentByTag(PRESENTER_STORAGE_TAG);
        presenter = presenterHolder != null
                ? DtmfPresenterImpl.class.cast(presenterHolder.presenter) : null;
        if (presenter == null) {
            presenter = new DtmfPresenterImpl();
            // the storage fragment is added on first use and keeps the presenter
            PresenterHolder storage = (PresenterHolder) fragmentManager.findFragmentByTag(PRESENTER_STORAGE_TAG);
            if (storage == null) {
                storage = new PresenterHolder();
                // commit only schedules the add. The presenter is stored on the holder object
                // right away, so storing does not depend on when the transaction runs.
                fragmentManager.beginTransaction().add(storage, PRESENTER_STORAGE_TAG).commit();
            }
            storage.presenter = presenter;
        }
    }

    private void initViews(View rootView) {
        Logger.debug("DtmfFragment", "initViews, rootView[" + rootView + "]");
        commandText = rootView.findViewById(R.id.dial_out_dtmf_command_text);

        rootView.findViewById(R.id.dial_out_dtmf_tone_0).setOnClickListener(this);
        rootView.findViewById(R.id.dial_out_dtmf_tone_1).setOnClickListener(this);
        rootView.findViewById(R.id.dial_out_dtmf_tone_2).setOnClickListener(this);
        rootView.findViewById(R.id.dial_out_dtmf_tone_3).setOnClickListener(this);
        rootView.findViewById(R.id.dial_out_dtmf_tone_4).setOnClickListener(this);
        rootView.findViewById(R.id.dial_out_dtmf_tone_5).setOnClickListener(this);
        rootView.findViewById(R.id.dial_out_dtmf_tone_6).setOnClickListener(this);
        rootView.findViewById(R.id.dial_out_dtmf_tone_7).setOnClickListener(this);
        rootView.findViewById(R.id.dial_out_dtmf_tone_8).setOnClickListener(this);
        rootView.findViewById(R.id.dial_out_dtmf_tone_9).setOnClickListener(this);
        rootView.findViewById(R.id.dial_out_dtmf_tone_hash).setOnClickListener(this);
        rootView.findViewById(R.id.dial_out_dtmf_tone_star).setOnClickListener(this);

        rootView.findViewById(R.id.dial_out_dtmf_close_screen_button).setOnClickListener(this);
    }

    @Override
    public void addSymbol(char symbol) {
        // Appends the symbol, then chooses the gravity: the text stays centered while it fits and
        // switches to end-aligned once it would overflow, which keeps the newest symbols visible.
        Logger.debug("DtmfFragment", "addSymbolToCommandEdit");
        commandText.append(String.valueOf(symbol));

        Rect bounds = new Rect();

        commandText.getPaint().getTextBounds(commandText.getText().toString(), 0, commandText.getText().length(), bounds);
        final int textWidth = bounds.width();

        // The width of the first character plus the start padding is used as the size of one
        // symbol.
        commandText.getPaint().getTextBounds(commandText.getText().toString(), 0, 1, bounds);
        final int symbolWidth = bounds.width() + commandText.getPaddingStart();

        // Before the first layout pass the measured width is 0, so the threshold is negative and
        // END is chosen.
        final int viewWidth = commandText.getMeasuredWidth();

        Logger.debug("DtmfFragment", "applyTextGravity, textWidth[" + textWidth + "], symbolWidth[" + symbolWidth + "], " +
                "viewWidth[" + viewWidth + "]");

        // Example: with viewWidth 300 and symbolWidth 30, the threshold is 270. A text width of
        // 280 selects END, and 200 selects CENTER.
        if (textWidth >= (viewWidth - symbolWidth)) {
            commandText.setGravity(Gravity.END);
        } else {
            commandText.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void closeDtmfScreen() {
        Logger.debug("DtmfFragment", "closeDtmfScreen");
        host.closeScreen();
    }

    /**
     * The attaching activity must implement this; closeDtmfScreen forwards to it.
     */
    public interface Host {
        void closeScreen();
    }
}
