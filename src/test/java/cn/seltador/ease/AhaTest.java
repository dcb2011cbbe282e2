package cn.seltador.ease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.nukc.LoadMoreWrapper.LoadMoreAdapter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.LocalDate;
import java.util.Date;

import app.section.adapter.SectionAdapter;
import app.state.AhaRecordManager;
import app.state.FlowManager;
import app.state.UserSession;
import app.ui.content.ContentListAdapter;
import app.util.MusicServiceUtils2;
import cn.seltador.ease.domain.model.AhaBean;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.service.MusicPlaybackTrack;
import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.storage.dao.AppDatabaseTest;
import cn.seltador.ease.ui.aha.AhaActivity;
import cn.seltador.ease.ui.player.AudioPlayerFragment;
import cn.seltador.ease.ui.mood.CheckInActivity;

/**
 * The aha card (F3): when a voice has been listened to its end the card of that voice opens over
 * the screen, shows the member's streak and the share image, and the image can be saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedAudioTrack.class, instrumentedPackages = "com.google.android.exoplayer2.audio")
public class AhaTest {
    private ServiceController<MusicPlaybackService> service;

    @BeforeClass
    public static void startStandIn() throws Exception {
        StartTest.startStandIn();
    }

    @AfterClass
    public static void stopStandIn() {
        StartTest.stopStandIn();
    }

    /** The playback service the main screen binds, animations off as in PlayerTest. */
    @Before
    public void createService() {
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ClassParameter.from(float.class, 0f));
        service = PlayerTest.bindPlaybackService();
    }

    @After
    public void resetStores() throws Exception {
        service.destroy();
        MusicServiceUtils2.resetService();
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ClassParameter.from(float.class, 1f));
        AhaRecordManager.instance = null;
        FlowManager.instance = null;
        AppDatabaseTest.resetStores();
    }

    /** A voice card of the home feed, as the user taps it. */
    static VoiceContent feedVoice(MainActivity main) throws Exception {
        RecyclerView feed = main.findViewById(R.id.recyclerView);
        SectionAdapter adapter = (SectionAdapter) ((LoadMoreAdapter) feed.getAdapter()).getOriginalAdapter();
        assertTrue(StartTest.idleUntil(() -> adapter.nodes != null));
        for (NodeBean node : adapter.nodes) {
            for (ContentBean content : node.contentList) {
                if (content.voiceContent != null) {
                    return content.voiceContent;
                }
            }
        }
        throw new AssertionError("no voice in the feed");
    }

    /** The player's end-of-media signal for a voice heard to its end. */
    static void voiceEnded(VoiceContent voice) {
        AhaRecordManager.getInstance().triggerAha(new AhaBean.AhaSignal(
                new MusicPlaybackTrack(voice, voice.id, 0, null, voice.title), voice.duration * 1000, 1f), false);
    }

    /** The playing voice heard to its end: sought to its last second and played on. */
    private static void heardToItsEnd(MusicPlaybackService player) throws Exception {
        player.seek(player.duration() - 1000);
        PlayerTest.play(player, 3000);
    }

    @Test
    public void cardOpensWhenAVoiceEndsAndItsImageIsSaved() throws Exception {
        MainActivity main = AlarmTest.agreeAndOpen();
        MoodTest.logIn("13800000018");
        // A member who has paid (the test's own call on the stand-in): activation's cohort locks every voice to others.
        StartTest.standIn.browseDetail.grantVip("13800000018");
        UserSession.getInstance().fetchProfile();
        assertTrue(StartTest.idleUntil(() -> UserSession.getInstance().isPayVip()));
        View feed = main.findViewById(R.id.recyclerView);
        assertTrue(StartTest.idleUntil(() -> PlayerTest.voiceCard(feed, v -> true) != null));
        ContentListAdapter.ContentViewHolder card = PlayerTest.voiceCard(feed, v -> true);
        VoiceContent voice = PlayerTest.beanOf(card).voiceContent;
        card.root.performClick();
        MusicPlaybackService player = service.get();
        assertTrue(StartTest.idleUntil(() -> player.player.isPlaying()));
        // Heard to its end, the voice brings its card.
        heardToItsEnd(player);
        assertTrue(StartTest.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
        AhaActivity aha = AlarmTest.open(main, AhaActivity.class);
        assertEquals(voice.id, aha.voiceContent.id);
        assertTrue(StartTest.idleUntil(() -> aha.ahaViewModel.hasAha()));
        assertEquals("太棒了！你已经坚持了1天", ((TextView) aha.findViewById(R.id.titleView)).getText().toString());
        assertEquals(View.VISIBLE, aha.shareBar.getVisibility());
        assertTrue(StartTest.idleUntil(() -> ((android.widget.ImageView) aha.findViewById(R.id.image_share_text)).getDrawable() != null));

        aha.onClickShare(null);
        assertTrue(aha.ahaViewModel.isLoading());
        RecyclerView channels = aha.findViewById(R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        channels.getChildAt(2).performClick();
        assertTrue(StartTest.idleUntil(() -> aha.ahaViewModel.getShareResult().getValue() != null));
        cn.seltador.ease.domain.repository.Result<Integer> saved = aha.ahaViewModel.getShareResult().getValue();
        assertTrue(saved.isSuccess() ? "" : saved.toUmsResultString(aha), saved.isSuccess());
        assertEquals(aha.getString(R.string.aha_share_complete), MoodTest.toastText());

        // WeChat is not on this phone: sharing to a friend says so.
        channels.getChildAt(0).performClick();
        assertEquals(aha.getString(R.string.wx_not_install), MoodTest.toastText());

        // Leaving the card without a mood today offers the check-in.
        aha.ahaViewModel.resetLoading();
        aha.onBackPressed();
        assertTrue(aha.isFinishing());
        CheckInActivity checkIn = AlarmTest.open(aha, CheckInActivity.class);
        assertTrue(checkIn.isWithOption());

        // One card a day: today's is recorded. The voice played again to its end brings none, and
        // both plays, held while the card might come, are kept for the daily flow.
        assertNotNull(AppDatabaseTest.io(() -> AhaRecordManager.getInstance().findAhaByDate(LocalDate.now())));
        AudioPlayerFragment full = (AudioPlayerFragment) main.getSupportFragmentManager().findFragmentById(R.id.audio_player_container);
        full.getView().findViewById(R.id.playPauseButton).performClick();
        heardToItsEnd(player);
        assertTrue(StartTest.idleUntil(() -> {
            try {
                return AppDatabaseTest.io(() -> AppDatabase.getInstance().playCompleteDao().findCompletesSince(new Date(0))).size() == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
        assertNull(shadowOf(main).peekNextStartedActivity());
    }
}
