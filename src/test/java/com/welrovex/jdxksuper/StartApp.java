package com.welrovex.jdxksuper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric: the backend stand-in on a free loopback port with its data
 * file, then the manifest's launcher activity, following the app's own start (privacy prompt
 * accepted, storage permission granted, guide and login chooser on a first run) to MainActivity.
 * Prints that screen's view tree with its texts, and writes a PNG when -Dscreenshot=FILE is given
 * (a phone screen, w411dp-h891dp-xxhdpi, or -Dqualifiers=...). Not run by a plain `mvn test`
 * (surefire's default includes don't match the name):
 * <pre>
 *   mvn -q test -Dtest=StartApp [-Dscreenshot=target/screen.png] [-Dqualifiers=w360dp-h640dp-xhdpi]
 * </pre>
 * NATIVE graphics is what makes the PNG real: under the default LEGACY mode it comes out blank.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Test
    public void start() throws Exception {
        if (System.getProperty("qualifiers") != null) {
            RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
        }
        System.out.println("Backend stand-in: " + TestBackend.baseUrl());
        Activity activity = AppFlow.launchMain();
        // Lets images and late answers arrive before the screen is printed.
        AppFlow.settle(1500);
        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + activity.getClass().getName() + " (" + root.getWidth() + "x"
                + root.getHeight() + ")");
        print(root, "  ");

        String png = System.getProperty("screenshot");
        if (png != null) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png);
        }
    }

    /** Prints a view and its children; hidden and off-screen views are named, not descended into. */
    private static void print(View v, String indent) {
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException generatedId) {
                id = " #0x" + Integer.toHexString(v.getId());
            }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        boolean shown = v.getVisibility() == View.VISIBLE;
        boolean onScreen = !shown || v.getGlobalVisibleRect(new Rect());
        String state = !shown ? " [hidden]" : onScreen ? "" : " [off screen]";
        System.out.println(indent + v.getClass().getSimpleName() + id + text + state);
        if (v instanceof ViewGroup && shown && onScreen) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
