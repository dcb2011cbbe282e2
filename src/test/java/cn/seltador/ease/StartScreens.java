/*
 * Renders the app's opening screens to PNG files, reusing StartTest's helpers. The class setup
 * starts the shared API server before the application makes any client. The single test shoots the
 * consent dialog over the launcher, agrees, and shoots the onboarding page. It then skips
 * onboarding to the main screen and shoots the home feed, the feed scrolled down, and each
 * remaining bottom tab. Every shot goes through save(), which idles the main looper first so
 * queued layout work is drawn.
 */
package cn.seltador.ease;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import cn.seltador.ease.ui.question.NewQuestionActivity;

/**
 * The README's start: launches the manifest's launcher under Robolectric with the API server
 * stand-in running, agrees to the privacy policy, skips the onboarding questions and walks the
 * tabs, saving a screenshot of each screen under target/screens/. Not a test (surefire runs it
 * only when named: {@code mvn -B test -Dtest=StartScreens}).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class StartScreens {
    /**
     * Output folder: the build.dir system property, or target when unset, with screens beneath it;
     * save() creates it on first use.
     */
    static final File DIR = new File(System.getProperty("build.dir", "target"), "screens");

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Sets the base URL property and clears cached ApiClient instances before the application
        // builds any client.
        StartTest.startStandIn();
    }

    @AfterClass
    public static void stopStandIn() {
        // Removes the property so later classes don't reach a server that is already stopped.
        StartTest.stopStandIn();
    }

    /** Draws the activity's window, and a dialog's window over it dimmed, into DIR/name.png. */
    static void save(Activity activity, Dialog dialog, String name) throws Exception {
        // Runs queued work first, so the decor view has its final size; a width or height of zero
        // would make createBitmap throw.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            // ARGB black at alpha 0x99 (153 of 255) over the whole activity, so the dialog is
            // drawn on a dimmed background.
            canvas.drawColor(0x99000000);
            // Centres the dialog: with a 720 px root and a 600 px dialog window, the shift is (720
            // − 600) / 2 = 60 px.
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        DIR.mkdirs();
        File file = new File(DIR, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }

    @Test
    public void screens() throws Exception {
        FullscreenActivity launcher = (FullscreenActivity) StartTest.launch().get();
        save(launcher, launcher.consentDialog, "1-consent");
        launcher.consentDialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The onboarding activity is built by hand instead of through StartTest.follow, so that it
        // can be shot before it is skipped.
        NewQuestionActivity onboarding = Robolectric.buildActivity(NewQuestionActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        save(onboarding, null, "1-onboarding");
        MainActivity main = StartTest.follow(StartTest.skipOnboarding(onboarding)).get();
        RecyclerView feed = main.findViewById(R.id.recyclerView);
        StartTest.idleUntil(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 1);
        // The condition never holds, so this always runs the full ~10 s of looper time and lets
        // late loads settle; the false result is ignored.
        StartTest.idleUntil(() -> false);
        BottomNavigationView tabs = main.findViewById(R.id.nav_view);
        String home = "2-" + main.getResources().getResourceEntryName(tabs.getMenu().getItem(0).getItemId());
        save(main, null, home);
        // Scrolls three quarters of the feed's height: a 1200 px feed moves 900 px.
        feed.scrollBy(0, feed.getHeight() - feed.getHeight() / 4);
        save(main, null, home + "-groups");
        // Starts at 1 because tab 0 was already shot as home; the i + 2 prefix continues the
        // numbering, so tab 1 is saved as 3-….
        for (int i = 1; i < tabs.getMenu().size(); i++) {
            MenuItem tab = tabs.getMenu().getItem(i);
            tabs.setSelectedItemId(tab.getItemId());
            StartTest.idleUntil(() -> false);
            save(main, null, (i + 2) + "-" + main.getResources().getResourceEntryName(tab.getItemId()));
        }
    }
}
