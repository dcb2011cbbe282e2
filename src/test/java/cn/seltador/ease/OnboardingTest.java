package cn.seltador.ease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.config.ApiConfig;
import app.network.ApiClient;
import app.state.RestrictManager;
import app.state.SessionStoreOwner;
import app.state.UserSession;
import app.util.DeviceInfo;
import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.storage.dao.AppDatabaseTest;
import cn.seltador.ease.ui.login.NewLoginActivity;
import cn.seltador.ease.ui.question.DemoPlayFragment;
import cn.seltador.ease.ui.question.GiftFragment;
import cn.seltador.ease.ui.question.NewQuestionActivity;
import cn.seltador.ease.ui.question.PlayFragment;
import cn.seltador.ease.ui.question.PurposeFragment;
import cn.seltador.ease.ui.question.QuestionFragment;
import cn.seltador.ease.ui.question.SymptomFragment;
import standin.api.ApiStandIn;

/**
 * The first run's onboarding as a user meets it: the privacy consent leads into the questions,
 * the answers reach the API stand-in, the demo is heard, the free VIP card is offered with billing
 * unpaid, and the questions end on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    private static ApiStandIn standIn;

    @BeforeClass
    public static void startStandIn() throws Exception {
        standIn = ApiStandIn.start(0);
        System.setProperty(ApiConfig.BASE_URL_SETTING, standIn.baseUrl());
        ApiClient.instances.clear();
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.stop();
        System.clearProperty(ApiConfig.BASE_URL_SETTING);
        ApiClient.instances.clear();
    }

    @After
    public void resetStores() throws Exception {
        AppDatabaseTest.resetStores();
        SessionStoreOwner.instance = null;
    }

    /** Agrees to the privacy policy on the launcher, as a first run does, and opens what it starts. */
    static NewQuestionActivity firstRun() throws Exception {
        FullscreenActivity launcher = (FullscreenActivity) StartTest.launch().get();
        launcher.consentDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(NewQuestionActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(NewQuestionActivity.class, next).setup().get();
    }

    /** The question page on screen once it is of the given type. */
    static <T extends Fragment> T page(NewQuestionActivity onboarding, Class<T> type) throws Exception {
        NavHostFragment host = (NavHostFragment) onboarding.getSupportFragmentManager().findFragmentById(R.id.question_nav_host);
        assertTrue(StartTest.idleUntil(() -> type.isInstance(host.getChildFragmentManager().getPrimaryNavigationFragment())
                && host.getChildFragmentManager().getPrimaryNavigationFragment().isResumed()));
        return type.cast(host.getChildFragmentManager().getPrimaryNavigationFragment());
    }

    /** Taps a view once it takes taps (some pages bind theirs as they fade in). */
    static void tap(View view) throws Exception {
        assertTrue(StartTest.idleUntil(view::hasOnClickListeners));
        view.performClick();
    }

    /** Answers the purpose and the symptoms, and comes to the demo's page. */
    static PlayFragment answer(NewQuestionActivity onboarding, int purpose, int... symptoms) throws Exception {
        tap(page(onboarding, PurposeFragment.class).requireView().findViewById(purpose));
        View symptomPage = page(onboarding, SymptomFragment.class).requireView();
        for (int symptom : symptoms) {
            tap(symptomPage.findViewById(symptom));
        }
        tap(symptomPage.findViewById(R.id.viewBlackNextPage));
        // the voice page goes on by itself: the voice is answered beforehand (QuestionnaireViewModel)
        return page(onboarding, PlayFragment.class);
    }

    /** Plays the demo from its page and hears it to its end, which opens the gift. */
    static GiftFragment hearDemo(NewQuestionActivity onboarding, PlayFragment play) throws Exception {
        tap(play.requireView().findViewById(R.id.cover_container));
        DemoPlayFragment demo = page(onboarding, DemoPlayFragment.class);
        assertTrue(StartTest.idleUntil(() -> demo.player != null && demo.player.isPlaying()));
        assertEquals(2000, demo.player.getDuration());
        return page(onboarding, GiftFragment.class);
    }

    static Map<String, String> answers() {
        return standIn.onboarding.answers(DeviceInfo.getAndroidId(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void firstRunAnswersHearsTheDemoAndEndsOnTheMainScreen() throws Exception {
        NewQuestionActivity onboarding = firstRun();
        PlayFragment play = answer(onboarding, R.id.option_a, R.id.cbLuxFocused, R.id.cbLuxHealth);
        GiftFragment gift = hearDemo(onboarding, play);
        tap(gift.requireView().findViewById(R.id.button_give_up));
        Intent main = shadowOf(onboarding).peekNextStartedActivity();
        assertEquals("action.ease.onboard", main.getAction());
        assertFalse(main.getBooleanExtra("action.ease.onboard.param.card", true));
        StartTest.follow(onboarding);
        assertEquals(Map.of("purpose", "betterSleep", "likedVoice", "bothVoice", "symptom", "focused,health"), answers());
        assertFalse(RestrictManager.getInstance().isSkipOnboardOrFlag());

        // A later launch goes straight to the main screen.
        Intent later = shadowOf(StartTest.launch().get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), later.getComponent().getClassName());
    }
}
