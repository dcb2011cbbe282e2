/*
 * Drives the app's system-level flows under Robolectric against an ApiStandIn HTTP server shared
 * by the whole class. Each test reaches a screen as a user would, through StartTest.launch and
 * follow, then opens the next screen from the intent a click recorded. Tests check both what the
 * UI shows (toasts, dialogs, row texts) and what the server recorded (feedbacks, device records).
 * Order matters: the base URL is set and cached clients are cleared before any client exists,
 * singletons are rebuilt before each test, and stores are reset after it.
 */
package cn.seltador.ease;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Collections;

import app.config.ApiConfig;
import app.network.ApiClient;
import app.state.ActivationManager;
import app.state.ActiveRecordManager;
import app.state.AppPrefs;
import app.state.RestrictManager;
import app.state.UserSession;
import app.util.AnalyticsHelper;
import app.util.ClickThrottle;
import app.util.DeviceInfo;
import app.util.MarketUtils;
import cn.seltador.ease.app.App;
import cn.seltador.ease.bean.UserProfile;
import cn.seltador.ease.storage.dao.ActiveRecord;
import cn.seltador.ease.storage.dao.AppDatabaseTest;
import cn.seltador.ease.ui.about.AboutActivity;
import cn.seltador.ease.ui.alarm.AlarmReceiver;
import cn.seltador.ease.ui.feedback.FeedBackActivity;
import cn.seltador.ease.ui.flow.FlowActivity;
import cn.seltador.ease.ui.login.BindPhoneActivity;
import cn.seltador.ease.ui.manual.ManualActivity;
import cn.seltador.ease.ui.manual.UnregisterActivity;
import cn.seltador.ease.ui.profile.ProfileActivity;
import cn.seltador.ease.ui.push.MfrMessageActivity;
import cn.seltador.ease.ui.setting.SettingActivity;
import cn.seltador.ease.ui.wallpaper.WallPaperPickActivity;
import cn.seltador.ease.widget.SettingItemView;
import standin.api.ApiStandIn;
import standin.api.SystemRoutes;

/**
 * The system jobs as a user meets them: settings, about and manual pages from the Me tab, feedback
 * with a picture, the upgrade check, a tapped push message, and the first start's device activation.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemTest {
    private static ApiStandIn standIn;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Port 0 lets the OS pick a free port; baseUrl() then carries the chosen one.
        standIn = ApiStandIn.start(0);
        System.setProperty(ApiConfig.BASE_URL_SETTING, standIn.baseUrl());
        // Drops clients cached under an earlier base URL, so the next getInstance call builds one
        // aimed at this server.
        ApiClient.instances.clear();
    }

    @AfterClass
    public static void stopStandIn() {
        // Stops the server and clears both the property and the client cache, so no later class
        // inherits a client pointing at a dead port.
        standIn.stop();
        System.clearProperty(ApiConfig.BASE_URL_SETTING);
        ApiClient.instances.clear();
    }

    /** Singletons the shared reset leaves: made anew for this test's application and database. */
    @Before
    public void freshSingletons() {
        // New manager objects per test, so activation and active-day state from an earlier test's
        // application does not carry over.
        ActivationManager.instance = new ActivationManager();
        ActiveRecordManager.instance = new ActiveRecordManager();
        // A click time left by the previous test could otherwise make this test's first click
        // count as a repeat.
        ClickThrottle.lastClickTime = 0;
    }

    @After
    public void resetStores() throws Exception {
        AppDatabaseTest.resetStores();
    }

    /** The text of the last toast (the app's toasts carry their own view). */
    private static String toast() {
        // Fails with a NullPointerException if no toast was shown yet, so callers assert only
        // after the action that shows one.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** The main screen on the Me tab, reached from the launcher with the privacy policy agreed. */
    private static MainActivity meTab() throws Exception {
        // With consent already agreed, the launcher shows no dialog and forwards straight on;
        // follow skips the onboarding questions.
        AppPrefs.getInstance().setPolicyPrivacyAgreed(true);
        MainActivity main = StartTest.follow(StartTest.launch().get()).get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_me);
        // Lets the tab switch's fragment work run, so the Me tab's rows exist before callers look
        // them up.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Clicks the view and opens the activity the click started, as the system would. */
    private static <T extends Activity> T open(Activity from, View view, Class<T> type) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so each call sees the next start
        // and a stale one can't satisfy a later check.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Only this helper builds the target activity; clickStarts below stops at the intent, for
        // screens that a test need not run.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static Intent clickStarts(Activity from, View view, Class<? extends Activity> type) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The settings row whose title reads so. */
    private static SettingItemView row(View root, String title) {
        // Depth-first in child order: the first row whose title matches exactly is returned, or
        // null if no row matches.
        if (root instanceof SettingItemView && title.equals(((SettingItemView) root).title.getText().toString())) {
            return (SettingItemView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                SettingItemView found = row(((ViewGroup) root).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String get(String url) throws Exception {
        // A plain GET outside the app's client, reading the whole body as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Logs in through the stand-in's SMS code, as the login screen does. */
    private static void logIn(String phone) throws Exception {
        // One-element arrays hold the lambdas' results; the send records either a response or an
        // error, so the wait also ends on failure.
        Object[] sent = new Object[1];
        ApiClient.getInstance(1).triggerEvent(phone).subscribe(r -> sent[0] = r, e -> sent[0] = e);
        assertTrue(StartTest.idleUntil(() -> sent[0] != null));
        UserProfile[] profile = new UserProfile[1];
        // The login error is ignored: a failure leaves profile[0] null, so idleUntil returns false
        // and the assertion fails.
        ApiClient.getInstance(1).login(phone, standIn.smsCode(phone)).subscribe(r -> profile[0] = r.data, e -> { });
        assertTrue(StartTest.idleUntil(() -> profile[0] != null));
        // Saving the profile makes the session a member; the open settings screen updates its rows
        // from it.
        UserSession.getInstance().saveProfile(profile[0]);
    }

    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        MainActivity main = meTab();
        SettingActivity settings = open(main, main.findViewById(R.id.me_setting), SettingActivity.class);
        View root = settings.findViewById(android.R.id.content);
        // A guest sees no account rows.
        assertEquals(View.GONE, settings.findViewById(R.id.modify_profile).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.bind_phone).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.modify_account).getVisibility());
        clickStarts(settings, row(root, "壁纸"), WallPaperPickActivity.class);

        logIn("13800001234");
        // Lets the settings screen react to the new session before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        SettingItemView bindPhone = settings.findViewById(R.id.bind_phone);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.modify_profile).getVisibility());
        assertEquals(View.VISIBLE, bindPhone.getVisibility());
        assertEquals("已绑定手机号", bindPhone.title.getText().toString());
        // The phone is masked to its first three and last four digits: 13800001234 becomes
        // 138****1234.
        assertEquals("138****1234", bindPhone.getSubTitle().getText().toString());
        bindPhone.performClick();
        // With a phone already bound, tapping the row starts no screen.
        assertNull(shadowOf(settings).getNextStartedActivity());
        clickStarts(settings, settings.findViewById(R.id.modify_profile), ProfileActivity.class);
        clickStarts(settings, settings.findViewById(R.id.modify_account), UnregisterActivity.class);
        // A member who signed in without a phone is offered to bind one.
        UserProfile noPhone = UserSession.getInstance().getProfile().getValue();
        // Clearing the phone and pushing the profile back through updateProfile re-renders the row
        // as the offer to bind one.
        noPhone.mobile = null;
        UserSession.getInstance().updateProfile(noPhone);
        assertEquals("绑定手机号", bindPhone.title.getText().toString());
        clickStarts(settings, bindPhone, BindPhoneActivity.class);

        // The logout button is taken as the last child of the container that holds the account
        // row.
        Button logout = (Button) ((ViewGroup) settings.findViewById(R.id.modify_account).getParent())
                .getChildAt(((ViewGroup) settings.findViewById(R.id.modify_account).getParent()).getChildCount() - 1);
        logout.performClick();
        // Logout finishes the screen asynchronously, so the test waits for it instead of idling
        // once.
        assertTrue(StartTest.idleUntil(settings::isFinishing));
        Intent home = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("action.ease.home", home.getAction());
        assertFalse(UserSession.getInstance().hasProfile());
        assertEquals("已退出登录", toast());
    }

    @Test
    public void aboutShowsTheVersionAndManualLoadsThePolicyPage() throws Exception {
        MainActivity main = meTab();
        AboutActivity about = open(main, main.findViewById(R.id.me_about), AboutActivity.class);
        assertEquals("版本4.8.8", ((TextView) about.findViewById(R.id.title)).getText().toString());

        SettingActivity settings = open(main, main.findViewById(R.id.me_setting), SettingActivity.class);
        ManualActivity manual = open(settings, row(settings.findViewById(android.R.id.content), "隐私政策"), ManualActivity.class);
        // The page URL is the base URL plus the manual path; get() fetches it directly to confirm
        // that the server serves the heading.
        String url = standIn.baseUrl() + "api/manual/setting_page_private_contract/view";
        assertEquals(url, shadowOf(manual.webView).getLastLoadedUrl());
        assertEquals("隐私政策", manual.toolbar2.getTitle().toString());
        assertTrue(get(url).contains("<h1>隐私政策</h1>"));

        // Opened with no page, the screen says so and closes.
        ManualActivity empty = Robolectric.buildActivity(ManualActivity.class, new Intent(main, ManualActivity.class)).setup().get();
        // An intent with no page extra makes the screen finish during setup.
        assertTrue(empty.isFinishing());
        assertEquals("加载失败", toast());
    }

    @Test
    public void feedbackIsSentWithTextAndPicture() throws Exception {
        MainActivity main = meTab();
        FeedBackActivity feedback = open(main, main.findViewById(R.id.me_feedback), FeedBackActivity.class);
        feedback.findViewById(R.id.feedback_submit).performClick();
        assertEquals("请先填写反馈内容", toast());
        // An empty submit is refused and the screen stays open.
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("睡眠音频播放到一半停了");
        ((EditText) feedback.findViewById(R.id.feedback_contact)).setText("13800001234");
        // The picker itself is never built; its result is delivered below through the static
        // PictureSelectionConfig.listener.
        clickStarts(feedback, feedback.findViewById(R.id.feedback_add_image), PictureSelectorActivity.class);
        // The picker hands back the picture the user chose.
        File picture = new File(feedback.getCacheDir(), "screen.png");
        // Arbitrary bytes, compared verbatim with what the server received.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 1, 2};
        Files.write(picture.toPath(), bytes);
        LocalMedia media = new LocalMedia();
        media.setRealPath(picture.getAbsolutePath());
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media));
        assertEquals(2, ((ViewGroup) feedback.findViewById(R.id.feedback_images)).getChildCount());

        // The server's feedback list outlives single tests, so the new entry is found at the size
        // read before submitting.
        int before = standIn.system.feedbacks.size();
        feedback.findViewById(R.id.feedback_submit).performClick();
        assertTrue(StartTest.idleUntil(feedback::isFinishing));
        assertEquals("感谢你的反馈", toast());
        SystemRoutes.Feedback sent = standIn.system.feedbacks.get(before);
        assertEquals("睡眠音频播放到一半停了", sent.content);
        assertEquals("13800001234", sent.contact);
        assertEquals(1, sent.images.size());
        assertEquals("screen.png", sent.images.get(0).fileName);
        assertArrayEquals(bytes, sent.images.get(0).bytes);
    }

    @Test
    public void upgradeCheckOffersTheNewerVersionAndHandsItToTheInstaller() throws Exception {
        // With no newer version, the Me tab's version row says so.
        MainActivity main = meTab();
        main.findViewById(R.id.me_version).performClick();
        // The dialog appears only after the server's answer, hence the wait.
        assertTrue(StartTest.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        Dialog latest = ShadowDialog.getLatestDialog();
        assertEquals("当前是最新版本4.8.8", ((TextView) latest.findViewById(android.R.id.message)).getText().toString());
        latest.dismiss();

        // Publishes version code 489, which names the file that is downloaded later
        // (ease-489.apk).
        standIn.system.publish(489, "4.8.9", "修复了播放中断的问题");
        main.findViewById(R.id.me_version).performClick();
        // Compared by identity, so the wait ends only when a newer dialog replaces the dismissed
        // one.
        assertTrue(StartTest.idleUntil(() -> ShadowDialog.getLatestDialog() != latest));
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("修复了播放中断的问题", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        App app = (App) RuntimeEnvironment.getApplication();
        Intent[] install = new Intent[1];
        // The assignment inside the lambda keeps the intent once it appears; it is started from
        // the application, so the application's shadow is read.
        assertTrue(StartTest.idleUntil(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The install URI comes from a FileProvider whose authority is the package name followed
        // by .storeFileProvider.
        assertEquals(app.getPackageName() + ".storeFileProvider", install[0].getData().getAuthority());
        assertEquals("ease-489.apk", install[0].getData().getLastPathSegment());
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "ease-489.apk");
        // The file's contents match the body the server serves for version 4.8.9 (489).
        assertEquals("stand-in apk 4.8.9 (489)", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void firstStartActivatesTheDeviceWithItsAbTagsAndBindsThePushToken() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // A device has been up for a while (the session's click throttle counts from boot).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        FullscreenActivity first = (FullscreenActivity) StartTest.launch().get();
        first.consentDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String deviceId = DeviceInfo.getAndroidId(app);
        // Activation runs off the main thread after consent, so the test polls the preference.
        assertTrue(StartTest.idleUntil(() -> AppPrefs.getInstance().isDeviceActivated()));
        // The four A/B tags reach the server, and the groups reported are exactly the B ones.
        assertTrue(StartTest.idleUntil(() -> standIn.system.device(deviceId).path("tags").size() == 4));
        JsonNode device = standIn.system.device(deviceId);
        assertEquals(1, device.get("upserts").asInt());
        assertEquals("4.8.8", device.get("version").asText());
        String[] keys = {"asmr", "randomEarly", "shareApp", "voicePk"};
        boolean anyB = false;
        for (String key : keys) {
            // isEvenHash of the device id and key picks group B; otherwise the device is in group
            // A, and the matching tag must be present.
            boolean b = DeviceInfo.isEvenHash(deviceId, key);
            anyB |= b;
            assertTrue(device.get("tags").toString().contains(b ? "B1740" : "A1740"));
        }
        // anyB is reassigned in the loop, so it can't be captured by a lambda; this effectively
        // final copy can.
        boolean reportsB = anyB;
        // Relational operators bind tighter than equality, so this reads (size() > 0) == reportsB:
        // the list is non-empty exactly when some key landed in B.
        assertTrue(StartTest.idleUntil(() -> standIn.system.device(deviceId).get("abTests").size() > 0 == reportsB));
        for (JsonNode group : standIn.system.device(deviceId).get("abTests")) {
            assertTrue(DeviceInfo.isEvenHash(deviceId, group.asText()));
        }
        // The activation counts today as an active day.
        assertTrue(StartTest.idleUntil(() -> ActiveRecordManager.getInstance().getRecordSize() == 1));

        // The next start (App.onCreate with consent given) registers for push; the main screen binds the token.
        ActivationManager.getInstance().loadOaid();
        AnalyticsHelper.initUmeng(app);
        StartTest.follow(StartTest.launch().get());
        assertTrue(StartTest.idleUntil(() -> standIn.system.device(deviceId).has("pushToken")));
        assertEquals(app.getSharedPreferences("umeng_push", 0).getString("device_token", null),
                standIn.system.device(deviceId).get("pushToken").asText());
        // Still one upsert: the second start binds the push token without activating the device
        // again.
        assertEquals(1, standIn.system.device(deviceId).get("upserts").asInt());
    }

    @Test
    public void ratePromptIsClosedByTheFeatureGateAndTheStoreIsFound() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // A store app is on the device.
        ComponentName store = new ComponentName("com.huawei.appmarket", "com.huawei.appmarket.Market");
        // A store activity that answers VIEW intents with the market scheme, so that MarketUtils
        // finds one.
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addDataScheme("market");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, market);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        FullscreenActivity first = (FullscreenActivity) StartTest.launch().get();
        first.consentDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = StartTest.follow(first).get();
        // Waits until RestrictManager reports zero rating prompts after activation, before days
        // are added.
        assertTrue(StartTest.idleUntil(() -> RestrictManager.getInstance().getScoreTimes() == 0));
        // Seven active days: the counts of both the first prompt (3) and the recheck (7).
        AppDatabaseTest.io(() -> {
            // Days 1 to 6 before today, plus today's record from activation, make 7 active days.
            for (int day = 1; day < 7; day++) {
                ActiveRecordManager.getInstance().insertIfAbsent(new ActiveRecord(LocalDate.now().minusDays(day)));
            }
        });
        assertTrue(StartTest.idleUntil(() -> ActiveRecordManager.getInstance().getRecordSize() == 7));
        // RestrictManager.isFeatureOpen() is false in this build and activation sets totalLimited, so
        // isNotTotalLimited() closes the first prompt; activation sets scoreAgain off, closing the
        // recheck: no prompt, nothing recorded.
        assertTrue(MarketUtils.canOpenMarket(main, app.getPackageName()));
        // No shown dialog may carry the rating prompt's text.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView message = shown.findViewById(android.R.id.message);
            assertFalse(message != null && message.getText().toString().contains("评分"));
        }
        assertEquals(0, RestrictManager.getInstance().getScoreTimes());

        // What the prompt's positive button runs: the store opens on this app's page.
        assertTrue(MarketUtils.openMarket(main, app.getPackageName()));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // openMarket wraps the store-specific intent in a chooser; the inner intent carries the
        // store's detail action, its package and this app's package name.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.huawei.appmarket.intent.action.AppDetail", target.getAction());
        assertEquals("com.huawei.appmarket", target.getPackage());
        assertEquals(app.getPackageName(), target.getStringExtra("APP_PACKAGENAME"));
    }

    @Test
    public void tappedPushMessageOpensTheScreenItNames() throws Exception {
        AppPrefs.getInstance().setPolicyPrivacyAgreed(true);
        App app = (App) RuntimeEnvironment.getApplication();
        // The remote flow alarm's message, as the app asks the server to push it.
        String body = new ObjectMapper().writeValueAsString(AlarmReceiver.alarms.get(2).getPayload(app));
        // The alarm payload, serialized to JSON, is delivered as the body extra, the way a tapped
        // push message delivers it.
        Intent tap = new Intent(app, MfrMessageActivity.class).putExtra("body", body);
        MfrMessageActivity push = Robolectric.buildActivity(MfrMessageActivity.class, tap).setup().get();
        // The push screen only forwards: it finishes at once and starts MainActivity with the
        // action named in the message.
        assertTrue(push.isFinishing());
        Intent opened = shadowOf(push).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("action.ease.flow", opened.getStringExtra("action"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        // MainActivity reads the action extra and starts the flow screen itself.
        assertEquals(FlowActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A message that cannot be read still opens the app.
        MfrMessageActivity broken = Robolectric.buildActivity(MfrMessageActivity.class,
                new Intent(app, MfrMessageActivity.class).putExtra("body", "{not json")).setup().get();
        // A body that is not valid JSON still finishes the push screen and opens MainActivity.
        assertTrue(broken.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(broken).getNextStartedActivity().getComponent().getClassName());
    }
}
