/*
 * main runs this class through JUnitCore, so the Robolectric runner builds the Android environment
 * before launch runs, and turns the outcome into the process exit code. launch finds the launcher
 * activity through the package manager's launch intent and takes it through setup. It then draws
 * the decor view into a bitmap and writes that as a PNG. Last, printTexts walks the view tree and
 * prints each visible text.
 */
package pl.calbevel.zivera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, its host here: launches the manifest's launcher activity,
 * saves its screen as target/launcher.png and prints the texts that the screen shows. Run by
 * `mvn -B -q test-compile exec:exec@start`; not a test (surefire does not pick it up).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class Start {
    /**
     * Running through JUnitCore, instead of calling launch directly, is what applies the RunWith,
     * GraphicsMode and Config annotations.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status is 0 only when every test passed; each failure's stack trace has already
        // gone to stderr.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the launch intent's component name and is loaded by reflection,
        // hence the unchecked cast.
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup drives the activity through create, start and resume and makes it visible, so the
        // decor view has a laid-out size before it is drawn.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory and the file is overwritten on every run;
        // try-with-resources closes the stream even if compression fails.
        try (OutputStream png = new FileOutputStream("target/launcher.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println(launcher.getSimpleName() + " (saved as target/launcher.png):");
        printTexts(screen);
    }

    private static void printTexts(View view) {
        // An invisible or gone view hides its whole subtree, so returning here skips its children
        // too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Line breaks become " / " so each text stays on one output line; for example "a\nb"
            // prints as "  a / b".
            System.out.println("  " + ((TextView) view).getText().toString().replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
