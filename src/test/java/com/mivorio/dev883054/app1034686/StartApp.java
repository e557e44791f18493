/*
 * Launches whatever activity the manifest marks as launcher on a 360×640 dp screen with native
 * graphics. It prints the title and the text of every shown TextView, then draws the window into
 * target/start.png for a person to look at. Nothing is asserted.
 */
package com.mivorio.dev883054.app1034686;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (README): launches the manifest's launcher activity, prints
 * what its screen lists and writes a picture of the screen to target/start.png. Not a test: run it
 * with mvn -q test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Taking the launch intent from the package manager means no activity class is named here.
        // The class is then loaded by name.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Idling runs work the activity posted during setup before the screen is read.
        shadowOf(activity.getMainLooper()).idle();

        System.out.println("Screen: " + activity.getTitle());
        print(activity.findViewById(android.R.id.content));

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which the screen-size qualifiers set.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth first. isShown also checks ancestors, so text inside hidden containers
     * is skipped. Subclasses such as buttons print as well.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  lists: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
