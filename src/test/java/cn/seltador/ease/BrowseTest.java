package cn.seltador.ease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.nukc.LoadMoreWrapper.LoadMoreAdapter;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import app.section.adapter.SectionAdapter;
import app.state.AppPrefs;
import app.state.RestrictManager;
import app.state.SessionStoreOwner;
import app.state.ViewStoreOwner;
import app.util.MusicServiceUtils2;
import cn.seltador.ease.domain.model.Tally;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.storage.dao.AppDatabaseTest;
import cn.seltador.ease.storage.dao.Restrict;
import cn.seltador.ease.ui.explore.ExploreFragment;
import cn.seltador.ease.ui.label.LabelActivity;
import cn.seltador.ease.ui.playlist.PlaylistGridFragment;
import cn.seltador.ease.ui.recent.RecentFragment;
import cn.seltador.ease.ui.topmenu.TopMenuActivity;
import cn.seltador.ease.ui.trial.TrialActivity;
import cn.seltador.ease.ui.vip.VipCenterActivity;
import cn.seltador.ease.ui.viponly.VipOnlyActivity;

/**
 * The browse jobs as a user runs them: the sleep and relax tabs with their sections, a section's
 * column, the members-only list, a top menu, a label, the recommendations on leave, and FM mode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi", shadows = PacedAudioTrack.class, instrumentedPackages = "com.google.android.exoplayer2.audio")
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
        // The recommendations' countdown ends with its screen: left running, it played their first voice in the next test.
        LogWorkerTest.closeScreens();
        ViewStoreOwner.instance = null;
        SessionStoreOwner.instance = null;
        AppDatabaseTest.resetStores();
    }

    static MainActivity mainScreen() throws Exception {
        AppPrefs.getInstance().setPolicyPrivacyAgreed(true);
        return StartTest.follow(StartTest.launch().get()).get();
    }

    /** A device in an A/B cohort: the restrict row that activation writes, with some flags changed. */
    static void cohort(Consumer<Restrict> flags) throws Exception {
        RestrictManager manager = RestrictManager.getInstance();
        manager.resetRestrict(false, false, false, false, "");
        assertTrue(StartTest.idleUntil(() -> manager.restrictLive.getValue() != null && manager.restrictLive.getValue().id > 0));
        Restrict row = manager.restrictLive.getValue();
        flags.accept(row);
        AppDatabaseTest.io(() -> AppDatabase.getInstance().restrictDao().insertAll(row));
        AppPrefs.getInstance().setDeviceActivated(true);
        assertTrue(StartTest.idleUntil(() -> manager.restrictLive.getValue() != row));
    }

    /** Opens the activity the given one started, as the system would. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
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

    /** The number of items of the one shown list with the id (0 while there is none). */
    static int itemsOf(View root, int id) {
        List<View> lists = shown(root, id);
        return lists.size() == 1 ? items((RecyclerView) lists.get(0)).getItemCount() : 0;
    }

    /** The adapter under a list's load-more footer. */
    static RecyclerView.Adapter<?> items(RecyclerView list) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        return adapter instanceof LoadMoreAdapter ? ((LoadMoreAdapter) adapter).getOriginalAdapter() : adapter;
    }

    /** The row at the adapter position, the list scrolled to it. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static boolean showsText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (showsText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void sleepTabShowsSectionsAndAColumnPages() throws Exception {
        MainActivity main = mainScreen();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_sleep);
        View host = main.findViewById(R.id.nav_host_container);
        // The first sub-menu is grouped: its sections (stories, white noise) each show their items.
        assertTrue(StartTest.idleUntil(() -> shown(host, R.id.node_list).size() == 2
                && shown(host, R.id.node_list).stream().allMatch(l -> ((RecyclerView) l).getChildCount() > 1)));
        // "More" on the white-noise section opens its column: 26 voices, the second page (of 20)
        // coming in as the list reaches its end, and then the end of the list.
        shown(host, R.id.content).get(1).performClick();
        assertTrue(StartTest.idleUntil(() -> itemsOf(host, R.id.list) > 0));
        RecyclerView column = (RecyclerView) shown(host, R.id.list).get(0);
        column.scrollToPosition(column.getAdapter().getItemCount() - 1);
        assertTrue(StartTest.idleUntil(() -> items(column).getItemCount() == 26));
        column.scrollToPosition(column.getAdapter().getItemCount() - 1);
        assertTrue(StartTest.idleUntil(() -> showsText(column, main.getString(R.string.no_more_contents))));
        assertEquals("白噪音", String.valueOf(main.getSupportActionBar().getTitle()));
    }

    @Test
    public void relaxTabShowsSectionsAndAPage() throws Exception {
        MainActivity main = mainScreen();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_relax);
        View host = main.findViewById(R.id.nav_host_container);
        assertTrue(StartTest.idleUntil(() -> shown(host, R.id.node_list).size() == 2
                && shown(host, R.id.node_list).stream().allMatch(l -> ((RecyclerView) l).getChildCount() > 0)));
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        assertTrue(StartTest.idleUntil(() -> itemsOf(host, R.id.list) == 4));
    }

    @Test
    public void membersOnlyListPagesAndSendsANonMemberToTheVipCentre() throws Exception {
        MainActivity main = mainScreen();
        RecyclerView feed = main.findViewById(R.id.recyclerView);
        SectionAdapter home = (SectionAdapter) items(feed);
        assertTrue(StartTest.idleUntil(() -> home.nodes != null));
        int card = -1;
        for (int i = 0; i < home.getItemCount(); i++) {
            card = home.getItemViewType(i) == 3 ? i : card;
        }
        row(feed, card).performClick();
        VipOnlyActivity page = open(main, VipOnlyActivity.class);
        RecyclerView list = page.findViewById(R.id.rv_list);
        assertTrue(StartTest.idleUntil(() -> items(list).getItemCount() > 0));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(StartTest.idleUntil(() -> items(list).getItemCount() == 24));
        row(list, 0).performClick();
        open(page, VipCenterActivity.class);
    }

    @Test
    public void topMenuFromTheHomeFeedShowsItsItems() throws Exception {
        cohort(row -> row.topMenu = true);
        MainActivity main = mainScreen();
        View host = main.findViewById(R.id.nav_host_container);
        assertTrue(StartTest.idleUntil(() -> shown(host, R.id.topMenuList).size() == 1
                && ((RecyclerView) shown(host, R.id.topMenuList).get(0)).getChildCount() > 1));
        ((RecyclerView) shown(host, R.id.topMenuList).get(0)).getChildAt(0).performClick();
        TopMenuActivity page = open(main, TopMenuActivity.class);
        View root = page.getWindow().getDecorView();
        // The first top menu gathers the bedtime stories.
        assertTrue(StartTest.idleUntil(() -> itemsOf(root, R.id.voice_list) == 2 && showsText(root, "海边的月光")));
    }

    /** With the tally flag on, the full player shows the playing voice's tallies; one opens its label page with its items. */
    @Test
    public void playersTallyOpensItsLabelPageWithItsItemsOrItsFailure() throws Exception {
        ServiceController<MusicPlaybackService> service = PlayerTest.bindPlaybackService();
        cohort(row -> {
            row.tally = true;
            row.lockAll = false;
        });
        MainActivity main = mainScreen();
        View feed = main.findViewById(R.id.recyclerView);
        assertTrue(StartTest.idleUntil(() -> PlayerTest.voiceCard(feed, v -> v.id == 101) != null));
        PlayerTest.voiceCard(feed, v -> v.id == 101).root.performClick();
        PlayerTest.settle(main.findViewById(R.id.sliding_layout));
        View player = main.getSupportFragmentManager().findFragmentById(R.id.audio_player_container).getView();
        assertTrue(StartTest.idleUntil(() -> CoursesTest.withText(player, "雨声") != null));
        CoursesTest.withText(player, "雨声").performClick();
        View root = open(main, LabelActivity.class).getWindow().getDecorView();
        assertTrue(StartTest.idleUntil(() -> itemsOf(root, R.id.courseRecyclerView) == 20));
        service.destroy();
        MusicServiceUtils2.resetService();

        Tally tally = new Tally();
        tally.id = 99;
        LabelActivity.start(main, tally);
        View unknown = open(main, LabelActivity.class).getWindow().getDecorView();
        assertTrue(StartTest.idleUntil(() -> showsText(unknown, main.getString(R.string.loading_content_failed))));
    }

    @Test
    public void recommendationsOnLeaveShowTheirItemsWithACountdown() throws Exception {
        MainActivity main = mainScreen();
        VoiceContent voice = new VoiceContent();
        voice.id = 103;
        TrialActivity.startTrialLeave(main, voice, true);
        View root = LogWorkerTest.open(main, TrialActivity.class).getWindow().getDecorView();
        assertTrue(StartTest.idleUntil(() -> itemsOf(root, R.id.list) == 3 && shown(root, R.id.countdown).size() == 1));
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

    /** The voice the player holds has this title. */
    static boolean plays(ServiceController<MusicPlaybackService> service, String title) {
        return service.get().currentContent() != null && title.equals(service.get().currentContent().getTitle());
    }

    @Test
    public void fmModePlaysTheStationOnScreenOneVoiceAfterAnother() throws Exception {
        ServiceController<MusicPlaybackService> service = PlayerTest.bindPlaybackService();
        cohort(row -> {
            row.fm = true;
            row.lockAll = false;
        });
        MainActivity main = mainScreen();
        // The explore tab opens on the recommended station, whose voices the stand-in sends in
        // turn; the player plays the one on screen.
        assertTrue(StartTest.idleUntil(() -> "雨夜小屋".equals(trackOf(fmPage(main, 0))) && plays(service, "雨夜小屋")));
        fmPage(main, 0).getView().findViewById(R.id.fm_next).performClick();
        assertTrue(StartTest.idleUntil(() -> "林间溪流".equals(trackOf(fmPage(main, 0))) && plays(service, "林间溪流")));
        // The next station plays its own voice, not its neighbour page's; back on the first, its voice again.
        ExploreFragment explore = (ExploreFragment) fmPage(main, 0).getParentFragment();
        int start = explore.pagerAdapter.getStartPosition();
        explore.onFmClick(start + 1);
        assertTrue(StartTest.idleUntil(() -> "三分钟呼吸".equals(trackOf(fmPage(main, 2)))));
        assertTrue(StartTest.idleUntil(() -> "海边的月光".equals(trackOf(fmPage(main, 1))) && plays(service, "海边的月光")));
        explore.onFmClick(start);
        assertTrue(StartTest.idleUntil(() -> plays(service, "林间溪流")));
        // The last two tabs are the recently played and the playlist pages.
        explore.onFmClick(start + 5);
        assertTrue(StartTest.idleUntil(() -> fmPage(main, 5) instanceof RecentFragment && fmPage(main, 5).getView().isShown()));
        explore.onFmClick(start + 6);
        assertTrue(StartTest.idleUntil(() -> fmPage(main, 6) instanceof PlaylistGridFragment && fmPage(main, 6).getView().isShown()));
        service.destroy();
        MusicServiceUtils2.resetService();
    }
}
