/*
 * Finds the launcher through the package manager instead of naming a class, so the start follows
 * whatever activity the manifest declares. After setup it turns the main looper for four seconds
 * of real time. It then walks the view tree for texts and draws the decor view into a bitmap.
 */
package fensavel.com.mobwifi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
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
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (not a test): mvn test -Dtest=Start. The phone's stand-ins in place, it opens the
 * launcher activity that the manifest names, lets the main looper run for a few seconds, then
 * prints the texts on screen and writes the window to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Phone.setUp();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity returns null when no launcher activity matches, and the next line would
        // then throw.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> activityClass =
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
        // A condition that never holds makes runUntil use the full 4000 ms, letting delayed posts
        // such as tooltips and timers run.
        Phone.runUntil(4000, () -> false);

        View window = activity.getWindow().getDecorView();
        System.out.println("== " + activityClass.getSimpleName());
        printTexts(window);
        // The window has a size only after layout; a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== target/screen.png");
    }

    private static void printTexts(View view) {
        // A hidden or gone view cuts off its whole subtree, so texts inside it are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
