package cn.seltador.ease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;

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

import java.time.LocalTime;

import app.state.AhaRecordManager;
import app.state.EscapeManager;
import app.state.VoiceContentManager;
import app.state.VoicePlaybackState;
import app.state.VoicePlayerState;
import app.ui.content.ContentListAdapter;
import app.util.MusicServiceUtils2;
import cn.seltador.ease.domain.model.AhaBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.storage.dao.AppDatabaseTest;
import cn.seltador.ease.service.MusicPlaybackTrack;
import cn.seltador.ease.storage.dao.Restrict;
import cn.seltador.ease.ui.escape.EscapeDialogFragment;
import cn.seltador.ease.ui.trial.TrialActivity;
import cn.seltador.ease.ui.vip.VipCenterActivity;
import cn.seltador.ease.ui.vip.VipRestrictDialogFragment;

/**
 * The end of a trial and leaving a voice (D6): the paywall once a trial played out in the player,
 * then the recommendations when it is left; from the app's own signals, the members' dialog after
 * a trial ended with the screen off, the background-play limit, the recommendations on leave; the
 * leave-reason survey.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedAudioTrack.class, instrumentedPackages = "com.google.android.exoplayer2.audio")
public class TrialTest {
    /**
     * Captured once so the survey test can move Restrict.sleepTime and resetStores can put the
     * shared static back for later tests.
     */
    private static final LocalTime SLEEP_TIME = Restrict.sleepTime;
    /**
     * Rebuilt by createService before each test and destroyed in resetStores after it.
     */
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
        // A scale of zero makes animators finish at once, so idling the looper does not wait on
        // them; resetStores sets it back to 1.
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ClassParameter.from(float.class, 0f));
        service = PlayerTest.bindPlaybackService();
    }

    /** The signals' holders are made anew, as in a new process: screens of other tests still watch the old ones. */
    @Before
    public void freshSignals() {
        VoiceContentManager.instance = null;
        VoicePlayerState.instance = null;
        VoicePlaybackState.instance = null;
        EscapeManager.instance = null;
        AhaRecordManager.instance = null;
    }

    @After
    public void resetStores() throws Exception {
        // Screens are closed before the service they bind is destroyed, then the service utility
        // is reset.
        LogWorkerTest.closeScreens();
        service.destroy();
        MusicServiceUtils2.resetService();
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ClassParameter.from(float.class, 1f));
        // Undoes the sleep-time shift of leaveReasonSurveySendsTheChosenReasons, which would
        // otherwise leak into other tests.
        Restrict.sleepTime = SLEEP_TIME;
        // Clearing the holders again means the next test class also starts with none of this
        // test's observers.
        freshSignals();
        AppDatabaseTest.resetStores();
    }

    /**
     * Waits for the recommendations and checks that a countdown tick from 1 to 5 was seen, then
     * waits for the list to fill. The countdown is observed forever into a set, so ticks posted
     * while idling are kept for the later check.
     */
    static RecyclerView recommendations(TrialActivity trial) throws Exception {
        RecyclerView list = trial.findViewById(R.id.list);
        java.util.Set<Long> counted = new java.util.HashSet<>();
        trial.trialViewModel.getCountdown().observeForever(counted::add);
        assertTrue(StartTest.idleUntil(() -> trial.trialViewModel.getRecommends().getValue() != null));
        // The first of them starts by itself after a countdown (from 5 s).
        assertTrue(counted.stream().anyMatch(seconds -> seconds != null && seconds > 0 && seconds <= 5));
        assertTrue(StartTest.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        return list;
    }

    @Test
    public void trialEndOpensThePaywallAndLeavingItTheRecommendations() throws Exception {
        MainActivity main = LogWorkerTest.agreeAndOpen().get();
        // A locked voice's trial window plays out in the player.
        View feed = main.findViewById(R.id.recyclerView);
        // Waits for the feed to hold a card whose voice isVip, so the tap below plays a locked
        // voice.
        assertTrue(StartTest.idleUntil(() -> PlayerTest.voiceCard(feed, v -> v.isVip) != null));
        ContentListAdapter.ContentViewHolder card = PlayerTest.voiceCard(feed, v -> v.isVip);
        VoiceContent voice = PlayerTest.beanOf(card).voiceContent;
        card.root.performClick();
        MusicPlaybackService player = service.get();
        assertTrue(StartTest.idleUntil(() -> player.player.isPlaying()));
        // The target is 500 past the reported duration, beyond the end of what the player holds.
        PlayerTest.play(player, player.duration() + 500);
        assertTrue(StartTest.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
        VipCenterActivity vip = LogWorkerTest.open(main, VipCenterActivity.class);
        // The paywall is told which voice sent it, as the id in string form, and that it came from
        // a trial.
        assertEquals(String.valueOf(voice.id), vip.getIntent().getStringExtra("from"));
        assertTrue(vip.getIntent().getBooleanExtra("trial", false));

        // Nothing plays after the trial: leaving the paywall offers other voices, which start by themselves.
        vip.onBackPressed();
        // The recommendations screen is the activity the paywall starts on back press.
        TrialActivity trial = LogWorkerTest.open(vip, TrialActivity.class);
        recommendations(trial);
    }

    @Test
    public void leavingAVoiceHalfwayOpensTheRecommendationsOnLeave() throws Exception {
        MainActivity main = LogWorkerTest.agreeAndOpen().get();
        // The stored leaveRecommends flag is what lets the leave signal below open
        // recommendations.
        AlarmTest.storeFlags(row -> row.leaveRecommends = true);
        VoiceContent voice = AhaTest.feedVoice(main);
        // The player's signal for a voice stopped halfway: no aha card, the voice is left.
        AhaRecordManager.getInstance().triggerAha(new AhaBean.AhaSignal(
                new MusicPlaybackTrack(voice, voice.id, 0, null, voice.title), voice.duration * 500L, 0.5f), false);
        // A one-slot array, because the lambda cannot assign a local variable.
        Intent[] next = {null};
        assertTrue(StartTest.idleUntil(() -> {
            // Each poll drains every started intent and keeps the last one for TrialActivity,
            // since other activities may be started alongside it.
            for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
                next[0] = TrialActivity.class.getName().equals(i.getComponent().getClassName()) ? i : next[0];
            }
            return next[0] != null;
        }));
        // ARG_PLAY_LEAVE marks the screen as opened on leave rather than after a paywall.
        assertTrue(next[0].getBooleanExtra(TrialActivity.ARG_PLAY_LEAVE, false));
        TrialActivity trial = LogWorkerTest.opened(Robolectric.buildActivity(TrialActivity.class, next[0]).setup()).get();
        assertTrue(trial.isRecommendShowing());
        recommendations(trial);
    }

    @Test
    public void trialEndedWithTheScreenOffShowsTheMembersDialog() throws Exception {
        MainActivity main = LogWorkerTest.agreeAndOpen().get();
        VoiceContent voice = AhaTest.feedVoice(main);
        // The play item is pushed into the player state directly; nothing is played.
        VoicePlayerState.getInstance().updateItem(new VoicePlayerState.PlayItem(voice, 0, 120_000));
        DialogFragment[] dialog = {null};
        // The fragment is added before its view exists, so the wait also needs getView to be
        // non-null before the button can be looked up.
        assertTrue(StartTest.idleUntil(() -> (dialog[0] = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("activity_main_vip_restrict_dialog")) != null && dialog[0].getView() != null));
        assertTrue(dialog[0] instanceof VipRestrictDialogFragment);
        View buy = dialog[0].requireView().findViewById(R.id.button);
        // The buy button only becomes visible some time after the dialog shows.
        assertTrue(StartTest.idleUntil(() -> buy.getVisibility() == View.VISIBLE));
        buy.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VipCenterActivity.class.getName(), next.getComponent().getClassName());
        // The source is the prefix plus the voice id; an id of 42 gives restrict_delay_42.
        assertEquals("restrict_delay_" + voice.id, next.getStringExtra("from"));
    }

    @Test
    public void trialEndedInTheBackgroundAsksToBecomeAMember() throws Exception {
        MainActivity main = LogWorkerTest.agreeAndOpen().get();
        VoiceContent voice = AhaTest.feedVoice(main);
        // postValue delivers on the main looper, which is why the next line idles until the dialog
        // shows.
        VoicePlayerState.getInstance().liveItem.postValue(new VoicePlayerState.PlayItem(voice, 0, 0));
        assertTrue(StartTest.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog limit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.vip_background_play_tip1),
                ((TextView) limit.findViewById(android.R.id.message)).getText().toString());
        limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VipCenterActivity.class.getName(), next.getComponent().getClassName());
        // The background prefix has a double underscore and is matched exactly; an id of 42 gives
        // restrict_background__delay_42.
        assertEquals("restrict_background__delay_" + voice.id, next.getStringExtra("from"));
    }

    @Test
    public void leaveReasonSurveySendsTheChosenReasons() throws Exception {
        MainActivity main = LogWorkerTest.agreeAndOpen().get();
        MusicPlaybackService player = service.get();
        View feed = main.findViewById(R.id.recyclerView);
        // Picks the first card whose voice does not block play, so it starts without a paywall.
        assertTrue(StartTest.idleUntil(() -> PlayerTest.voiceCard(feed, v -> !v.blockPlay()) != null));
        PlayerTest.voiceCard(feed, v -> !v.blockPlay()).root.performClick();
        assertTrue(StartTest.idleUntil(() -> player.player.isPlaying()));
        PlayerTest.settle(main.findViewById(R.id.sliding_layout));
        // At night, every third voice left for another before its end asks why.
        Restrict.sleepTime = LocalTime.now().minusMinutes(1);
        LibraryTest.playAnother(main, player);
        LibraryTest.playAnother(main, player);
        // After two voices left early no survey shows yet; the third departure is the one that
        // asks.
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("activity_main_escape_dialog") != null);
        // The voice about to be left third is the one the survey must report as mediaId.
        long left = player.currentContent().id;
        LibraryTest.playAnother(main, player);
        EscapeDialogFragment[] survey = {null};
        assertTrue(StartTest.idleUntil(() -> (survey[0] = (EscapeDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("activity_main_escape_dialog")) != null && survey[0].getView() != null));
        View confirm = survey[0].requireView().findViewById(R.id.confirm);
        // Confirm stays disabled until at least one reason is checked.
        assertFalse(confirm.isEnabled());
        ((CheckBox) survey[0].requireView().findViewById(R.id.check_mood_anxious)).performClick();
        ((CheckBox) survey[0].requireView().findViewById(R.id.check_mood_stressed)).performClick();
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        assertTrue(StartTest.idleUntil(() -> !StartTest.standIn.ambiance.leaveReasons.isEmpty()));
        JsonNode reason = StartTest.standIn.ambiance.leaveReasons.get(0);
        assertEquals(left, reason.get("mediaId").asLong());
        // The reasons arrive as a JSON array of the two checked moods' keys.
        assertEquals("[\"anxious\",\"stressed\"]", reason.get("reasons").toString());
        shadowOf(Looper.getMainLooper()).idle();
        // After sending, the survey dismisses itself once the looper runs.
        assertFalse(survey[0].isAdded());
    }
}
