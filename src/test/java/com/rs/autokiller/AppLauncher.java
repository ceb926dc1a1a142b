/*
 * Runs one Robolectric test method from a plain main so the app can be started outside a test
 * suite: JUnitCore runs Session.launch, failure stack traces go to stderr, and the exit code is 0
 * only on success. launch builds MainActivity through its full start-up, idles the main looper,
 * prints the decor view tree with ids, texts and hidden marks, then draws the decor into an ARGB
 * bitmap and saves it as a PNG at the launcher.png property path or target/main-activity.png.
 */
package com.rs.autokiller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** The README's start command: starts MyApplication and MainActivity in Robolectric, prints the window's views, writes a PNG. */
public final class AppLauncher {

    public static void main(String[] args) {
        // Request.method runs only launch, under the class's own runner annotation, so Robolectric
        // sets up the Android environment as for a normal test.
        Result result = new JUnitCore().run(Request.method(Session.class, "launch"));
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static final class Session {
        @Test
        public void launch() throws Exception {
            System.out.println("app=" + RuntimeEnvironment.getApplication().getClass().getName());
            TestDevice.useHostMemory();
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Flushes work the activity posted during start-up so the printed tree and the drawing
            // show the settled layout.
            shadowOf(activity.getMainLooper()).idle();
            View decor = activity.getWindow().getDecorView();
            print(decor, "");
            // Width and height are clamped to at least 1, since createBitmap rejects a zero size,
            // which a decor that was never laid out reports.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            String png = System.getProperty("launcher.png", "target/main-activity.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("wrote " + png);
        }

        private static void print(View view, String indent) {
            String id = "";
            try {
                // Ids of 0 or less print nothing; getResourceEntryName throws for an id with no
                // resource entry, such as one set in code, and then the raw number is printed
                // instead.
                id = view.getId() > 0 ? " id=" + view.getResources().getResourceEntryName(view.getId()) : "";
            } catch (RuntimeException e) {
                id = " id=" + view.getId();
            }
            String text = view instanceof TextView ? " text=\"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getClass().getSimpleName() + id + text
                    + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
            // Recurses depth-first, indenting each level by two more spaces.
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i), indent + "  ");
                }
            }
        }
    }
}
