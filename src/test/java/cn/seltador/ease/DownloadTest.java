/*
 * Runs the download feature end to end under Robolectric, against an ApiStandIn server that is
 * started once for the class. Its URL is published through a system property before any ApiClient
 * is built. Before each test, the DownloadManager singleton is cleared, animations are set to take
 * no time, and a playback service is bound. After each test, the service and stores are torn down.
 * albumCard finds the first shown album card in the view tree. The test goes from that card
 * through an episode's action sheet to the Me tab's downloads, then plays the file offline and
 * deletes it in the downloads editor.
 */
package cn.seltador.ease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.config.ApiConfig;
import app.network.ApiClient;
import app.state.DownloadManager;
import app.state.UserSession;
import app.ui.content.ContentListAdapter;
import app.util.MusicServiceUtils2;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.storage.dao.AppDatabaseTest;
import cn.seltador.ease.ui.action.ActionSheetFragment;
import cn.seltador.ease.ui.album.AlbumFragment;
import cn.seltador.ease.ui.download.DownloadEditActivity;
import cn.seltador.ease.ui.download.DownloadFragment;
import standin.api.ApiStandIn;

/** Downloads as a user runs them: from an album's action sheet, into the Me tab's downloads, played offline, deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedAudioTrack.class, instrumentedPackages = "com.google.android.exoplayer2.audio")
public class DownloadTest {
    /**
     * Shared by the whole class; the test also stops it partway through to take the app offline.
     */
    private static ApiStandIn standIn;
    private ServiceController<MusicPlaybackService> service;

    @BeforeClass
    public static void startStandIn() throws Exception {
        standIn = ApiStandIn.start(0);
        System.setProperty(ApiConfig.BASE_URL_SETTING, standIn.baseUrl());
        // Dropping cached clients makes the next one built read the URL just set, not one an
        // earlier test class left behind.
        ApiClient.instances.clear();
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.stop();
        // Undone alongside the client cache so no later class inherits this server's URL or
        // clients built against it.
        System.clearProperty(ApiConfig.BASE_URL_SETTING);
        ApiClient.instances.clear();
    }

    @Before
    public void createService() {
        // The download manager is a singleton over the app's files: this test's app makes it anew.
        DownloadManager.instance = null;
        // A scale of 0 makes every ValueAnimator end at once, so panel slides finish on a plain
        // looper idle without advancing the clock.
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ClassParameter.from(float.class, 0f));
        service = PlayerTest.bindPlaybackService();
    }

    @After
    public void tearDown() throws Exception {
        // The static service handle is reset only after the service is destroyed, and the download
        // manager is cleared again so the next test's app builds its own.
        service.destroy();
        MusicServiceUtils2.resetService();
        AppDatabaseTest.resetStores();
        DownloadManager.instance = null;
    }

    /** The card of an album in a shown list under view, scrolled into view. */
    static ContentListAdapter.ContentViewHolder albumCard(View view) {
        // Only a shown list with an adapter is searched. Each position is scrolled to and the
        // looper idled, because findViewHolderForAdapterPosition returns null for rows that are
        // not laid out.
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getAdapter() != null) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                if (holder instanceof ContentListAdapter.ContentViewHolder) {
                    ContentListAdapter.ContentViewHolder card = (ContentListAdapter.ContentViewHolder) holder;
                    // A bound card may hold a voice; the first album in adapter order is returned.
                    if (PlayerTest.beanOf(card) != null && PlayerTest.beanOf(card).isAlbum()) {
                        return card;
                    }
                }
            }
        }
        // No album here: children are searched depth-first, first match wins; a leaf or empty
        // group yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ContentListAdapter.ContentViewHolder found = albumCard(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aVoiceDownloadedFromItsAlbumPlaysOfflineFromDownloadsAndIsDeleted() throws Exception {
        MainActivity main = PlayerTest.mainScreen();
        VipCenterTest.logIn(standIn, "13700000003");
        standIn.vip.paid("13700000003");
        UserSession.getInstance().refreshVip();
        // The number is marked paid on the server, then the session refreshes and the test waits
        // for pay VIP. A guest's tap on downloads opens the VIP centre instead.
        assertTrue(StartTest.idleUntil(() -> UserSession.getInstance().isPayVip()));
        View feed = main.findViewById(R.id.recyclerView);
        // The feed loads asynchronously, so the search is retried until an album card is bound.
        assertTrue(StartTest.idleUntil(() -> albumCard(feed) != null));
        albumCard(feed).root.performClick();
        AlbumFragment album = LibraryTest.open(main, AlbumFragment.class);

        // An episode's action sheet: download, confirmed as the phone is not on Wi-Fi.
        RecyclerView episodes = album.getView().findViewById(R.id.list);
        LibraryTest.row(episodes, 0).findViewById(R.id.add_icon).performClick();
        ActionSheetFragment sheet = LibraryTest.shown(album.getParentFragmentManager(), "add_to_actions_dialog");
        // Kept to check later that the cached and played file is this episode.
        VoiceContent voice = sheet.voiceContent;
        // Row 2 is expected to be the download action; its title is checked first, so a reordered
        // sheet fails here rather than clicking something else.
        View download = LibraryTest.row(sheet.getView().findViewById(R.id.list), 2);
        assertEquals("下载", ((TextView) download.findViewById(R.id.title)).getText().toString());
        download.performClick();
        // Lets the Wi-Fi confirmation dialog appear before it is read as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StartTest.idleUntil(() -> main.getString(R.string.tip_download_started).equals(VipCenterTest.toast())));

        // The Me tab's downloads list it once its file is in.
        main.onBackPressed();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_me);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.me_download).performClick();
        DownloadFragment downloads = LibraryTest.open(main, DownloadFragment.class);
        RecyclerView list = downloads.getView().findViewById(R.id.recycler_view);
        View row = LibraryTest.row(list, 0);
        // Checked after row 0 exists, which waits for the downloads list to hold an entry.
        assertTrue(DownloadManager.getInstance().isCached(voice.getVoiceUrl()));

        // Offline: the stand-in is gone, the downloaded file plays.
        standIn.stop();
        // With the server stopped, a network fetch would fail, so playback here must come from the
        // downloaded file.
        row.performClick();
        assertTrue(StartTest.idleUntil(() -> service.get().player.isPlaying()));
        assertEquals(voice.id, service.get().currentContent().id);
        long before = service.get().position();
        PlayerTest.play(service.get(), 2000);
        // PlayerTest.play runs playback for 2000 ms; 1900 leaves 100 ms of slack, e.g. from
        // position 0 it must reach at least 1900.
        assertTrue(service.get().position() >= before + 1900);

        // Edit: select it and delete it; the downloads are empty again.
        assertTrue(downloads.hasDownloads);
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_edit));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DownloadEditActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started activities, so the editor is built from the captured
        // intent.
        DownloadEditActivity editor = Robolectric.buildActivity(DownloadEditActivity.class, started).setup().get();
        RecyclerView selectable = editor.findViewById(R.id.list);
        LibraryTest.row(selectable, 0).performClick();
        editor.findViewById(R.id.delete).performClick();
        assertTrue(StartTest.idleUntil(editor::isFinishing));
        // The downloads fragment behind the finished editor must pick up the deletion and show its
        // empty layout.
        assertTrue(StartTest.idleUntil(() -> downloads.getView().findViewById(R.id.empty_layout).isShown()));
    }
}
