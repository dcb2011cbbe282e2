/*
 * Runs the app's share flows end to end under Robolectric. Most tests open screens through helpers
 * from sibling test classes, tap through a share sheet, and then check toasts, clipboard text,
 * unlock state or which dialogs exist. One ApiStandIn server serves the whole class, and
 * ApiConfig's base URL setting points at it. A playback service is bound fresh for each test and
 * torn down afterwards, along with the stores and the click throttle. Animations are scaled to
 * zero and the main looper is idled explicitly, so waits go through StartTest.idleUntil.
 */
package cn.seltador.ease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.ClipboardManager;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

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
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Date;

import app.config.ApiConfig;
import app.network.ApiClient;
import app.state.UnlockManager;
import app.state.UserSession;
import app.ui.content.ContentListAdapter;
import app.util.ClickThrottle;
import app.util.MusicServiceUtils2;
import cn.seltador.ease.domain.model.Award;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.storage.dao.AppDatabaseTest;
import cn.seltador.ease.ui.award.AwardAhaActivity;
import cn.seltador.ease.ui.player.AudioPlayerFragment;
import cn.seltador.ease.ui.player.SharePopDialogFragment;
import standin.api.ApiStandIn;

/** Sharing as a user runs it: a voice, the app and a medal; share-to-unlock; the pre-play share pop. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedAudioTrack.class, instrumentedPackages = "com.google.android.exoplayer2.audio")
public class ShareTest {
    /**
     * Shared by every test in the class: it is started before the first test and stopped after the
     * last.
     */
    private static ApiStandIn standIn;
    /**
     * Rebound before each test and destroyed after it, so no player state carries from one test to
     * the next.
     */
    private ServiceController<MusicPlaybackService> service;

    @BeforeClass
    public static void startStandIn() throws Exception {
        standIn = ApiStandIn.start(0);
        // The setting is made before clearing ApiClient.instances, so no instance made before the
        // change is reused by this class.
        System.setProperty(ApiConfig.BASE_URL_SETTING, standIn.baseUrl());
        ApiClient.instances.clear();
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.stop();
        // The setting and the instances are both removed again, so later test classes do not keep
        // the stopped server's address.
        System.clearProperty(ApiConfig.BASE_URL_SETTING);
        ApiClient.instances.clear();
    }

    @Before
    public void createService() {
        // A duration scale of 0 makes animators finish at once, so sheets and dialogs reach their
        // end state within a looper idle rather than after real animation time.
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ClassParameter.from(float.class, 0f));
        service = PlayerTest.bindPlaybackService();
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        // Static service and store state would otherwise outlive a test, so both are reset before
        // the next test starts.
        MusicServiceUtils2.resetService();
        AppDatabaseTest.resetStores();
        // A new process starts its click window afresh (the clock is the test's own).
        ClickThrottle.lastClickTime = 0;
    }

    /** Taps the share sheet's channel with that label. */
    private static void channel(Fragment sheet, String label) throws Exception {
        RecyclerView channels = lists(sheet.getView());
        // The list can still be empty right after the sheet shows, so this waits for a child; only
        // the children currently laid out are searched.
        assertTrue(StartTest.idleUntil(() -> channels.getChildCount() > 0));
        for (int i = 0; i < channels.getChildCount(); i++) {
            // The first child holding a view with the label is clicked, and idling afterwards runs
            // the work that the click posts before the caller checks toasts or the clipboard.
            if (VipCenterTest.withText(channels.getChildAt(i), label) != null) {
                channels.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no channel " + label);
    }

    /** The voice's card in a row of the feed below its header, scrolled into view; null while none. */
    private static ContentListAdapter.ContentViewHolder rowCard(RecyclerView feed, long voiceId) {
        // Starts at 1 to skip the header at position 0. Each position is scrolled to and the
        // looper idled so that a holder exists before lookup. For a voice at position 3, positions
        // 1, 2 and 3 are visited and the card from 3 is returned.
        for (int i = 1; i < feed.getAdapter().getItemCount(); i++) {
            feed.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder row = feed.findViewHolderForAdapterPosition(i);
            ContentListAdapter.ContentViewHolder card = row == null ? null : PlayerTest.voiceCard(row.itemView, v -> v.id == voiceId);
            if (card != null) {
                return card;
            }
        }
        return null;
    }

    /**
     * A depth-first, pre-order search that returns the first RecyclerView, the view itself
     * included. A view that is not a ViewGroup ends the loop at once, and null comes back when the
     * subtree holds none.
     */
    private static RecyclerView lists(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = lists(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String copied() {
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        // Only the first item of the primary clip is read; null means nothing has been copied.
        return clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }

    /** Tries WeChat, which this phone lacks, and sees what the sheet says; then copies its link. */
    private static String copyLinkAndTryWeChat(Fragment sheet, String noWeChat, String copiedSaid) throws Exception {
        // Each step waits for its own toast text; the texts differ from sheet to sheet, so the
        // caller supplies them.
        channel(sheet, "微信");
        assertTrue(StartTest.idleUntil(() -> noWeChat.equals(VipCenterTest.toast())));
        channel(sheet, "复制链接");
        assertTrue(StartTest.idleUntil(() -> copiedSaid.equals(VipCenterTest.toast())));
        return copied();
    }

    @Test
    public void aVoiceTheAppAndAMedalAreSharedByLinkAndWeChatsAbsenceIsSaid() throws Exception {
        MainActivity main = PlayerTest.mainScreen();
        // The account is made a paying member and the session refreshed, and the test waits for
        // isPayVip before any share sheet opens.
        VipCenterTest.logIn(standIn, "13700000004");
        standIn.vip.paid("13700000004");
        UserSession.getInstance().refreshVip();
        assertTrue(StartTest.idleUntil(() -> UserSession.getInstance().isPayVip()));

        // The voice, from the full player's share button.
        AudioPlayerFragment full = LibraryTest.playFromHome(main, service.get());
        VoiceContent voice = service.get().currentContent();
        full.shareButton.performClick();
        Fragment voiceSheet = LibraryTest.shown(main.getSupportFragmentManager(), "link_share_dialog");
        // Only the prefix is fixed; the localTag value after it is not checked.
        assertTrue(copyLinkAndTryWeChat(voiceSheet, "分享到微信失败", "分享成功").startsWith(standIn.baseUrl() + "share/media/" + voice.id + "?localTag="));

        // The app, from the Me tab.
        main.onBackPressed();
        // Leaving the full player and settling the sliding panel uncovers the bottom navigation
        // before the Me tab is selected.
        PlayerTest.settle(main.findViewById(R.id.sliding_layout));
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_me);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.me_share).performClick();
        Fragment appSheet = LibraryTest.open(main, cn.seltador.ease.ui.me.ShareLinkSheetFragment.class);
        // The app's link is a fixed address, not built from the standIn base URL, and this sheet's
        // copy toast differs from the voice sheet's.
        assertEquals("https://h5.share-app.example/download?from=app", copyLinkAndTryWeChat(appSheet, "未安装微信", "链接已复制"));

        // A medal, from the award page a good night's sleep opens.
        AwardAhaActivity.start(main, Award.WELL_SLEEP);
        AwardAhaActivity award = AlarmTest.open(main, AwardAhaActivity.class);
        View share = award.findViewById(R.id.get_reward);
        // The medal link needs the award's id, so the tap waits until the view model holds an
        // award as well as until the button is on screen.
        assertTrue(StartTest.idleUntil(() -> share.isShown() && award.viewModel.getAward().getValue() != null));
        share.performClick();
        Fragment medalSheet = LibraryTest.shown(award.getSupportFragmentManager(), "link_share_dialog");
        assertEquals(standIn.baseUrl() + "share/medal/" + award.viewModel.getAward().getValue().id, copyLinkAndTryWeChat(medalSheet, "分享到微信失败", "链接已复制"));
    }

    @Test
    public void sharingALockedVoiceThroughWeChatUnlocksItForADay() throws Exception {
        // This phone has a WeChat app (not WeChat's own build: the SDK's hand-off to it fails quietly).
        PackageInfo weChat = new PackageInfo();
        // Registers a package under this name with a single signature, so the app finds that
        // package installed when the channel is tapped.
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature("00")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        MainActivity main = PlayerTest.mainScreen();
        View feed = main.findViewById(R.id.recyclerView);
        // Any feed card whose voice is a trial yet not blocked from playing is chosen; that voice
        // is the one sharing should unlock.
        assertTrue(StartTest.idleUntil(() -> PlayerTest.voiceCard(feed, v -> v.isTrial() && !v.blockPlay()) != null));
        long locked = PlayerTest.beanOf(PlayerTest.voiceCard(feed, v -> v.isTrial() && !v.blockPlay())).voiceContent.id;
        assertTrue(StartTest.idleUntil(() -> rowCard((RecyclerView) feed, locked) != null));
        // The lock is checked both on the voice's card in the feed's rows and on the card that
        // voiceCard finds first, which may sit in the header.
        assertTrue(rowCard((RecyclerView) feed, locked).itemView.findViewById(R.id.lockIcon).isShown());
        ContentListAdapter.ContentViewHolder card = PlayerTest.voiceCard(feed, v -> v.id == locked);
        assertTrue(card.itemView.findViewById(R.id.lockIcon).isShown());
        card.root.performClick();
        // Tapping the card starts playback in the bound service, and settling the sliding layout
        // then brings the full player up.
        assertTrue(StartTest.idleUntil(() -> service.get().player.isPlaying()));
        PlayerTest.settle(main.findViewById(R.id.sliding_layout));
        AudioPlayerFragment full = (AudioPlayerFragment) main.getSupportFragmentManager().findFragmentById(R.id.audio_player_container);
        VoiceContent voice = service.get().currentContent();
        // A trial that sharing may unlock: its hint is up.
        assertTrue(StartTest.idleUntil(() -> full.trialHint.getVisibility() == View.VISIBLE && full.trialNotice.isShown()));

        full.shareButton.performClick();
        Fragment sheet = LibraryTest.shown(main.getSupportFragmentManager(), "link_share_dialog");
        channel(sheet, "微信");
        assertTrue(StartTest.idleUntil(() -> UnlockManager.getInstance().isUnlocked(voice.id)));
        // One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
        long day = 24L * 3600 * 1000;
        long left = UnlockManager.getInstance().getUnlockDate(voice.id).getTime() - System.currentTimeMillis();
        // The unlock must end within a minute of a full day from now. For an unlock set 2 seconds
        // ago, left is 86,398,000, which is inside the range (86,340,000, 86,400,000].
        assertTrue(left > day - 60_000 && left <= day);
        // The VoiceContent object held from before the share reports the change too, not only the
        // manager.
        assertFalse(voice.isTrial());
        // Back on the main screen its card in the feed's rows no longer shows the lock (the
        // header's lists are filled once, when the header is made).
        main.onBackPressed();
        PlayerTest.settle(main.findViewById(R.id.sliding_layout));
        assertTrue(StartTest.idleUntil(() -> rowCard((RecyclerView) feed, voice.id) != null
                && !rowCard((RecyclerView) feed, voice.id).itemView.findViewById(R.id.lockIcon).isShown()));
        // A guest is never offered the pre-play share pop.
        assertNull(full.getChildFragmentManager().findFragmentByTag("activity_main_share_pop_dialog_" + voice.id));
    }

    @Test
    public void anUnlockThatHasEndedLeavesTheVoiceLocked() throws Exception {
        // Built in the test with the VIP flag and no end date, so its trial state rests on the
        // unlock records below and, later, on its own unlockEndDate.
        VoiceContent ended = new VoiceContent();
        ended.id = 301;
        ended.isVip = true;
        // Both unlocks are written in one io block: 301 ending a second ago and 302 an hour ahead.
        // Once 302 reads as unlocked, the earlier write has run too, so the check on 301 does not
        // race it.
        AppDatabaseTest.io(() -> {
            UnlockManager.getInstance().unlockVoice(ended.id, new Date(System.currentTimeMillis() - 1000));
            UnlockManager.getInstance().unlockVoice(302, new Date(System.currentTimeMillis() + 3600_000));
        });
        assertTrue(StartTest.idleUntil(() -> UnlockManager.getInstance().isUnlocked(302)));
        assertFalse(UnlockManager.getInstance().isUnlocked(ended.id));
        // An unlock that has ended leaves the VIP voice a trial.
        assertTrue(ended.isTrial());
        // The server's own end time counts while it lasts.
        ended.unlockEndDate = System.currentTimeMillis() + 60_000;
        assertFalse(ended.isTrial());
    }

    @Test
    public void thePrePlaySharePopShowsAMemberOnceADay() throws Exception {
        MainActivity main = PlayerTest.mainScreen();
        VipCenterTest.logIn(standIn, "13700000005");
        AudioPlayerFragment full = LibraryTest.playFromHome(main, service.get());
        long first = service.get().currentContent().id;
        // The pop's tag ends with the playing voice's id, so each voice gets its own tag, looked
        // up in the full player's child fragment manager.
        String tag = "activity_main_share_pop_dialog_";
        SharePopDialogFragment pop = LibraryTest.shown(full.getChildFragmentManager(), tag + first);
        View share = pop.getView().findViewById(R.id.share_button);
        assertTrue(StartTest.idleUntil(share::isShown));
        share.performClick();
        // The pop's share button opens the same link sheet, also in the full player's child
        // manager.
        LibraryTest.shown(full.getChildFragmentManager(), "link_share_dialog");

        // The next voice that day: the check says no, and the daily flow's turn comes instead.
        long second = LibraryTest.playAnother(main, service.get());
        // Once the controller's error signal carries the second id, the check for that voice has
        // run, so the missing pop below is not just a dialog that has yet to appear.
        assertTrue(StartTest.idleUntil(() -> Long.valueOf(second).equals(app.state.PlaybackController.getInstance().getErrorSignal().getValue())));
        assertNull(full.getChildFragmentManager().findFragmentByTag(tag + second));
    }
}
