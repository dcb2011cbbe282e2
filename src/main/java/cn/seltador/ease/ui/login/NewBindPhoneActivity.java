/*
 * Adapts the one-key login page for binding a phone number. createAuthView builds a custom layout
 * with bind titles. When that layout attaches inside the SDK's LoginAuthActivity, it styles that
 * window and keeps a weak reference so that the toolbar's back button can show the exit dialog
 * over that page. "Other number" and openLoginPage both forward to LoginActivity with the current
 * extras plus bind flags. Confirming exit logs out locally and returnToLogin relaunches
 * NewLoginActivity.
 */
package cn.seltador.ease.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.seltador.ease.R;
import cn.seltador.ease.http.worker.SendLogWorker;

import com.cmic.sso.sdk.view.LoginAuthActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.state.AppPrefs;
import app.state.UserSession;
import app.util.DensityUtils;

import java.util.Optional;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 绑定手机号页面
 */
public class NewBindPhoneActivity extends NewLoginActivity {

    @Override
    public boolean isLocalPhoneAvailable() {
        return AppPrefs.getInstance().isLoggedIn();
    }

    @Override
    public View createAuthView(Context context) {
        RelativeLayout rlLogin = new RelativeLayout(context);
        rlLogin.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The layout is inflated against rlLogin only to get layout params (attach is false);
        // loginView alone is returned.
        RelativeLayout loginView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.cmcc_onekey_login_page, rlLogin, false);

        naviToolbar = loginView.findViewById(R.id.cmcc_ouath_navi_toolbar);
        naviToolbar.setNavigationIcon(getNavigationIconRes());
        View viewNaviContainer = loginView.findViewById(cn.seltador.ease.R.id.cmcc_ouath_navi_container);
        View viewImageLogo = loginView.findViewById(cn.seltador.ease.R.id.cmcc_ouath_image_logo);
        View viewContentContainer = loginView.findViewById(R.id.cmcc_ouath_content_container);
        TextView tvOtherWay = loginView.findViewById(R.id.cmcc_ouath_other_way_tv);
        View phoneNumFlayout = loginView.findViewById(cn.seltador.ease.R.id.cmcc_ouath_other_way);
        DensityUtils.fitStatusBar(viewNaviContainer);
        DensityUtils.fitStatusBar(viewImageLogo);
        DensityUtils.fitStatusBar(viewContentContainer);

        naviToolbar.setNavigationOnClickListener(v -> onBindBackClick(v));
        tvOtherWay.setText("其他手机号码绑定");
        tvOtherWay.setOnClickListener(v -> onOtherWayClick(v));
        // The usual other-way container is hidden; tvOtherWay, relabelled above, is the way to
        // switch to another number.
        phoneNumFlayout.setVisibility(View.GONE);

        loginView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                com.socks.library.KLog.d();
                // The view is hosted by another activity, so that host is only reachable through
                // the parent's context once the view is attached; with any other host nothing is
                // styled and authActivityRef keeps its previous value.
                View parent = (View) v.getParent();
                Context context = parent.getContext();
                if (context instanceof LoginAuthActivity) {
                    LoginAuthActivity authActivity = (LoginAuthActivity) context;
                    applyAuthWindowStyle(authActivity);
                    // The weak reference keeps this activity from holding the auth page in memory
                    // after it closes.
                    authActivityRef = new WeakReference<>(authActivity);
                    authActivity.p.setChecked(true);
                    authActivity.q.setVisibility(View.GONE);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                com.socks.library.KLog.d();
            }
        });
        setupBindViews(loginView);

        return loginView;
    }

    private void onBindBackClick(View v) {
        // Optional covers both a missing reference and one already cleared; with no live auth page
        // this activity simply finishes.
        Activity authActivity = Optional.ofNullable(authActivityRef).map(Reference::get).orElse(null);
        if (authActivity != null) {
            showExitDialog(authActivity);
        } else {
            finish();
        }
    }

    private void onOtherWayClick(View v) {
        openOtherLoginWay();
    }

    @Override
    public void showExitDialog(Activity activity) {
        boolean isFromOnboard = "onboard".equals(UserSession.getInstance().getRecoverAction().peekAction());
        String msg = getResources().getString(R.string.exit_bind_dialog_msg);
        String positive = "继续绑定";
        // The dialog is built on the passed activity, normally the auth page, so it shows over
        // that page; the positive button only dismisses it.
        new MaterialAlertDialogBuilder(activity, R.style.MaterialDialog)
                .setMessage(msg)
                .setNegativeButton(R.string.btn_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Bind mode is logged as true unconditionally, since this screen is used
                        // only for binding.
                        SendLogWorker.sendLog("loginStatus", "action=exit, isBind=" + true + ", isFromOnboard=" + isFromOnboard);
                        UserSession.getInstance().logoutLocal();
                        returnToLogin();
                    }
                })
                .setPositiveButton(positive, null)
                .show();
    }

    @Override
    public void openLoginPage() {
        // Forwards the current extras plus "isBind", so LoginActivity.onCreate swaps in the
        // nav_bind graph; this activity then finishes.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Optional.ofNullable(getIntent()).ifPresent(intent::putExtras);
        intent.putExtra("isBind", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void openOtherLoginWay() {
        // Same as openLoginPage but also sets "isOther", so LoginActivity's back steps skip the
        // exit dialog; this activity is not finished and stays underneath.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Optional.ofNullable(getIntent()).ifPresent(intent::putExtras);
        intent.putExtra("isOther", true);
        intent.putExtra("isBind", true);
        startActivity(intent);
    }

    public final void setupBindViews(View loginView) {
        View viewContentContainer = loginView.findViewById(R.id.cmcc_ouath_content_container);
        TextView tvTitle = loginView.findViewById(cn.seltador.ease.R.id.title);
        TextView tvSubtitle = loginView.findViewById(R.id.cmcc_ouath_subtitle_tv);
        View viewImageLogo = loginView.findViewById(cn.seltador.ease.R.id.cmcc_ouath_image_logo);
        View viewOtherWay = loginView.findViewById(R.id.login_way_container);

        tvTitle.setText(R.string.bind_phone_title);
        tvSubtitle.setText(R.string.bind_phone_subtitle);

        // INVISIBLE hides the logo and the login-way row while keeping their space, so the rest of
        // the layout does not shift.
        viewImageLogo.setVisibility(View.INVISIBLE);
        viewOtherWay.setVisibility(View.INVISIBLE);

        viewContentContainer.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
        tvSubtitle.setVisibility(View.VISIBLE);
    }

    @Override
    public int getNavigationIconRes() {
        // Always the back selector, even when the top recover action is "onboard", unlike
        // LoginActivity.
        return R.drawable.cmcc_btn_back_login_selector;
    }

    @Override
    public void onDestroy() {
        if (!AppPrefs.getInstance().isLoggedIn()) {
            UserSession.getInstance().logoutLocal();
        }
        super.onDestroy();
    }

    @Override
    public void onLoginClick(Context context, JSONObject resultJson) {
        com.socks.library.KLog.e("设置授权页勾选框和登录按钮的监听事件" + resultJson);
    }

    @Override
    public String getLocalLoginText() {
        return "本机号码一键绑定";
    }

    @Override
    public String getUnrecognizedPhoneText() {
        return "暂未识别手机号，请用其它方式注册";
    }

    public void returnToLogin() {
        // Relaunches the login screen with the original extras, forcing "isOther" off and
        // "isPrivacyChecked" on, then finishes this bind screen.
        Intent intent = new Intent(this, NewLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Optional.ofNullable(getIntent()).ifPresent(intent::putExtras);
        intent.putExtra("isOther", false);
        intent.putExtra("isPrivacyChecked", true);
        startActivity(intent);
        finish();
    }
}
