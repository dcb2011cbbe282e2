/*
 * Hosts the main tabbed screen. setupNavigation binds the bottom navigation to one navigation
 * graph per tab and stores the resulting LiveData in navControllerLiveData, which the back
 * handling, the tips observer and the home/me checks read later. onCreate subscribes to many
 * LiveData sources that launch screens or show dialogs (tips, reminder, rating, discount, upgrade,
 * report, birthday). Destination changes restyle the toolbar, the nav background and visibility,
 * and the mini player panel. Callbacks from the sliding player panel (onPanelSlide,
 * onPanelStateChanged, setVolume) fade and shift the bottom navigation and the mini player.
 */
package cn.seltador.ease;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.ui.NavigationUI;

import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.Activity;
import cn.seltador.ease.domain.model.Ambiance;
import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.TipsBean;
import cn.seltador.ease.domain.model.UpgradeInfo;
import cn.seltador.ease.domain.model.VipDetail;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.player.BasePlayerActivity;
import cn.seltador.ease.storage.dao.Setting;
import cn.seltador.ease.ui.alarm.AlarmReceiver;
import cn.seltador.ease.ui.alarm.ReminderDialogFragment;
import cn.seltador.ease.ui.album.AlbumFragment;
import cn.seltador.ease.ui.birthday.BirthdayAhaActivity;
import cn.seltador.ease.ui.download.DownloadFragment;
import cn.seltador.ease.ui.explore.ExploreFragment;
import cn.seltador.ease.ui.favor.FavorFragment;
import cn.seltador.ease.ui.flow.FlowActivity;
import cn.seltador.ease.ui.history.HistoryFragment;
import cn.seltador.ease.ui.home.HomeFragment;
import cn.seltador.ease.ui.item.ItemFragment;
import cn.seltador.ease.ui.me.MeFragment;
import cn.seltador.ease.ui.playlist.PlaylistFragment;
import cn.seltador.ease.ui.quickeasy.QuickEasyFragment;
import cn.seltador.ease.ui.quickeasy.TipsActivity;
import cn.seltador.ease.ui.quickeasy.TipsFragment;
import cn.seltador.ease.ui.relax.RelaxFragment;
import cn.seltador.ease.ui.report.ReportActivity;
import cn.seltador.ease.ui.report.ReportDialogFragment;
import cn.seltador.ease.ui.sleep.SleepFragment;
import cn.seltador.ease.ui.vip.DiscountDialogFragment;
import cn.seltador.ease.upgrade.DownloadService;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import cn.seltador.ease.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.core.MainViewModel;
import app.state.ActiveRecordManager;
import app.state.LogBuffer;
import app.state.RestrictManager;
import app.state.StepCounter;
import app.state.AmbianceSettingsStore;
import app.state.ToggleStore;
import app.state.ActivationManager;
import app.state.QuickEasyTipsManager;
import app.state.TreeRepository;
import app.state.FlowManager;
import app.state.ViewStoreOwner;
import app.state.SessionStoreOwner;
import app.state.UserSession;
import app.fm.FmViewModel;
import report.viewmodel.ReportLoadViewModel;
import ambiance.ui.AudioControl;
import ambiance.ui.AmbianceViewModel;
import app.holder.HomeViewModel;
import app.ui.sleep.SleepMenuViewModel;
import app.util.ThreadPoolManager;
import app.util.AnalyticsHelper;
import app.util.AppForegroundTracker;
import app.util.DensityUtils;
import app.util.MarketUtils;
import app.recycler.ToastUtils;
import lib.ease.base.ui.navigation.NavBinder;
import lib.ease.base.ui.relax.RelaxNodeViewModel;
import app.status.StatusViewModel;
import app.network.ApiClient;

import java.util.Optional;

import java.util.Arrays;

/**
 * Also acts as the NavController destination listener and as the AudioControl that receives
 * setVolume, stop and setPanelVisible callbacks.
 */
public class MainActivity extends BasePlayerActivity implements NavController.OnDestinationChangedListener, AudioControl {
    /**
     * The tab bar itself. Its alpha, enabled state, background and visibility are changed from
     * many places below.
     */
    public BottomNavigationView bottomNavigation;
    /**
     * Wrapper around the tab bar. setNavVisible changes its visibility and translation, and
     * setNavElevation changes its elevation.
     */
    public View bottomNavContainer;
    /**
     * Set once by setupNavigation. It stays null until navigation is bound, so every reader below
     * checks for null first.
     */
    public LiveData<NavController> navControllerLiveData;

    //viewModels
    public MainViewModel upgradeViewModel;
    /**
     * The activity-scoped view models below are all created in onCreate before any observer uses
     * them.
     */
    public SleepMenuViewModel sleepNodeViewModel;
    /**
     * Receives relax sub-menu selections from onNodeSelected.
     */
    public RelaxNodeViewModel relaxNodeViewModel;
    /**
     * Its loading flag opens the report dialog.
     */
    public ReportLoadViewModel reportViewModel;
    /**
     * Its flag launches the birthday screen.
     */
    public StatusViewModel birthdayViewModel;
    /**
     * Scope depends on useGlobalViewModelStore, so it may outlive this activity. onBackPressed
     * clears that global store when the activity finishes.
     */
    public HomeViewModel homeViewModel;
    /**
     * Taken from SessionStoreOwner. updatePanelForDestination reads its looping state.
     */
    public FmViewModel exploreViewModel;
    /**
     * Taken from SessionStoreOwner. It holds the playing and visible flags that back handling and
     * panel slides consult, and it looks up ambiances by id.
     */
    public AmbianceViewModel mainViewModel2;

    @Override
    public int getLayoutId() {
        // The fm mode uses the explore layout. This must agree with setupNavigation, which binds
        // the explore graph instead of the home graph in the same mode.
        return RestrictManager.getInstance().isFm()
                ? R.layout.ease_main_activity_explore : R.layout.ease_main_activity;
    }

    @Override
    public void setVoiceContent(VoiceContent voiceContent, boolean forcePlay) {
        // Lets the base player load the content first, then clears the ambiance view model's
        // playing flag.
        super.setVoiceContent(voiceContent, forcePlay);
        mainViewModel2.setPlaying(false);
    }

    @Override
    public void stop() {
        // Stopping only disables tab input here. setVolume re-enables it once the volume reaches
        // 0.
        setBottomNavEnabled(false);
    }

    @Override
    public void onBackPressed() {
        // With the player panel expanded, back either goes to the default handler or hides the
        // panel. Other panel states (collapsed, anchored, dragging) match neither branch, so back
        // does nothing in them.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            // While the ambiance view is visible, the default handling consumes the press instead
            // of the panel.
            if (mainViewModel2.isVisible()) {
                super.onBackPressed();
            } else {
                // Hides the panel instead of leaving the screen, so the first back press only
                // dismisses the player.
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            }
        } else if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
            // First tries to pop within the current tab's graph. A successful pop ends handling
            // here.
            if (onSupportNavigateUp()) {
                return;
            }
            // On a non-home tab, when home navigation is enabled, the default back handling runs
            // instead of sending the app to the background.
            if (!isHomeDestination() && RestrictManager.getInstance().isHomeNavigation()) {
                super.onBackPressed();
                return;
            }
            // moveTaskToBack is attempted only when nothing is playing, because && short-circuits.
            // If it returns false, or something is playing, the default back handling runs.
            if (!mainViewModel2.isPlaying() && moveTaskToBack(false)) {
                // Records the foreground flag right after the task moves back.
                AppForegroundTracker.setForeground(true);
                // Unless the app is kept alive, the activity finishes and shared caches are
                // dropped so the next launch starts fresh.
                if (!RestrictManager.getInstance().keepsAppAlive()) {
                    finish();
                    if (RestrictManager.getInstance().useGlobalViewModelStore()) {
                        // Clears the same global store that homeViewModel may have been created
                        // from in onCreate.
                        ViewStoreOwner.getInstance().getViewModelStore().clear();
                    }
                    // Cleared only when the activity finishes here, not when it is merely
                    // backgrounded.
                    LogBuffer.getInstance().clear();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setTransparentStatusBar(android.app.Activity activity) {
        // From Lollipop, content is laid out under a fully transparent status bar. Older versions
        // fall back to the translucent status flag. Either way the content reaches the top edge,
        // which the toolbar margin logic in onCreate compensates for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            Window window = activity.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Ors the flag into the existing window flags so none of them are lost.
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(layoutParams);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.socks.library.KLog.i("welcome in main create start");

        // Requests the tree only when none is cached. onNodeSelected later reads it through
        // getTreeLive and treats a missing tree as no match.
        if (!TreeRepository.getInstance().hasTree()) {
            TreeRepository.getInstance().refreshTree();
        }

        // These view models use this activity as their owner, so a configuration change returns
        // the same instances.
        upgradeViewModel = new ViewModelProvider(this).get(MainViewModel.class);
        sleepNodeViewModel = new ViewModelProvider(this).get(SleepMenuViewModel.class);
        relaxNodeViewModel = new ViewModelProvider(this).get(RelaxNodeViewModel.class);
        reportViewModel = new ViewModelProvider(this).get(ReportLoadViewModel.class);
        birthdayViewModel = new ViewModelProvider(this).get(StatusViewModel.class);
        // Uses the global store when useGlobalViewModelStore is on, otherwise this activity.
        homeViewModel = new ViewModelProvider(RestrictManager.getInstance().useGlobalViewModelStore()
                ? ViewStoreOwner.getInstance() : this).get(HomeViewModel.class);
        exploreViewModel = new ViewModelProvider(SessionStoreOwner.getInstance()).get(FmViewModel.class);
        mainViewModel2 = new ViewModelProvider(SessionStoreOwner.getInstance()).get(AmbianceViewModel.class);

        Intent intent = getIntent();
        // Only the splash action gets the custom open animation. The onboard action and every
        // other case use the same fade pair.
        if (intent != null && "action.ease.splash".equals(intent.getAction())) {
            overridePendingTransition(R.anim.ease_screen_open, R.anim.ease_none);
        } else if (intent != null && "action.ease.onboard".equals(intent.getAction())) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        setTransparentStatusBar(this);
        // Posted so that it runs after the toolbar has been attached and laid out, when its layout
        // params and the status bar height can be read.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                View contentView = findViewById(R.id.main_content);
                // Raises main_content above its siblings and forces a relayout and redraw so the
                // new z-order shows.
                contentView.bringToFront();
                contentView.requestLayout();
                contentView.postInvalidate();

                FrameLayout.LayoutParams layoutParamsId = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
                com.socks.library.KLog.debug("fitsystemwindow: " + layoutParamsId.topMargin);
                int statusBarHeight = DensityUtils.getStatusBarHeight(MainActivity.this);
                // A non-positive height leaves the margin untouched. For a height of 72 px,
                // margins become (0, 72, 0, 0), so any left, right or bottom margin is reset to 0.
                if (statusBarHeight > 0) {
                    layoutParamsId.setMargins(0, statusBarHeight, 0, 0);
                }
                com.socks.library.KLog.debug("re fitsystemwindow: " + layoutParamsId.topMargin);
                toolbar.setLayoutParams(layoutParamsId);
            }
        });
        bottomNavigation = findViewById(R.id.nav_view);
        bottomNavContainer = findViewById(R.id.nav_container);
        // On a fresh start, navigation is bound here. After process or config recreation,
        // onRestoreInstanceState binds it instead, which runs later than onCreate. Until then
        // navControllerLiveData is null.
        if (savedInstanceState == null) {
            setupNavigation();
        }
        toolbar.setNavigationIcon(R.mipmap.ease_ic_chevron_left_black_24dp);
        setToolbarVisible(false);

        // Also skipped when restoring, so a restored player is not closed.
        if (savedInstanceState == null) {
            closePlayerIfIdle();
        }
        hideSystemUi();
        // Handles quick-easy tips signals. The manager's busy flag is set as soon as a non-null
        // signal arrives while idle, before the voice, id and destination checks. This observer
        // never clears it.
        QuickEasyTipsManager.getInstance().getSignalLive().observe(this, new Observer<TipsBean.TipsSignal>() {
            @Override
            public void onChanged(TipsBean.TipsSignal tipsSignal) {
                if (!QuickEasyTipsManager.getInstance().isBusy() && tipsSignal != null) {
                    QuickEasyTipsManager.getInstance().setBusy(true);
                    VoiceContent voiceContent = tipsSignal.getVoice();
                    Long quickEasyId = tipsSignal.getQuickEasyId();
                    if (voiceContent != null && quickEasyId != null) {
                        // Reads the field into a local, then null-checks both the LiveData and its
                        // current controller, because navigation may not be bound yet.
                        LiveData<NavController> controllerLiveData = navControllerLiveData;
                        if (controllerLiveData != null) {
                            NavController navController = controllerLiveData.getValue();
                            if (navController != null) {
                                NavDestination currentDestination = navController.getCurrentDestination();
                                try {
                                    // Tips open only over the five main tab fragments.
                                    // closePlayerIfIdle then runs after TipsActivity is started.
                                    if (isTipsAllowed(currentDestination)) {
                                        TipsActivity.start(MainActivity.this, voiceContent, quickEasyId, tipsSignal.playCompleted);
                                        closePlayerIfIdle();
                                    }
                                } catch (ClassNotFoundException e) {
                                    // A destination class name that cannot be loaded only prints
                                    // the trace, and no tips screen opens.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        });

        // Null ambiances are ignored. The gradient is applied only while the home or me tab is
        // current, which matches the tabs getNavColorsForDestination serves.
        AmbianceSettingsStore.getInstance().getAmbianceLiveData().observe(this, ambiance -> {
            if (ambiance == null) {
                return;
            }
            if (isHomeDestination() || isMeDestination()) {
                setNavGradient(ambiance.getNavColors());
            }
        });
        UserSession.getInstance().getProfile().observe(this, profile -> {
            // A uid of 0 is treated as no signed-in user, so nothing is uploaded.
            if (profile == null || profile.uid == 0) {
                return;
            }
            // 异步提交 umid
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the shared thread pool rather than the main thread. An empty id
                    // skips the upload.
                    String mmid = AnalyticsHelper.getUmengId(App.getInstance());
                    com.socks.library.KLog.v("mmid: " + mmid);
                    com.socks.library.KLog.v("uid: " + profile.uid);
                    if (!TextUtils.isEmpty(mmid)) {
                        // Both consumers are empty, so the result is discarded and any error is
                        // swallowed.
                        ApiClient.getInstance(1)
                                .uploadUmid(mmid)
                                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());
                    }
                }
            });
        });

        AmbianceSettingsStore.getInstance().getReminderLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Any change of the reminder value, true or false, reschedules every alarm. The
                // value itself is not inspected.
                AlarmReceiver.scheduleAll(MainActivity.this);
            }
        });

        if (intent != null) {
            // Applies the launch intent's tab or screen request. On a fresh start, navigation is
            // already bound by this point.
            handleLaunchIntent(intent);
        }

        StepCounter.getInstance().getGoalReached().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean goalReached) {
                // Null or false values are ignored. The dialog is skipped while the restrict
                // dialog is hidden.
                if (goalReached != null && goalReached) {
                    if (RestrictManager.getInstance().isHideRestrictDialog()) {
                        return;
                    }
                    ReminderDialogFragment.show(getSupportFragmentManager());
                }
            }
        });
        ActiveRecordManager.getInstance().getRecordSizeLiveData().observe(MainActivity.this, new Observer<Long>() {
            @Override
            public void onChanged(Long size) {
                // The first rating prompt needs at least 3 active-record days, no earlier prompt
                // and no total limit. For example, size 3 with scoreTimes 0 passes, and size 2
                // never does.
                boolean checkedCondition = size != null && size >= 3 && RestrictManager.getInstance().getScoreTimes() == 0
                        && RestrictManager.getInstance().isNotTotalLimited();
                // The recheck path allows one more prompt. For example, size 7 with scoreTimes 1
                // and scoreLaterTimes 1 passes, while size 6 fails. Both times must be exactly 1.
                if (RestrictManager.getInstance().isScoreRecheckEnabled()) {
                    boolean reCheckCondition = size != null && size >= 7 && RestrictManager.getInstance().getScoreLaterTimes() == 1
                            && RestrictManager.getInstance().getScoreTimes() == 1;
                    checkedCondition = checkedCondition || reCheckCondition;
                }
                if (checkedCondition) {
                    // Without an app store able to open this package, the prompt is logged as
                    // ignored and nothing is recorded.
                    boolean canOpenMarket = MarketUtils.canOpenMarket(MainActivity.this, getPackageName());
                    if (!canOpenMarket) {
                        // 不触发评分弹窗
                        SendLogWorker.sendLog("scoreStatus", "action=ignore, appActiveDays=" + size);
                        com.socks.library.KLog.d("scoreStatus: no app store");
                        return;
                    }
                    SendLogWorker.sendLog("scoreStatus", "action=show, appActiveDays="
                            + size + ", times=" + RestrictManager.getInstance().getScoreLaterTimes());
                    // The prompt is recorded before the dialog shows, so it counts even if the
                    // user dismisses it without choosing.
                    RestrictManager.getInstance().recordScore();
                    new MaterialAlertDialogBuilder(MainActivity.this, R.style.Ease_AlertDialog_Rate)
                            .setMessage("\u559C\u6B22\"" + getString(R.string.app_name)
                                    + "\"\u5417\uFF1F\u4E3A\u5B83\u8BC4\u5206\u5427\uFF01")
                            .setNegativeButton("\u4EE5\u540E",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The negative button only records the postpone. That
                                            // count feeds the recheck condition above.
                                            RestrictManager.getInstance().recordScoreLater();
                                        }
                                    })
                            .setPositiveButton("\u5199\u597D\u8BC4",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The positive button logs the click with the postpone
                                            // count, then opens this package in the store.
                                            SendLogWorker.sendLog("scoreStatus", "action=click, times="
                                                    + RestrictManager.getInstance().getScoreLaterTimes());
                                            MarketUtils.openMarket(MainActivity.this, getPackageName());
                                        }
                                    })
                            .show();
                }
            }
        });
        // Changes to the activity and to the VIP detail both end in the same requireVipCheck call.
        vipViewModel.getActivity().observe(MainActivity.this, MainActivity.this::onActivityUpdate);
        vipViewModel.getDetail().observe(this, vipDetail -> {
            onVipDetailChanged(vipDetail);
        });
        // The activity-loaded flag drives the onboarding toast check in onOnboardCardChanged.
        vipViewModel.getActivityLoaded().observe(this, onboardCard -> onOnboardCardChanged(onboardCard));
        ActivationManager.getInstance().getAbTagLive().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String abTag) {
                com.socks.library.KLog.d("upload deviceToken: " + abTag, ActivationManager.getInstance().isActivated());
                // The channel tag is reported only after activation. Earlier emissions are only
                // logged and then dropped.
                if (!ActivationManager.getInstance().isActivated()) {
                    return;
                }
                // Fire-and-forget: the result and any error are ignored.
                ApiClient.getInstance(1).reportChannel(abTag)
                        .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());
            }
        });
        // Report loading and the birthday flag each open their own screen only on a true value.
        reportViewModel.getLoading().observe(this, loading -> showReportDialog(loading));
        birthdayViewModel.getFlag().observe(this, show -> showBirthdayAha(show));
        // Adds a second observer on the same VIP detail, only when the discount dialog is enabled.
        if (RestrictManager.getInstance().hasDiscountDialog()) {
            vipViewModel.getDetail().observe(MainActivity.this,
                    vipDetail -> showDiscountDialog(vipDetail));
        }
        // Observes through getLifecycleOwner rather than this activity, unlike the other
        // observers.
        upgradeViewModel.getUpgradeInfo().observe(getLifecycleOwner(), upgradeInfo -> {
            checkForUpgrade(upgradeInfo);
        });

        // Runs once while the toggle is off: it may jump to the sleep tab, then turns the toggle
        // on, so later creations skip both steps.
        if (!ToggleStore.getInstance().isEnabled()) {
            if (RestrictManager.getInstance().isSleepPage()) {
                selectBottomNavItem(R.id.navigation_sleep);
            }
            ToggleStore.getInstance().setEnabled(true);
        }
        com.socks.library.KLog.i("welcome in main create complete");
    }

    private void onActivityUpdate(final Activity activity) {
        // The activity argument is ignored. Each update re-runs the VIP check with no extra
        // arguments.
        requireVipCheck(MainActivity.this, null, null, false);
    }

    private void onVipDetailChanged(VipDetail vipDetail) {
        // Same check as onActivityUpdate. The detail value itself is not used.
        requireVipCheck(MainActivity.this, null, null, false);
    }

    private void onOnboardCardChanged(Boolean card) {
        // A null emission means no decision yet, so it is ignored.
        if (card==null) {
            return;
        }
        // Reads the latest intent. onNewIntent calls setIntent, so an onboarding intent delivered
        // later is seen here too.
        Intent intent = getIntent();
        // The toast needs all of these: a true card, the free-card activity loaded but none left,
        // an onboard action or card extra on the current intent, and the new onboarding flow.
        if (card && vipViewModel.isActivityLoaded() && vipViewModel.getActivity().getValue() == null
                && intent != null
                && ("onboard".equals(intent.getAction())
                || intent.getBooleanExtra("action.ease.onboard.param.card", false))
                && RestrictManager.getInstance().isNewOnboard()
        ) {
            ToastUtils.makeToastWithText(MainActivity.this, "\u5DF2\u7ECF\u9886\u53D6\u8FC7\u514D\u8D39\u4F1A\u5458\u4F53\u9A8C", Toast.LENGTH_SHORT).show();
        }
    }

    private void showReportDialog(Boolean loading) {
        // Null and false are both treated as not loading.
        if (loading != null && loading) {
            ReportDialogFragment.show(getSupportFragmentManager());
        }
    }

    private void showBirthdayAha(Boolean show) {
        // Null and false both skip the launch.
        if (show != null && show) {
            BirthdayAhaActivity.launch(MainActivity.this);
        }
    }

    private void showDiscountDialog(VipDetail vipDetail) {
        // Null-safe extraction: a null detail or a missing discount card both give null.
        VipDetail.Card tempDiscountCard = Optional.ofNullable(vipDetail).map(VipDetail::getDiscountCard).orElse(null);
        // The dialog needs a discount card on its last day, no earlier showing and a user who is
        // not a paying VIP.
        if (tempDiscountCard != null && tempDiscountCard.atLastDay()
                && !RestrictManager.getInstance().isDiscountShowed()
                && !UserSession.getInstance().isPayVip()
        ) {
            // Marked before showing, so the dialog appears at most once even though this observer
            // fires on every detail change.
            RestrictManager.getInstance().markDiscountShowed();
            DiscountDialogFragment.show(getSupportFragmentManager());
        }
    }

    private void checkForUpgrade(UpgradeInfo upgradeInfo) {
        // A null info means no upgrade data, and nothing happens.
        if (upgradeInfo != null) {
            try {
                PackageManager packageManager = getPackageManager();
                if (packageManager == null) {
                    return;
                }
                // Reads this package's own info. Lookup failure goes to the NameNotFoundException
                // handler and only prints a trace.
                PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
                if (packInfo == null) {
                    return;
                }
                // Prompts only for a strictly newer version. For example, a server code of 120
                // against an installed 118 shows the dialog, while 118 against 118 does not.
                if (upgradeInfo.versionCode > packInfo.versionCode) {
                    new MaterialAlertDialogBuilder(this, R.style.EaseThemeOverlay_Dialog_Alert)
                            .setTitle("\u68C0\u67E5\u66F4\u65B0")
                            .setMessage(upgradeInfo.updateNote)
                            .setPositiveButton("\u7ACB\u5373\u66F4\u65B0", (dialog, which) -> startUpgradeDownload(upgradeInfo, dialog, which))
                            .show();
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void startUpgradeDownload(UpgradeInfo upgradeInfo, DialogInterface dialog, int which) {
        // Passes the download info and the version code narrowed to int to the download service,
        // then shows a start toast.
        DownloadService.start(MainActivity.this, upgradeInfo.app, (int) upgradeInfo.versionCode);
        // 提示用户开始下载
        ToastUtils.makeToast(MainActivity.this, R.string.ease_upgrade_start, Toast.LENGTH_SHORT).show();
    }

    /**
     * Resolves the destination's fragment class by name and checks it against the five main tab
     * fragments. Non-fragment destinations return false. An unknown class name throws to the
     * caller.
     */
    public boolean isTipsAllowed(NavDestination currentDestination) throws ClassNotFoundException {
        if (currentDestination instanceof FragmentNavigator.Destination) {
            Class<?> relaxDestClass = Class.forName(((FragmentNavigator.Destination) currentDestination).getClassName());
            return HomeFragment.class.equals(relaxDestClass) || SleepFragment.class.equals(relaxDestClass) ||
                    RelaxFragment.class.equals(relaxDestClass) || MeFragment.class.equals(relaxDestClass) ||
                    QuickEasyFragment.class.equals(relaxDestClass);
        }
        return false;
    }

    public final void updateToolbarForDestination(NavDestination currentDestination) throws ClassNotFoundException {
        if (currentDestination instanceof FragmentNavigator.Destination) {
            Class<?> relaxDestClass = Class.forName(((FragmentNavigator.Destination) currentDestination).getClassName());
            // Every fragment destination except the download and album screens sets the toolbar as
            // the action bar again.
            if (!DownloadFragment.class.equals(relaxDestClass) && !AlbumFragment.class.equals(relaxDestClass)) {
                setSupportActionBar(toolbar);
            }
        }
    }

    /**
     * Used only in fm mode. On the explore screen the panel is visible only while the explore view
     * model is not looping, and elsewhere always. The change is applied without animation, and the
     * bundle is not read.
     */
    public final void updatePanelForDestination(NavDestination destination, Bundle bundle) throws ClassNotFoundException {
        if (destination instanceof FragmentNavigator.Destination) {
            Class<?> destClass = Class.forName(((FragmentNavigator.Destination) destination).getClassName());
            boolean visible;
            if (ExploreFragment.class.equals(destClass)) {
                visible = !exploreViewModel.isLooping();
            } else {
                visible = true;
            }
            setPanelVisible(visible, false);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls, such as in onOnboardCardChanged and
        // setupNavigation, see this one.
        setIntent(intent);
        // The home action switches to the home tab, raises the home loading flag and hides an
        // expanded panel. Any other action goes through handleLaunchIntent.
        if ("action.ease.home".equals(intent.getAction())) {
            selectBottomNavItem(R.id.navigation_home);
            homeViewModel.setLoading(true);
            hidePanelIfExpanded();
        } else {
            handleLaunchIntent(intent);
        }
    }

    /**
     * Without arguments, the nav shows everywhere except TipsFragment. With arguments,
     * arg_hide_nav decides, defaulting to hidden only on TipsFragment. For example, ItemFragment
     * with arg_hide_nav true hides the nav, and TipsFragment without the key hides it.
     */
    public final void updateNavVisibility(NavDestination currentDestination, Bundle arguments) throws ClassNotFoundException {
        if (currentDestination instanceof FragmentNavigator.Destination) {
            Class<?> destClass = Class.forName(((FragmentNavigator.Destination) currentDestination).getClassName());
            boolean notTips = !TipsFragment.class.equals(destClass);
            boolean isTipsFragment = TipsFragment.class.equals(destClass);
            // the destination's arguments may ask to hide the bottom navigation
            setNavVisible(arguments != null ? !arguments.getBoolean("arg_hide_nav", !notTips) : notTips, isTipsFragment);
        }
    }

    public final void updateToolbarVisibility(NavDestination currentDestination) throws ClassNotFoundException {
        if (currentDestination instanceof FragmentNavigator.Destination) {
            Class<?> relaxDestClass = Class.forName(((FragmentNavigator.Destination) currentDestination).getClassName());
            // These twelve screens draw their own headers, so the toolbar is hidden. Any other
            // fragment destination, ItemFragment included, shows it.
            if (HomeFragment.class.equals(relaxDestClass)
                || ExploreFragment.class.equals(relaxDestClass)
                || SleepFragment.class.equals(relaxDestClass)
                || RelaxFragment.class.equals(relaxDestClass)
                || MeFragment.class.equals(relaxDestClass)
                || AlbumFragment.class.equals(relaxDestClass)
                || PlaylistFragment.class.equals(relaxDestClass)
                || QuickEasyFragment.class.equals(relaxDestClass)
                || TipsFragment.class.equals(relaxDestClass)
                || DownloadFragment.class.equals(relaxDestClass)
                || HistoryFragment.class.equals(relaxDestClass)
                || FavorFragment.class.equals(relaxDestClass)
            ) {
                setToolbarVisible(false);
            } else if (ItemFragment.class.equals(relaxDestClass)) {
                setToolbarVisible(true);
            } else {
                setToolbarVisible(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow is routed through onBackPressed, so the panel and tab rules there
        // apply too.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Binds navigation on recreation, matching the savedInstanceState check in onCreate.
        setupNavigation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Progress is refreshed on every resume, not only on first start.
        FlowManager.getInstance().refreshProgress();
    }

    public void onNodeSelected(NodeBean node) {
        // Membership uses the sub-menu list's contains, so it relies on NodeBean equality. A
        // missing tree, section or list yields false.
        boolean isSleepNode = Optional.ofNullable(TreeRepository.getInstance().getTreeLive().getValue()).map(tree -> tree.betterSleep).map(sleep -> sleep.subMenus).map(subMenus -> subMenus.contains(node)).orElse(false);
        boolean isRelaxNode = Optional.ofNullable(TreeRepository.getInstance().getTreeLive().getValue()).map(tree -> tree.relax).map(relax -> relax.subMenus).map(subMenus -> subMenus.contains(node)).orElse(false);
        // A node in both sections goes to sleep. A node in neither changes nothing.
        if (isSleepNode) {
            selectBottomNavItem(R.id.navigation_sleep);
            sleepNodeViewModel.selectMenu(node);
        } else if (isRelaxNode) {
            selectBottomNavItem(R.id.navigation_relax);
            relaxNodeViewModel.selectMenu(node);
        }
    }

    @Override
    public void setPanelVisible(boolean visible, boolean animation) {
        // Animates only when animation is on; otherwise the immediate branch below applies.
        // ViewPropertyAnimator starts on its own after this setup.
        if (animation) {
            // Cancels any running panel animation first, so a quick hide and show does not leave
            // two animations competing.
            ViewPropertyAnimator propertyAnimator = miniPlayerView.animate();
            propertyAnimator.cancel();
            int panelHeight = getResources().getDimensionPixelOffset(R.dimen.ease_nav_height);
            // Installs a listener that does nothing, replacing any listener left on this shared
            // animator.
            propertyAnimator.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) miniPlayerView.getLayoutParams();
            // When the height already equals the target, only translation animates and the
            // per-frame height updates are skipped.
            final boolean alreadyAtTarget = layoutParams.height == (visible ? panelHeight : 0);

            propertyAnimator.translationY(visible ? 0 : panelHeight)
                    .setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            if (alreadyAtTarget) {
                                return;
                            }
                            com.socks.library.KLog.d("EaseMainActivity", "fraction: " + animation.getAnimatedFraction());
                            // Height follows the animated fraction. With a panel height of 168 px,
                            // showing at fraction 0.5 gives 84, and hiding at fraction 0.25 gives
                            // 126.
                            layoutParams.height = (int) (panelHeight * (visible
                                    ? animation.getAnimatedFraction() : (1 - animation.getAnimatedFraction())));
                            com.socks.library.KLog.d("EaseMainActivity", "fraction---height: " + layoutParams.height);
                            miniPlayerView.setLayoutParams(layoutParams);
                        }
                    })
                    .setDuration(300);
        } else {
            // The immediate path sets only the height, leaving any translation from an earlier
            // animation as it was.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) miniPlayerView.getLayoutParams();
            int height = visible ? getResources().getDimensionPixelOffset(R.dimen.ease_nav_height) : 0;
            layoutParams.height = height;
            miniPlayerView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void setVolume(float volume) {
        com.socks.library.KLog.v("Video Main onAnimationUpdate: " + volume);
        // At full volume both elevations drop to 0. Below 1 they rise to 8 dp, but only when the
        // container's elevation is still 0, so this runs once per transition.
        if (volume == 1) {
            setNavElevation(0f);
            setPanelElevation(0f);
        } else if (volume < 1 && bottomNavContainer.getElevation() == 0) {
            setNavElevation(DensityUtils.dpToPx(this, 8f));
            setPanelElevation(DensityUtils.dpToPx(this, 8f));
        }
        // While the panel is being dragged, onPanelSlide owns the alpha, so it is left alone here.
        // Otherwise, for example, a volume of 0.4 gives alpha 0.6 to both views.
        if (slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.DRAGGING) {
            miniPlayerView.setAlpha(1 - volume);
            bottomNavigation.setAlpha(1 - volume);
        }
        // Tabs accept input only at exactly 0. Any positive volume disables them.
        setBottomNavEnabled(volume == 0);
    }

    public final void setBottomNavEnabled(boolean enabled) {
        // Skips the work when the state already matches. Otherwise it updates the view and every
        // menu item, because disabling the view alone leaves the items enabled.
        if (bottomNavigation.isEnabled() != enabled) {
            bottomNavigation.setEnabled(enabled);
            for (int i = 0; i < bottomNavigation.getMenu().size(); i++) {
                MenuItem menuItem = bottomNavigation.getMenu().getItem(i);
                menuItem.setEnabled(enabled);
            }
        }
    }

    public void setPanelElevation(float elevation) {
        miniPlayerView.setElevation(elevation);
    }

    public void setNavBackgroundRes(int backgroundRes) {
        bottomNavigation.setBackgroundResource(backgroundRes);
    }

    public void setNavGradient(int[] colors) {
        // Builds a new top-to-bottom gradient from the given colors on each call, replacing any
        // drawable background.
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        bottomNavigation.setBackground(background);
    }

    public void setNavElevation(float elevation) {
        bottomNavContainer.setElevation(elevation);
    }

    public void setNavVisible(boolean visible, boolean isTipsFragment) {
        // The same medium control size serves as the hide distance and as the mini player's bottom
        // margin, so the player sits on top of the nav when it is shown and drops to the bottom
        // edge when it is hidden.
        int size = getResources().getDimensionPixelOffset(R.dimen.ease_control_size_medium);
        int translateToY = visible ? 0 : size;
        bottomNavContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        bottomNavContainer.setTranslationY(translateToY);
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) miniPlayerView.getLayoutParams();
        layoutParams.bottomMargin = visible ? size : 0;
        miniPlayerView.setLayoutParams(layoutParams);
    }

    public void selectBottomNavItem(int resId) {
        // Selecting a tab item makes the bound navigation switch to that tab's graph.
        bottomNavigation.setSelectedItemId(resId);
        bottomNavigation.setSelectedItemId(resId);
    }

    @Override
    public void onDestinationChanged(@NonNull NavController controller, @NonNull NavDestination destination,
                                     @Nullable Bundle arguments) {
        // Every destination change refreshes VIP data and restores the back icon before restyling.
        vipViewModel.refreshData();
        toolbar.setNavigationIcon(R.mipmap.ease_ic_chevron_left_black_24dp);
        com.socks.library.KLog.v("onDestinationChanged" + destination.toString());
        try {
            // A class-loading failure here only prints a trace and does not stop the rest.
            upgradeViewModel.onTabSelected(controller.getGraph().getId(), destination);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Home, relax and sleep get a drawable, and their positive resource ids take the first
        // branch. The me tab returns 0 and gets the ambiance gradient. Other tabs keep their
        // current background.
        int bgRes = getNavBackgroundRes(controller.getGraph().getId(), destination);
        if (bgRes > 0) {
            setNavBackgroundRes(bgRes);
        } else {
            int[] colors = getNavColorsForDestination(controller.getGraph().getId(), destination);
            if (colors != null) {
                setNavGradient(colors);
            }
        }
        // The four updates share one try block, so a ClassNotFoundException in an earlier step
        // skips the later ones.
        try {
            updateToolbarForDestination(destination);
            updateToolbarVisibility(destination);
            updateNavVisibility(destination, arguments);
            if (RestrictManager.getInstance().isFm()) {
                updatePanelForDestination(destination, arguments); // fm panel
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public final int getNavBackgroundRes(int controllerDestId, @NonNull NavDestination destination) {
        // Keyed on the tab graph id, not on the destination itself.
        switch (controllerDestId) {
            case R.id.navigation_home:
                return R.drawable.ease_nav_bg_home;
            case R.id.navigation_relax:
                return R.drawable.ease_nav_bg_relax;
            case R.id.navigation_sleep:
                return R.drawable.ease_nav_bg_sleep;
            case R.id.navigation_me:
                // The me tab logs a visit and then falls through to default, returning 0 so the
                // caller uses the gradient path.
                SendLogWorker.sendLog("destinationStatus", "page=me");
            default:
                break;
        }
        return 0;
    }

    public final int[] getNavColorsForDestination(int controllerDestId, @NonNull NavDestination destination) {
        // Only home and me use ambiance colors. It returns null when settings are not loaded or
        // the id matches no ambiance.
        if (controllerDestId == R.id.navigation_home || controllerDestId == R.id.navigation_me) {
            Setting settings = AmbianceSettingsStore.getInstance().getSettingLiveData().getValue();
            if (settings != null) {
                // The stored ambiance id is narrowed to int for the lookup.
                Ambiance ambiance = mainViewModel2.findById((int) settings.getAmbianceId());
                if (ambiance != null) {
                    return ambiance.getNavColors();
                }
            }
        }
        return null;
    }

    public void setToolbarVisible(boolean show) {
        if (show) {
            toolbar.setVisibility(View.VISIBLE);
            // The title color changes with visibility: white when shown, light text when hidden.
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        } else {
            toolbar.setVisibility(View.GONE);
            toolbar.setTitleTextColor(getResources().getColor(R.color.ease_text_light));
        }
    }

    // hide the bottom navigation while the player panel is expanded
    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        super.onPanelStateChanged(panel, previousState, newState);
        // Only the tab bar is hidden while the panel is expanded. Its container and the mini
        // player margin are left as setNavVisible set them.
        boolean hideBottomNavContainer = newState == SlidingUpPanelLayout.PanelState.EXPANDED;
        bottomNavigation.setVisibility(hideBottomNavContainer ? View.GONE : View.VISIBLE);
    }

    public final void setupNavigation() {
        BottomNavigationView bottomNavigationView = findViewById(R.id.nav_view);
        // In relax mode, the relax tab is retitled before binding.
        if (RestrictManager.getInstance().isRelax()) {
            MenuItem relaxNavItem = bottomNavigationView.getMenu().findItem(R.id.navigation_relax);
            relaxNavItem.setTitle(cn.seltador.ease.R.string.ease_nav_fast_easy);
        }
        // Binds one graph per tab, in tab order. Fm mode puts the explore graph first instead of
        // home, matching getLayoutId.
        LiveData<NavController> controllerLiveData = NavBinder.bind(bottomNavigationView,
                RestrictManager.getInstance().isFm() ? Arrays.asList(R.xml.nav_explore, R.xml.nav_sleep, R.xml.nav_relax, R.xml.nav_me)
                        : Arrays.asList(R.xml.nav_home, R.xml.nav_sleep, R.xml.nav_relax, R.xml.nav_me),
                getSupportFragmentManager(),
                R.id.nav_host_container,
                getIntent(),
                findViewById(R.id.nav_host_container));
        controllerLiveData.observe(this, new Observer<NavController>() {
            @Override
            public void onChanged(NavController navController) {
                // let the nav controller drive the action bar title and up button
                NavigationUI.setupActionBarWithNavController(MainActivity.this, navController);
                // Removing before adding keeps a single registration of this listener when the
                // LiveData emits the same controller again.
                navController.removeOnDestinationChangedListener(MainActivity.this);
                navController.addOnDestinationChangedListener(MainActivity.this);
            }
        });
        navControllerLiveData = controllerLiveData;
    }

    public final void handleLaunchIntent(@NonNull Intent intent) {
        // Flow and report can be requested by the intent action or by an "action" extra. Sleep and
        // relax are read from the intent action only.
        String action = intent.getStringExtra("action");
        if ("action.ease.sleep".equals(intent.getAction())) {
            selectBottomNavItem(R.id.navigation_sleep);
        } else if ("action.ease.relax".equals(intent.getAction())) {
            selectBottomNavItem(R.id.navigation_relax);
        } else if ("action.ease.flow".equals(intent.getAction())
                || "action.ease.flow".equals(action)) {
            FlowActivity.start(MainActivity.this);
        } else if ("action.ease.report".equals(intent.getAction())
                || "action.ease.report".equals(action)) {
            // The report screen opens only when a profile exists. Otherwise the request is
            // dropped.
            if (UserSession.getInstance().hasProfile()) {
                ReportActivity.start(MainActivity.this, false);
            }
        }
    }

    public boolean isHomeDestination() {
        boolean isHome = false;
        LiveData<NavController> controllerLiveData = navControllerLiveData;
        if (controllerLiveData != null) {
            NavController navController = controllerLiveData.getValue();
            // Compares the current tab controller's graph id, so any destination inside the home
            // tab counts as home. It returns false before navigation is bound.
            isHome = navController != null
                    && navController.getGraph().getId() == R.id.navigation_home;
        }
        return isHome;
    }

    public boolean isMeDestination() {
        boolean isMe = false;
        LiveData<NavController> controllerLiveData = navControllerLiveData;
        if (controllerLiveData != null) {
            NavController navController = controllerLiveData.getValue();
            // Same graph-id check as isHomeDestination, for the me tab.
            isMe = navController != null
                    && navController.getGraph().getId() == R.id.navigation_me;
        }
        return isMe;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        super.onPanelSlide(panel, slideOffset);
        // Any slide clears the ambiance playing flag.
        mainViewModel2.setPlaying(false);
        // Fades the tab bar as the panel opens. For example, an offset of 0.5 gives alpha 0.5.
        // Negative offsets would push it above 1, but the min keeps it at 1.
        bottomNavigation.setAlpha(1 * Math.min(1, 1 - slideOffset));
        // Pushes the mini player down by the nav height times the offset squared. For example, a
        // height of 168 px at offset 0.5 gives 42 px, and negative offsets give 0.
        miniPlayerView.setTranslationY(
                bottomNavigation.getMeasuredHeight() * Math.max(0,
                        Math.max(slideOffset, 0) * Math.max(slideOffset, 0)
                )
        );
    }

    @Override
    public boolean onSupportNavigateUp() {
        LiveData<NavController> controllerLiveData = navControllerLiveData;
        if (controllerLiveData!=null) {
            NavController navController = controllerLiveData.getValue();
            if (navController!=null) {
                // Pops within the current tab's graph. The result tells onBackPressed whether
                // anything was popped. It returns false before navigation is bound.
                return navController.navigateUp();
            }
        }
        return false;
    }
}
