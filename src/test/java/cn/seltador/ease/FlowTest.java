package cn.seltador.ease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.state.AhaRecordManager;
import app.state.FlowManager;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.storage.dao.AppDatabaseTest;
import cn.seltador.ease.storage.dao.Flow;
import cn.seltador.ease.ui.flow.FlowActivity;
import cn.seltador.ease.ui.flow.FlowDialogFragment;
import cn.seltador.ease.ui.flow.FlowEndingActivity;
import cn.seltador.ease.ui.preview.PreviewActivity;

/**
 * The daily flow (F4): offered while a voice plays, joined from its dialog, advanced by the voices
 * heard to their end, ended with its reward scenes, after which the next flow is fetched.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowTest {

    @BeforeClass
    public static void startStandIn() throws Exception {
        StartTest.startStandIn();
    }

    @AfterClass
    public static void stopStandIn() {
        StartTest.stopStandIn();
    }

    /** A flow manager left by an earlier test class watches that test's database: a fresh one for this one. */
    @Before
    public void freshFlowManager() {
        FlowManager.instance = null;
    }

    @After
    public void resetStores() throws Exception {
        FlowManager.instance = null;
        AhaRecordManager.instance = null;
        AppDatabaseTest.resetStores();
    }

    static Flow current() {
        return FlowManager.getInstance().getCurrentFlow().getValue();
    }

    @Test
    public void flowJoinedFromItsDialogAdvancesToItsEndingAndTheNextFlow() throws Exception {
        MainActivity main = AlarmTest.agreeAndOpen();
        // The player's flow signal for the voice playing, with no flow yet: one is fetched.
        FlowManager.getInstance().fetchFlow(AhaTest.feedVoice(main).id, false, false);
        assertTrue(StartTest.idleUntil(() -> current() != null && current().flowContent != null));
        Flow flow = current();
        FlowDialogFragment[] dialog = new FlowDialogFragment[1];
        assertTrue(StartTest.idleUntil(() -> (dialog[0] = (FlowDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("activity_main_flow_dialog")) != null));
        View enter = dialog[0].requireView().findViewById(R.id.flow_enter);
        assertTrue(StartTest.idleUntil(() -> enter.getVisibility() == View.VISIBLE));
        enter.performClick();
        assertTrue(current().joined);

        FlowActivity screen = AlarmTest.open(main, FlowActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFlowFragmentShown());
        assertEquals(flow.flowContent.title, ((TextView) screen.findViewById(R.id.goal_title)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.join_button).getVisibility());
        // A joined flow rings at its time of day.
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // Each voice of the flow heard to its end, as the player reports it, counts once.
        int target = flow.flowContent.listenCountTotal;
        for (ContentBean content : flow.flowContent.recommendedMedias.subList(0, target)) {
            FlowManager.getInstance().recordPlayComplete(content.getId(), false);
        }
        assertTrue(StartTest.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null));
        assertEquals(target + "/" + target + "个", ((TextView) screen.findViewById(R.id.goal_progress)).getText().toString());

        FlowEndingActivity ending = AlarmTest.open(screen, FlowEndingActivity.class);
        assertEquals("你完成了【" + flow.flowContent.title + "】", ((TextView) ending.findViewById(R.id.title)).getText().toString());
        RecyclerView rewards = ending.findViewById(R.id.recycler_view);
        assertTrue(StartTest.idleUntil(() -> rewards.getAdapter().getItemCount() > 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        rewards.getChildAt(0).performClick();
        Intent preview = shadowOf(ending).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());

        // Closing the ending consumes the flow; the one after it is fetched.
        ending.finish();
        assertTrue(StartTest.idleUntil(() -> current() != null && current().id != flow.id));
        assertNotNull(current());
    }

    /** The push of a joined flow's alarm opens the flow screen from the main screen. */
    @Test
    public void flowPushOpensTheFlowScreen() throws Exception {
        MainActivity main = AlarmTest.agreeAndOpen();
        FlowManager.getInstance().fetchFlow(AhaTest.feedVoice(main).id, false, false);
        assertTrue(StartTest.idleUntil(() -> current() != null && current().flowContent != null));
        FlowManager.getInstance().join();
        Intent push = new Intent(main, MainActivity.class).setAction("action.ease.flow");
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        FlowActivity screen = AlarmTest.open(opened, FlowActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(current().flowContent.title, ((TextView) screen.findViewById(R.id.goal_title)).getText().toString());
    }
}
