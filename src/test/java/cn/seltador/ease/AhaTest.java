package cn.seltador.ease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.nukc.LoadMoreWrapper.LoadMoreAdapter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import app.section.adapter.SectionAdapter;
import app.state.AhaRecordManager;
import app.state.FlowManager;
import cn.seltador.ease.domain.model.AhaBean;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.service.MusicPlaybackTrack;
import cn.seltador.ease.storage.dao.AppDatabaseTest;
import cn.seltador.ease.ui.aha.AhaActivity;
import cn.seltador.ease.ui.mood.CheckInActivity;

/**
 * The aha card (F3): when a voice has been listened to its end the card of that voice opens over
 * the screen, shows the member's streak and the share image, and the image can be saved.
 */
@RunWith(RobolectricTestRunner.class)
public class AhaTest {

    @BeforeClass
    public static void startStandIn() throws Exception {
        StartTest.startStandIn();
    }

    @AfterClass
    public static void stopStandIn() {
        StartTest.stopStandIn();
    }

    @After
    public void resetStores() throws Exception {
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

    @Test
    public void cardOpensWhenAVoiceEndsAndItsImageIsSaved() throws Exception {
        MainActivity main = AlarmTest.agreeAndOpen();
        MoodTest.logIn("13800000018");
        VoiceContent voice = feedVoice(main);
        voiceEnded(voice);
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

        // One card a day: today's is recorded.
        assertNotNull(AppDatabaseTest.io(() -> AhaRecordManager.getInstance().findAhaByDate(LocalDate.now())));
    }
}
