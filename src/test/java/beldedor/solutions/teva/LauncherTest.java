/*
 * Resolves the app's launch intent, checks that it names SplashActivity, builds that activity with
 * Robolectric and prints its action bar title plus an indented dump of the visible text views
 * under the content root. In native graphics mode it also renders the whole window to a PNG under
 * target. It then checks the email gate. Text that is not an address leaves the login button
 * disabled and dimmed. A valid address enables the button at full opacity.
 */
package beldedor.solutions.teva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import beldedor.solutions.teva.activities.SplashActivity;

/**
 * Starts the app as the launcher would, from the manifest's launcher entry, and prints what its
 * first screen shows, with the backend stand-in running. The README's start command runs this class.
 */
public class LauncherTest extends AppTestCase {

    @Test
    public void launcherShowsTheEmailScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the manifest has no launcher entry, so that
        // case fails on the next line with an exception rather than on the assertion.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass lets the loaded class be passed to buildActivity as an Activity type. It
        // throws ClassCastException if the launcher names a non-activity.
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        assertEquals(SplashActivity.class, screen);

        // setup() runs create, start, resume and visible, so the layout is attached before it is
        // printed or queried. The cast needs an AppCompatActivity for getSupportActionBar.
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(screen, launch).setup().get();
        System.out.println("Screen: " + screen.getSimpleName() + ", title \"" + activity.getSupportActionBar().getTitle() + "\"");
        print(activity.findViewById(android.R.id.content), "  ");
        // Drawing only yields real pixels in native graphics mode, so the screenshot is skipped
        // otherwise.
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            View root = activity.getWindow().getDecorView();
            // createBitmap throws on a zero width or height, so this relies on setup() having laid
            // out the decor view.
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/launcher.png");
        }

        assertEquals(context.getString(R.string.welcome), activity.getSupportActionBar().getTitle());
        EditText email = activity.findViewById(R.id.etlogin);
        Button button = activity.findViewById(R.id.loginbutton);
        assertFalse(button.isEnabled());
        email.setText("not an address");
        assertFalse(button.isEnabled());
        // 0.2 is the dimmed alpha of a disabled button. The 0.001 delta absorbs float rounding.
        assertEquals(0.2f, button.getAlpha(), 0.001);
        email.setText("ana@teva.test");
        assertTrue(button.isEnabled());
        assertEquals(1f, button.getAlpha(), 0.001);
    }

    /**
     * A view that is not VISIBLE is skipped together with its whole subtree. Each nesting level
     * adds two spaces of indent. Buttons and EditTexts are printed too, since both extend
     * TextView.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(indent + view.getClass().getSimpleName() + " text=\"" + text.getText() + "\" hint=\""
                    + (text.getHint() == null ? "" : text.getHint()) + "\" enabled=" + view.isEnabled() + " alpha=" + view.getAlpha());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
