package cn.seltador.ease;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.github.nukc.LoadMoreWrapper.LoadMoreAdapter;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.config.ApiConfig;
import app.network.ApiClient;
import app.section.adapter.SectionAdapter;
import app.state.AppPrefs;
import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.storage.dao.AppDatabaseTest;
import cn.seltador.ease.ui.alarm.BootReceiver;
import cn.seltador.ease.ui.question.NewQuestionActivity;
import standin.api.ApiStandIn;

/**
 * The start as a user meets it: the manifest's launcher, the privacy consent, the main screen with
 * its tabs and the home feed from the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static ApiStandIn standIn;

    /** Before the application starts, so that every client it makes calls the stand-in. */
    @BeforeClass
    public static void startStandIn() throws Exception {
        standIn = ApiStandIn.start(0);
        System.setProperty(ApiConfig.BASE_URL_SETTING, standIn.baseUrl());
        ApiClient.instances.clear();
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.stop();
        System.clearProperty(ApiConfig.BASE_URL_SETTING);
        ApiClient.instances.clear();
    }

    /** The stores are singletons: the next test's application makes them anew, as a new process would. */
    @After
    public void resetStores() throws Exception {
        AppDatabaseTest.resetStores();
    }

    /** Runs the main looper 20 ms at a time, letting io threads deliver, until the condition holds (or ~10 s). */
    static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Builds the activity the manifest names for MAIN/LAUNCHER. */
    static ActivityController<? extends Activity> launch() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(intent);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Opens the activity the given one started, as the system would. The onboarding questions that
     * a first run starts are skipped on the way.
     */
    static ActivityController<MainActivity> follow(Activity from) throws InterruptedException {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        if (NewQuestionActivity.class.getName().equals(next.getComponent().getClassName())) {
            ActivityController<NewQuestionActivity> onboarding = Robolectric.buildActivity(NewQuestionActivity.class, next).setup();
            ActivityController<MainActivity> main = follow(skipOnboarding(onboarding.get()));
            // finished, it is gone once the main screen is up (its pop-up observers with it)
            onboarding.pause().stop().destroy();
            return main;
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** Leaves the onboarding questions as a user who skips them: back on the first question, then skip on the page it leads to. */
    static NewQuestionActivity skipOnboarding(NewQuestionActivity onboarding) throws InterruptedException {
        assertTrue(idleUntil(() -> onboarding.findViewById(R.id.option_a) != null));
        onboarding.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(idleUntil(() -> onboarding.findViewById(R.id.textView5) != null
                && onboarding.findViewById(R.id.textView5).hasOnClickListeners()));
        onboarding.findViewById(R.id.textView5).performClick();
        return onboarding;
    }

    @Test
    public void consentDeclinedLeavesAndAgreedOpensTheMainScreen() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        FullscreenActivity first = (FullscreenActivity) launch().get();
        first.consentDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isFinishing());
        assertFalse(AppPrefs.getInstance().isPolicyPrivacyAgreed());
        assertFalse(app.isPrivacyAgreed());
        assertNotEquals(COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BootReceiver.class)));
        assertNull(shadowOf(first).getNextStartedActivity());

        FullscreenActivity second = (FullscreenActivity) launch().get();
        second.consentDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppPrefs.getInstance().isPolicyPrivacyAgreed());
        assertTrue(app.isPrivacyAgreed());
        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BootReceiver.class)));
        assertTrue(second.isFinishing());
        // The first run passes through the onboarding questions on its way to the main screen.
        assertEquals(NewQuestionActivity.class.getName(), shadowOf(second).peekNextStartedActivity().getComponent().getClassName());
        MainActivity main = follow(second).get();
        BottomNavigationView tabs = main.findViewById(R.id.nav_view);
        assertEquals(4, tabs.getMenu().size());

        FullscreenActivity third = (FullscreenActivity) launch().get();
        assertNull(third.consentDialog);
        follow(third);
    }

    @Test
    public void homeFeedShowsTheStandInsItems() throws Exception {
        AppPrefs.getInstance().setPolicyPrivacyAgreed(true);
        MainActivity main = follow(launch().get()).get();
        RecyclerView feed = main.findViewById(R.id.recyclerView);
        SectionAdapter adapter = (SectionAdapter) ((LoadMoreAdapter) feed.getAdapter()).getOriginalAdapter();
        assertTrue(idleUntil(() -> adapter.nodes != null));
        List<NodeBean> groups = adapter.nodes;
        assertTrue(groups.size() > 1);
        assertTrue(groups.get(0).contentList.size() > 1);
        RecyclerView banners = main.findViewById(R.id.moduleList);
        assertTrue(idleUntil(() -> banners.getAdapter().getItemCount() > 0));
        // The story row under its heading shows its cards.
        RecyclerView stories = main.findViewById(R.id.smartList);
        assertTrue(idleUntil(() -> stories.isShown() && stories.getChildCount() > 0));
        // On screen: the feed, not the hidden player panel, fills the window above the tabs.
        BottomNavigationView tabs = main.findViewById(R.id.nav_view);
        Rect shown = new Rect();
        Rect tabsShown = new Rect();
        assertTrue(feed.getGlobalVisibleRect(shown) && tabs.getGlobalVisibleRect(tabsShown));
        assertTrue(shown.top < tabsShown.top);

        tabs.setSelectedItemId(R.id.navigation_me);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(feed.isShown());

        // 更多 on the first group opens the group's column.
        tabs.setSelectedItemId(R.id.navigation_home);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView home = main.findViewById(R.id.recyclerView);
        int group = 0;
        while (adapter.getItemViewType(group) != 0 && adapter.getItemViewType(group) != 5) {
            group++;
        }
        BrowseTest.row(home, group).findViewById(R.id.content).performClick();
        View host = main.findViewById(R.id.nav_host_container);
        assertTrue(idleUntil(() -> BrowseTest.itemsOf(host, R.id.list) > 0));
        assertEquals(groups.get(0).name, String.valueOf(main.getSupportActionBar().getTitle()));
    }
}
