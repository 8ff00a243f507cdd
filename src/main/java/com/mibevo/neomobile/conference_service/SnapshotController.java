/*
 * Drives a snapshot step by step. request remembers the participant and asks for consent; send
 * asks the conference and starts the answer timer; onAnswer accepts only the awaited answer from
 * that participant; activate opens the snapshot screen and takes the picture; retake, save and
 * close follow. The userId, waiting, picture and errorShown fields tie the steps together, and
 * close undoes whatever is shown. The timer runs on the main looper.
 */
package com.mibevo.neomobile.conference_service;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.mibevo.neomobile.conference_ui.ConferenceView;
import com.mibevo.neomobile.model.Participant;
import com.mibevo.neomobile.util.Logger;
import com.ribbon.smartoffice.collaboration.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * A snapshot of a participant's camera: the user agrees to ask, the participant is asked and
 * answers (or doesn't, in time); once granted the picture taken shows in a preview to save, retake
 * or cancel. Saving writes it to the device's pictures, asking for the storage permission first
 * where it is missing.
 */
class SnapshotController {

    private static final String TAG = "SnapshotController";
    /**
     * 30 seconds, which is 30 000 ms.
     */
    static final long ANSWER_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(30);

    private final ConferenceService service;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = this::onTimeout;
    /** The participant asked, until the snapshot closes. */
    private String userId;
    /**
     * True between a successful send and the answer, the timeout or close; onAnswer ignores
     * answers while it is false, so an answer arriving after the timeout is dropped.
     */
    private boolean waiting;
    /** The picture in the preview, or null. */
    private Bitmap picture;
    /**
     * Lets close dismiss the generic error only when take actually showed it.
     */
    private boolean errorShown;

    SnapshotController(ConferenceService service) {
        this.service = service;
    }

    private ConferenceView view() {
        return service.view;
    }

    void request(Participant participant) {
        userId = participant.id;
        view().displaySnapshotPermissionConsent();
    }

    void send() {
        // When the request can't be sent, the view shows the error and no timer starts.
        if (!service.conference.requestSnapshot(userId)) {
            view().displaySnapshotPermissionError();
            return;
        }
        waiting = true;
        // The timer is removed again by an accepted answer or by close.
        handler.postDelayed(timeout, ANSWER_TIMEOUT_MS);
        view().displaySnapshotPermissionSentMessage();
    }

    void onAnswer(String from, boolean granted) {
        Logger.info(TAG, "onAnswer, from " + from + ", granted " + granted);
        // For example, while waiting for "u1", an answer from "u2" is ignored. With no view, the
        // answer is ignored too and the timer keeps running.
        if (!waiting || !from.equals(userId) || view() == null) {
            return;
        }
        waiting = false;
        handler.removeCallbacks(timeout);
        if (granted) {
            view().snapshotPermissionGranted();
        } else {
            view().snapshotPermissionDenied();
        }
    }

    /**
     * Clears waiting, so any later answer is ignored; retryOnTimeout sends again to the same
     * participant.
     */
    private void onTimeout() {
        waiting = false;
        if (view() != null) {
            view().displaySnapshotPermissionTimeout();
        }
    }

    void retryOnTimeout() {
        view().dismissSnapshotPermissionTimeout();
        send();
    }

    /** Granted: the snapshot screen opens with the picture taken. */
    void activate() {
        view().openMainSnapshotLayout();
        take();
    }

    private void take() {
        // A null picture shows the generic error; otherwise the preview shows the new picture,
        // which replaces the old one on retake.
        picture = service.conference.takeSnapshot(userId);
        if (picture == null) {
            errorShown = true;
            view().displaySnapshotGenericError();
        } else {
            view().displaySnapshotPreview(picture);
        }
    }

    void retake() {
        view().dismissSnapshotPreview();
        take();
    }

    void save() {
        // Without the permission the view asks for it and nothing is written.
        if (!view().hasMediaPermissions()) {
            view().requestStoragePermission();
            return;
        }
        view().snapshotSavingInProgress();
        // The folder is a Snapshots directory under the public Pictures directory. If it can't be
        // made, opening the file throws an IOException and the failure dialog shows.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Snapshots");
        dir.mkdirs();
        // The file name carries the current time in milliseconds, and try-with-resources closes
        // the stream even when writing fails.
        try (OutputStream out = new FileOutputStream(new File(dir, "snapshot_" + System.currentTimeMillis() + ".jpg"))) {
            // JPEG at quality 90 out of 100.
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Logger.error(TAG, e);
            view().showFailedToSaveSnapshot(R.string.SNAPSHOT__snapshot_save_failed, R.string.ERRORS__error);
            return;
        }
        view().snapshotSaved();
    }

    void saveTryAgain() {
        view().dismissFailedToSaveSnapshot();
        save();
    }

    /** A storage permission turned down for good can only be given in the app's settings. */
    void onStoragePermissionDenied() {
        // A false rationale after a denial means the permission can no longer be asked for, so
        // only the settings route is offered; otherwise nothing is shown.
        if (!view().shouldShowMediaPermissionRationale()) {
            view().showFailedToSaveSnapshotGoToSettings();
        }
    }

    void goToSettings() {
        view().dismissFailedToSaveSnapshotGoToSettings();
        view().goToAppSettings();
    }

    /** Ends the snapshot, whatever step it is at. */
    void close() {
        // The timer goes first so it can't fire after closing; the error and preview are dismissed
        // only when shown, and the main layout closes last.
        handler.removeCallbacks(timeout);
        waiting = false;
        userId = null;
        if (errorShown) {
            errorShown = false;
            view().dismissSnapshotGenericError();
        }
        if (picture != null) {
            picture = null;
            view().dismissSnapshotPreview();
        }
        view().closeSnapshotMainLayout();
    }
}
