package com.obvavo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.obvavo.core.component.SplashActivity;
import com.obvavo.testing.ConsentGrantedTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command: starts the app as Android does, under Robolectric. The Application
 * is created behind the consent gate (ConsentWatcher plays the consent process), the launcher
 * activity is started, the user grants what it asks for, and each screen it reaches is saved as a
 * PNG under target/screens/. Not part of the test suite.
 */
@RunWith(ConsentGrantedTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the consent gate's own start of AgreementAuthActivity belongs to the consent process
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        for (int screen = 1; activity != null && screen <= 8; screen++) {
            save(activity, screen + "a");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null) {
                // the user allows what the activity asks for
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            }
            save(activity, screen + "b");
            Intent next = shadow.getNextStartedActivity();
            // the system's permission dialog is not an activity of the app
            while (next != null && next.getComponent() == null) {
                next = shadow.getNextStartedActivity();
            }
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void save(Activity activity, String screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", screen + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screen " + screen + ": " + activity.getClass().getName() + " saved to " + file);
    }
}
