/*
 * Builds the personal page by inflating one layout in onCreateView and wiring its views to two
 * fragment view models and several shared singleton stores. Live data from the dashboard store,
 * the user session, the ambiance settings store and the award repository drives the statistics,
 * the profile header, the VIP banner and the themed cover. Each observer is bound to the view
 * lifecycle, so it stops when the view is destroyed. Click handlers check login state, VIP state
 * and RestrictManager switches, and send the user to login or the VIP center when a check fails.
 * The version row and the check-in row each request data from a view model and act on the answer
 * when it arrives through an observer.
 */
package cn.seltador.ease.ui.me;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentContainerView;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.MainActivity;
import cn.seltador.ease.R;
import cn.seltador.ease.bean.DeviceVipInfo;
import cn.seltador.ease.bean.UserProfile;
import cn.seltador.ease.domain.model.Ambiance;
import cn.seltador.ease.domain.model.Dashboard;
import cn.seltador.ease.domain.model.UpgradeInfo;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.storage.dao.AwardRecord;
import cn.seltador.ease.ui.about.AboutActivity;
import cn.seltador.ease.ui.alarm.AlarmGuideActivity;
import cn.seltador.ease.ui.alarm.AlarmSettingActivity;
import cn.seltador.ease.ui.alarm.AlarmTimePickerActivity;
import cn.seltador.ease.ui.consult.ConsultDialogFragment;
import cn.seltador.ease.ui.download.DownloadFragment;
import cn.seltador.ease.ui.favor.FavorFragment;
import cn.seltador.ease.ui.feedback.FeedBackActivity;
import cn.seltador.ease.ui.history.HistoryFragment;
import cn.seltador.ease.ui.login.LoginActivity;
import cn.seltador.ease.ui.mood.CheckInActivity;
import cn.seltador.ease.ui.mood.MoodActivity;
import cn.seltador.ease.ui.profile.ProfileActivity;
import cn.seltador.ease.ui.report.ReportActivity;
import cn.seltador.ease.ui.setting.SettingActivity;
import cn.seltador.ease.ui.vip.VipCenterActivity;
import cn.seltador.ease.upgrade.DownloadService;
import cn.seltador.ease.widget.BlurringView;
import cn.seltador.ease.widget.CoverTopLinearGradientView;
import cn.seltador.ease.widget.SettingItemView;

import com.google.android.material.tabs.TabLayout;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import app.state.AmbianceSettingsStore;
import app.state.AwardRepository;
import app.state.UserSession;
import app.state.DashboardStore;
import app.state.PlayTraceManager;
import app.state.RestrictManager;
import app.state.SessionStoreOwner;
import app.sdk.auth.ActivityHelper;
import ambiance.ui.AmbianceViewModel;
import app.home.HomeViewModel;
import app.mood.ui.MoodCalendarViewModel;
import app.util.AnalyticsHelper;
import app.util.DeviceInfo;
import app.recycler.ToastUtils;

import java.util.Optional;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * 我的页面
 */
public class MeFragment extends BaseFragment {

    /**
     * Fragment-scoped view model that supplies upgrade info. It is assigned in onCreateView, so
     * refreshVip relies on onCreateView having run before any click reaches it.
     */
    public HomeViewModel meViewModel;
    /**
     * Fragment-scoped view model whose moodChecked live data carries the answer of checkMoodExists
     * for the check-in flow.
     */
    public MoodCalendarViewModel checkInViewModel;

    /**
     * Click handler for the version row; the View parameter only matches the listener shape. The
     * result arrives later through getUpgradeInfo, whose observer in onCreateView passes it to
     * checkForUpdate.
     */
    private void refreshVip(View view) {
        meViewModel.loadUpgradeInfo();
    }

    /**
     * Logs the share click before opening the share sheet on the parent fragment manager.
     */
    private void shareApp(View view) {
        SendLogWorker.sendLog("shareStatus", "clickShareApp");
        ShareLinkSheetFragment.show(getParentFragmentManager());
    }

    /**
     * Positive-button action of the upgrade dialog. It starts DownloadService with the upgrade's
     * app and its version code narrowed to int, then shows a toast at once.
     */
    private void startUpdateDownload(UpgradeInfo info, DialogInterface dialog, int which) {
        DownloadService.start(getContext(), info.app, (int) info.versionCode);
        ToastUtils.makeToast(getContext(), R.string.download_success, 0).show();
    }

    /**
     * Compares the server's version code with the installed package's. For example, a server value
     * of 120 against an installed 118 shows the upgrade dialog with the update note and a download
     * button. A server value of 118 against 118 shows the up-to-date dialog with the installed
     * version name and a plain OK button. Null info or null package info ends the method with no
     * dialog, and NameNotFoundException is only printed.
     */
    private void checkForUpdate(PackageManager packageManager, UpgradeInfo info) {
        if (info == null) return;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getContext().getPackageName(), 0);
            if (packageInfo == null) return;
            // The comparison is strict, so an equal version code falls through to the up-to-date
            // dialog.
            if (info.versionCode > packageInfo.versionCode) {
                new MaterialAlertDialogBuilder(getContext(), R.style.Ease_AlertDialog_Upgrade)
                        .setTitle("检查更新")
                        .setMessage(info.updateNote)
                        .setPositiveButton("立即更新", (dialog, which) -> startUpdateDownload(info, dialog, which))
                        .show();
            } else {
                new MaterialAlertDialogBuilder(getContext(), R.style.Ease_AlertDialog_Upgrade)
                        .setTitle("检查更新")
                        .setMessage("当前是最新版本" + packageInfo.versionName)
                        .setPositiveButton(R.string.common_ok, null)
                        .show();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void showConsultDialog(View view) {
        ConsultDialogFragment.showConsultDialog(getParentFragmentManager());
    }

    /**
     * Only acts when the host is MainActivity; under any other host the click does nothing.
     */
    private void switchToExploreTab(View view) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).selectBottomNavItem(R.id.exploreFragment);
        }
    }

    /**
     * The label is chosen once, at setup, from isFmTitle and is not refreshed later.
     */
    private void setupExploreEntry(TextView textView) {
        textView.setText(RestrictManager.getInstance().isFmTitle() ? "电台" : "探索");
        textView.setOnClickListener(this::switchToExploreTab);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both fragment view models are created before any observer or listener below, because
        // those read them through the fields. The ambiance view model is scoped to the
        // SessionStoreOwner singleton rather than to this fragment.
        meViewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
        AmbianceViewModel ambianceViewModel = new ViewModelProvider(SessionStoreOwner.getInstance()).get(AmbianceViewModel.class);
        checkInViewModel = ViewModelProviders.of(this).get(MoodCalendarViewModel.class);

        View root = inflater.inflate(R.layout.fragment_me, container, false);
        TextView loginBtn = root.findViewById(R.id.btnLogin);
        TextView titleBox = root.findViewById(cn.seltador.ease.R.id.title);
        TextView subTitle = root.findViewById(R.id.desc);
        ImageView avatarSymbolView = root.findViewById(R.id.iv_vip_avatar_symbol);
        ImageView vipBanner = root.findViewById(R.id.vipBanner);
        // Hides the banner at setup. When the limit is on, the banner runnable can show it again
        // based on the session.
        if (RestrictManager.getInstance().isVipBannerLimited()) {
            vipBanner.setVisibility(View.GONE);
        }
        View unlockBottomTip = root.findViewById(R.id.unlockBottomTip);

        ImageView closeUnlockTip = root.findViewById(R.id.closeUnlockTip);

        View ivPlayOfAutoMe = root.findViewById(R.id.ivPlayOfAutoMe);

        ImageView avatarBox = root.findViewById(R.id.avatar);
        View logout = root.findViewById(R.id.logout);
        View me_profile = root.findViewById(R.id.me_profile);
        View me_alarm_reminder = root.findViewById(R.id.me_alarm_reminder);
        View me_share = root.findViewById(R.id.me_share);
        View me_setting = root.findViewById(R.id.me_setting);
        View me_feedback = root.findViewById(R.id.me_feedback);
        View me_about = root.findViewById(R.id.me_about);
        SettingItemView me_version = root.findViewById(R.id.me_version);
        View me_download = root.findViewById(R.id.me_download);
        View me_history = root.findViewById(R.id.me_history);
        View me_favor = root.findViewById(R.id.me_favor);
        TextView tvExplore = root.findViewById(R.id.tvExplore);
        View me_check_in_record = root.findViewById(R.id.me_check_in_record);
        BlurringView blurringView = root.findViewById(R.id.blur_view);

        // The blur view renders a blurred copy of the blurring_top view. The cover-image target
        // later invalidates it so the blur is redrawn after the image changes.
        blurringView.setBlurredView(root.findViewById(R.id.blurring_top));
        TabLayout tabLayout = root.findViewById(R.id.tabLayout);

        View reportEntry = root.findViewById(R.id.btnReportByMonth);
        View btnCreateAward = root.findViewById(R.id.btnCreateAward);
        TextView hourText = root.findViewById(R.id.tvHour);
        View hourUnit = root.findViewById(R.id.tvHourUnit);
        TextView minuteText = root.findViewById(R.id.tvMinute);
        View minuteUnit = root.findViewById(R.id.tvMinuteUnit);
        TextView sleepCountText = root.findViewById(R.id.tvSleepCount);
        TextView tvExeCount = root.findViewById(R.id.tvExeCount);
        TextView continueDays = root.findViewById(R.id.tvContinueDays);
        TextView awardName = root.findViewById(R.id.tvAwardInfo);
        ImageView awardIcon = root.findViewById(R.id.iv_award);

        // A null dashboard resets every counter to "0" and hides the hour fields and the award
        // button. Otherwise the hour fields are shown only when getHourText is non-empty.
        DashboardStore.getInstance().getDashboard().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Dashboard>() {
            @Override
            public void onChanged(Dashboard dashboard) {
                if (dashboard == null) {
                    sleepCountText.setText("0");
                    tvExeCount.setText("0");
                    continueDays.setText("0");
                    minuteText.setText("0");
                    hourText.setVisibility(View.GONE);
                    // The hour unit always mirrors the hour number's visibility.
                    hourUnit.setVisibility(hourText.getVisibility());
                    btnCreateAward.setVisibility(View.GONE);
                    return;
                }
                minuteText.setText(dashboard.getMinuteText());
                hourText.setText(dashboard.getHourText());
                hourText.setVisibility(!TextUtils.isEmpty(hourText.getText()) ? View.VISIBLE : View.GONE);
                hourUnit.setVisibility(hourText.getVisibility());

                // Minutes are larger and bold when they stand alone. For example, hour "" with
                // minute "45" gives 32 bold, while hour "1" with minute "30" gives 24 normal.
                minuteText.setTextSize(hourText.getVisibility() == View.VISIBLE ? 24 : 32);
                minuteText.setTypeface(null, hourText.getVisibility() == View.VISIBLE ? Typeface.NORMAL : Typeface.BOLD);

                // Counts are concatenated with an empty string because TextView.setText(int) would
                // treat a bare int as a resource id.
                sleepCountText.setText(dashboard.getSafeBetterSleepPracticeCount() + "");
                tvExeCount.setText(dashboard.getSafeRelaxPracticeCount() + "");
                continueDays.setText(dashboard.getSafeContinuePracticeDay() + "");
                // The award button appears only with a latest award. When there is none, the
                // previous title and icon stay in their views but are hidden.
                btnCreateAward.setVisibility(dashboard.latestAward != null ? View.VISIBLE : View.GONE);
                if (dashboard.latestAward != null) {
                    awardName.setText(dashboard.latestAward.title);
                    com.bumptech.glide.Glide.with(MeFragment.this).load(dashboard.latestAward.img).placeholder(R.mipmap.ic_award_placeholder).into(awardIcon);
                }
            }
        });

        // Shared by the profile observer and the device VIP observer, so either update repaints
        // the banner. When the play limit is on and a trace is pending, VIP status is read from
        // hasVipRights instead of isVip.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean isVip = UserSession.getInstance().isVip();
                if (RestrictManager.getInstance().isPlayLimitEnabled() && PlayTraceManager.getInstance().hasPendingTrace()) {
                    isVip = UserSession.getInstance().hasVipRights();
                }

                // Image choice, for example: VIP gives the VIP banner. A non-VIP with the play
                // limit on and a pending trace gets the limited banner, and anyone else gets the
                // normal one. The disk cache and the transition are turned off, so the banner
                // swaps without a fade.
                com.bumptech.glide.Glide.with(MeFragment.this)
                        .load(isVip ? R.mipmap.me_vip_banner_vip : RestrictManager.getInstance().isPlayLimitEnabled() && PlayTraceManager.getInstance().hasPendingTrace() ? R.mipmap.me_vip_banner_limited : R.mipmap.me_vip_banner_normal)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition())
                        .into(vipBanner);
                // Under the banner limit, visibility follows hasVipRights, or follows login state
                // when isBannerForLoggedIn is on. This can undo the GONE set at setup.
                if (RestrictManager.getInstance().isVipBannerLimited()) {
                    boolean show = UserSession.getInstance().hasVipRights();
                    if (RestrictManager.getInstance().isBannerForLoggedIn()) {
                        show = UserSession.getInstance().isLoggedIn();
                    }
                    vipBanner.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            }
        };
        // logged is false for a null profile. Every profile field read below is guarded by logged,
        // except the symbol choice, which uses Optional because it runs even when the profile is
        // null.
        UserSession.getInstance().getProfile().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<UserProfile>() {

            @Override
            public void onChanged(UserProfile profile) {
                boolean logged = profile != null && profile.isLogged();
                titleBox.setText(logged && !TextUtils.isEmpty(profile.name) ? profile.name : MeFragment.this.getString(R.string.not_logged_in));
                // A logged-in user with registrationDays of 0 still sees the not-logged-in
                // description.
                subTitle.setText(logged && profile.registrationDays > 0 ? MeFragment.this.getString(R.string.registration_days, profile.registrationDays) : MeFragment.this.getString(R.string.not_logged_in_desc));
                // INVISIBLE rather than GONE keeps the symbol's space in the layout.
                avatarSymbolView.setVisibility(logged && profile.isVip() ? View.VISIBLE : View.INVISIBLE);
                int resSymbol = Optional.ofNullable(profile).map(p -> p.isFamilyCard() ? R.mipmap.ic_family_symbol : R.mipmap.ic_vip_symbol).orElse(R.mipmap.ic_vip_symbol);
                avatarSymbolView.setImageResource(resSymbol);
                // The banner is repainted here because VIP status can change along with the
                // profile.
                runnable.run();
                // A loaded avatar clears the placeholder background. Otherwise the image is
                // removed and the placeholder background is shown instead.
                if (logged && !TextUtils.isEmpty(profile.avatar)) {
                    com.bumptech.glide.Glide.with(MeFragment.this).load(profile.avatar).into(avatarBox);
                    avatarBox.setBackground(null);
                } else {
                    avatarBox.setImageDrawable(null);
                    avatarBox.setBackground(androidx.core.content.res.ResourcesCompat.getDrawable(MeFragment.this.getResources(), R.mipmap.ic_avatar_background, null));
                }
                // Logout and login are enabled in opposite states.
                logout.setEnabled(logged);
                loginBtn.setEnabled(!logged);
                // Share visibility is recomputed only when the profile changes.
                me_share.setVisibility(RestrictManager.getInstance().isShareEnabled() || UserSession.getInstance().hasVipRights() ? View.VISIBLE : View.GONE);
                if (!logged) {
                    ActivityHelper.prepare(MeFragment.this.getActivity());
                }
            }
        });
        // Device VIP updates only repaint the banner; the value itself is not read here.
        UserSession.getInstance().getDeviceVipInfo().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<DeviceVipInfo>() {
            @Override
            public void onChanged(DeviceVipInfo deviceVipInfo) {
                runnable.run();
            }
        });

        vipBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event and the log are both sent before the VIP center opens, with
                // "me" as the source.
                AnalyticsHelper.onEvent(getContext(), "member_in");
                SendLogWorker.sendLog("vipBannerStatus", "action=click");
                VipCenterActivity.startFrom(getContext(), false, "me");
            }
        });
        reportEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report entry and the award button both require login. They open the same
                // ReportActivity and differ only in the boolean flag.
                if (!UserSession.getInstance().isLoggedIn()) {
                    LoginActivity.startMain(getContext());
                    return;
                }
                ReportActivity.start(getContext(), false);
            }
        });

        btnCreateAward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserSession.getInstance().isLoggedIn()) {
                    LoginActivity.startMain(getContext());
                    return;
                }
                ReportActivity.start(getContext(), true);
            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.startMain(getContext());
            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only ends the session. The header and buttons change only if the session
                // publishes a new profile to the observer above.
                UserSession.getInstance().logout();
            }
        });
        me_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event fires even when the user is sent to login instead.
                AnalyticsHelper.onEvent(getContext(), "me_change_click");
                if (!UserSession.getInstance().isLoggedIn()) {
                    LoginActivity.startMain(getContext());
                    return;
                }
                BaseActivity.launchNewTask(getContext(), ProfileActivity.class);
            }
        });

        me_alarm_reminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing is checked in order. A negative sleep type always opens the guide,
                // whatever the wake time. With a sleep type but no wake-up time, the time picker
                // opens. Only when both are set does the settings screen open.
                if (AmbianceSettingsStore.getInstance().getSleepType() < 0) {
                    BaseActivity.launchNewTask(getContext(), AlarmGuideActivity.class);
                    return;
                }
                if (AmbianceSettingsStore.getInstance().currentWakeUpTime() == null) {
                    BaseActivity.launchNewTask(getContext(), AlarmTimePickerActivity.class);
                    return;
                }
                BaseActivity.launchNewTask(getContext(), AlarmSettingActivity.class);
            }
        });
        me_share.setOnClickListener(this::shareApp);
        me_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.onEvent(getContext(), "set_in");
                BaseActivity.launchNewTask(getContext(), SettingActivity.class);
            }
        });
        me_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.onEvent(getContext(), "help_in");
                BaseActivity.launchNewTask(getContext(), FeedBackActivity.class);
            }
        });
        me_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.onEvent(getContext(), "about_in");
                BaseActivity.launchNewTask(getContext(), AboutActivity.class);
            }
        });

        // This package manager is reused by the upgrade observer below. The version subtitle is
        // set once; on failure the stack trace is printed and the subtitle keeps its layout
        // default.
        PackageManager packageManager = getContext().getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getContext().getPackageName(), 0);
            if (packageInfo != null) {
                me_version.setSubTitle("当前版本" + packageInfo.versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        me_version.getSubTitle().setTextColor(-855309);
        me_version.getSubTitle().setTextSize(11);
        me_version.setOnClickListener(this::refreshVip);

        // The view model outlives the view, so a value loaded earlier is delivered again when a
        // new view observes it. checkForUpdate can therefore run without a fresh click.
        meViewModel.getUpgradeInfo().observe(getViewLifecycleOwner(), (info) -> {
            checkForUpdate(packageManager, info);
        });
        me_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.onEvent(getContext(), "download_in");
                // Login is not checked on this path; only VIP state and the limited-VIP block are.
                // Each failure opens the VIP center with its own source tag.
                if (!UserSession.getInstance().isVip()) {
                    com.socks.library.KLog.w("not vip");
                    VipCenterActivity.startFrom(getContext(), true, "download_list");
                    return;
                }
                if (UserSession.getInstance().isLimitedVip() && RestrictManager.getInstance().isLimitVipBlocked()) {
                    VipCenterActivity.startFrom(getContext(), true, "download_list_limit");
                    return;
                }
                DownloadFragment.openDownloadPage(MeFragment.this);
            }
        });
        me_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendLogWorker.sendLog("historyStatus", "action=click, from=me");
                AnalyticsHelper.onEvent(getContext(), "history_in");
                // && binds tighter than ||. History opens for a logged-in user, or for a
                // guest-mode device when guest history is enabled.
                if (RestrictManager.getInstance().isGuestHistoryEnabled() && DeviceInfo.isGuestMode(v.getContext()) || UserSession.getInstance().isLoggedIn()) {
                    HistoryFragment.navigateToHistory(MeFragment.this);
                    return;
                }
                LoginActivity.startMain(getContext());
            }
        });
        me_favor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendLogWorker.sendLog("favorStatus", "action=in, from=me");
                AnalyticsHelper.onEvent(getContext(), "like_in");
                // When favor is open, every check is skipped, login included. Otherwise the checks
                // run in order: VIP, then limited-VIP block, then login.
                if (!RestrictManager.getInstance().isFavorOpen()) {
                    {
                        if (!UserSession.getInstance().isVip()) {
                            com.socks.library.KLog.w("not vip");
                            VipCenterActivity.startFrom(getContext(), true, "favor_list");
                            return;
                        }
                        if (UserSession.getInstance().isLimitedVip() && RestrictManager.getInstance().isLimitVipBlocked()) {
                            VipCenterActivity.startFrom(getContext(), true, "favor_list_limit");
                            return;
                        }
                        if (!UserSession.getInstance().isLoggedIn()) {
                            LoginActivity.startMain(getContext());
                            return;
                        }
                    }
                }
                FavorFragment.openPlaylists(MeFragment.this);
            }
        });
        if (RestrictManager.getInstance().isExploreTitleReplaced()) {
            // The explore label may be absent from the layout, so the replacement is applied only
            // when the view exists.
            Optional.ofNullable(tvExplore).ifPresent(v -> v.setText(R.string.favor_collect_title));
        }
        // Clears any result left in the view model before a check-in observer is ever attached.
        checkInViewModel.getMoodChecked().setValue(null);
        androidx.lifecycle.Observer<Boolean> checkInFlag = new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean hasCheckData) {
                // Null is the reset value and is ignored. true opens only MoodActivity, while
                // false opens MoodActivity and then CheckInActivity on top.
                if (hasCheckData == null) return;
                BaseActivity.launchNewTask(MeFragment.this.getContext(), MoodActivity.class);
                if (!hasCheckData) CheckInActivity.start(getContext(), true, false);
            }
        };
        me_check_in_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests reach check-in only when guest check-in is enabled.
                if (!UserSession.getInstance().isLoggedIn() && !RestrictManager.getInstance().isGuestCheckInEnabled()) {
                    LoginActivity.startMain(getContext());
                    return;
                }
                // Order matters here. checkInFlag is attached only after the result is set back to
                // null, and checkInFlag skips null, so a result left over from an earlier click
                // cannot open the mood screens again. checkMoodExists(true) runs last so that its
                // answer is the one checkInFlag sees.
                checkInViewModel.getMoodChecked().removeObservers(getViewLifecycleOwner());
                checkInViewModel.getMoodChecked().setValue(null);
                checkInViewModel.getMoodChecked().observe(getViewLifecycleOwner(), checkInFlag);
                checkInViewModel.checkMoodExists(true);
            }
        });

        final ImageView coverBox = root.findViewById(R.id.cover);
        // The cast works because FragmentContainerView extends FrameLayout.
        final FrameLayout fragmentContainer = (FragmentContainerView) root.findViewById(R.id.fragmentmoral);
        final View coverTopover = root.findViewById(R.id.cover_top);
        final View coverBox2 = root.findViewById(R.id.cover_2);
        final View coverBox3 = root.findViewById(R.id.cover_3);
        final CoverTopLinearGradientView coverGradient = root.findViewById(R.id.coverGradient);
        // A pivot at y = 0 makes any scaling of the top cover grow from its top edge.
        coverTopover.setPivotY(0);
        // Negative elevation gives the container a lower Z than siblings at zero elevation, so
        // they draw over it.
        fragmentContainer.setElevation(-1);
        AmbianceSettingsStore.getInstance().getAmbianceLiveData().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Ambiance>() {
            @Override
            public void onChanged(Ambiance ambiance) {
                // A null ambiance is ignored and leaves the previous theme in place. Each update
                // builds new gradient drawables from the ambiance's mid, footer and top colors.
                if (ambiance != null) {
                    GradientDrawable cover2Drawable = new GradientDrawable();
                    GradientDrawable cover3Drawable = new GradientDrawable();
                    GradientDrawable coverTopDrawable = new GradientDrawable();

                    cover2Drawable.setColors(ambiance.getMidColors());
                    cover3Drawable.setColors(ambiance.getFooterColors());
                    coverTopDrawable.setColors(ambiance.getTopColors());

                    coverBox2.setBackground(cover2Drawable);
                    coverBox3.setBackground(cover3Drawable);
                    coverGradient.setAlphaAnchor(1f);
                    coverGradient.setBackground(coverTopDrawable);
                    com.bumptech.glide.Glide.with(MeFragment.this).load(ambiance.getImage()).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            com.socks.library.KLog.v("onResourceReady");
                            // Returning false lets Glide deliver the resource to the target below.
                            return false;
                        }
                        @Override
                        public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            com.socks.library.KLog.v("onLoadFailed");
                            // The retry is posted to the cover view and loads straight into it
                            // with no listener. A second failure therefore does not trigger
                            // another retry.
                            coverBox.post(new Runnable() {
                                @Override
                                public void run() {
                                    com.bumptech.glide.Glide.with(MeFragment.this).load(ambiance.getImage()).into(coverBox);
                                }
                            });
                            return false;
                        }
                    }).into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                            // A custom target is used so that invalidating the blur view can
                            // follow setting the image.
                            coverBox.setImageDrawable(resource);
                            blurringView.invalidate();
                        }
                    });
                }
            }
        });
        AwardRepository.getInstance().getCurrentRecord().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<AwardRecord>() {
            @Override
            public void onChanged(AwardRecord record) {
                // Null records are skipped. Other records refresh the dashboard, whose result
                // reaches the dashboard observer above.
                if (record == null) return;
                DashboardStore.getInstance().refreshDashboard(false);
            }
        });
        AmbianceSettingsStore.getInstance().getAutoPlayLiveData().observe(getViewLifecycleOwner(), (aBoolean) -> {
            // Only true hides the tip. false or null leave it as it is, and nothing here shows it
            // again.
            if (aBoolean != null && aBoolean) {
                unlockBottomTip.setVisibility(View.GONE);
            }
        });
        ivPlayOfAutoMe.setOnClickListener((v) -> {
            // Turning on auto-play hides the unlock tip through the observer above.
            AmbianceSettingsStore.getInstance().setAutoPlay(true);
        });
        // The tip's close icon opens the consult dialog; it does not hide the tip.
        closeUnlockTip.setOnClickListener(this::showConsultDialog);

        // The entry may be missing from the layout. When present, its label and click target are
        // set once.
        Optional.ofNullable((TextView) root.findViewById(R.id.me_explore_entry)).ifPresent(this::setupExploreEntry);
        return root;
    }
}
