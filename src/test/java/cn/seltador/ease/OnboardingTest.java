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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;
import java.util.function.Consumer;

import app.config.ApiConfig;
import app.network.ApiClient;
import app.state.AppPrefs;
import app.state.RestrictManager;
import app.state.UserSession;
import app.ui.login.LoginViewModel;
import app.ui.symptom.QuestionnaireViewModel;
import app.util.DeviceInfo;
import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.storage.dao.AppDatabaseTest;
import cn.seltador.ease.storage.dao.Restrict;
import cn.seltador.ease.storage.dao.Setting;
import cn.seltador.ease.ui.login.NewLoginActivity;
import cn.seltador.ease.ui.question.GiftFragment;
import cn.seltador.ease.ui.question.NewQuestionActivity;
import cn.seltador.ease.ui.question.PlayFragment;
import cn.seltador.ease.ui.question.PurposeFragment;
import cn.seltador.ease.ui.question.QuestionFragment;
import cn.seltador.ease.ui.question.SymptomFragment;
import cn.seltador.ease.ui.question.SymptomFragment1;
import cn.seltador.ease.ui.question.SymptomFragment2;
import cn.seltador.ease.ui.question.SymptomFragment3;
import cn.seltador.ease.ui.question.SymptomFragment4;
import cn.seltador.ease.ui.question.SymptomFragment5;
import cn.seltador.ease.ui.question.SymptomFragment6;
import cn.seltador.ease.ui.question.SymptomFragmentGrid;
import cn.seltador.ease.ui.question.VoiceFragment;
import cn.seltador.ease.widget.SymptomCheckCard;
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

    /**
     * Each first run starts on stores made anew (another test's threads may have made them over
     * the last application, signed in), the device's flags on the main thread as the app makes them.
     */
    @Before
    public void freshStores() throws Exception {
        AppDatabaseTest.resetStores();
        RestrictManager.getInstance();
    }

    @After
    public void resetStores() throws Exception {
        AppDatabaseTest.resetStores();
    }

    /**
     * Agrees to the privacy policy on the launcher, as a first run does, and opens what it starts;
     * the device's flags, once its activation has set them, are first changed by the given step.
     */
    static NewQuestionActivity firstRun(Consumer<Restrict> flags) throws Exception {
        FullscreenActivity launcher = (FullscreenActivity) StartTest.launch().get();
        launcher.consentDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the activation sets the device's flags (a test's database may hold the last test's row)
        assertTrue(StartTest.idleUntil(() -> AppPrefs.getInstance().isDeviceActivated()));
        if (flags != null) {
            Restrict row = RestrictManager.getInstance().restrictLive.getValue();
            flags.accept(row);
            AppDatabaseTest.io(() -> AppDatabase.getInstance().restrictDao().insertAll(row));
            // the stored copy of the changed row (the activation's own write may land in between)
            assertTrue(StartTest.idleUntil(() -> sameFlags(RestrictManager.getInstance().restrictLive.getValue(), row)));
        }
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(NewQuestionActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(NewQuestionActivity.class, next).setup().get();
    }

    static boolean sameFlags(Restrict stored, Restrict row) {
        if (stored == row) {
            return false;
        }
        try {
            for (java.lang.reflect.Field field : Restrict.class.getFields()) {
                if (field.getType() == boolean.class && field.getBoolean(stored) != field.getBoolean(row)) {
                    return false;
                }
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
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
        GiftFragment gift = page(onboarding, GiftFragment.class);
        // the demo page's player, released as the page left, kept where it was and that it played
        QuestionnaireViewModel demo = new ViewModelProvider(onboarding).get(QuestionnaireViewModel.class);
        assertTrue(demo.dirty);
        assertEquals(2000, demo.lastUpdated);
        return gift;
    }

    /** Logs in with the code the stand-in sent, through the app's login view model. */
    static void signIn(String phone) throws Exception {
        LoginViewModel login = new LoginViewModel(UserSession.getInstance());
        login.sendVerifyCode(phone);
        assertTrue(StartTest.idleUntil(() -> standIn.smsCode(phone) != null));
        login.loginWithPassword(phone, standIn.smsCode(phone));
        assertTrue(StartTest.idleUntil(() -> UserSession.getInstance().isLoggedIn()));
    }

    /** The guest's pending question as the device keeps it (Setting.menuId), or -1. */
    static long pendingQuestion() {
        try {
            Setting setting = AppDatabaseTest.io(() -> AppDatabase.getInstance().settingDao().findDataByUserId(0));
            return setting == null ? -1 : setting.menuId;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static Map<String, String> answers() {
        return standIn.onboarding.answers(DeviceInfo.getAndroidId(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void firstRunAnswersHearsTheDemoAndEndsOnTheMainScreen() throws Exception {
        NewQuestionActivity onboarding = firstRun(null);
        PlayFragment play = answer(onboarding, R.id.option_a, R.id.cbLuxFocused, R.id.cbLuxHealth);
        GiftFragment gift = hearDemo(onboarding, play);
        tap(gift.requireView().findViewById(R.id.button_give_up));
        Intent main = shadowOf(onboarding).peekNextStartedActivity();
        assertEquals("action.ease.onboard", main.getAction());
        assertFalse(main.getBooleanExtra("action.ease.onboard.param.card", true));
        StartTest.follow(onboarding);
        assertEquals(Map.of("purpose", "betterSleep", "likedVoice", "bothVoice", "symptom", "focused,health"), answers());

        // A later launch goes straight to the main screen.
        Intent later = shadowOf(StartTest.launch().get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), later.getComponent().getClassName());
    }

    @Test
    public void skipOnTheDemoPageLeavesForTheMainScreen() throws Exception {
        NewQuestionActivity onboarding = firstRun(null);
        PlayFragment play = answer(onboarding, R.id.option_b);
        tap(play.requireView().findViewById(R.id.skip_action));
        StartTest.follow(onboarding);
        assertTrue(RestrictManager.getInstance().onboardSkipped);
        assertEquals("relax", answers().get("purpose"));
    }

    @Test
    public void backWhileTheVoicePageFadesLeavesItOnce() throws Exception {
        NewQuestionActivity onboarding = firstRun(null);
        tap(page(onboarding, PurposeFragment.class).requireView().findViewById(R.id.option_b));
        // back as soon as the voice page shows, while its options fade out
        NavHostFragment host = (NavHostFragment) onboarding.getSupportFragmentManager().findFragmentById(R.id.question_nav_host);
        host.getChildFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager manager, Fragment page) {
                if (page instanceof VoiceFragment) {
                    onboarding.getOnBackPressedDispatcher().onBackPressed();
                }
            }
        }, false);
        tap(page(onboarding, SymptomFragment.class).requireView().findViewById(R.id.viewBlackNextPage));
        PlayFragment play = page(onboarding, PlayFragment.class);
        // the fade the back press cut short goes on to no second demo page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSame(play, page(onboarding, PlayFragment.class));
        assertEquals(R.id.action_global_testResultFragmentFragment,
                NavHostFragment.findNavController(play).getPreviousBackStackEntry().getDestination().getId());
    }

    @Test
    public void theOlderSingleQuestionNeedsAnAnswerAndKeepsAGuestsAnswer() throws Exception {
        NewQuestionActivity onboarding = firstRun(flags -> flags.newOnboard = false);
        QuestionFragment question = page(onboarding, QuestionFragment.class);
        tap(question.requireView().findViewById(R.id.button_first));
        assertEquals("请完成问卷再提交", VipCenterTest.toast());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(onboarding).peekNextStartedActivity());
        assertSame(question, page(onboarding, QuestionFragment.class));

        // A guest's answer is kept on the device as the pending question (1 better sleep, 2 relax),
        // and the guest is asked to log in.
        question.requireView().findViewById(R.id.a_1).performClick();
        assertEquals(NewLoginActivity.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
        assertTrue(StartTest.idleUntil(() -> pendingQuestion() == 2));
    }

    @Test
    public void theFreeCardOfferedAfterTheDemoLeavesAGuestAndAMemberNonVip() throws Exception {
        NewQuestionActivity onboarding = firstRun(null);
        GiftFragment gift = hearDemo(onboarding, answer(onboarding, R.id.option_a));
        assertTrue(StartTest.idleUntil(() -> gift.viewModel.activity.getValue() != null));
        assertEquals("免费领取7天会员", ((TextView) gift.requireView().findViewById(R.id.button_second)).getText().toString());
        // A guest who takes the card is sent to log in first; nothing is claimed yet.
        tap(gift.requireView().findViewById(R.id.image));
        assertEquals(NewLoginActivity.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
        assertFalse(gift.cardRequested);

        // Logged in, the member's claim is a free order, which the unpaid billing refuses: the
        // refusal is shown, the member stays non-VIP and the questions end on the main screen.
        signIn("13800005678");
        assertTrue(StartTest.idleUntil(() -> shadowOf(onboarding).peekNextStartedActivity() != null));
        assertEquals("免费会员体验暂不可领取", VipCenterTest.toast());
        StartTest.follow(onboarding);
        assertFalse(UserSession.getInstance().isVip());
    }

    @Test
    public void theDevicesFlagsChooseThePages() throws Exception {
        // One page of questions: the purpose is answered beforehand, so its page goes on by itself;
        // the symptom style asks on the card grid; the onboard style skips the demo.
        NewQuestionActivity onboarding = firstRun(flags -> {
            flags.onePageQuestion = true;
            flags.symptomStyle = true;
            flags.onboardStyle = true;
        });
        View grid = page(onboarding, SymptomFragmentGrid.class).requireView();
        ((SymptomCheckCard) grid.findViewById(R.id.sleepOne)).checkBox.performClick();
        ((SymptomCheckCard) grid.findViewById(R.id.sleepFive)).checkBox.performClick();
        tap(grid.findViewById(R.id.nextButton));
        tap(page(onboarding, PlayFragment.class).requireView().findViewById(R.id.cover_container));
        StartTest.follow(onboarding);
        assertEquals(Map.of("purpose", "betterSleep", "likedVoice", "bothVoice", "symptom", "hardToFallAsleep,shortSleep"), answers());
    }

    @Test
    public void timesPerWeekWalksTheLongerQuestionnairePageByPage() throws Exception {
        NewQuestionActivity onboarding = firstRun(flags -> flags.timesPerWeek = true);
        tap(page(onboarding, PurposeFragment.class).requireView().findViewById(R.id.option_a));
        tap(page(onboarding, SymptomFragment.class).requireView().findViewById(R.id.viewBlackNextPage));
        // the first four pages go on as soon as one answer is tapped
        tap(page(onboarding, SymptomFragment1.class).requireView().findViewById(R.id.cb1));
        tap(page(onboarding, SymptomFragment2.class).requireView().findViewById(R.id.cb2));
        tap(page(onboarding, SymptomFragment3.class).requireView().findViewById(R.id.symptom_checkbox_3));
        tap(page(onboarding, SymptomFragment4.class).requireView().findViewById(R.id.symptom_checkbox_1));
        View five = page(onboarding, SymptomFragment5.class).requireView();
        tap(five.findViewById(R.id.symptom_option_3));
        tap(five.findViewById(R.id.symptom_option_6));
        tap(five.findViewById(R.id.continue_button));
        tap(page(onboarding, SymptomFragment6.class).requireView().findViewById(R.id.continue_button));
        page(onboarding, PlayFragment.class);
        assertEquals(Map.of("purpose", "betterSleep", "likedVoice", "bothVoice", "symptom", "lowFocus,badMood"), answers());
    }

    /** A member who comes to the free card is not sent on by it: nothing is claimed until the card is tapped. */
    @Test
    public void aMemberAtTheFreeCardClaimsOnlyOnATap() throws Exception {
        NewQuestionActivity onboarding = firstRun(null);
        signIn("13800005679");
        GiftFragment gift = hearDemo(onboarding, answer(onboarding, R.id.option_a));
        assertTrue(StartTest.idleUntil(() -> gift.viewModel.activity.getValue() != null));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(gift.cardRequested);
        assertNull(shadowOf(onboarding).peekNextStartedActivity());

        tap(gift.requireView().findViewById(R.id.image));
        assertTrue(gift.cardRequested);
        assertTrue(StartTest.idleUntil(() -> shadowOf(onboarding).peekNextStartedActivity() != null));
        assertEquals("免费会员体验暂不可领取", VipCenterTest.toast());
        StartTest.follow(onboarding);
    }
}
