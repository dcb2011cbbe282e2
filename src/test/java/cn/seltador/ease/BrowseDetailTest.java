package cn.seltador.ease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.labels.LabelsView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.github.nukc.LoadMoreWrapper.LoadMoreAdapter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.section.adapter.SectionAdapter;
import app.state.AppPrefs;
import app.state.DashboardStore;
import app.state.PlayTraceManager;
import app.state.PlayedManager;
import app.state.QuickEasyTipsManager;
import app.state.UserSession;
import app.ui.content.ContentAdapter;
import app.ui.content.ContentAdapter2;
import app.ui.content.VoiceAdapter;
import app.util.MusicServiceUtils2;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.service.IdType;
import cn.seltador.ease.service.MusicPlaybackTrack;
import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.storage.dao.AppDatabaseTest;
import cn.seltador.ease.ui.album.AlbumFragment;
import cn.seltador.ease.ui.article.ArticleListActivity;
import cn.seltador.ease.ui.player.AudioPlayerFragment;
import cn.seltador.ease.ui.player.QueueFragment;
import cn.seltador.ease.ui.search.picker.SearchPickerActivity;
import cn.seltador.ease.ui.favor.FavorFragment;
import cn.seltador.ease.ui.history.HistoryFragment;
import cn.seltador.ease.ui.login.NewLoginActivity;
import cn.seltador.ease.ui.report.ReportActivity;
import cn.seltador.ease.ui.reader.NewReaderActivity;
import cn.seltador.ease.ui.walkthrough.WalkThroughActivity;
import cn.seltador.ease.ui.quickeasy.QuickEasyFragment;
import cn.seltador.ease.ui.quickeasy.TipsActivity;
import cn.seltador.ease.ui.search.SearchActivity;
import cn.seltador.ease.ui.search.SearchFragment;
import cn.seltador.ease.ui.vip.VipCenterActivity;

/**
 * The browse detail jobs as a user meets them: an album opened from its card, quick-easy exercises
 * and the tips after them, articles, search and its picker, and the Me tab.
 */
@RunWith(RobolectricTestRunner.class)
// The player's audio output at the pace of the clock, as PlayerTest has it.
@Config(qualifiers = "w360dp-h760dp-xhdpi", shadows = PacedAudioTrack.class, instrumentedPackages = "com.google.android.exoplayer2.audio")
public class BrowseDetailTest {
    private ServiceController<MusicPlaybackService> service;

    @BeforeClass
    public static void startStandIn() throws Exception {
        StartTest.startStandIn();
    }

    @AfterClass
    public static void stopStandIn() {
        StartTest.stopStandIn();
    }

    /** The system's part: the playback service exists and answers a binding with its binder. */
    @Before
    public void createService() {
        // Signals another test class left behind do not reach this test's main screen.
        QuickEasyTipsManager.instance = null;
        service = PlayerTest.bindPlaybackService();
    }

    /** Lets the player play (both its thread and the app's move on) until the condition holds, or ~20 s. */
    private boolean playsUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            if (service.get().player != null) {
                PlayerTest.play(service.get(), 50);
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** What the app's next start does with plays: no player is running, and the traces not yet sent go to the server. */
    private void nextStart() throws Exception {
        service.destroy();
        MusicServiceUtils2.resetService();
        createService();
        PlayTraceManager.instance = new PlayTraceManager();
        PlayTraceManager.getInstance().loadTraceLogs();
        assertTrue(StartTest.idleUntil(() -> {
            try {
                return AppDatabaseTest.io(() -> AppDatabase.getInstance().playTraceDao().findRecentOne()).updated;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
    }

    /** The stores these jobs use are singletons: the next test's application makes them anew. */
    @After
    public void resetStores() throws Exception {
        service.destroy();
        MusicServiceUtils2.resetService();
        AppDatabaseTest.resetStores();
        PlayedManager.instance = null;
        DashboardStore.instance = null;
        QuickEasyTipsManager.instance = null;
    }

    /** The shown view with that text, searched from the root. */
    static View withText(View root, String text) {
        return find(root, text, false);
    }

    /** The shown view whose text holds the words. */
    static View containing(View root, String words) {
        return find(root, words, true);
    }

    private static View find(View root, String text, boolean part) {
        if (root instanceof TextView && root.isShown()) {
            String shown = ((TextView) root).getText().toString();
            if (part ? shown.contains(text) : shown.equals(text)) {
                return root;
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text, part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view, or the nearest parent that takes clicks. */
    static void tap(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** The activity the given one started last, checked to be of that type. */
    static Intent started(Activity from, Class<? extends Activity> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The main screen, reached from the launcher with the privacy policy agreed. */
    static MainActivity mainScreen() throws Exception {
        AppPrefs.getInstance().setPolicyPrivacyAgreed(true);
        return StartTest.follow(StartTest.launch().get()).get();
    }

    /** The fragment the main screen's navigation shows. */
    static Fragment shown(MainActivity main) {
        Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_container);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The home feed's card of that item, once the feed holds it: its group's row scrolled to it, as a user swipes. */
    static View feedCard(MainActivity main, String title) throws Exception {
        View[] card = new View[1];
        assertTrue("no card " + title, StartTest.idleUntil(() -> (card[0] = findCard(main, title)) != null));
        return card[0];
    }

    private static View findCard(MainActivity main, String title) {
        RecyclerView feed = main.findViewById(R.id.recyclerView);
        SectionAdapter adapter = (SectionAdapter) ((LoadMoreAdapter) feed.getAdapter()).getOriginalAdapter();
        for (int i = 0; adapter.nodes != null && i < adapter.getItemCount(); i++) {
            feed.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = feed.findViewHolderForAdapterPosition(i);
            if (!(holder instanceof SectionAdapter.NodeListHolder)) {
                continue;
            }
            RecyclerView row = ((SectionAdapter.NodeListHolder) holder).list;
            List<ContentBean> items = ((ContentAdapter2) row.getAdapter()).items;
            for (int j = 0; items != null && j < items.size(); j++) {
                if (title.equals(items.get(j).getTitle())) {
                    row.scrollToPosition(j);
                    shadowOf(Looper.getMainLooper()).idle();
                    return row.findViewHolderForAdapterPosition(j).itemView;
                }
            }
        }
        return null;
    }

    private static AlbumFragment openAlbum(MainActivity main, String title) throws Exception {
        tap(feedCard(main, title));
        AlbumFragment album = (AlbumFragment) shown(main);
        RecyclerView episodes = album.getView().findViewById(R.id.list);
        assertTrue(StartTest.idleUntil(() -> episodes.getAdapter().getItemCount() == 2
                && album.albumViewModel.getAlbum().getValue().playProgress != null));
        return album;
    }

    private static boolean playedMark(AlbumFragment album, int row) {
        RecyclerView episodes = album.getView().findViewById(R.id.list);
        episodes.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        return episodes.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.playing_icon).isShown();
    }

    @Test
    public void albumOpensFromItsCardWithItsEpisodesAndPlayedMarks() throws Exception {
        MainActivity main = mainScreen();
        // The listener's own plays: a member of their own.
        MoodTest.logIn("13800009753");
        AlbumFragment album = openAlbum(main, "正念入门七日");
        View page = album.getView();
        assertEquals("正念入门七日", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("周野", ((TextView) page.findViewById(R.id.artist_name)).getText().toString());
        assertNotNull(withText(page, "三分钟呼吸"));
        assertNotNull(withText(page, "身体扫描"));
        assertFalse(playedMark(album, 0));

        // The first episode is played for a while; at the next start the app sends its play traces.
        tap(((RecyclerView) page.findViewById(R.id.list)).findViewHolderForAdapterPosition(0).itemView);
        MusicPlaybackService player = service.get();
        assertTrue(playsUntil(() -> player.player.isPlaying()));
        assertEquals(104, player.currentContent().id);
        PlayerTest.play(player, 12_000);
        MusicServiceUtils2.pauseIfPlaying();
        assertTrue(playsUntil(() -> !player.player.isPlaying()));
        nextStart();
        main.onBackPressed();
        PlayerTest.settle(main.findViewById(R.id.sliding_layout));
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        album = openAlbum(main, "正念入门七日");
        AlbumFragment reopened = album;
        assertTrue(StartTest.idleUntil(() -> ((VoiceAdapter) reopened.voiceAdapter).voices.get(0).played));
        assertFalse(((VoiceAdapter) album.voiceAdapter).voices.get(1).played);
        assertTrue(playedMark(album, 0));
        assertFalse(playedMark(album, 1));
    }

    @Test
    public void favouringAnAlbumAsksForMembershipThenKeepsItForTheMember() throws Exception {
        MainActivity main = mainScreen();
        AlbumFragment album = openAlbum(main, "晚安故事集");
        // A guest is not a member: the free card is tried (the stand-in refuses it), then the VIP centre opens.
        tap(withText(main.getWindow().getDecorView(), "收藏"));
        Intent[] next = new Intent[1];
        assertTrue(StartTest.idleUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null));
        assertEquals(VipCenterActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("favor", next[0].getStringExtra("from"));

        // A member who has paid (the test's own call on the stand-in) keeps the album.
        MoodTest.logIn("13800005678");
        StartTest.standIn.browseDetail.grantVip("13800005678");
        UserSession.getInstance().fetchProfile();
        assertTrue(StartTest.idleUntil(() -> UserSession.getInstance().isPayVip()));
        ShadowToast.reset();
        tap(withText(main.getWindow().getDecorView(), "收藏"));
        assertTrue(StartTest.idleUntil(() -> withText(main.getWindow().getDecorView(), "已收藏") != null));
        assertTrue(StartTest.idleUntil(() -> ShadowToast.getLatestToast() != null));
        assertEquals("收藏成功", toast());
        assertTrue(StartTest.standIn.browseDetail.favourites("13800005678").contains(202L));
        assertTrue(StartTest.idleUntil(() -> album.albumViewModel.getAlbum().getValue().collect));

        tap(withText(main.getWindow().getDecorView(), "已收藏"));
        assertTrue(StartTest.idleUntil(() -> !album.albumViewModel.getAlbum().getValue().collect));
        assertNotNull(withText(main.getWindow().getDecorView(), "收藏"));
        assertTrue(StartTest.standIn.browseDetail.favourites("13800005678").isEmpty());
    }

    /** The fragment a PlayerContainerActivity's navigation shows. */
    static Fragment shown(Activity host) {
        Fragment nav = ((androidx.fragment.app.FragmentActivity) host).getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return nav.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static SearchActivity searchScreen(MainActivity main) {
        tap(main.findViewById(R.id.searchView));
        return Robolectric.buildActivity(SearchActivity.class, started(main, SearchActivity.class)).setup().get();
    }

    /** Types the words into the search box and sends them, as the keyboard's search key does. */
    private static void submit(Activity screen, int box, String words) throws Exception {
        ((SearchView) screen.findViewById(box)).setQuery(words, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The titles of the result list's items once the search has answered. */
    private static List<String> results(SearchActivity search) throws Exception {
        SearchFragment page = (SearchFragment) shown(search);
        assertTrue(StartTest.idleUntil(() -> !Boolean.TRUE.equals(page.searchViewModel.getLoading().getValue())
                && page.searchViewModel.getSearchState().getValue() != null));
        List<String> titles = new ArrayList<>();
        ContentAdapter adapter = (ContentAdapter) ((RecyclerView) search.findViewById(R.id.result_list)).getAdapter();
        if (adapter.items != null) {
            adapter.items.forEach(it -> titles.add(it.isQuickEasy() ? it.quickEasyResp.introduction : it.getTitle()));
        }
        return titles;
    }

    private static boolean kept(String words) {
        try {
            return AppDatabaseTest.io(() -> AppDatabase.getInstance().searchTraceDao().findLog(words)) != null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void searchFindsTitlesAndTagsWithHotWords() throws Exception {
        MainActivity main = mainScreen();
        SearchActivity search = searchScreen(main);
        LabelsView hotWords = search.findViewById(R.id.hot_word_lables);
        assertTrue(StartTest.idleUntil(() -> hotWords.getChildCount() == 4));
        assertTrue(search.findViewById(R.id.hot_word_container).isShown());
        assertEquals("助眠故事", ((TextView) hotWords.getChildAt(0)).getText().toString());

        // A hot word searches by its menu tag: the white-noise voices.
        tap(withText(hotWords, "白噪音"));
        assertEquals("白噪音", ((SearchView) search.findViewById(R.id.search_view)).getQuery().toString());
        List<String> found = results(search);
        assertTrue(found.contains("雨夜小屋") && found.contains("林间溪流"));
        assertFalse(found.contains("三分钟呼吸"));

        // Words in a title and in an exercise's name.
        submit(search, R.id.search_view, "呼吸");
        assertEquals(List.of("三分钟呼吸", "一分钟深呼吸"), results(search));
        assertTrue(search.findViewById(R.id.result_list).isShown());
        // The words searched are kept on the device (the history list itself is closed in this build).
        assertTrue(StartTest.idleUntil(() -> kept("呼吸")));
        assertFalse(search.findViewById(R.id.history_container).isShown());
    }

    @Test
    public void searchWithNoMatchShowsTheEmptyStateAndAnEmptyQuerySendsNothing() throws Exception {
        MainActivity main = mainScreen();
        SearchActivity search = searchScreen(main);
        submit(search, R.id.search_view, "火星");
        assertTrue(results(search).isEmpty());
        View list = search.findViewById(R.id.result_list);
        assertNotNull(withText(list, "没有找到相关内容"));
        assertNotNull(withText(list, "更多推荐"));
        assertEquals(1 + 1 + 3, ((RecyclerView) list).getAdapter().getItemCount());

        int sent = StartTest.standIn.browseDetail.searches();
        submit(search, R.id.search_view, "");
        assertTrue(search.findViewById(R.id.no_result).isShown());
        assertEquals(0, ((RecyclerView) list).getAdapter().getItemCount());
        assertEquals(sent, StartTest.standIn.browseDetail.searches());
    }

    @Test
    public void quickEasyFoundBySearchShowsItsExerciseAndPlaysIt() throws Exception {
        MainActivity main = mainScreen();
        SearchActivity search = searchScreen(main);
        submit(search, R.id.search_view, "深呼吸");
        assertEquals(List.of("一分钟深呼吸"), results(search));
        tap(((RecyclerView) search.findViewById(R.id.result_list)).findViewHolderForAdapterPosition(0).itemView);
        QuickEasyFragment exercise = (QuickEasyFragment) shown(search);
        View page = exercise.getView();
        assertTrue(StartTest.idleUntil(() -> exercise.quickEasyViewModel.getContent().getValue().medias != null));
        assertEquals("一分钟深呼吸", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("吸气四拍，呼气六拍，让心跳慢下来", ((TextView) page.findViewById(R.id.description)).getText().toString());
        // One voice: the single-voice group shows, not the list; then what shares its tags.
        assertTrue(page.findViewById(R.id.groupMedia).isShown());
        assertNotNull(withText(page, "身体扫描"));
        assertNotNull(withText(page, "正念入门七日"));

        // The exercise starts by itself once shown.
        MusicPlaybackService player = service.get();
        assertTrue(playsUntil(() -> player.player.isPlaying()));
        MusicPlaybackTrack track = MusicServiceUtils2.getCurrentTrack();
        assertEquals(104, track.voiceContent.id);
        assertEquals(IdType.QuickEasy, track.idType);
        assertEquals(401, track.parentId);

        // Heard to its end, the exercise brings its tips over the main screen.
        PlayerTest.play(player, 40_000);
        Intent[] tips = new Intent[1];
        assertTrue(playsUntil(() -> (tips[0] = shadowOf(main).getNextStartedActivity()) != null));
        assertEquals(TipsActivity.class.getName(), tips[0].getComponent().getClassName());
        TipsActivity after = Robolectric.buildActivity(TipsActivity.class, tips[0]).setup().get();
        View tipPage = shown(after).getView();
        assertEquals("三分钟呼吸", ((TextView) tipPage.findViewById(R.id.title)).getText().toString());
        assertTrue(tipPage.findViewById(R.id.completed).isShown());
        assertTrue(StartTest.idleUntil(() -> withText(tipPage, "身体扫描") != null));
        assertNotNull(withText(tipPage, "正念入门七日"));
    }

    @Test
    public void articlesListAndOneReadsWithItsLinkedMedia() throws Exception {
        MainActivity main = mainScreen();
        // What the home screen's article entry starts (the entry itself is closed in this build).
        Intent entry = new Intent(main, ArticleListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ArticleListActivity list = Robolectric.buildActivity(ArticleListActivity.class, entry).setup().get();
        View listed = list.getWindow().getDecorView();
        assertTrue(StartTest.idleUntil(() -> ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 2));
        assertNotNull(withText(listed, "睡不着的时候，先别看时间"));
        // The list shows each article's text, its media left out.
        String excerpt = ((TextView) ((RecyclerView) list.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.content)).getText().toString();
        assertTrue(excerpt.startsWith("越是盯着时钟") && excerpt.contains("听一段雨声") && !excerpt.contains("101"));
        assertNotNull(withText(listed, "林岚"));

        tap(withText(listed, "每天五分钟的正念练习"));
        Activity article = Robolectric.buildActivity(WalkThroughActivity.class, started(list, WalkThroughActivity.class)).setup().get();
        View page = article.getWindow().getDecorView();
        assertEquals("每天五分钟的正念练习", ((TextView) article.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("周野", ((TextView) article.findViewById(R.id.tv_name)).getText().toString());
        // The text around the linked album, and the album itself fetched as its card.
        assertTrue(StartTest.idleUntil(() -> withText(page, "正念入门七日") != null));
        assertNotNull(containing(page, "正念不需要很长时间，每天几分钟就够了。"));
        assertNotNull(containing(page, "从第一天开始，跟着引导练习。"));
        tap(withText(page, "正念入门七日"));
        AlbumFragment album = (AlbumFragment) shown(article);
        assertTrue(StartTest.idleUntil(() -> ((RecyclerView) album.getView().findViewById(R.id.list)).getAdapter().getItemCount() == 2));
    }

    @Test
    public void readerPageOpensFromAnAlbumWithTheReadersWork() throws Exception {
        MainActivity main = mainScreen();
        AlbumFragment album = openAlbum(main, "晚安故事集");
        tap(album.getView().findViewById(R.id.artist_avatar));
        Intent open = started(main, NewReaderActivity.class);
        assertEquals(1, open.getLongExtra("masterId", 0));
        NewReaderActivity reader = Robolectric.buildActivity(NewReaderActivity.class, open).setup().get();
        View page = reader.getWindow().getDecorView();
        assertTrue(reader.isReaderFragmentShown());
        assertEquals("林岚", ((TextView) reader.findViewById(R.id.name)).getText().toString());
        assertTrue(StartTest.idleUntil(() -> withText(page, "十年电台主播") != null));
        // What the reader reads.
        assertTrue(StartTest.idleUntil(() -> withText(page, "雨夜小屋") != null));
        List<String> works = new ArrayList<>();
        ((ContentAdapter) ((RecyclerView) reader.findViewById(R.id.list)).getAdapter()).items.forEach(it -> works.add(it.getTitle()));
        assertTrue(works.contains("海边的月光") && works.contains("林间溪流"));
        assertFalse(works.contains("三分钟呼吸"));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void meTabShowsTheListeningDashboardFromThePlaysTheServerReceived() throws Exception {
        MainActivity main = mainScreen();
        BottomNavigationView tabs = main.findViewById(R.id.nav_view);
        tabs.setSelectedItemId(R.id.navigation_me);
        shadowOf(Looper.getMainLooper()).idle();
        // A guest: the login entry and an empty dashboard.
        assertEquals("未登录", text(main, R.id.title));
        assertEquals("登录后同步你的收听记录", text(main, R.id.desc));
        assertTrue(main.findViewById(R.id.btnLogin).isShown());
        assertEquals("0", text(main, R.id.tvMinute));
        assertEquals("0", text(main, R.id.tvSleepCount));
        assertFalse(main.findViewById(R.id.tvHour).isShown());

        // A member listens to a relax voice for 30 s and pauses; at the next start the app sends the play.
        MoodTest.logIn("13800002468");
        assertTrue(StartTest.idleUntil(() -> text(main, R.id.title).equals("用户2468")));
        tabs.setSelectedItemId(R.id.navigation_home);
        shadowOf(Looper.getMainLooper()).idle();
        View feed = main.findViewById(R.id.recyclerView);
        assertTrue(StartTest.idleUntil(() -> PlayerTest.voiceCard(feed, v -> v.id == 106) != null));
        PlayerTest.voiceCard(feed, v -> v.id == 106).root.performClick();
        MusicPlaybackService player = service.get();
        assertTrue(playsUntil(() -> player.player.isPlaying()));
        PlayerTest.play(player, 30_000);
        MusicServiceUtils2.pauseIfPlaying();
        assertTrue(playsUntil(() -> !player.player.isPlaying()));
        nextStart();
        MainActivity again = mainScreen();
        ((BottomNavigationView) again.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_me);
        assertTrue(StartTest.idleUntil(() -> !text(again, R.id.tvExeCount).equals("0")));
        assertEquals("1", text(again, R.id.tvExeCount));
        assertEquals("1", text(again, R.id.tvMinute));
        assertEquals("0", text(again, R.id.tvSleepCount));
        assertEquals("1", text(again, R.id.tvContinueDays));
    }

    /** Clicks the view and returns what it started, checked to be of that type. */
    private static Intent opens(Activity from, View view, Class<? extends Activity> type) throws Exception {
        tap(view);
        Intent[] next = new Intent[1];
        assertTrue(StartTest.idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null));
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void meTabEntriesOpenTheirScreensForAGuestAndAMember() throws Exception {
        MainActivity main = mainScreen();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_me);
        shadowOf(Looper.getMainLooper()).idle();
        // A guest: the account's entries ask for a login, the members' ones for membership.
        assertTrue(main.findViewById(R.id.btnLogin).isEnabled());
        assertFalse(main.findViewById(R.id.logout).isEnabled());
        opens(main, main.findViewById(R.id.me_profile), NewLoginActivity.class);
        opens(main, main.findViewById(R.id.btnReportByMonth), NewLoginActivity.class);
        assertEquals("me", opens(main, main.findViewById(R.id.vipBanner), VipCenterActivity.class).getStringExtra("from"));
        assertEquals("download_list", opens(main, main.findViewById(R.id.me_download), VipCenterActivity.class).getStringExtra("from"));
        // Before the device is activated neither the guest history nor open favourites apply.
        opens(main, main.findViewById(R.id.me_history), NewLoginActivity.class);
        assertEquals("favor_list", opens(main, main.findViewById(R.id.me_favor), VipCenterActivity.class).getStringExtra("from"));
        // Auto-play of the scene is switched on from the tip, which then hides.
        tap(main.findViewById(R.id.ivPlayOfAutoMe));
        assertFalse(main.findViewById(R.id.unlockBottomTip).isShown());

        // A member: the login entry is spent, the report opens, logging out brings the guest back.
        MoodTest.logIn("13800001357");
        assertTrue(StartTest.idleUntil(() -> text(main, R.id.title).equals("用户1357")));
        // Made today, the member is on its first day.
        assertEquals("已陪伴你1天", text(main, R.id.desc));
        assertFalse(main.findViewById(R.id.btnLogin).isEnabled());
        opens(main, main.findViewById(R.id.btnReportByMonth), ReportActivity.class);
        tap(main.findViewById(R.id.logout));
        assertTrue(StartTest.idleUntil(() -> text(main, R.id.title).equals("未登录")));
        assertEquals("登录后同步你的收听记录", text(main, R.id.desc));
        assertFalse(UserSession.getInstance().hasProfile());
    }

    @Test
    public void searchPickerFromTheQueueAddsAVoiceToIt() throws Exception {
        MainActivity main = mainScreen();
        // Adding to the queue is for members: one who has paid (the test's own call on the stand-in).
        MoodTest.logIn("13800003579");
        StartTest.standIn.browseDetail.grantVip("13800003579");
        UserSession.getInstance().fetchProfile();
        assertTrue(StartTest.idleUntil(() -> UserSession.getInstance().isPayVip()));
        AlbumFragment album = openAlbum(main, "正念入门七日");
        tap(((RecyclerView) album.getView().findViewById(R.id.list)).findViewHolderForAdapterPosition(0).itemView);
        MusicPlaybackService player = service.get();
        assertTrue(playsUntil(() -> player.player.isPlaying()));
        PlayerTest.settle(main.findViewById(R.id.sliding_layout));

        AudioPlayerFragment full = (AudioPlayerFragment) main.getSupportFragmentManager().findFragmentById(R.id.audio_player_container);
        tap(full.playlistButton);
        QueueFragment queue = (QueueFragment) main.getSupportFragmentManager().findFragmentByTag("queue-dialog");
        int queued = MusicServiceUtils2.getQueue().length;
        SearchPickerActivity picker = Robolectric.buildActivity(SearchPickerActivity.class,
                opens(main, queue.searchButton, SearchPickerActivity.class)).setup().get();
        assertTrue(picker.findViewById(R.id.create_playlist_hint).isShown());
        // The picker searches voices alone: the story voices, not the story album.
        submit(picker, R.id.query, "故事");
        View found = picker.findViewById(R.id.list);
        assertTrue(StartTest.idleUntil(() -> withText(found, "海边的月光") != null));
        assertNull(withText(found, "晚安故事集"));
        assertFalse(picker.findViewById(R.id.create_playlist_hint).isShown());
        ShadowToast.reset();
        tap(withText(found, "海边的月光"));
        assertEquals("已添加到播放队列", toast());
        assertEquals(queued + 1, MusicServiceUtils2.getQueue().length);
        assertTrue(Arrays.stream(MusicServiceUtils2.getQueue()).anyMatch(v -> v.id == 103));
    }

}
