package cn.seltador.ease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.nukc.LoadMoreWrapper.LoadMoreAdapter;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.state.AppPrefs;
import cn.seltador.ease.storage.dao.AppDatabaseTest;

/** The browse area's jobs as a user runs them: the sleep and relax tabs, and the pages they open. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h760dp-xhdpi")
public class BrowseTest {
    @BeforeClass
    public static void startStandIn() throws Exception {
        StartTest.startStandIn();
    }

    @AfterClass
    public static void stopStandIn() {
        StartTest.stopStandIn();
    }

    /** A new process: the stores and the app-wide view models go with the application. */
    @After
    public void resetStores() throws Exception {
        app.state.ViewStoreOwner.instance = null;
        app.state.SessionStoreOwner.instance = null;
        AppDatabaseTest.resetStores();
    }

    static void dump(View v, String indent) {
        String id = v.getId() > 0 ? safeName(v) : "";
        String text = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        System.out.println(indent + v.getClass().getSimpleName() + " " + id + text + " vis=" + v.isShown() + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }

    static String safeName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "#" + Integer.toHexString(v.getId());
        }
    }

    /** The views under root that are shown and have the id. */
    static List<View> shown(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root.getId() == id && root.isShown()) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(shown(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    static MainActivity mainScreen() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppPrefs.getInstance().setPolicyPrivacyAgreed(true);
        return StartTest.follow(StartTest.launch().get()).get();
    }

    /** The adapter under a list's load-more footer. */
    static RecyclerView.Adapter<?> items(RecyclerView list) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        return adapter instanceof LoadMoreAdapter ? ((LoadMoreAdapter) adapter).getOriginalAdapter() : adapter;
    }

    /** Scrolls the list to its last row and lets the footer ask for the next page. */
    static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sleepTabShowsSectionsAndAColumnPages() throws Exception {
        MainActivity main = mainScreen();
        BottomNavigationView tabs = main.findViewById(R.id.nav_view);
        tabs.setSelectedItemId(R.id.navigation_sleep);
        View host = main.findViewById(R.id.nav_host_container);
        // The first sub-menu is a grouped one: its sections (story, white noise) each show their items.
        boolean ok = StartTest.idleUntil(() -> shown(host, R.id.node_list).size() == 2
                && shown(host, R.id.node_list).stream().allMatch(l -> ((RecyclerView) l).getChildCount() > 1));
        if (!ok) { StartScreens.save(main, null, "x-sleep"); dump(host, ""); }
        assertTrue(ok);
        StartScreens.save(main, null, "x-sleep");
        // "More" on the white-noise section opens its column, a page at a time.
        shown(host, R.id.content).get(1).performClick();
        assertTrue(StartTest.idleUntil(() -> shown(host, R.id.list).size() == 1 && items((RecyclerView) shown(host, R.id.list).get(0)).getItemCount() > 0));
        RecyclerView column = (RecyclerView) shown(host, R.id.list).get(0);
        StartScreens.save(main, null, "x-column");
        // 26 white-noise voices: the second page (of 20) comes in as the list reaches its end.
        scrollToEnd(column);
        assertTrue(StartTest.idleUntil(() -> items(column).getItemCount() == 26));
    }

    /** Opens the activity the given one started, as the system would. */
    static <T extends android.app.Activity> T open(android.app.Activity from, Class<T> type) {
        android.content.Intent next = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return org.robolectric.Robolectric.buildActivity(type, next).setup().get();
    }

    /** The view holder of the adapter position, the list scrolled to it. */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position);
    }

    /** A device in an A/B cohort: the restrict row that activation writes, with some flags changed. */
    static void cohort(java.util.function.Consumer<cn.seltador.ease.storage.dao.Restrict> flags) throws Exception {
        app.state.RestrictManager manager = app.state.RestrictManager.getInstance();
        manager.resetRestrict(false, false, false, false, "");
        assertTrue(StartTest.idleUntil(() -> manager.restrictLive.getValue() != null && manager.restrictLive.getValue().id > 0));
        cn.seltador.ease.storage.dao.Restrict row = manager.restrictLive.getValue();
        flags.accept(row);
        AppDatabaseTest.io(() -> cn.seltador.ease.storage.dao.AppDatabase.getInstance().restrictDao().insertAll(row));
        AppPrefs.getInstance().setDeviceActivated(true);
        StartTest.idleUntil(() -> manager.restrictLive.getValue() != row);
    }

    @Test
    public void relaxTabShowsSectionsAndAPage() throws Exception {
        MainActivity main = mainScreen();
        BottomNavigationView tabs = main.findViewById(R.id.nav_view);
        tabs.setSelectedItemId(R.id.navigation_relax);
        View host = main.findViewById(R.id.nav_host_container);
        boolean ok = StartTest.idleUntil(() -> shown(host, R.id.node_list).size() == 2
                && shown(host, R.id.node_list).stream().allMatch(l -> ((RecyclerView) l).getChildCount() > 0));
        StartScreens.save(main, null, "x-relax");
        if (!ok) { dump(host, ""); }
        assertTrue(ok);
        com.google.android.material.tabs.TabLayout pages = main.findViewById(R.id.tabs);
        pages.getTabAt(1).select();
        ok = StartTest.idleUntil(() -> shown(host, R.id.list).size() == 1 && items((RecyclerView) shown(host, R.id.list).get(0)).getItemCount() > 1);
        StartScreens.save(main, null, "x-relax-2");
        if (!ok) { dump(host, ""); }
        assertTrue(ok);
    }

    @Test
    public void membersOnlyListPagesAndSendsANonMemberToTheVipCentre() throws Exception {
        MainActivity main = mainScreen();
        RecyclerView feed = main.findViewById(R.id.recyclerView);
        app.section.adapter.SectionAdapter home = (app.section.adapter.SectionAdapter) items(feed);
        assertTrue(StartTest.idleUntil(() -> home.nodes != null));
        int card = -1;
        for (int i = 0; i < home.getItemCount(); i++) {
            card = home.getItemViewType(i) == 3 ? i : card;
        }
        assertTrue(card > 0);
        row(feed, card).itemView.performClick();
        cn.seltador.ease.ui.viponly.VipOnlyActivity page = open(main, cn.seltador.ease.ui.viponly.VipOnlyActivity.class);
        RecyclerView list = page.findViewById(R.id.rv_list);
        boolean ok = StartTest.idleUntil(() -> items(list).getItemCount() > 0);
        StartScreens.save(page, null, "x-viponly");
        if (!ok) { dump(page.getWindow().getDecorView(), ""); }
        assertTrue(ok);
        scrollToEnd(list);
        assertTrue(StartTest.idleUntil(() -> items(list).getItemCount() == 24));
        row(list, 0).itemView.performClick();
        open(page, cn.seltador.ease.ui.vip.VipCenterActivity.class);
    }

    @Test
    public void topMenuFromTheHomeFeedShowsItsItems() throws Exception {
        cohort(row -> row.topMenu = true);
        MainActivity main = mainScreen();
        View host = main.findViewById(R.id.nav_host_container);
        boolean ok = StartTest.idleUntil(() -> shown(host, R.id.topMenuList).size() == 1 && ((RecyclerView) shown(host, R.id.topMenuList).get(0)).getChildCount() > 1);
        if (!ok) { StartScreens.save(main, null, "x-home"); dump(host, ""); }
        assertTrue(ok);
        ((RecyclerView) shown(host, R.id.topMenuList).get(0)).getChildAt(0).performClick();
        cn.seltador.ease.ui.topmenu.TopMenuActivity page = open(main, cn.seltador.ease.ui.topmenu.TopMenuActivity.class);
        View root = page.getWindow().getDecorView();
        ok = StartTest.idleUntil(() -> shown(root, R.id.voice_list).size() == 1 && ((RecyclerView) shown(root, R.id.voice_list).get(0)).getChildCount() > 1);
        StartScreens.save(page, null, "x-topmenu");
        if (!ok) { dump(root, ""); }
        assertTrue(ok);
    }

    @Test
    public void labelPageShowsTheTallysItems() throws Exception {
        MainActivity main = mainScreen();
        cn.seltador.ease.domain.model.Tally tally = new cn.seltador.ease.domain.model.Tally();
        tally.id = 1;
        tally.name = "雨声";
        cn.seltador.ease.ui.label.LabelActivity.start(main, tally);
        cn.seltador.ease.ui.label.LabelActivity page = open(main, cn.seltador.ease.ui.label.LabelActivity.class);
        View root = page.getWindow().getDecorView();
        boolean ok = StartTest.idleUntil(() -> shown(root, R.id.courseRecyclerView).size() == 1 && items((RecyclerView) shown(root, R.id.courseRecyclerView).get(0)).getItemCount() > 1);
        StartScreens.save(page, null, "x-label");
        if (!ok) { dump(root, ""); }
        assertTrue(ok);
    }

    @Test
    public void recommendationsOnLeaveShowTheirItemsWithACountdown() throws Exception {
        MainActivity main = mainScreen();
        cn.seltador.ease.domain.model.VoiceContent voice = new cn.seltador.ease.domain.model.VoiceContent();
        voice.id = 103;
        cn.seltador.ease.ui.trial.TrialActivity.startTrialLeave(main, voice, true);
        cn.seltador.ease.ui.trial.TrialActivity page = open(main, cn.seltador.ease.ui.trial.TrialActivity.class);
        View root = page.getWindow().getDecorView();
        boolean ok = StartTest.idleUntil(() -> shown(root, R.id.list).size() == 1 && items((RecyclerView) shown(root, R.id.list).get(0)).getItemCount() == 3
                && shown(root, R.id.countdown).size() == 1);
        StartScreens.save(page, null, "x-trial");
        if (!ok) { dump(root, ""); }
        assertTrue(ok);
    }

    /** The page of the explore pager at the real index (its fragment's tag is "f" + item id). */
    static Fragment fmPage(MainActivity main, int index) {
        Fragment explore = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_container)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        return explore.getChildFragmentManager().findFragmentByTag("f" + index);
    }

    static String trackOf(Fragment page) {
        return page == null || page.getView() == null ? null
                : String.valueOf(((TextView) page.getView().findViewById(R.id.fm_track_name)).getText());
    }

    @Test
    public void fmModePlaysOneVoiceAfterAnotherByTag() throws Exception {
        cohort(row -> row.fm = true);
        MainActivity main = mainScreen();
        // The explore tab opens on the recommended station, whose first voice the stand-in sends.
        assertTrue(StartTest.idleUntil(() -> "雨夜小屋".equals(trackOf(fmPage(main, 0)))));
        StartScreens.save(main, null, "x-fm");
        fmPage(main, 0).getView().findViewById(R.id.fm_next).performClick();
        assertTrue(StartTest.idleUntil(() -> "林间溪流".equals(trackOf(fmPage(main, 0)))));
        // The last two tabs are the recently played and the playlist pages.
        cn.seltador.ease.ui.explore.ExploreFragment explore = (cn.seltador.ease.ui.explore.ExploreFragment)
                fmPage(main, 0).getParentFragment();
        explore.onFmClick(explore.pagerAdapter.getStartPosition() + 5);
        assertTrue(StartTest.idleUntil(() -> fmPage(main, 5) instanceof cn.seltador.ease.ui.recent.RecentFragment
                && fmPage(main, 5).getView() != null && fmPage(main, 5).getView().isShown()));
        explore.onFmClick(explore.pagerAdapter.getStartPosition() + 6);
        assertTrue(StartTest.idleUntil(() -> fmPage(main, 6) instanceof cn.seltador.ease.ui.playlist.PlaylistGridFragment
                && fmPage(main, 6).getView() != null && fmPage(main, 6).getView().isShown()));
        StartScreens.save(main, null, "x-fm-playlists");
    }
}
