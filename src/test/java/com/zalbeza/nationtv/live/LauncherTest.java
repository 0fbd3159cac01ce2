/*
 * Starts the activity that the package manager reports as the app's launch target, checks that it
 * is SplashLoginActivity and that the email, password and login views are shown, then draws the
 * decor view into a bitmap and writes it as a PNG. Between starting and checking it lets about 1.5
 * seconds of wall-clock time pass through TestSupport.waitFor, so work the activity posts can run.
 * printTexts walks the view tree depth first and runs only when the printScreen system property is
 * true.
 */
package com.zalbeza.nationtv.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the launcher activity named by the manifest, as the app starts. With -DprintScreen=true
 * (the README's start command) it also prints the texts on the screen; the screenshot is always saved
 * to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

    @Test
    public void launcherShowsTheSignInForm() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The class comes from the manifest's launcher entry, so the assertion below checks the
        // manifest rather than a class named in the test.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        assertEquals(SplashLoginActivity.class, launcher);

        // setup runs create, start, postCreate and resume and makes the window visible, so the
        // decor view is laid out with a size before it is drawn below.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // The deadline is fixed once, before the wait, so the condition turns true only after 1500
        // ms of real time.
        long settle = System.currentTimeMillis() + 1500;
        TestSupport.waitFor("the app to settle", () -> System.currentTimeMillis() > settle);

        assertTrue(activity.findViewById(R.id.edit_text_email).isShown());
        assertTrue(activity.findViewById(R.id.edit_text_password).isShown());
        assertTrue(activity.findViewById(R.id.button_login).isShown());

        View root = activity.getWindow().getDecorView();
        if (Boolean.getBoolean("printScreen")) {
            System.out.println("Screen of " + launcher.getSimpleName() + ":");
            printTexts(root);
        }
        // The bitmap takes the laid-out decor view's size; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A non-empty file shows that compress wrote data; the path is relative to the process's
        // working directory.
        assertTrue(png.length() > 0);
        if (Boolean.getBoolean("printScreen")) {
            System.out.println("Screenshot: " + png.getAbsolutePath());
        }
    }

    /**
     * Prints the text of each shown TextView in depth-first order, and its hint in parentheses
     * when the text is empty; because isShown is false for any view with a hidden ancestor, hidden
     * subtrees print nothing.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // EditText and Button are TextViews too, so an empty field prints its hint, for
            // example "(hint)", and a view with neither text nor hint prints nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : (text.getHint() != null ? "(" + text.getHint() + ")" : "");
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
