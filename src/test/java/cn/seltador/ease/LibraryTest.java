/*
 * Runs the library features end to end under Robolectric: playlists made and filled from the full
 * player's heart, play history across an app restart, album favourites, and the membership gates a
 * guest meets. An ApiStandIn server is started once for the class, and its URL is published before
 * any ApiClient is built. Each test resets the stores, calls getInstance on RestrictManager and
 * PlayTraceManager, zeroes animation durations and binds a playback service. The static helpers
 * wait through StartTest.idleUntil for asynchronous loads before returning, and DownloadTest
 * reuses open, shown and row. startAgain imitates a process restart by destroying the service,
 * waiting for its last play trace, then rebuilding the trace manager and the service.
 */
package cn.seltador.ease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.config.ApiConfig;
import app.network.ApiClient;
import app.state.RestrictManager;
import app.state.PlayTraceManager;
import app.state.UserSession;
import app.ui.content.ContentListAdapter;
import app.util.DeviceInfo;
import app.util.MusicServiceUtils2;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.storage.dao.AppDatabaseTest;
import cn.seltador.ease.storage.dao.PlayTrace;
import cn.seltador.ease.ui.album.AlbumFragment;
import cn.seltador.ease.ui.favor.FavorAlbumFragment;
import cn.seltador.ease.ui.favor.FavorFragment;
import cn.seltador.ease.ui.history.HistoryFragment;
import cn.seltador.ease.ui.player.AudioPlayerFragment;
import cn.seltador.ease.ui.vip.VipCenterActivity;
import cn.seltador.ease.ui.playlist.PlaylistFragment;
import cn.seltador.ease.ui.playlist.PlaylistsFragment;
import cn.seltador.ease.ui.playlist.PlaylistsSheetFragment;
import standin.api.ApiStandIn;

/** The library jobs as a user runs them: favourites and playlists, history, downloads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedAudioTrack.class, instrumentedPackages = "com.google.android.exoplayer2.audio")
public class LibraryTest {
    /**
     * Shared by every test of the class; its vip record is where a phone number is marked paid.
     */
    private static ApiStandIn standIn;
    /**
     * Bound by createService, including the call inside startAgain, and destroyed in tearDown.
     */
    private ServiceController<MusicPlaybackService> service;

    @BeforeClass
    public static void startStandIn() throws Exception {
        standIn = ApiStandIn.start(0);
        System.setProperty(ApiConfig.BASE_URL_SETTING, standIn.baseUrl());
        // Clearing the cache makes the next ApiClient built read the base URL just set rather than
        // one an earlier class used.
        ApiClient.instances.clear();
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.stop();
        System.clearProperty(ApiConfig.BASE_URL_SETTING);
        // Undone together so no later class reaches this stopped server through a leftover
        // property or cached client.
        ApiClient.instances.clear();
    }

    /**
     * This test's start makes the stores and the trace manager anew over this test's application,
     * as a new process would (another class's threads may have made them over the last one's),
     * the device's flags on the main thread as the app's start makes them.
     */
    @Before
    public void createService() throws Exception {
        AppDatabaseTest.resetStores();
        RestrictManager.getInstance();
        PlayTraceManager.getInstance();
        // A zero duration scale ends every ValueAnimator at once, so sliding panels settle on a
        // looper idle.
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ClassParameter.from(float.class, 0f));
        // Tests read isPlaying, currentContent and position straight from this controller's
        // service.
        service = PlayerTest.bindPlaybackService();
    }

    @After
    public void tearDown() throws Exception {
        // The service is destroyed before the stores are reset. Destroying it writes a play trace
        // (startAgain waits for that write), and resetting afterwards keeps that write out of the
        // next test.
        service.destroy();
        MusicServiceUtils2.resetService();
        AppDatabaseTest.resetStores();
    }

    /** A member who has paid (the test's own say on the billing stand-in), on the main screen. */
    private static MainActivity paidMember(String phone) throws Exception {
        // Logs in, marks the number paid on the server, refreshes the session, and returns only
        // once it reports pay VIP. Callers can then use member features at once.
        MainActivity main = PlayerTest.mainScreen();
        VipCenterTest.logIn(standIn, phone);
        standIn.vip.paid(phone);
        UserSession.getInstance().refreshVip();
        assertTrue(StartTest.idleUntil(() -> UserSession.getInstance().isPayVip()));
        return main;
    }

    /** A new device's first start: the privacy consent agreed, then the main screen. */
    static MainActivity firstStart() throws Exception {
        // A phone has an android id (the test host has none); the process reads it anew.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c0ffee0d00d");
        // Clearing the cached value makes DeviceInfo read the id just written to Settings.Secure.
        DeviceInfo.androidId = null;
        FullscreenActivity launcher = (FullscreenActivity) StartTest.launch().get();
        // On a first start the launcher holds a consent dialog; agreeing and idling lets it go on,
        // and follow builds the activity it started.
        launcher.consentDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return StartTest.follow(launcher).get();
    }

    /** Plays the first voice card of the home feed that plays (a locked one as a trial) and opens the full player on it. */
    static AudioPlayerFragment playFromHome(MainActivity main, MusicPlaybackService player) throws Exception {
        View feed = main.findViewById(R.id.recyclerView);
        // Retried until the feed binds a voice card whose blockPlay is false; the same predicate
        // then picks that card.
        assertTrue(StartTest.idleUntil(() -> PlayerTest.voiceCard(feed, v -> !v.blockPlay()) != null));
        ContentListAdapter.ContentViewHolder card = PlayerTest.voiceCard(feed, v -> !v.blockPlay());
        card.root.performClick();
        assertTrue(StartTest.idleUntil(() -> player.player.isPlaying()));
        // Waits for the sliding panel to finish opening before the full player is taken from its
        // container.
        PlayerTest.settle(main.findViewById(R.id.sliding_layout));
        return (AudioPlayerFragment) main.getSupportFragmentManager().findFragmentById(R.id.audio_player_container);
    }

    private static <T extends Fragment> T shown(MainActivity main, String tag) throws Exception {
        return shown(main.getSupportFragmentManager(), tag);
    }

    /** The fragment shown under that tag, once it is there. */
    static <T extends Fragment> T shown(FragmentManager fm, String tag) throws Exception {
        // Waits for the tag, then idles again so the fragment's view exists before callers use
        // getView(). The cast is unchecked, so a tag holding another type fails where the caller
        // uses it.
        assertTrue(StartTest.idleUntil(() -> fm.findFragmentByTag(tag) != null));
        shadowOf(Looper.getMainLooper()).idle();
        @SuppressWarnings("unchecked") T fragment = (T) fm.findFragmentByTag(tag);
        return fragment;
    }

    /** The resumed fragment of that type anywhere under the activity, once it is there. */
    static <T extends Fragment> T open(FragmentActivity activity, Class<T> type) throws Exception {
        // Retried because fragments are added and resumed asynchronously after a click.
        assertTrue(StartTest.idleUntil(() -> find(activity.getSupportFragmentManager(), type) != null));
        return find(activity.getSupportFragmentManager(), type);
    }

    /**
     * Depth-first over each manager's fragments and their child managers. A match that is not yet
     * resumed is skipped but its children are still searched. The open helper's retry picks it up
     * once resumed.
     */
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isResumed()) {
                return type.cast(f);
            }
            T found = find(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list's row at that position, once the list holds more rows than that. */
    static View row(RecyclerView list, int position) throws Exception {
        // Waits until the adapter has more than position items, e.g. row(list, 1) needs at least
        // 2. Scrolling and idling lay the row out, since findViewHolderForAdapterPosition returns
        // null otherwise.
        assertTrue(StartTest.idleUntil(() -> list.getAdapter().getItemCount() > position));
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int heart(AudioPlayerFragment full) {
        // The heart's state is read from the resource the drawable was created from, as
        // Robolectric records it; tests compare it with ic_heart_empty and ic_heart_fill.
        return shadowOf(full.favorButton.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void heartAddsVoicesToAPlaylistSeenInTheMeTabsFavourites() throws Exception {
        MainActivity main = paidMember("13700000001");
        AudioPlayerFragment full = playFromHome(main, service.get());
        // The voice starts in no playlist.
        assertTrue(StartTest.idleUntil(() -> heart(full) == R.mipmap.ic_heart_empty));
        // No playlist yet: the sheet's header makes one with the voice in it.
        full.favorButton.performClick();
        PlaylistsSheetFragment sheet = shown(main, "add_to_playlist_dialog");
        // Row 0 is the sheet's create header; existing playlists follow from row 1, as the second
        // pass shows.
        row(sheet.getView().findViewById(R.id.list), 0).performClick();
        Fragment create = shown(main, "create_playlist_dialog");
        ((EditText) create.getView().findViewById(R.id.name)).setText("睡前");
        create.getView().findViewById(R.id.confirm).performClick();
        // The created playlist holds the playing voice, so the heart turns filled.
        assertTrue(StartTest.idleUntil(() -> heart(full) == R.mipmap.ic_heart_fill));

        // A second voice goes into that playlist from the sheet's list.
        long second = playAnother(main, service.get());
        assertTrue(StartTest.idleUntil(() -> heart(full) == R.mipmap.ic_heart_empty));
        full.favorButton.performClick();
        PlaylistsSheetFragment again = shown(main, "add_to_playlist_dialog");
        // The playlist just made is the first after the header.
        View playlistRow = row(again.getView().findViewById(R.id.list), 1);
        assertEquals("睡前", ((TextView) playlistRow.findViewById(R.id.title)).getText().toString());
        playlistRow.performClick();
        assertTrue(StartTest.idleUntil(() -> heart(full) == R.mipmap.ic_heart_fill));
        assertEquals("已添加到睡前", VipCenterTest.toast());

        // The Me tab's favourites list the playlist; it opens on both voices.
        main.onBackPressed();
        PlayerTest.settle(main.findViewById(R.id.sliding_layout));
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_me);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.me_favor).performClick();
        PlaylistsFragment favourites = open(main, PlaylistsFragment.class);
        // Row 0 of this list is the make-a-playlist entry (the guest test clicks it), so the new
        // playlist is row 1; its count reads 2首 for two voices.
        View favourite = row(favourites.getView().findViewById(R.id.list), 1);
        assertEquals("2首", ((TextView) favourite.findViewById(R.id.count)).getText().toString());
        favourite.performClick();
        PlaylistFragment playlist = open(main, PlaylistFragment.class);
        RecyclerView voices = playlist.getView().findViewById(R.id.list);
        assertTrue(StartTest.idleUntil(() -> voices.getAdapter().getItemCount() == 2));
        // Voices are listed in the order added: the second one played is at index 1.
        assertEquals(second, playlist.adapter.voices.get(1).id);

        // A long press takes the first voice out; the menu renames the playlist, then deletes it.
        row(voices, 0).performLongClick();
        confirm();
        // After the long press is confirmed, one voice is left, and it is the second.
        assertTrue(StartTest.idleUntil(() -> voices.getAdapter().getItemCount() == 1));
        assertEquals(second, playlist.adapter.voices.get(0).id);
        assertEquals("1首", ((TextView) playlist.getView().findViewById(R.id.count)).getText().toString());
        Toolbar bar = playlist.getView().findViewById(R.id.toolbar);
        // performIdentifierAction runs the menu item's handler without opening the overflow menu.
        bar.getMenu().performIdentifierAction(R.id.action_rename, 0);
        // The rename dialog lives in the playlist fragment's child manager, not the activity's.
        Fragment rename = shown(playlist.getChildFragmentManager(), "edit_playlist_dialog");
        EditText name = rename.getView().findViewById(R.id.name);
        assertEquals("睡前", name.getText().toString());
        name.setText("午后");
        rename.getView().findViewById(R.id.confirm).performClick();
        assertTrue(StartTest.idleUntil(() -> "午后".equals(bar.getTitle())));
        bar.getMenu().performIdentifierAction(R.id.action_delete, 0);
        confirm();
        PlaylistsFragment after = open(main, PlaylistsFragment.class);
        RecyclerView left = after.getView().findViewById(R.id.list);
        // After deletion the favourites list still has 2 adapter rows while the view model's
        // playlists are empty, so neither of those rows is a playlist.
        assertTrue(StartTest.idleUntil(() -> left.getAdapter().getItemCount() == 2 && after.playlistViewModel.getPlaylists().getValue().isEmpty()));
    }

    /** Plays another voice from the home feed, as its card turns to its face with a play button. */
    static long playAnother(MainActivity main, MusicPlaybackService player) throws Exception {
        // Remembered so the next card picked is a different voice.
        long playing = player.currentContent().id;
        main.onBackPressed();
        PlayerTest.settle(main.findViewById(R.id.sliding_layout));
        View feed = main.findViewById(R.id.recyclerView);
        // The voice's id is read before the click, since the card may be rebound once it turns.
        ContentListAdapter.ContentViewHolder card = PlayerTest.voiceCard(feed, v -> !v.blockPlay() && v.id != playing);
        long next = PlayerTest.beanOf(card).voiceContent.id;
        // The first click only turns the card; its play button, found again by the voice's id,
        // starts playback.
        card.root.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PlayerTest.voiceCard(feed, v -> v.id == next).itemView.findViewById(R.id.play).performClick();
        // Both conditions together keep the old voice, still playing, from ending the wait early.
        assertTrue(StartTest.idleUntil(() -> player.currentContent().id == next && player.player.isPlaying()));
        PlayerTest.settle(main.findViewById(R.id.sliding_layout));
        return next;
    }

    /**
     * The process ends (the service records where the voice got to) and the app starts again: a
     * new trace manager, as a new process makes, sends the recorded plays.
     */
    private void startAgain(long lastPlayed) throws Exception {
        service.destroy();
        MusicServiceUtils2.resetService();
        // Waits until the newest PlayTrace in the database is for lastPlayed, meaning the
        // service's shutdown write has landed. A failed lookup is rethrown as an AssertionError so
        // it fails the test from inside the lambda.
        assertTrue(StartTest.idleUntil(() -> {
            try {
                PlayTrace last = AppDatabaseTest.io(() -> AppDatabase.getInstance().playTraceDao().findRecentOne());
                return last != null && last.voiceId == lastPlayed;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
        // Dropping the singleton makes getInstance build a new manager, as a new process would.
        PlayTraceManager.instance = null;
        PlayTraceManager.getInstance().loadTraceLogs();
        // The wait ends once loadTraceLogs' subscription exists and is disposed, which the test
        // takes as the sending finished.
        assertTrue(StartTest.idleUntil(() -> PlayTraceManager.getInstance().subscription != null && PlayTraceManager.getInstance().subscription.isDisposed()));
        // Rebinds the playback service so later playback and tearDown have one to use.
        createService();
    }

    @Test
    public void historyListsTheVoicesPlayedBeforeTheAppStartedAgain() throws Exception {
        MainActivity main = firstStart();
        playFromHome(main, service.get());
        long first = service.get().currentContent().id;
        long second = playAnother(main, service.get());
        startAgain(second);

        // Launches the app again and follows it to the main screen; no consent dialog is clicked
        // this time.
        MainActivity again = StartTest.follow(StartTest.launch().get()).get();
        ((BottomNavigationView) again.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_me);
        shadowOf(Looper.getMainLooper()).idle();
        again.findViewById(R.id.me_history).performClick();
        HistoryFragment history = open(again, HistoryFragment.class);
        RecyclerView list = history.getView().findViewById(R.id.list);
        // Newest first (the device may have older plays from an earlier test's run of this class).
        assertTrue(StartTest.idleUntil(() -> history.viewModel.getVoiceContents().getValue() != null
                && history.viewModel.getVoiceContents().getValue().size() >= 2));
        // Index 0 is the newest play, so the voice played last comes before the first.
        assertEquals(second, history.viewModel.getVoiceContents().getValue().get(0).id);
        assertEquals(first, history.viewModel.getVoiceContents().getValue().get(1).id);
        // Also requires the list view itself to show a second row.
        row(list, 1);
    }

    @Test
    public void anAlbumFavouredFromItsPageIsInTheFavouritesAlbums() throws Exception {
        MainActivity main = paidMember("13700000006");
        View feed = main.findViewById(R.id.recyclerView);
        assertTrue(StartTest.idleUntil(() -> DownloadTest.albumCard(feed) != null));
        ContentListAdapter.ContentViewHolder card = DownloadTest.albumCard(feed);
        // The title is taken before navigating so the favourites row can be matched against it.
        String title = PlayerTest.beanOf(card).getSafeTitle();
        card.root.performClick();
        AlbumFragment album = open(main, AlbumFragment.class);
        assertTrue(StartTest.idleUntil(() -> album.albumViewModel.getAlbum().getValue() != null));
        shadowOf(main).clickMenuItem(R.id.like);
        // The album's page, loaded again, knows it as a favourite: the menu offers to drop it.
        assertTrue(StartTest.idleUntil(() -> album.albumViewModel.getAlbum().getValue().collect));
        // The fragment's own flag agrees with the reloaded album.
        assertTrue(album.collected);

        main.onBackPressed();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_me);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.me_favor).performClick();
        FavorFragment favourites = open(main, FavorFragment.class);
        // Tab 1 holds the favoured albums.
        favourites.tabLayout.getTabAt(1).select();
        FavorAlbumFragment albums = open(main, FavorAlbumFragment.class);
        View row = row(albums.getView().findViewById(R.id.recycler), 0);
        assertTrue(VipCenterTest.withText(row, title) != null);
    }

    /** The VIP centre the activity opened, and where from. */
    private static String vipCentreFrom(MainActivity main) throws Exception {
        Intent[] next = new Intent[1];
        // The array lets the lambda keep the intent it found. getNextStartedActivity removes it
        // from Robolectric's queue, so each call sees only the next launch.
        assertTrue(StartTest.idleUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null));
        assertEquals(VipCenterActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0].getStringExtra("from");
    }

    @Test
    public void aGuestMeetsTheMembershipGatesAndAnEmptyPlaylistNameIsRefused() throws Exception {
        MainActivity main = firstStart();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_me);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.me_download).performClick();
        // A guest's tap on downloads opens the VIP centre, tagged with where it came from.
        assertEquals("download_list", vipCentreFrom(main));
        // The device's settings, once in, leave the favourites open; making a playlist asks for membership.
        assertTrue(StartTest.idleUntil(() -> RestrictManager.getInstance().isFavorOpen()));
        main.findViewById(R.id.me_favor).performClick();
        PlaylistsFragment favourites = open(main, PlaylistsFragment.class);
        RecyclerView list = favourites.getView().findViewById(R.id.list);
        // For a guest, row 0 (make a playlist) also leads to the VIP centre.
        row(list, 0).performClick();
        assertEquals("playlist", vipCentreFrom(main));

        VipCenterTest.logIn(standIn, "13700000002");
        standIn.vip.paid("13700000002");
        UserSession.getInstance().refreshVip();
        assertTrue(StartTest.idleUntil(() -> UserSession.getInstance().isPayVip()));
        // Once the guest has paid, the same row opens the create dialog under the favourites
        // fragment's child manager.
        row(list, 0).performClick();
        Fragment create = shown(favourites.getChildFragmentManager(), "create_playlist_dialog");
        create.getView().findViewById(R.id.confirm).performClick();
        assertTrue(StartTest.idleUntil(() -> "请输入听单名称".equals(VipCenterTest.toast())));
        // An empty name only shows a toast; the dialog stays added.
        assertTrue(create.isAdded());
        ((EditText) create.getView().findViewById(R.id.name)).setText("夜读");
        create.getView().findViewById(R.id.confirm).performClick();
        PlaylistFragment playlist = open(main, PlaylistFragment.class);
        // A new playlist opens straight on its page, showing the empty layout.
        assertTrue(StartTest.idleUntil(() -> playlist.getView().findViewById(R.id.empty_layout).isShown()));
        assertEquals("夜读", ((TextView) playlist.getView().findViewById(R.id.title)).getText().toString());
    }

    /** The positive button of the dialog last shown. */
    private static void confirm() {
        // Idling first lets the dialog appear before it is read as the latest; idling after lets
        // its click handler run.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
