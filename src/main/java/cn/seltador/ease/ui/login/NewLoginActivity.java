/*
 * Runs a one-tap phone-number login through the RichAuth SDK, whose auth page shows a custom view
 * built here, and falls back to LoginActivity when that route fails. onCreate wires the
 * LoginViewModel, observes its login and Weixin results, and posts a pre-login that opens the auth
 * page once it succeeds. startAuthPage builds the SDK UI config and starts the login with this
 * activity as the TokenCallback, so token results come back to onTokenSuccessResult or
 * onTokenFailureResult. The flag preLoginSucceeded, the weak reference to the SDK's auth activity
 * and two broadcast receivers hold the state shared across these steps.
 */
package cn.seltador.ease.ui.login;

import static java.util.Optional.of;
import static java.util.Optional.ofNullable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;

import cn.seltador.ease.MainActivity;
import cn.seltador.ease.http.worker.SendLogWorker;

import com.cmic.sso.sdk.view.LoginAuthActivity;
import cn.seltador.ease.R;
import com.rich.oauth.callback.PreLoginCallback;
import com.rich.oauth.callback.TokenCallback;
import com.rich.oauth.core.RichAuth;
import com.rich.oauth.core.UIConfigBuild;

import androidx.core.widget.PopupWindowCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import app.state.AmbianceSettingsStore;
import app.state.UserSession;
import app.sdk.auth.ActivityHelper;
import app.config.ApiConfig;
import app.ui.login.LoginResult;
import app.ui.login.LoginViewModel;
import app.ui.login.LoginViewModelFactory;
import app.util.AnalyticsHelper;
import app.util.DensityUtils;
import app.recycler.ToastUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 运营商一键登录页
 */
public class NewLoginActivity extends AppCompatActivity implements TokenCallback {

  /**
   * Created in onCreate and used by both result observers, the token callback, the Weixin click
   * handler and WeixinCodeReciever, so none of those may run before onCreate.
   */
  public LoginViewModel loginViewModel;
  /**
   * Holds three states. It is null until a pre-login succeeds or a token result arrives, true
   * after a pre-login succeeds, and false after any token result, which makes the next preLogin
   * call run the SDK pre-login again. onBackPressed ignores back presses while it is null.
   */
  public Boolean preLoginSucceeded;

  public Toolbar toolbar;

  public View contentView;

  /**
   * Registered in onCreate and unregistered in onDestroy, together with loginCompleteReceiver.
   */
  public WeixinCodeReciever weixinCodeReciever;

  public LoginCompleteReceiver loginCompleteReceiver;

  /**
   * Created during construction, so it is bound to the looper of the constructing thread;
   * onDestroy drops its pending messages.
   */
  public Handler handler = new Handler();

  public View loadingView;

  public Toolbar naviToolbar;

  /**
   * A weak reference, so this activity does not keep the SDK's auth page alive. It is set when the
   * custom auth view attaches, and every reader goes through Reference::get and handles a cleared
   * or missing reference.
   */
  public WeakReference<LoginAuthActivity> authActivityRef;

  /**
   * Static accessor used by the anonymous Weixin observer and the receiver to reach the loading
   * overlay.
   */
  public static View getLoadingView(NewLoginActivity activity) {
    return activity.loadingView;
  }

  /**
   * Pre-login with startAuth true, so the auth page opens as soon as pre-login is ready.
   */
  private void retryPreLogin() {
    preLogin(true);
  }

  public static void forwardToast(NewLoginActivity activity, @Nullable @StringRes Integer msgId) {
    activity.showToastRes(msgId);
  }

  /**
   * Navigation handler for the custom toolbar inside the auth view. While the SDK page is alive it
   * hosts the exit confirmation; otherwise this activity simply finishes.
   */
  private void onNavigationBack(View view) {
    Activity activity = ofNullable(authActivityRef)
        .map(Reference::get)
        .orElse(null);
    if (activity != null) {
      showExitDialog(activity);
    } else {
      finish();
    }
  }

  private void onOtherWayClicked(View view) {
    openOtherLoginWay();
  }

  /**
   * A message resource takes precedence over message text, and a result counts as success only
   * when it carries neither. On success it sets RESULT_OK, optionally launches the home activity
   * passed in the "direct" extra with the referrer as the intent action, then finishes. Any
   * non-null result hides the loading view first.
   */
  private void handleLoginResult(@Nullable LoginResult loginResult) {
    if (loginResult == null) {
      return;
    }
    loadingView.setVisibility(View.GONE);
    if (loginResult.getMessageRes() != null) {
      showToastRes(loginResult.getMessageRes());
      return;
    }
    if (loginResult.getMessage() != null) {
      showToastText(loginResult.getMessage());
      return;
    }
    setResult(Activity.RESULT_OK);
    if (loginViewModel.getHomeActivity() != null) {
      Intent intent = new Intent(this, loginViewModel.getHomeActivity());
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      if (!TextUtils.isEmpty(loginViewModel.getReferrer())) {
        intent.setAction(loginViewModel.getReferrer());
      }
      startActivity(intent);
    }
    finish();
  }

  /**
   * Skips the SDK when an earlier pre-login succeeded. For example, after onPreLoginSuccess sets
   * the flag to true, a second preLogin(true) goes straight to startAuthPage. After a token result
   * resets the flag to false, the SDK pre-login runs again.
   */
  public void preLogin(boolean startAuth) {
    if (preLoginSucceeded != null && preLoginSucceeded) {
      if (startAuth) {
        startAuthPage();
      }
      return;
    }
    ActivityHelper.startPreLogin(this, new PreLoginCallback() {
      @Override
      public void onPreLoginSuccess() {
        preLoginSucceeded = true;
        com.socks.library.KLog.d("prelogin success");
        if (startAuth) {
          startAuthPage();
        }
      }

      @Override
      public void onPreLoginFailure(String errorCode) {
        com.socks.library.KLog.d("prelogin fail: " + errorCode);
        // Falls back to LoginActivity only when the auth page was requested and UserSession has no
        // profile. With a profile the failure is only logged and this screen stays up.
        if (startAuth
            && !ofNullable(preLoginSucceeded).orElse(false)
            && !isLocalPhoneAvailable()) {
          openLoginPage();
        }
      }
    });
  }

  /**
   * Called from onTokenSuccessResult. It hands the carrier, the token and the unrecognized-number
   * hint to registerWithPhone, and the outcome comes back through getLoginResult into
   * handleLoginResult.
   */
  public void loginWithToken(String token, String carrier) {
    loginViewModel.registerWithPhone(carrier, token, getUnrecognizedPhoneText());
  }

  public String getUnrecognizedPhoneText() {
    return "暂未识别手机号，请用其它方式登录";
  }

  /**
   * The dialog is built on the given activity, normally the SDK auth page, so it appears above
   * that page. When the pending recover action is "onboard", the negative button is labelled as
   * logout and also resets the home cover and relaunches the home activity. Both branches log the
   * exit, clear the local session and finish, which also closes the SDK page. The positive button
   * has no listener and only dismisses the dialog.
   */
  public void showExitDialog(Activity activity) {
    UserSession connectionState = UserSession.getInstance();
    boolean fromOnboard = "onboard".equals(connectionState.getRecoverAction().peekAction());
    String message = getResources().getString(cn.seltador.ease.R.string.hint_text_exit_login);
    new MaterialAlertDialogBuilder(activity, cn.seltador.ease.R.style.AlertDialogTheme)
        .setMessage(message)
        .setNegativeButton(fromOnboard ? cn.seltador.ease.R.string.action_text_logout : cn.seltador.ease.R.string.action_text_exit, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            SendLogWorker.sendLog("loginStatus", "action=exit, " +
                         "isBind=" + false + ", " +
                         "isFromOnboard=" + fromOnboard);
            UserSession.getInstance().logoutLocal();
            if (fromOnboard) {
              AmbianceSettingsStore.getInstance().initHomeCover();
              if (loginViewModel.getHomeActivity() != null) {
                Intent intent = new Intent(NewLoginActivity.this, loginViewModel.getHomeActivity());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (!TextUtils.isEmpty(loginViewModel.getReferrer())) {
                  intent.setAction(loginViewModel.getReferrer());
                }
                startActivity(intent);
              }
              finish();
            } else {
              finish();
            }
          }
        })
        .setPositiveButton("继续登录", null)
        .show();
  }

  public final void showToastRes(@Nullable @StringRes Integer arg) {
    ToastUtils.makeToast(getApplicationContext(), arg, Toast.LENGTH_SHORT).show();
  }

  public void showToastText(String text) {
    ToastUtils.makeToastWithText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
  }

  public void showPopupWindow(View view, Context context) {
    // Example with density 2, an anchor 100 px wide and 40 px high, and a popup measured at 60 px:
    // offsetX = -82 + 50 = -32, and offsetY = -60 - 40 - 8 = -108. Because showAsDropDown places
    // the popup below the anchor, this lifts it so its bottom sits 4 dp above the anchor's top.
    PopupWindow agreementPopupWindow = new PhoneInputFragment.AgreementPopup(context);
    int offsetX = -DensityUtils.dpToPx(view.getContext(), 41) + view.getWidth() / 2;
    int offsetY = -agreementPopupWindow.getContentView().getMeasuredHeight() - view.getHeight() - DensityUtils.dpToPx(view.getContext(), 4);
    PopupWindowCompat.showAsDropDown(agreementPopupWindow, view, offsetX, offsetY, Gravity.NO_GRAVITY);
  }

  /**
   * Used when a Weixin login needs a phone number. It forwards this activity's extras, forces
   * isPrivacyChecked to true because the Weixin path was only reachable with the box checked, and
   * finishes this screen.
   */
  public void openBindPhone() {
    Intent intent = new Intent(this, NewBindPhoneActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    ofNullable(getIntent()).ifPresent(intent::putExtras);
    intent.putExtra("isPrivacyChecked", true);
    startActivity(intent);
    finish();
  }

  /**
   * Forwards all original extras so LoginActivity receives the same "direct" and "actionThrough"
   * values, then finishes this screen.
   */
  public void openLoginPage() {
    Intent intent = new Intent(this, LoginActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    ofNullable(getIntent()).ifPresent(intent::putExtras);
    startActivity(intent);
    finish();
  }

  /**
   * Unlike openLoginPage, it leaves this activity running. It also marks the launch with isOther
   * and, when a reference exists, passes the auth page's privacy state as checkPrivacy.
   */
  public void openOtherLoginWay() {
    Intent intent = new Intent(this, LoginActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    ofNullable(getIntent()).ifPresent(intent::putExtras);
    intent.putExtra("isOther", true);
    ofNullable(authActivityRef)
        .ifPresent(activityRef -> intent.putExtra("checkPrivacy", ActivityHelper.getPrivacyState(activityRef.get())));
    startActivity(intent);
  }

  @Override
  public boolean onSupportNavigateUp() {
    NavController navController = Navigation.findNavController(this, cn.seltador.ease.R.id.nav_host_fragment);
    if (navController != null) {
      return navController.navigateUp();
    }
    return false;
  }

  /**
   * Closes the SDK's auth page and its captured activity before finishing itself, so no auth page
   * is left on screen after this screen goes away.
   */
  @Override
  public void finish() {
    RichAuth.getInstance().closeOauthPage() ;
    ofNullable(authActivityRef)
        .map(Reference::get)
        .ifPresent(Activity::finish);
    super.finish();
  }

  public boolean isLocalPhoneAvailable() {
    return UserSession.getInstance().hasProfile();
  }

  /**
   * Used for the onboard flow. It swaps in the bind-phone titles, hides both default logos and
   * shows the title bar and both titles.
   */
  public final void showOnboardTexts(View authView) {
    View showTitleBar = authView.findViewById(cn.seltador.ease.R.id.cmcc_ouath_image_btn);
    TextView titleView = (TextView) authView.findViewById(R.id.title);
    TextView slienceTitle = (TextView) authView.findViewById(cn.seltador.ease.R.id.cmcc_ouath_mobile_bind_silence_title);
    View logoView = authView.findViewById(R.id.cmcc_ouath_image_logo);
    View slienceLogo = authView.findViewById(cn.seltador.ease.R.id.cmcc_ouath_mobile_silence_logo);
    titleView.setText("简单一步，\n保存你的进度和奖励");
    slienceTitle.setText("请绑定你的手机号码");
    logoView.setVisibility(View.INVISIBLE); // 隐藏默认Logo
    slienceLogo.setVisibility(View.INVISIBLE);
    showTitleBar.setVisibility(View.VISIBLE);
    titleView.setVisibility(View.VISIBLE);
    slienceTitle.setVisibility(View.VISIBLE);
  }

  /**
   * Inflates layout_auth with a RelativeLayout passed only for its layout params (attach false),
   * so the returned view has no parent until the SDK adds it to its own activity. It also stores
   * naviToolbar and wires the back, other-way and Weixin buttons.
   */
  @SuppressLint({"SetTextI18n", "WrongViewCast", "ClickableViewAccessibility"})
  public View createAuthView(Context context) {
    RelativeLayout relativeLayout = new RelativeLayout(context);
    relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT)
    );
    RelativeLayout authView = (RelativeLayout) LayoutInflater.from(context)
        .inflate(cn.seltador.ease.R.layout.layout_auth, relativeLayout, false);

    View softKeyboardNavigation = authView.findViewById(R.id.cmcc_ouath_navi_container);
    View toolBar = authView.findViewById(R.id.cmcc_ouath_image_logo);
    View showTitleBar = authView.findViewById(cn.seltador.ease.R.id.cmcc_ouath_image_btn);
    View otherLoginButton = authView.findViewById(cn.seltador.ease.R.id.cmcc_ouath_other_login);
    View otherWayView = authView.findViewById(R.id.cmcc_ouath_other_way);
    View wechatView = authView.findViewById(cn.seltador.ease.R.id.cmcc_ouath_login_wechat);
    naviToolbar = authView.findViewById(cn.seltador.ease.R.id.cmcc_ouath_navi_bar);
    naviToolbar.setNavigationIcon(getNavigationIconRes());
    DensityUtils.fitStatusBar(softKeyboardNavigation);
    DensityUtils.fitStatusBar(showTitleBar);
    naviToolbar.setNavigationOnClickListener(this::onNavigationBack);
    DensityUtils.fitStatusBar(toolBar);
    otherLoginButton.setOnClickListener(this::onOtherWayClicked);
    // Reveals the Weixin button by animating it to translation 0 and full opacity over 200 ms.
    otherWayView.setOnClickListener(v -> {
      wechatView.setVisibility(View.VISIBLE);
      wechatView.animate()
          .translationY(0)
          .alpha(1f)
          .setDuration(200)
          .start();
    });
    // Does nothing once the auth page is gone. While the privacy box is unchecked it shows the
    // agreement popup and the privacy dialog instead of starting the Weixin login. A code
    // delivered later by broadcast is handled by WeixinCodeReciever.
    wechatView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AnalyticsHelper.onEvent(NewLoginActivity.this, "wechat_click");
        LoginAuthActivity authActivity = ofNullable(authActivityRef)
            .map(Reference::get)
            .orElse(null);
        if (authActivity != null) {
          CheckBox privacyCheck = authActivity.p;
          if (!privacyCheck.isChecked()) {
            showPopupWindow(privacyCheck, authActivity);
            ActivityHelper.showPrivacyDialog(authActivity);
            return;
          }
          loginViewModel.startWeixinAuth();
        }
      }

    });
    authView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
      @Override
      public void onViewAttachedToWindow(View v) {
        com.socks.library.KLog.d();
        // The parent's context is the SDK's auth activity once the SDK has added this view.
        // Capturing it here is the only place authActivityRef gets set, and the privacy box is
        // synced from the isPrivacyChecked extra at the same time.
        ViewParent viewContainer = v.getParent();
        Context context = ((View) viewContainer).getContext();
        if (context instanceof LoginAuthActivity) {
          applyAuthWindowStyle((LoginAuthActivity) context);
          authActivityRef = new WeakReference<>((LoginAuthActivity) context);
          ((LoginAuthActivity) context).p.setChecked(isPrivacyChecked());
        }
      }

      @Override
      public void onViewDetachedFromWindow(View v) {
        com.socks.library.KLog.d();
      }
    });
    // Same onboard check as getNavigationIconRes and showExitDialog, read from the pending recover
    // action.
    if ("onboard".equals(UserSession.getInstance().getRecoverAction().peekAction())) {
      showOnboardTexts(authView);
    }
    // onAuthViewReady is called only when the settings LiveData holds no value yet.
    if (AmbianceSettingsStore.getInstance().getSettingLiveData().getValue() == null) {
      onAuthViewReady(authView);
    }
    return authView;
  }

  public final void onAuthViewReady(View authView) {

  }

  @DrawableRes
  public int getNavigationIconRes() {
    if ("onboard".equals(UserSession.getInstance().getRecoverAction().peekAction())) {
      return cn.seltador.ease.R.mipmap.ic_login_onboard_navigation_24;
    }
    return cn.seltador.ease.R.mipmap.ic_login_navigation_24;
  }

  /**
   * Swallows back presses until a pre-login succeeds or a token result arrives, that is, while
   * preLoginSucceeded is still null.
   */
  @Override
  public void onBackPressed() {
    if (preLoginSucceeded == null) {
      return;
    }
    super.onBackPressed();
  }

  /**
   * Scans the current stack for KeyEvent dispatch to tell a real key press from other callers.
   * Only a key press with the auth page still alive shows the exit confirmation; every other path
   * finishes at once.
   */
  @Override
  public void onBackPressedListener() {
    com.socks.library.KLog.e("返回键回调");
    com.socks.library.KLog.trace();
    // 仅在由按键事件触发时弹出退出确认框
    StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
    boolean keyCallback = false;
    for (StackTraceElement element : stackTraceElements) {
      if (element.toString().contains("android.view.KeyEvent.dispatch")) {
        keyCallback = true;
        break;
      }
    }
    Activity activity = ofNullable(authActivityRef)
        .map(Reference::get)
        .orElse(null);
    if (keyCallback && activity != null) {
      showExitDialog(activity);
    } else {
      finish();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(cn.seltador.ease.R.layout.activity_new_login);
    toolbar = findViewById(cn.seltador.ease.R.id.new_login_toolbar);
    contentView = findViewById(cn.seltador.ease.R.id.activity_main_content);
    loadingView = findViewById(cn.seltador.ease.R.id.loading);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    MainActivity.setTransparentStatusBar(this);
    loginViewModel = new ViewModelProvider(this, new LoginViewModelFactory())
        .get(LoginViewModel.class);
    // The "direct" extra is read as the Class to open after a successful login, and
    // "actionThrough" becomes that intent's action.
    loginViewModel.setHomeActivity((Class) getIntent().getSerializableExtra("direct"));
    loginViewModel.setReferrer(getIntent().getStringExtra("actionThrough"));
    loginViewModel.getLoginResult().observe(this, new Observer<LoginResult>() {
      @Override
      public void onChanged(@Nullable LoginResult loginResult) {
        handleLoginResult(loginResult);
      }
    });
    // Clears any value the view model already holds. The observer skips null, so an earlier Weixin
    // result is not acted on when it subscribes.
    loginViewModel.getWeixinResult().setValue(null);
    loginViewModel.getWeixinResult().observe(this, new Observer<LoginResult>() {
      @Override
      public void onChanged(@Nullable LoginResult loginResult) {
        if (loginResult == null){
          return;
        }
        getLoadingView(NewLoginActivity.this).setVisibility(View.GONE);
        if (loginResult.getMessageRes() != null) {
          // The weixin_require_phone result is not toasted. It reroutes to NewBindPhoneActivity,
          // while every other message resource is shown as a toast.
          if (loginResult.getMessageRes() != cn.seltador.ease.R.string.weixin_require_phone) {
            forwardToast(NewLoginActivity.this, loginResult.getMessageRes());
          }
          if (loginResult.getMessageRes() == cn.seltador.ease.R.string.weixin_require_phone) {
            com.socks.library.KLog.d("没有手机号码");
            openBindPhone();
          }
          return;
        }
        if (loginResult.getMessage() != null) {
          showToastText(loginResult.getMessage());
          return;
        }
        // Success path identical to handleLoginResult.
        setResult(RESULT_OK);
        if (loginViewModel.getHomeActivity() != null) {
          Intent intent = new Intent(NewLoginActivity.this, loginViewModel.getHomeActivity());
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); if (!TextUtils.isEmpty(loginViewModel.getReferrer())) {
            intent.setAction(loginViewModel.getReferrer());
          }
          startActivity(intent);
        }
        finish();
      }
    });
    hideSystemUi();
    SendLogWorker.sendLog("loginStatus",
    "action=enter, isBind=" + false + ", " +
                 "isFromOnboard=" + "onboard".equals(UserSession.getInstance().getRecoverAction().peekAction()) + ", " +
                 "isLoginSDK=true");
    // Posted rather than called directly so the pre-login starts after onCreate returns. onDestroy
    // removes it if it is still pending.
    handler.postDelayed(() -> {
      retryPreLogin();
    }, 0);
    weixinCodeReciever = new WeixinCodeReciever();
    registerAppReceiver(weixinCodeReciever, new IntentFilter("NOTIFICATION_FRESH_WEIXIN_CODE"));
    loginCompleteReceiver = new LoginCompleteReceiver();
    registerAppReceiver(loginCompleteReceiver, new IntentFilter("NOTIFICATION_LOGIN_COMPLETE"));
  }

  /**
   * From API 33 on, it registers with RECEIVER_NOT_EXPORTED so these app-internal actions are not
   * delivered from other apps; older versions use the two-argument form.
   */
  private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(receiver, filter);
    }
  }

  /**
   * Unregisters both receivers registered in onCreate and drops any pending pre-login post before
   * the activity is torn down.
   */
  @Override
  public void onDestroy() {
    unregisterReceiver(loginCompleteReceiver);
    unregisterReceiver(weixinCodeReciever);
    handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  /**
   * TokenCallback hook; it only logs the SDK's login-click payload.
   */
  @Override
  public void onLoginClick(Context context, JSONObject jsonObject) {
    com.socks.library.KLog.e("设置授权页勾选框和登录按钮的监听事件" + jsonObject);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  //使用其他方式登录回调
  @Override
  public void onOtherLoginWayResult() {
    com.socks.library.KLog.e("使用其他方式登录回调");
  }

  @Override
  public void onPostCreate(@Nullable Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Set again here because the onboard state decides which navigation icon to use.
    toolbar.setNavigationIcon(getNavigationIconRes());
  }

  /**
   * Resetting the flag makes any later preLogin call repeat the SDK pre-login. The user is then
   * sent to LoginActivity, which finishes this screen.
   */
  @Override
  public void onTokenFailureResult(String errorCode) {
    preLoginSucceeded = false;
    com.socks.library.KLog.e("onTokenFailureResult" + errorCode);
    openLoginPage();
  }

  /**
   * Starts server registration with the token, then closes the SDK page and its activity. This
   * activity stays until the login result arrives and handleLoginResult finishes it.
   */
  @Override
  public void onTokenSuccessResult(String token, String carrier) {
    preLoginSucceeded = false;
    com.socks.library.KLog.e("onTokenSuccessResult: carrier:" + carrier);
    loginWithToken(token, carrier);
    RichAuth.getInstance().closeOauthPage() ;
    ofNullable(authActivityRef)
        .map(Reference::get)
        .ifPresent(Activity::finish);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) {
      hideSystemUi();
    }
  }

  /**
   * Builds the SDK UI config around the custom view from createAuthView. It runs the page in
   * window mode, sized to the full screen width and the current height of contentView, both
   * converted from px to dp. It also keeps the privacy box unchecked by default and lets the SDK
   * close the page by itself.
   */
  public void startAuthPage() {
    UIConfigBuild.Builder configBuilder = new UIConfigBuild.Builder();
    View authView = createAuthView(this);
    configBuilder.setAuthContentView(authView);
    // 授权页自定义布局
    configBuilder.setStatusBar(Color.TRANSPARENT, false);
    // 授权页状态栏颜色
    configBuilder.setFitsSystemWindows(false);
    // 是否开启沉浸式
    configBuilder.setNumberColor(Color.WHITE);
    //手机号码字体颜色
    configBuilder.setNumberSize(30, false);
    //手机号码字体大小
    configBuilder.setNumberOffsetX(0);
    // The number, login-button and privacy offsets come from integer resources, so they can differ
    // per device configuration.
    configBuilder.setNumFieldOffsetY(getResources().getInteger(cn.seltador.ease.R.integer.auth_page_number_offset_y));
    //电话号码控件y偏移量
    configBuilder.setLoginBtnBg(cn.seltador.ease.R.drawable.btn_primary);
    //登录按钮背景
    configBuilder.setLoginBtnText(getLocalLoginText());
    //登陆按钮文字
    configBuilder.setLoginBtnTextSize(16);
    //登录按钮文字大小
    configBuilder.setLoginBtnTextBold(true);
    //登录按钮文字是否支持粗体
    configBuilder.setLoginBtnWidth(3000);
    //登陆按钮宽度
    configBuilder.setLoginBtnHight(52);
    //登陆按钮高度
    configBuilder.setLoginBtnTextColor(0xFF1C2328);
    //登录按钮文字颜色
    configBuilder.setLogBtnOffsetY(getResources().getInteger(cn.seltador.ease.R.integer.auth_page_login_button_offset_y));
    // 登录按钮y偏移量
    configBuilder.setLogBtnMarginLeft(30);
    //登录按钮左边距
    configBuilder.setLogBtnMarginRight(30);
    //登录按钮右边距
    configBuilder.setProtocolSelected(false);
    //用户协议是否默认选中
    configBuilder.setCheckTipText("请勾选同意后再登录");
    //提示条文字

    configBuilder.setProtocol("用户协议", ApiConfig.getBaseUrl(1) + "/api/manual/setting_page_member_agreement/view");
    //协议名称、网页地址
    configBuilder.setSecondProtocol("隐私政策", ApiConfig.getBaseUrl(1) + "/api/manual/setting_page_private_contract/view");
    configBuilder.setPrivacyContentText("勾选即同意$$运营商条款$$、用户协议和隐私政策登录后会自动创建账号");
    configBuilder.setPrivacyBookSymbol(true);
    configBuilder.setPrivacyAnimationBoolean(true);
    configBuilder.setPrivacyColor(Color.WHITE, 0xB3F2F2F3);
    configBuilder.setPrivacyOffsetY(getResources().getInteger(cn.seltador.ease.R.integer.auth_page_privacy_offset_y));
    configBuilder.setPrivacyMarginLeft(50);
    configBuilder.setPrivacyMarginRight(48);
    configBuilder.setPrivacyTextSize(12);
    configBuilder.setClauseBaseColor(0xFF666666);
    configBuilder.setClauseColor(0xFF0085D0);
    configBuilder.setIsGravityCenter(false);
    configBuilder.setCheckBoxLocation(0);
    configBuilder.setCheckBoxImageWidth(20);
    //勾选框宽度
    configBuilder.setCheckBoxImageheight(20);
    //勾选框的高度
    configBuilder.setPrivacyNavBgColor(Color.WHITE);
    //协议页导航栏背景色
    configBuilder.setPrivacyNavTextColor(0xFF191B1C);
    //协议页导航栏左侧文字颜色
    configBuilder.setPrivacyNavTextSize(15);
    //协议页导航栏左侧文字大小
    configBuilder.setPrivacyNavReturnBackClauseLayoutResID(cn.seltador.ease.R.layout.layout_auth_protocol);
    //协议页返回按钮自定义布局ID
    configBuilder.setAuthPageWindowMode(true)
        .setAuthPageWindowWith(DensityUtils.pxToDp(this, DensityUtils.getScreenSize(this).x))
        .setAuthPageWindowHight(DensityUtils.pxToDp(this, contentView.getHeight()))
        .setAuthPageWindowOffsetX(0)
        .setAuthPageWindowOffsetY(0)
        .setAuthPageWindowThemeId(cn.seltador.ease.R.style.WindowThemeNoAnim)
        .setAuthPageWindowBottom(0)
        .setBackButton(false);

    //设置授权页进入动画
    configBuilder.setAuthPageActIn("auth_fade_in", "auth_fade_out");
    //设置授权页退出动画
    configBuilder.setAuthPageActOut("auth_fade_in", "auth_fade_out");
    configBuilder.setAutoClosAuthPage(true);

    configBuilder.setAppLanguageType(0);

    UIConfigBuild uiConfig = configBuilder.build();
    // Passes this activity as both the context and the TokenCallback, so the token outcome arrives
    // in onTokenSuccessResult or onTokenFailureResult.
    RichAuth.getInstance().login( this,this, uiConfig);
  }

  public String getLocalLoginText() {
    return "本机号码一键登录";
  }

  public final void hideSystemUi() {
    // Full-screen, sticky-immersive flags that also lay out behind the navigation bar.
    // onWindowFocusChanged reapplies them.
    getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LOW_PROFILE
    );
  }

  /**
   * Acts only on intents carrying a "code" extra. It shows the loading overlay and passes the code
   * to the view model, and the outcome arrives through the getWeixinResult observer, which hides
   * the overlay again.
   */
  public class WeixinCodeReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent weixinCodeIntent) {
      if (weixinCodeIntent.hasExtra("code")) {
        getLoadingView(NewLoginActivity.this).setVisibility(View.VISIBLE);
        String weixinCode = weixinCodeIntent.getStringExtra("code");
        loginViewModel.loginWithWeixinCode(weixinCode);
      }
    }
  }

  public void applyAuthWindowStyle(Activity activity) {
    // Same flags as hideSystemUi except LAYOUT_HIDE_NAVIGATION, applied to the SDK's auth activity
    // window.
    int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_FULLSCREEN
        | View.SYSTEM_UI_FLAG_LOW_PROFILE;
    activity.getWindow().getDecorView().setSystemUiVisibility(flags);
  }

  public boolean isPrivacyChecked() {
    // of(this) is never empty, so the chain yields false only when there is no intent or the extra
    // is absent.
    return of(this)
        .map(Activity::getIntent)
        .map(intent -> intent.getBooleanExtra("isPrivacyChecked", false))
        .orElse(false);
  }

  /**
   * Any broadcast with the login-complete action finishes this activity, and finish also closes
   * the SDK page.
   */
  public class LoginCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      finish();
    }
  }
}
