/*
 * Starts PlatformServer on an OS-chosen port and points SDKSettings at it. It then launches
 * MainActivity and idles until index/init arrives or ten seconds pass, renders the game and its
 * login dialog to PNGs, and always stops the server.
 */
package com.sdk.stub;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dornebex.util.SDKSettings;
import com.sdk.main.MainActivity;
import com.sdk.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command's runner (README): starts the platform stand-in and the demo game in
 * Robolectric, points the SDK at the stand-in, opens the login, and leaves pictures of what shows
 * in target/demo-game.png and target/demo-login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoGame {

    @Test
    public void run() throws Exception {
        PlatformServer platform = new PlatformServer(0).start();
        SDKSettings.apiUrl = platform.baseUrl();
        SDKSettings.healthUrl = platform.baseUrl();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            long end = System.currentTimeMillis() + 10000;
            while (!platform.paths().contains("index/init") && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
            save(activity.getWindow().getDecorView(), "target/demo-game.png");
            activity.findViewById(R.id.left).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "target/demo-login.png");
        } finally {
            platform.stop();
        }
    }

    private static void save(View view, String path) throws IOException {
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[demo] " + path);
    }
}
