package cn.seltador.ease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.github.nukc.LoadMoreWrapper.LoadMoreAdapter;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.super_rabbit.wheel_picker.WheelPicker;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.network.ApiClient;
import app.profile.ProfileEditViewModel;
import app.section.adapter.SectionAdapter;
import app.state.AhaRecordManager;
import app.state.AwardRepository;
import app.state.ConsultPopupStore;
import app.state.PlantStore;
import app.state.PlayTraceManager;
import app.state.UserSession;
import app.util.MusicServiceUtils2;
import cn.seltador.ease.domain.model.Award;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.Dashboard;
import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.storage.dao.AppDatabaseTest;
import cn.seltador.ease.storage.dao.AwardRecord;
import cn.seltador.ease.ui.aha.AhaActivity;
import cn.seltador.ease.ui.award.AwardAhaActivity;
import cn.seltador.ease.ui.birthday.BirthdayAhaActivity;
import cn.seltador.ease.ui.birthday.ShareLinkSheetFragment;
import cn.seltador.ease.ui.consult.ConsultDialogFragment;
import cn.seltador.ease.ui.course.CourseActivity;
import cn.seltador.ease.ui.course.CourseIntroFragment;
import cn.seltador.ease.ui.course.CoursePlayerActivity;
import cn.seltador.ease.ui.course.EvaluationActivity;
import cn.seltador.ease.ui.course.EvaluationGuideActivity;
import cn.seltador.ease.ui.course.EvaluationResultActivity;
import cn.seltador.ease.ui.masterclass.MasterClassActivity;
import cn.seltador.ease.ui.masterclass.MasterClassListActivity;
import cn.seltador.ease.ui.masterclass.MasterClassPlayer;
import cn.seltador.ease.ui.plant.PlantFragment;
import cn.seltador.ease.ui.report.ReportActivity;
import cn.seltador.ease.ui.report.ReportDialogFragment;
import cn.seltador.ease.ui.vip.VipCenterActivity;

/**
 * Courses and evaluations, the master class, awards and the birthday gift, the weekly report, the
 * consult pop-up and the plant (F5-F10), each from where the app opens it, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
// A phone-sized screen; ExoPlayer's audio classes read the (shadow) clock, as the audio output does (see PacedAudioTrack).
@Config(qualifiers = "w360dp-h760dp", shadows = PacedAudioTrack.class, instrumentedPackages = "com.google.android.exoplayer2.audio")
public class CoursesTest {

    @BeforeClass
    public static void startStandIn() throws Exception {
        StartTest.startStandIn();
    }

    @AfterClass
    public static void stopStandIn() {
        StartTest.stopStandIn();
    }

    /** Stores left by an earlier test class watch that test's database: fresh ones for each test. */
    @Before
    public void freshStores() {
        AwardRepository.instance = null;
        PlantStore.instance = null;
    }

    @After
    public void resetStores() throws Exception {
        AwardRepository.instance = null;
        ConsultPopupStore.instance = null;
        AhaRecordManager.instance = null;
        PlantStore.instance = null;
        AppDatabaseTest.resetStores();
    }

    /** The shown views under root with this text, in layout order. */
    static List<View> withTexts(View root, String text, List<View> found) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            found.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            withTexts(((ViewGroup) root).getChildAt(i), text, found);
        }
        return found;
    }

    static View withText(View root, String text) {
        List<View> found = withTexts(root, text, new ArrayList<>());
        return found.isEmpty() ? null : found.get(0);
    }

    /** Taps a view as a finger would: only a shown, enabled one. */
    static void tap(View view) {
        assertTrue(view.isShown() && view.isEnabled());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps what shows this text, as a finger on it would: the nearest clickable view around it. */
    static void tapText(Activity activity, String text) throws Exception {
        View[] found = new View[1];
        assertTrue(text, StartTest.idleUntil(() -> (found[0] = withText(activity.getWindow().getDecorView(), text)) != null));
        View view = found[0];
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits until the activity asked for another screen, then opens it. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        assertTrue(StartTest.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
        return AlarmTest.open(from, type);
    }

    static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** A fragment of that type shown by this manager or one below it (a tab shows its dialogs from its parent's manager). */
    static <T extends Fragment> T shown(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T below = shown(fragment.getChildFragmentManager(), type);
            if (below != null) {
                return below;
            }
        }
        return null;
    }

    /** The holder of a list's child that keeps this item in one of its fields. */
    static RecyclerView.ViewHolder holding(RecyclerView list, Object item) throws Exception {
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            for (Class<?> type = holder.getClass(); type != RecyclerView.ViewHolder.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    field.setAccessible(true);
                    if (field.get(holder) == item) {
                        return holder;
                    }
                }
            }
        }
        return null;
    }

    static void lists(View root, List<RecyclerView> found) {
        if (root instanceof RecyclerView) {
            found.add((RecyclerView) root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            lists(((ViewGroup) root).getChildAt(i), found);
        }
    }

    /** Scrolls the list, and the lists in its rows, until the item's card shows, and taps it. */
    static boolean scrollToAndTap(RecyclerView list, Object item) throws Exception {
        for (int position = 0; list.getAdapter() != null && position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = holding(list, item);
            if (holder != null) {
                tap(holder.itemView);
                return true;
            }
            List<RecyclerView> inner = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                lists(list.getChildAt(i), inner);
            }
            for (RecyclerView row : inner) {
                if (scrollToAndTap(row, item)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the home feed's card of the course (a course's card shows its cover, no title). */
    static ContentBean tapCourseCard(MainActivity main, long courseId) throws Exception {
        RecyclerView feed = main.findViewById(R.id.recyclerView);
        SectionAdapter adapter = (SectionAdapter) ((LoadMoreAdapter) feed.getAdapter()).getOriginalAdapter();
        assertTrue(StartTest.idleUntil(() -> adapter.nodes != null));
        ContentBean card = null;
        for (NodeBean node : adapter.nodes) {
            for (ContentBean content : node.contentList) {
                card = content.courseResp != null && content.courseResp.id == courseId ? content : card;
            }
        }
        assertNotNull(card);
        assertTrue(scrollToAndTap(feed, card));
        return card;
    }

    /** The member's practice time, as the dashboard reads it from the stand-in. */
    static int practisedMinutes() throws Exception {
        AtomicReference<Dashboard> dashboard = new AtomicReference<>();
        ApiClient.getInstance(1).fetchDashboard().subscribe(r -> dashboard.set(r.data), Throwable::printStackTrace);
        assertTrue(StartTest.idleUntil(() -> dashboard.get() != null));
        return dashboard.get().practiceTotalTime;
    }

    /** A course card opens the course: its intro, evaluation and lessons; both lessons and evaluation are behind the members' gate. */
    @Test
    public void courseCardOpensTheCourseWhoseLessonsAndEvaluationAreForMembers() throws Exception {
        MainActivity main = AlarmTest.agreeAndOpen();
        tapCourseCard(main, 401);
        CourseActivity course = AlarmTest.open(main, CourseActivity.class);
        ViewPager2 pager = course.findViewById(R.id.view_pager);
        assertTrue(StartTest.idleUntil(() -> pager.getAdapter().getItemCount() == 3));
        assertEquals("21天睡眠改善", course.getTitle().toString());
        // The intro shows the course's images.
        RecyclerView intro = shown(course.getSupportFragmentManager(), CourseIntroFragment.class).getView().findViewById(R.id.recycler_view);
        assertTrue(StartTest.idleUntil(() -> intro.getChildCount() == 2 && intro.getChildAt(1).getHeight() > 0));

        tapText(course, "测评");
        assertTrue(StartTest.idleUntil(() -> withText(course.getWindow().getDecorView(), "用五个问题了解你最近的睡眠。") != null));
        tap(course.findViewById(R.id.button_evaluation));
        assertEquals(VipCenterActivity.class.getName(), started(course));

        tapText(course, "课程");
        tapText(course, "第一课 认识睡眠");
        assertEquals(VipCenterActivity.class.getName(), started(course));
        // Lessons open one after another: the second is locked.
        View second = (View) withText(course.getWindow().getDecorView(), "第二课 放松身体").getParent().getParent();
        assertTrue(second.findViewById(R.id.lock).isShown());
    }

    /** A member past the gate plays a lesson: the course player opens as the lesson list opens it, and the service plays it. */
    @Test
    public void lessonPlaysInTheCoursePlayer() throws Exception {
        ServiceController<MusicPlaybackService> service = PlayerTest.bindPlaybackService();
        MainActivity main = AlarmTest.agreeAndOpen();
        ContentBean card = tapCourseCard(main, 401);
        CourseActivity course = AlarmTest.open(main, CourseActivity.class);
        assertTrue(StartTest.idleUntil(() -> course.viewModel.getSubCourses().getValue() != null));
        VoiceContent lesson = course.viewModel.getSubCourses().getValue().get(0).subCourse;
        CoursePlayerActivity.start(course, lesson, card.courseResp);
        CoursePlayerActivity player = AlarmTest.open(course, CoursePlayerActivity.class);
        assertTrue(StartTest.idleUntil(() -> service.get().player != null && service.get().player.isPlaying()));
        assertEquals(lesson.id, service.get().currentContent().id);
        assertTrue(StartTest.idleUntil(() -> text(player, R.id.title).equals("第一课 认识睡眠")));
        service.destroy();
        MusicServiceUtils2.resetService();
    }

    /** The guide (BaseActivity's award signal in guide mode) leads through every kind of question to the result scored from the answers. */
    @Test
    public void evaluationFromTheGuideIsScoredFromTheAnswers() throws Exception {
        MainActivity main = AlarmTest.agreeAndOpen();
        // A device in the group guided to the evaluation, not in the plant game (which mutes award pop-ups).
        AlarmTest.storeFlags(r -> {
            r.guideToEvaluation = true;
            r.plantGame = false;
        });
        // The award repository's signal of a first practice.
        AppDatabaseTest.io(() -> AwardRepository.getInstance().saveRecord(new AwardRecord(Award.START_EASE)));
        EvaluationGuideActivity guide = next(main, EvaluationGuideActivity.class);
        View start = guide.findViewById(R.id.start_button);
        assertTrue(StartTest.idleUntil(() -> shadowOf(start).getOnClickListener() != null));
        tap(start);
        EvaluationActivity evaluation = next(guide, EvaluationActivity.class);
        assertTrue(StartTest.idleUntil(() -> evaluation.findViewById(R.id.next_button).isEnabled()));
        tap(evaluation.findViewById(R.id.next_button));

        assertTrue(StartTest.idleUntil(() -> text(evaluation, R.id.question_title).equals("最近一个月，你觉得自己的睡眠质量如何？")));
        tapText(evaluation, "较差");

        assertTrue(StartTest.idleUntil(() -> text(evaluation, R.id.question_title).equals("你通常几点上床睡觉？")));
        ((WheelPicker) evaluation.findViewById(R.id.hour_picker)).setValue("00");
        ((WheelPicker) evaluation.findViewById(R.id.minute_picker)).setValue("30");
        tap(evaluation.findViewById(R.id.next_button));

        // A duration needs both its fields.
        assertTrue(StartTest.idleUntil(() -> text(evaluation, R.id.question_title).equals("上床后多久能睡着？")));
        ((EditText) evaluation.findViewById(R.id.hour)).setText("0");
        assertFalse(evaluation.findViewById(R.id.confirm_button).isEnabled());
        ((EditText) evaluation.findViewById(R.id.minute)).setText("45");
        tap(evaluation.findViewById(R.id.confirm_button));

        // A nested question needs an answer in every row.
        assertTrue(StartTest.idleUntil(() -> text(evaluation, R.id.question_title).equals("这些情况每周出现几次？")));
        String[] picks = {"1次", "没有", "3次以上"};
        for (int row = 0; row < picks.length; row++) {
            assertFalse(evaluation.findViewById(R.id.done).isEnabled());
            tap(withTexts(evaluation.getWindow().getDecorView(), picks[row], new ArrayList<>()).get(row));
        }
        tap(evaluation.findViewById(R.id.done));

        // 2 (较差) + 2 (00:30) + 2 (45 minutes) + 1 + 0 + 3
        EvaluationResultActivity result = next(evaluation, EvaluationResultActivity.class);
        assertEquals("你的睡眠评分 10 分：睡眠需要用心照顾，从第一课开始吧。", text(result, R.id.text));
        assertTrue(StartTest.idleUntil(() -> result.findViewById(R.id.goto_course).isShown()));
        tap(result.findViewById(R.id.goto_course));
        assertEquals(VipCenterActivity.class.getName(), started(result));
    }

    /** A master's class from its card: the free lesson plays in the class player (its time bar found), the others are for members. */
    @Test
    public void masterClassFromItsCardPlaysItsFreeLesson() throws Exception {
        MainActivity main = AlarmTest.agreeAndOpen();
        // A device whose group does not lock every voice (the first activation's flags lock all).
        AlarmTest.storeFlags(r -> r.lockAll = false);
        tapCourseCard(main, 402);
        MasterClassActivity masterClass = AlarmTest.open(main, MasterClassActivity.class);
        RecyclerView images = masterClass.findViewById(R.id.image_recycler_view);
        assertTrue(StartTest.idleUntil(() -> images.getChildCount() == 2 && images.getChildAt(1).getHeight() > 0));
        tapText(masterClass, "第2讲 睡前的身体扫描");
        assertEquals(VipCenterActivity.class.getName(), started(masterClass));

        tap(masterClass.findViewById(R.id.ll_more_master_class));
        MasterClassListActivity list = AlarmTest.open(masterClass, MasterClassListActivity.class);
        tapText(list, "第1讲 呼吸与睡眠");
        assertTrue(list.isFinishing());
        MasterClassPlayer player = AlarmTest.open(list, MasterClassPlayer.class);
        assertEquals("第1讲 呼吸与睡眠", text(player, R.id.title_text));
        assertTrue(StartTest.idleUntil(() -> player.exoPlayer != null && player.exoPlayer.isPlaying()));
        assertTrue(StartTest.idleUntil(() -> player.progressBar.getProgress() > 0));
    }

    /** A member's first practice (a master class's free lesson) earns an award: it pops up over the player and is claimed. */
    @Test
    public void awardEarnedByAFirstPracticePopsUpAndIsClaimed() throws Exception {
        MainActivity main = AlarmTest.agreeAndOpen();
        AlarmTest.storeFlags(r -> {
            r.lockAll = false;
            r.plantGame = false;
        });
        MoodTest.logIn("13700001111");
        tapCourseCard(main, 402);
        MasterClassActivity masterClass = AlarmTest.open(main, MasterClassActivity.class);
        tapText(masterClass, "第1讲 呼吸与睡眠");
        MasterClassPlayer player = AlarmTest.open(masterClass, MasterClassPlayer.class);

        AwardAhaActivity award = next(player, AwardAhaActivity.class);
        assertTrue(StartTest.idleUntil(() -> text(award, R.id.award_title).equals("初识Ease")));
        assertTrue(StartTest.idleUntil(() -> award.viewModel.getAward().getValue().hadClaimed));
        assertEquals("分享喜悦", text(award, R.id.get_reward));
    }

    /**
     * The weekly report from the plays the stand-in received: a member plays a sleep voice of the
     * feed; at the next start the report pops up and opens the report, which counts the minute and
     * names the favourite's label; its awards tab shows the first practices earned, the others not yet.
     */
    @Test
    public void weeklyReportCountsTheMembersPlays() throws Exception {
        ServiceController<MusicPlaybackService> service = PlayerTest.bindPlaybackService();
        MainActivity main = AlarmTest.agreeAndOpen();
        AlarmTest.storeFlags(r -> r.lockAll = false);
        MoodTest.logIn("13700002222");
        View feed = main.findViewById(R.id.recyclerView);
        assertTrue(StartTest.idleUntil(() -> PlayerTest.voiceCard(feed, v -> v.id == 101) != null));
        PlayerTest.voiceCard(feed, v -> v.id == 101).root.performClick();
        assertTrue(StartTest.idleUntil(() -> service.get().player != null && service.get().player.isPlaying()));
        PlayerTest.play(service.get(), 20_000);
        service.destroy();
        MusicServiceUtils2.resetService();
        // The player's traces go up at the app's next start (a new trace manager, as a new process makes).
        PlayTraceManager.instance = null;
        PlayTraceManager.getInstance().loadTraceLogs();
        assertTrue(StartTest.idleUntil(() -> PlayTraceManager.getInstance().subscription != null && PlayTraceManager.getInstance().subscription.isDisposed()));
        assertEquals(1, practisedMinutes());

        MainActivity started = StartTest.follow(StartTest.launch().get()).get();
        ReportDialogFragment[] popup = new ReportDialogFragment[1];
        assertTrue(StartTest.idleUntil(() -> (popup[0] = shown(started.getSupportFragmentManager(), ReportDialogFragment.class)) != null));
        View open = popup[0].requireView().findViewById(R.id.button);
        assertTrue(StartTest.idleUntil(open::isShown));
        tap(open);
        ReportActivity report = AlarmTest.open(started, ReportActivity.class);
        View decor = report.getWindow().getDecorView();
        assertTrue(StartTest.idleUntil(() -> withText(decor, "白噪音") != null));
        assertEquals("1", text(report, R.id.minute_text));
        assertEquals("雨夜小屋", text(report, R.id.company_title));
        // The favourite itself is for members: the upsell shows.
        assertTrue(report.findViewById(R.id.report_sleep_group).isShown());

        tapText(report, "成就");
        assertTrue(StartTest.idleUntil(() -> withText(decor, "坚持三次") != null));
        assertEquals(0.5f, withText(decor, "坚持三次").getAlpha(), 0f);
        assertEquals(1f, withText(decor, "助眠新手").getAlpha(), 0f);
        tapText(report, "助眠新手");
        assertTrue(StartTest.idleUntil(() -> withText(decor, "第一次完成助眠练习") != null));
        // One back arrow: the detail's own toolbar's, not the activity's up arrow over it.
        assertFalse(report.toolbar.isShown());

        // The Me tab's entry opens it too.
        BottomNavigationView tabs = started.findViewById(R.id.nav_view);
        tabs.setSelectedItemId(R.id.navigation_me);
        shadowOf(Looper.getMainLooper()).idle();
        tap(started.findViewById(R.id.btnReportByMonth));
        assertEquals(ReportActivity.class.getName(), started(started));
    }

    /** On the member's birthday the main screen opens the birthday gift, once: taken, it does not come again. */
    @Test
    public void birthdayGiftShowsOnTheBirthdayOnce() throws Exception {
        AlarmTest.agreeAndOpen();
        MoodTest.logIn("13700003333");
        LocalDate today = LocalDate.now(ZoneId.of("GMT+8"));
        new ProfileEditViewModel().updateProfile(null, null, String.format("1990-%02d-%02d", today.getMonthValue(), today.getDayOfMonth()));
        assertTrue(StartTest.idleUntil(() -> UserSession.getInstance().getProfile().getValue().birthday != null));

        MainActivity main = StartTest.follow(StartTest.launch().get()).get();
        BirthdayAhaActivity gift = next(main, BirthdayAhaActivity.class);
        assertEquals("生日快乐！", text(gift, R.id.tipContent));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        tap(gift.findViewById(R.id.shareView));
        assertNotNull(shown(gift.getSupportFragmentManager(), ShareLinkSheetFragment.class));

        MainActivity again = StartTest.follow(StartTest.launch().get()).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(again).peekNextStartedActivity());
    }

    /**
     * The consult pop-up: BaseActivity's consult signal (a new consult image, as after a purchase)
     * opens it over the main screen; the Me tab's tip opens it again, and its copy region copies the
     * counsellor's contact id.
     */
    @Test
    public void consultPopupShowsItsImageAndCopiesTheContactId() throws Exception {
        MainActivity main = AlarmTest.agreeAndOpen();
        ConsultPopupStore.getInstance().loadConsultImage();
        ConsultDialogFragment[] dialog = new ConsultDialogFragment[1];
        assertTrue(StartTest.idleUntil(() -> (dialog[0] = shown(main.getSupportFragmentManager(), ConsultDialogFragment.class)) != null));
        tap(dialog[0].requireView().findViewById(R.id.cancel_dialog));
        assertTrue(StartTest.idleUntil(() -> shown(main.getSupportFragmentManager(), ConsultDialogFragment.class) == null));

        BottomNavigationView tabs = main.findViewById(R.id.nav_view);
        tabs.setSelectedItemId(R.id.navigation_me);
        shadowOf(Looper.getMainLooper()).idle();
        tap(main.findViewById(R.id.closeUnlockTip));
        assertTrue(StartTest.idleUntil(() -> (dialog[0] = shown(main.getSupportFragmentManager(), ConsultDialogFragment.class)) != null));
        View copy = dialog[0].requireView().findViewById(R.id.copy_region);
        assertTrue(StartTest.idleUntil(copy::isShown));
        tap(copy);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("sample_contact", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.copy_succeeded), toast());
        assertTrue(StartTest.idleUntil(() -> shown(main.getSupportFragmentManager(), ConsultDialogFragment.class) == null));
    }

    /** The plant on the aha card of a voice heard to its end: a first plant, grown one level as its three leaves are watered. */
    @Test
    public void plantOnTheAhaCardGrowsWhenItsThreeLeavesAreWatered() throws Exception {
        MainActivity main = AlarmTest.agreeAndOpen();
        AhaTest.voiceEnded(AhaTest.feedVoice(main));
        AhaActivity aha = next(main, AhaActivity.class);
        assertTrue(StartTest.idleUntil(() -> "Level 1".equals(text(aha, R.id.tv_level))));
        assertEquals("太棒了！你获得了一片成长森林！", text(aha, R.id.tv_plant_des));
        // The system's part: the intro sound has loaded, and the leaves come in with it.
        PlantFragment plant = (PlantFragment) aha.getSupportFragmentManager().findFragmentById(R.id.plant_container);
        assertTrue(StartTest.idleUntil(() -> plant.mSoundPool != null));
        shadowOf(plant.mSoundPool).notifyResourceLoaded(R.raw.plant_intro, true);
        // The first group's leaves drop into the plant by themselves (auto drop), each a reward; three make it grow.
        assertTrue(StartTest.idleUntil(() -> plant.viewModel.getSecondCount().getValue() == 3));
        assertTrue(StartTest.idleUntil(() -> "Level 2".equals(text(aha, R.id.tv_level))));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, PlantStore.getInstance().getPlantLive().getValue().level);
    }

    /**
     * The rules under the course and evaluation jobs: a lesson played to its end is finished and
     * the next one stays locked that day; an answer the stand-in cannot score is refused, and the
     * question stays with the server's word.
     */
    @Test
    public void finishedLessonLocksTheNextForTheDayAndARefusedAnswerKeepsTheQuestion() throws Exception {
        MainActivity main = AlarmTest.agreeAndOpen();
        MoodTest.logIn("13700004444");
        AtomicReference<Boolean> logged = new AtomicReference<>();
        ApiClient.getInstance(1).reportPlayRecord(60_000, 411, false).subscribe(r -> logged.set(r.data), Throwable::printStackTrace);
        assertTrue(StartTest.idleUntil(() -> logged.get() != null));

        ContentBean card = tapCourseCard(main, 401);
        CourseActivity course = AlarmTest.open(main, CourseActivity.class);
        assertTrue(StartTest.idleUntil(() -> course.viewModel.getSubCourses().getValue() != null));
        assertTrue(course.viewModel.getSubCourses().getValue().get(0).finished);
        assertTrue(course.viewModel.getSubCourses().getValue().get(1).locked);
        assertFalse(course.viewModel.isCourseNotStarted());

        EvaluationActivity.start(course, card.courseResp);
        EvaluationActivity evaluation = AlarmTest.open(course, EvaluationActivity.class);
        assertTrue(StartTest.idleUntil(() -> evaluation.findViewById(R.id.next_button).isEnabled()));
        tap(evaluation.findViewById(R.id.next_button));
        tapText(evaluation, "很好");
        assertTrue(StartTest.idleUntil(() -> text(evaluation, R.id.question_title).equals("你通常几点上床睡觉？")));
        tap(evaluation.findViewById(R.id.next_button));
        assertTrue(StartTest.idleUntil(() -> text(evaluation, R.id.question_title).equals("上床后多久能睡着？")));
        ((EditText) evaluation.findViewById(R.id.hour)).setText("0");
        ((EditText) evaluation.findViewById(R.id.minute)).setText("75");
        ShadowToast.reset();
        tap(evaluation.findViewById(R.id.confirm_button));
        assertTrue(StartTest.idleUntil(() -> ShadowToast.getLatestToast() != null));
        assertEquals("请先完成这道题", toast());
        assertEquals("上床后多久能睡着？", text(evaluation, R.id.question_title));
    }

    /** On a phone set to Persian the course's intro images still show. */
    @Test
    @Config(qualifiers = "+fa")
    public void introImagesShowOnAPhoneInPersian() throws Exception {
        MainActivity main = AlarmTest.agreeAndOpen();
        tapCourseCard(main, 401);
        CourseActivity course = AlarmTest.open(main, CourseActivity.class);
        RecyclerView intro = shown(course.getSupportFragmentManager(), CourseIntroFragment.class).getView().findViewById(R.id.recycler_view);
        assertTrue(StartTest.idleUntil(() -> intro.getChildCount() == 2 && loaded(intro.getChildAt(0)) && loaded(intro.getChildAt(1))));
        assertTrue(intro.getChildAt(0).getHeight() > 0 && intro.getChildAt(1).getHeight() > 0);
    }

    private static boolean loaded(View row) {
        return ((ImageView) row.findViewById(R.id.image)).getDrawable() != null;
    }
}
