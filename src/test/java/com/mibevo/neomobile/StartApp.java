/*
 * Runs as a JUnit test so that Robolectric supplies the Android runtime. The single test grants
 * permissions, resolves and starts the activities in order, and renders only the last one.
 */
package com.mibevo.neomobile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app in Robolectric, its host here: launches the manifest's launcher activity, follows
 * it to the screen it opens and saves that screen as target/screen.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Grants camera and microphone access up front, so screens on the path that check for
        // these permissions find them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match; get(0) throws if the package declares no launcher activity.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Activity activity = start(Class.forName(info.activityInfo.name), launcher);
        Intent next;
        // Each started activity may start another. The loop follows the chain until the current
        // activity starts nothing, so the saved screen is the last one in the chain.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = start(Class.forName(next.getComponent().getClassName()), next);
        }
        save(activity.getWindow().getDecorView(), "target/screen.png");
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Class<?> type, Intent intent) {
        // setup drives create, start, post-create, resume and visible, so the returned activity
        // has a window whose views can be drawn.
        return Robolectric.buildActivity((Class<Activity>) type, intent).setup().get();
    }

    private static void save(View view, String path) throws IOException {
        // Clamps each side to at least 1 because createBitmap rejects a zero size, so a view that
        // was never laid out still yields a 1 by 1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved the screen to " + path);
    }
}
