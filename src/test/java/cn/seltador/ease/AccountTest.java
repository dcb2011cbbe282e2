/*
 * Drives the account flows through real activities under Robolectric against one ApiStandIn server
 * started for the whole class, with the base URL setting pointed at it and ApiClient.instances
 * emptied around the class. Each test resets the stores before and after itself. Helpers chain the
 * screens: meTab reaches the Me tab from a launch, open builds whatever activity the previous one
 * started, tap and type act and then idle the main looper, and StartTest.idleUntil polls until the
 * app reaches the expected state. Verification codes are read back from the server with smsCode.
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
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import app.config.ApiConfig;
import app.network.ApiClient;
import app.state.AppPrefs;
import app.state.RestrictManager;
import app.state.UserSession;
import app.ui.login.LoginViewModel;
import cn.seltador.ease.bean.UserProfile;
import cn.seltador.ease.storage.dao.AppDatabaseTest;
import cn.seltador.ease.ui.login.BindPhoneActivity;
import cn.seltador.ease.ui.login.LoginActivity;
import cn.seltador.ease.ui.login.NewLoginActivity;
import cn.seltador.ease.ui.manual.UnregisterActivity;
import cn.seltador.ease.ui.profile.NameEditActivity;
import cn.seltador.ease.ui.profile.ProfileActivity;
import cn.seltador.ease.ui.setting.SettingActivity;
import cn.seltador.ease.widget.SettingItemView;
import standin.api.ApiStandIn;

/**
 * The account jobs as a user runs them from the main screen's Me tab and the settings: SMS login
 * (the one-tap SDK being absent), WeChat without the app, binding a phone, logging out, editing
 * the profile and the unregister page, against the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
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
     * Each test starts on stores made anew (another class's threads may have made them over the
     * last application), with the device's flags made on the main thread, as the app's start makes
     * them before any request reads them.
     */
    @Before
    public void freshStores() throws Exception {
        AppDatabaseTest.resetStores();
        // The result is unused; the call only makes the instance before any screen runs.
        RestrictManager.getInstance();
    }

    @After
    public void resetStores() throws Exception {
        AppDatabaseTest.resetStores();
    }

    /** The main screen from the launcher, on its Me tab. */
    private static MainActivity meTab() throws Exception {
        // Marking the privacy policy agreed lets StartTest.follow reach MainActivity from the
        // launch.
        AppPrefs.getInstance().setPolicyPrivacyAgreed(true);
        MainActivity main = StartTest.follow(StartTest.launch().get()).get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_me);
        // Idling lets the tab switch settle before the caller reads any of the tab's views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Opens the activity the given one started, checking it is of the expected type. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so a second open for the same
        // start fails at assertNotNull.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views are ready for taps.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** A tap: only an enabled view takes it. */
    private static void tap(View view) {
        // isShown also needs every ancestor to be visible and attached. A hidden or disabled view
        // therefore fails the test here instead of quietly ignoring the click.
        assertTrue(view.isShown() && view.isEnabled());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        // This throws if no toast has been shown since the last ShadowToast.reset, or if the toast
        // has no view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String subtitle(Activity activity, int id) {
        return ((SettingItemView) activity.findViewById(id)).getSubTitle().getText().toString();
    }

    /** The first view under root showing this text. */
    private static View withText(View root, String text) {
        // The search is depth-first in child order, so the first match wins, and the text must
        // match exactly after toString.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // The loop condition doubles as the type check, so a plain View ends the search beneath
        // it.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The login screen a login gate reaches: NewLoginActivity, which falls back to the SMS login as the carrier SDK is absent. */
    private static LoginActivity loginScreen(Activity gate) throws Exception {
        NewLoginActivity oneTap = open(gate, NewLoginActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The one-tap screen must finish itself, leaving its started LoginActivity intent for open
        // to take.
        assertTrue(oneTap.isFinishing());
        return open(oneTap, LoginActivity.class);
    }

    /** Asks the stand-in for a code on the login screen's form and waits until the app has it. */
    private static String requestCode(Activity form, int phoneField, int resend, String phone) throws Exception {
        type(form, phoneField, phone);
        tap(form.findViewById(resend));
        // The code is read only once the resend button has turned disabled, which marks that the
        // send went through.
        assertTrue(StartTest.idleUntil(() -> !form.findViewById(resend).isEnabled()));
        return standIn.smsCode(phone);
    }

    /** A member signed in with a phone through the app's login view model (the precondition of the later jobs). */
    private static void signIn(String phone) throws Exception {
        // This skips the login screens: the view model sends the code and logs in directly, and
        // the wait ends once the shared session holds a profile.
        LoginViewModel login = new LoginViewModel(UserSession.getInstance());
        login.sendVerifyCode(phone);
        // Polling smsCode until it is non-null makes sure the code exists on the server before the
        // login is sent.
        assertTrue(StartTest.idleUntil(() -> standIn.smsCode(phone) != null));
        login.loginWithPassword(phone, standIn.smsCode(phone));
        assertTrue(StartTest.idleUntil(() -> UserSession.getInstance().hasProfile()));
    }

    /** The member as the stand-in now holds it, read with the session's token. */
    private static UserProfile onStandIn() throws Exception {
        AtomicReference<UserProfile> member = new AtomicReference<>();
        // Errors are only printed, so a failed request shows up as the idleUntil assertion
        // failing.
        ApiClient.getInstance(1).fetchUserProfile().subscribe(r -> member.set(r.data), Throwable::printStackTrace);
        assertTrue(StartTest.idleUntil(() -> member.get() != null));
        return member.get();
    }

    @Test
    public void smsLoginFromTheMeTabShowsTheProfile() throws Exception {
        MainActivity main = meTab();
        assertEquals("未登录", text(main, R.id.title));
        tap(main.findViewById(R.id.btnLogin));
        LoginActivity login = loginScreen(main);
        String code = requestCode(login, R.id.username, R.id.resend, "13800001234");
        assertNotNull(code);
        type(login, R.id.password, code);
        // The agreement box is ticked before login, because without it the login is not sent.
        tap(login.findViewById(R.id.checked));
        tap(login.findViewById(R.id.login));
        assertTrue(StartTest.idleUntil(login::isFinishing));
        assertTrue(AppPrefs.getInstance().isLoggedIn());
        // The expected title ends with the phone's last four digits, 1234 for 13800001234.
        assertTrue(StartTest.idleUntil(() -> text(main, R.id.title).equals("用户1234")));
    }

    @Test
    public void badNumbersWrongCodesAndWeChatWithoutTheAppAreRefused() throws Exception {
        MainActivity main = meTab();
        tap(main.findViewById(R.id.btnLogin));
        LoginActivity login = loginScreen(main);
        // No number yet: nothing to send.
        assertFalse(login.findViewById(R.id.resend).isEnabled());
        // Each of these numbers must give the same refusal toast: one digit, empty, five digits,
        // and eleven digits starting with 2.
        for (String bad : new String[]{"1", "", "12345", "23800001234"}) {
            type(login, R.id.username, bad);
            // Resetting before each tap makes toast() read this tap's message rather than an
            // earlier one.
            ShadowToast.reset();
            tap(login.findViewById(R.id.resend));
            assertEquals("请输入正确的手机号", toast());
        }
        // No code exists for the rejected eleven-digit number, so the refusal happened before any
        // request was sent.
        assertNull(standIn.smsCode("23800001234"));

        String code = requestCode(login, R.id.username, R.id.resend, "13900002222");
        // Whatever code was issued, a different one is typed: 000001 if the server issued 000000,
        // and 000000 otherwise.
        type(login, R.id.password, code.equals("000000") ? "000001" : "000000");
        // Without the agreement ticked, the login is not sent.
        tap(login.findViewById(R.id.login));
        assertFalse(UserSession.getInstance().hasProfile());
        tap(login.findViewById(R.id.checked));
        tap(login.findViewById(R.id.login));
        // The wrong-code toast only follows the server's answer, so it is polled for rather than
        // read at once.
        assertTrue(StartTest.idleUntil(() -> ShadowToast.getLatestToast() != null && toast().equals("验证码错误")));
        assertFalse(login.isFinishing());
        assertFalse(AppPrefs.getInstance().isLoggedIn());

        // WeChat is not installed: the code says so and stays on the SMS login.
        tap(login.findViewById(R.id.wechatLogin));
        assertEquals("未安装微信", toast());
        assertFalse(login.isFinishing());

        // Leaving asks first; confirming leaves without a session.
        login.onBackPressed();
        AlertDialog leave = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(withText(leave.getWindow().getDecorView(), "还没有完成登录，确定要退出吗？"));
        // The negative button is the one that confirms leaving.
        tap(leave.getButton(Dialog.BUTTON_NEGATIVE));
        assertTrue(login.isFinishing());
        assertFalse(UserSession.getInstance().hasProfile());
    }

    @Test
    public void weChatMemberBindsAPhoneFromTheSettings() throws Exception {
        // A member who signed in with WeChat has no phone (WeChat's answer, a code, handed to the app's own handler).
        new LoginViewModel(UserSession.getInstance()).loginWithWeixinCode("wx-member-1");
        assertTrue(StartTest.idleUntil(() -> UserSession.getInstance().hasProfile()));
        MainActivity main = meTab();
        tap(main.findViewById(R.id.me_setting));
        SettingActivity settings = open(main, SettingActivity.class);
        SettingItemView bindRow = settings.findViewById(R.id.bind_phone);
        // A member with no mobile sees the row's unbound title.
        assertEquals("绑定手机号", bindRow.title.getText().toString());
        // A wrong code is refused and the page stays open for another try.
        tap(bindRow);
        BindPhoneActivity wrong = open(settings, BindPhoneActivity.class);
        String first = requestCode(wrong, R.id.phoneNumberInputField, R.id.resendView, "13700005678");
        // The same trick as on the login screen guarantees a wrong code.
        type(wrong, R.id.VerificationCodeInputField, first.equals("000000") ? "000001" : "000000");
        tap(wrong.findViewById(R.id.verifyCodeButton));
        assertTrue(StartTest.idleUntil(() -> "验证码错误".equals(toast())));
        assertFalse(wrong.isFinishing());
        // After the refusal the row still shows its unbound title.
        assertEquals("绑定手机号", bindRow.title.getText().toString());

        // A second BindPhoneActivity is opened from the same row, while the first stays open.
        tap(bindRow);
        BindPhoneActivity bind = open(settings, BindPhoneActivity.class);
        String code = requestCode(bind, R.id.phoneNumberInputField, R.id.resendView, "13700005678");
        type(bind, R.id.VerificationCodeInputField, code);
        tap(bind.findViewById(R.id.verifyCodeButton));
        assertTrue(StartTest.idleUntil(bind::isFinishing));
        assertEquals("绑定成功", toast());
        // The server's copy of the member, read with the session's token, now holds the bound
        // number.
        assertEquals("13700005678", onStandIn().mobile);
        assertTrue(StartTest.idleUntil(() -> "已绑定手机号".equals(bindRow.title.getText().toString())));
        // The subtitle masks the middle four digits, so 13700005678 shows as 137****5678.
        assertEquals("137****5678", bindRow.getSubTitle().getText().toString());
    }

    @Test
    public void unregisterPageOpensAndLogOutEndsTheSessionFromTheSettings() throws Exception {
        signIn("13600003333");
        MainActivity main = meTab();
        assertTrue(StartTest.idleUntil(() -> "用户3333".equals(text(main, R.id.title))));
        tap(main.findViewById(R.id.me_setting));
        SettingActivity settings = open(main, SettingActivity.class);
        tap(settings.findViewById(R.id.modify_account));
        UnregisterActivity unregister = open(settings, UnregisterActivity.class);
        // Only the unregister page's text is checked; nothing is removed from the account.
        assertNotNull(withText(unregister.getWindow().getDecorView(), unregister.getString(R.string.unregister_text)));

        tap(withText(settings.getWindow().getDecorView(), "退出登录"));
        // Logging out finishes the settings page and starts the home action, and it clears the
        // session, the stored login flag and the stored name. The Me tab then shows the logged-out
        // title.
        assertTrue(StartTest.idleUntil(settings::isFinishing));
        assertEquals("已退出登录", toast());
        assertEquals("action.ease.home", shadowOf(settings).getNextStartedActivity().getAction());
        assertFalse(UserSession.getInstance().hasProfile());
        assertFalse(AppPrefs.getInstance().isLoggedIn());
        assertNull(AppPrefs.getInstance().getUserProfile().name);
        assertEquals("未登录", text(main, R.id.title));
    }

    @Test
    public void avatarNicknameGenderAndBirthdayAreSavedAndShownOnReopening() throws Exception {
        signIn("13500004444");
        MainActivity main = meTab();
        tap(main.findViewById(R.id.me_profile));
        ProfileActivity profile = open(main, ProfileActivity.class);
        assertEquals("用户4444", subtitle(profile, R.id.name_item));

        tap(profile.findViewById(R.id.name_item));
        NameEditActivity name = open(profile, NameEditActivity.class);
        assertEquals("用户4444", text(name, R.id.name));
        // The name is typed with surrounding spaces, and leaving with back saves it trimmed, as
        // the next assertion shows.
        type(name, R.id.name, "  晚风  ");
        name.onBackPressed();
        assertTrue(StartTest.idleUntil(() -> subtitle(profile, R.id.name_item).equals("晚风")));

        tap(profile.findViewById(R.id.sex));
        AlertDialog sexes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 is the second choice, which the test expects to map to WOMAN.
        sexes.getListView().performItemClick(null, 1, 1);
        assertTrue(StartTest.idleUntil(() -> UserProfile.Sex.WOMAN == UserSession.getInstance().getProfile().getValue().sex));

        tap(profile.findViewById(R.id.birthday));
        AlertDialog birthday = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) birthday.findViewById(R.id.datepicker)).updateDate(1990, 4, 20);
        // DatePicker months are zero-based, so updateDate(1990, 4, 20) is May 20 and the birthday
        // is stored as 1990-05-20.
        tap(birthday.getButton(Dialog.BUTTON_POSITIVE));
        assertTrue(StartTest.idleUntil(() -> "1990-05-20".equals(UserSession.getInstance().getProfile().getValue().getBirthDay())));

        // Reading the member back from the server shows the edits were sent, not only kept
        // locally.
        UserProfile saved = onStandIn();
        assertEquals("晚风", saved.name);
        assertEquals(UserProfile.Sex.WOMAN, saved.sex);
        assertEquals("1990-05-20", saved.getBirthDay());
        // The main screen's Me title follows the new name without being reopened.
        assertEquals("晚风", text(main, R.id.title));
        tap(main.findViewById(R.id.me_profile));
        ProfileActivity reopened = open(main, ProfileActivity.class);
        assertEquals("晚风", subtitle(reopened, R.id.name_item));
        assertEquals("女", subtitle(reopened, R.id.sex));
        assertEquals("1990-05-20", subtitle(reopened, R.id.birthday));

        // The avatar, twice: the sheet's gallery choice opens the picture picker, whose answer (a
        // cropped photo; the machine has no gallery to pick from) is uploaded and served back.
        long[] opened = {0};
        // Two different colours give two different files, so the second upload has to change the
        // avatar again.
        for (int colour : new int[]{Color.GREEN, Color.BLUE}) {
            // The picker takes no second opening within 800 ms (its double-tap guard): a person's pause.
            assertTrue(StartTest.idleUntil(() -> System.currentTimeMillis() - opened[0] > 800));
            tap((View) reopened.findViewById(R.id.avatar).getParent());
            // The sheet is a DialogFragment tagged picker, and its dialog holds the gallery
            // choice.
            Dialog sheet = ((DialogFragment) reopened.getSupportFragmentManager().findFragmentByTag("picker")).getDialog();
            tap(sheet.findViewById(R.id.pick_from_gallery));
            opened[0] = System.currentTimeMillis();
            // The picker activity is only checked as started and never run; its result is fed to
            // the listener below.
            assertEquals(PictureSelectorActivity.class.getName(), shadowOf(reopened).getNextStartedActivity().getComponent().getClassName());
            // Each file name includes the colour int, so the two photos do not overwrite each
            // other.
            File photo = new File(reopened.getCacheDir(), "crop" + colour + ".png");
            Bitmap picked = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            picked.eraseColor(colour);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                picked.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            LocalMedia media = new LocalMedia();
            // setCut and setCutPath make the media a cropped result that points at the saved file.
            media.setCut(true);
            media.setCutPath(photo.getPath());
            String before = UserSession.getInstance().getProfile().getValue().avatar;
            // The result goes straight to the listener the app set on PictureSelectionConfig.
            PictureSelectionConfig.listener.onResult(Collections.singletonList(media));
            // Waiting for the avatar to differ from its earlier value means the upload's answer
            // has been saved before it is read.
            assertTrue(StartTest.idleUntil(() -> !Objects.equals(before, UserSession.getInstance().getProfile().getValue().avatar)));
            String avatar = UserSession.getInstance().getProfile().getValue().avatar;
            assertEquals(onStandIn().avatar, avatar);
            try (InputStream served = new URL(avatar).openStream()) {
                // The file the server serves back must match the written PNG byte for byte.
                assertArrayEquals(Files.readAllBytes(photo.toPath()), served.readAllBytes());
            }
        }
    }
}
