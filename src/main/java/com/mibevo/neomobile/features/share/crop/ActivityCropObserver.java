/*
 * Watches the activity's decor view through both a global layout listener and an insets listener.
 * Both routes compute the view's visible rectangle and the current orientation. A new CropInfo is
 * stored and published only when either value differs from the last one, so repeated layouts of an
 * unchanged window emit nothing. Subscribers to cropEvents see only later changes, so they read
 * cropInfo for the current place.
 */
package com.mibevo.neomobile.features.share.crop;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import com.mibevo.neomobile.features.share.model.CropInfo;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/** Follows where the activity's window sits on the screen (split screen, rotation, insets). */
public class ActivityCropObserver {

    private final Activity activity;
    /**
     * A PublishSubject keeps no value, so anything missed before subscribing must be read from
     * cropInfo.
     */
    private final PublishSubject<CropInfo> crops = PublishSubject.create();
    public final View rootView;
    /**
     * Held as one field because removing a global layout listener needs the same instance that was
     * added.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::onWindowChanged;
    /** Each new place of the window. */
    public final Observable<CropInfo> cropEvents = crops;
    /** The window's last place, or null before its first layout. */
    public CropInfo cropInfo;

    public ActivityCropObserver(Activity activity) {
        this.activity = activity;
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        rootView.setOnApplyWindowInsetsListener((view, insets) -> {
            onWindowChanged();
            // The default insets handling still runs after the check, so the views keep their
            // padding behavior.
            return view.onApplyWindowInsets(insets);
        });
    }

    public boolean isInSplitScreen() {
        // isInMultiWindowMode exists only from API 24, so older devices always report false
        // without calling it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode();
    }

    private void onWindowChanged() {
        Rect bounds = new Rect();
        // Fills bounds with the decor view's visible rectangle as getGlobalVisibleRect computes
        // it.
        rootView.getGlobalVisibleRect(bounds);
        CropInfo crop = new CropInfo(activity.getResources().getConfiguration().orientation, bounds);
        // Emits on the first layout, or on any change. Rotating from (0,0,1080,1920) portrait to
        // (0,0,1920,1080) landscape changes both values; moving into split screen usually changes
        // only the bounds.
        if (cropInfo == null || !cropInfo.bounds.equals(bounds) || cropInfo.orientation != crop.orientation) {
            cropInfo = crop;
            crops.onNext(crop);
        }
    }
}
