/*
 * Shows the settings screen and routes its clicks to profile, phone binding, policy pages,
 * wallpaper, unregistering and logout. onCreate sets the initial visibility of the account rows
 * from whether a profile is loaded. It then observes the session's profile LiveData so those rows,
 * the bind-phone item and the navigation bar colour follow login state. Logout clears the local
 * session first, then resets ambience settings and user records on an IO thread, and always
 * finishes by returning to the home screen.
 */
package cn.seltador.ease.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.MainActivity;
import cn.seltador.ease.bean.UserProfile;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.ui.login.BindPhoneActivity;
import cn.seltador.ease.ui.manual.ManualActivity;
import cn.seltador.ease.ui.manual.UnregisterActivity;
import cn.seltador.ease.ui.profile.ProfileActivity;
import cn.seltador.ease.ui.wallpaper.WallPaperPickActivity;
import cn.seltador.ease.widget.SettingItemView;

import cn.seltador.ease.R;

import androidx.lifecycle.Observer;

import app.state.AmbianceSettingsStore;
import app.state.AwardRepository;
import app.state.UserSession;
import app.config.ApiConfig;
import app.util.AnalyticsHelper;
import app.recycler.ToastUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    public void logout(View view) {
        // The analytics event and log are sent before the profile check, so every click on the
        // button is recorded, even when nobody is logged in.
        AnalyticsHelper.onEvent(this, "sign_out");
        SendLogWorker.sendLog("settingPage", "user click log out button");
        if (!UserSession.getInstance().hasProfile()) {
            return;
        }
        UserSession.getInstance().logoutLocal();
        AmbianceSettingsStore.getInstance().setAmbientEnabled(true);
        AmbianceSettingsStore.getInstance().resetReminder();
        // The setting refresh and award record clearing run on the IO scheduler. The result is
        // observed on the main thread, so doFinally can touch the UI.
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                AmbianceSettingsStore.getInstance().refreshSetting();
                AwardRepository.getInstance().clearUserRecords();
                emitter.onSuccess(Boolean.TRUE);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        ToastUtils.makeToast(SettingActivity.this, R.string.logout_success, Toast.LENGTH_SHORT).show();
                        goHome();
                    }
                }).subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    public void modifyProfile(View view) {
        if (!UserSession.getInstance().hasProfile()) {
            return;
        }
        launchNewTask(this, ProfileActivity.class);
    }

    /**
     * Opens phone binding only for a loaded profile whose mobile is null or empty. Otherwise the
     * click does nothing, because the row then just shows the bound number.
     */
    public void onClickBindPhone(View view) {
        UserProfile userProfile = UserSession.getInstance().getProfile().getValue();
        boolean hasBindPhone = userProfile != null && !TextUtils.isEmpty(userProfile.mobile);
        if (userProfile != null && !hasBindPhone) {
            BindPhoneActivity.start(this);
        }
    }

    public void onClickUserPolicy(View view) {
        ManualActivity.start(this, ApiConfig.getBaseUrl(1) + "/api/manual/setting_page_member_agreement/view", getString(R.string.user_policy));  }

    public void onClickPriPolicy(View view) {
        ManualActivity.start(this, ApiConfig.getBaseUrl(1) + "/api/manual/setting_page_private_contract/view", getString(R.string.pri_policy));

    }

    /**
     * Starts MainActivity with the home action and finishes this activity, so Back from home does
     * not return to settings.
     */
    public void goHome() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("action.ease.home");
        startActivity(intent);
        finish();
    }


    /**
     * Keeps the first three and last four characters around four asterisks, so "13812345678"
     * becomes "138****5678". Input of four or fewer characters is returned unchanged. Callers must
     * pass a non-null string; the observer only calls this after its emptiness check.
     */
    public static String maskPhone(String mobile) {
        if (mobile.length() > 4) {
            return mobile.substring(0, 3) + "****"
                    + mobile.substring(mobile.length() - 4);
        } else {
            return mobile;
        }
    }

    public void pickWallPaper(View view) {
        WallPaperPickActivity.startFromSetting(this, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final View divider = findViewById(R.id.divider);

        final View modifyProfile = findViewById(R.id.modify_profile);
        final View modifyAccount = findViewById(R.id.modify_account);
        final View tipsBindPhone = findViewById(R.id.tips_bring_phone);
        final SettingItemView bindPhone = findViewById(R.id.bind_phone);
        // These visibilities use the session state at creation time. The observer below repeats
        // them whenever the profile value changes.
        boolean hasLogin = UserSession.getInstance().hasProfile();
        modifyProfile.setVisibility(hasLogin ? View.VISIBLE : View.GONE);
        modifyAccount.setVisibility(hasLogin ? View.VISIBLE : View.GONE);
        divider.setVisibility(hasLogin ? View.VISIBLE : View.GONE);
        bindPhone.setVisibility(hasLogin ? View.VISIBLE : View.GONE);
        tipsBindPhone.setVisibility(!hasLogin ? View.GONE : View.VISIBLE);
        bindPhone.getSubTitle().setTextColor(getResources().getColor(R.color.purple_39));
        UserSession.getInstance().getProfile().observe(this, new Observer<UserProfile>() {
            @Override
            public void onChanged(UserProfile profile) {
                // A null profile counts as logged out. The account rows, divider and bind-phone
                // views are hidden, and the navigation bar takes the primary colour instead of
                // black.
                boolean hasLogin = profile != null;
                boolean hasBindPhone = hasLogin && !TextUtils.isEmpty(profile.mobile);
                bindPhone.setVisibility(hasLogin ? View.VISIBLE : View.GONE);
                tipsBindPhone.setVisibility(hasLogin ? View.VISIBLE : View.GONE);
                // When a number is bound, the row loses its arrow, its text is disabled and the
                // masked number is shown as the subtitle. When no number is bound, the subtitle
                // keeps whatever it last held.
                if (hasLogin) {
                    bindPhone.setMoreVisible(hasBindPhone ? View.GONE : View.VISIBLE);
                    bindPhone.setTextEnable(!hasBindPhone);
                    bindPhone.setTitle(hasBindPhone ? "已绑定手机号" : "绑定手机号");
                    if (hasBindPhone) {
                        bindPhone.setSubTitle(maskPhone(profile.mobile));
                    }
                }
                modifyProfile.setVisibility(hasLogin ? View.VISIBLE : View.GONE);
                modifyAccount.setVisibility(hasLogin ? View.VISIBLE : View.GONE);
                divider.setVisibility(hasLogin ? View.VISIBLE : View.GONE);
                getWindow().setNavigationBarColor(
                        getResources().getColor(hasLogin ? R.color.black : R.color.config_color_primary));
            }
        });
    }

    public void onClickUnregisterPolicy(View view) {
        launchNewTask(this, UnregisterActivity.class);
    }
}
