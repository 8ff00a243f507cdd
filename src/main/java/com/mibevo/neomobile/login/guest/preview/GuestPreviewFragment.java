/*
 * Opens the shared endpoint's camera whenever the fragment starts, closes it when the fragment
 * stops, and reports each start's outcome to listener. onCreateView takes the endpoint from the
 * application component and returns an empty View. onStart relies on that endpoint being set,
 * which the fragment lifecycle's order guarantees. cameraOpen carries the start's result to
 * onStop, so closeCamera is called only for a camera this fragment opened.
 */
package com.mibevo.neomobile.login.guest.preview;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibevo.MibevoClient.Endpoint;
import com.mibevo.neomobile.MibevoApplication;

/** The camera's preview before joining, while the fragment shows; it draws nothing. */
public class GuestPreviewFragment extends Fragment {

    /** Hears whether the camera opened. */
    public interface GuestPreviewListener {
        void onCameraOpened();

        void onCameraError();
    }

    /**
     * Must be set before onStart, which calls it without a null check.
     */
    public GuestPreviewListener listener;
    private Endpoint endpoint;
    private boolean cameraOpen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        endpoint = MibevoApplication.getComponent(getContext()).endpoint();
        return new View(getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The && short-circuits: without the camera permission openCamera is never tried, and the
        // start counts as an error.
        cameraOpen = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED && endpoint.openCamera();
        if (cameraOpen) {
            listener.onCameraOpened();
        } else {
            listener.onCameraError();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (cameraOpen) {
            endpoint.closeCamera();
            cameraOpen = false;
        }
    }
}
