/*
 * Runs the login and phone-binding screens inside a navigation host and decides where the user
 * goes when they back out. The static starters push the referrer onto the session's recover-action
 * stack and launch NewLoginActivity, passing the home activity class and the referrer as extras.
 * onCreate switches to the bind graph when asked to and copies those extras into the view model,
 * which the exit dialog later uses to open the home screen. The toolbar, the home menu item and
 * the system back key all lead to onBackPressed. Whether the top recover action equals "onboard"
 * decides both the navigation icon and what exiting does.
 */
package cn.seltador.ease.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import cn.seltador.ease.MainActivity;
import cn.seltador.ease.R;
import cn.seltador.ease.http.worker.SendLogWorker;

import app.state.AmbianceSettingsStore;
import app.state.AppPrefs;
import app.state.UserSession;
import app.ui.login.LoginViewModel;
import app.ui.login.LoginViewModelFactory;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Optional;

public class LoginActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public LoginViewModel viewModel;

    public static void start(Context context) {
        startWithTarget(context, null);
    }

    public static void startWithTarget(Context context, Class<?> homeActivity) {
        startLogin(context, homeActivity, null);
    }

    /**
     * The referrer is pushed even when null, before the launch, so peekAction reflects this call;
     * for example startLogin(ctx, null, "onboard") later yields the close icon and the "use_try"
     * exit path. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the screen.
     */
    public static void startLogin(Context context, Class<?> homeActivity, String referrer) {
        UserSession.getInstance().getRecoverAction().pushAction(referrer);
        Intent intent = new Intent(context, NewLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The Class travels as a Serializable extra and comes back in onCreate through
        // getSerializableExtra; it is null when no home activity was given.
        intent.putExtra("direct", homeActivity);
        if (referrer != null) {
            intent.putExtra("actionThrough", referrer);
        }
        context.startActivity(intent);
    }

    public static void startMain(Context context) {
        startLogin(context, MainActivity.class, null);
    }

    public static void startWithAction(Context context, String action) {
        startLogin(context, null, action);
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.login_navigation);
        if (navController != null) {
            return navController.navigateUp();
        } else {
            return false;
        }
    }

    public final boolean isBindMode() {
        NavController navController = Navigation.findNavController(this, R.id.login_navigation);
        // True only while the current destination is nav_bind; this picks the dialog text, its
        // button labels and the exit route.
        return navController != null && navController.getCurrentDestination().getId() == R.id.nav_bind;
    }

    /**
     * Returns the close icon while the top recover action is "onboard", otherwise the back
     * selector; it is reapplied after every destination change and every back step.
     */
    public int getNavigationIconRes() {
        if ("onboard".equals(UserSession.getInstance().getRecoverAction().peekAction())
        ) {
            return R.drawable.close;
        }
        return R.drawable.cmcc_btn_back_login_selector;
    }

    public final void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    public boolean isBindRequested() {
        // Yields false when the intent or the "isBind" extra is missing.
        return Optional.of(this).map(Activity::getIntent).map(intent -> intent.getBooleanExtra("isBind", false)).orElse(false);
    }

    public boolean isOtherRequested() {
        return Optional.of(this).map(Activity::getIntent).map(intent -> intent.getBooleanExtra("isOther", false)).orElse(false);
    }

    @Override
    public void onBackPressed() {
        // Screens opened with "isOther" skip the confirmation dialog and simply step back.
        boolean confirmExit = !isOtherRequested();
        boolean bindMode = isBindMode();
        boolean isFromOnboard = "onboard".equals(UserSession.getInstance().getRecoverAction().peekAction());
        String msg = getResources().getString(bindMode ? R.string.exit_bind_dialog_msg : R.string.exit_login_dialog_msg);
        String positive = bindMode ? "继续绑定" : "继续登录";
        if (confirmExit) {
            SendLogWorker.sendLog("loginStatus", "action=leaving, isBind=" + bindMode + ", isFromOnboard=" + isFromOnboard);
            new MaterialAlertDialogBuilder(this, R.style.MaterialDialog)
                    .setMessage(msg)
                    .setNegativeButton(!bindMode && isFromOnboard ? R.string.use_try : R.string.btn_exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SendLogWorker.sendLog("loginStatus", "action=exit, isBind=" + bindMode + ", isFromOnboard=" + isFromOnboard);
                            // The local session is cleared before any of the three routes below,
                            // so every confirmed exit leaves no partial login.
                            UserSession.getInstance().logoutLocal();
                            if (onSupportNavigateUp()) {
                                toolbar.setNavigationIcon(getNavigationIconRes());
                            } else if (isFromOnboard && !bindMode) {
                                AmbianceSettingsStore.getInstance().initHomeCover();
                                if (viewModel.getHomeActivity() != null) {
                                    Intent intent = new Intent(LoginActivity.this, viewModel.getHomeActivity());
                                    // start tasks in new stack
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    if (!TextUtils.isEmpty(viewModel.getReferrer())) {
                                        intent.setAction(viewModel.getReferrer());
                                    }
                                    startActivity(intent);
                                }
                                finish();
                            } else {
                                LoginActivity.super.onBackPressed();
                            }
                        }
                    })
                    .setPositiveButton(positive, null)
                    .show();
        } else {
            if (onSupportNavigateUp()) {
                toolbar.setNavigationIcon(getNavigationIconRes());
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The cast requires login_navigation to be a NavHostFragment; any other fragment there
        // throws here.
        NavController navController = ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.login_navigation)).getNavController();
        NavigationUI.setupActionBarWithNavController(this, navController);
        NavigationUI.setupWithNavController(toolbar, navController);
        // This replaces the graph when "isBind" is set, so the bind graph's start destination is
        // shown first.
        if (isBindRequested()) {
            navController.setGraph(R.xml.nav_bind);
        }
        navController.addOnDestinationChangedListener(new NavController.OnDestinationChangedListener() {
            @Override
            public void onDestinationChanged(NavController navController, NavDestination navDestination, Bundle bundle) {
                toolbar.setNavigationIcon(getNavigationIconRes());
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        });
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Toolbar clicks go through onBackPressed so that the exit confirmation applies to them
        // too.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        MainActivity.setTransparentStatusBar(this);
        // The view model survives configuration changes, but its home class and referrer are read
        // again from the intent on each create.
        viewModel = new ViewModelProvider(this, new LoginViewModelFactory()).get(LoginViewModel.class);
        viewModel.setHomeActivity((Class) getIntent().getSerializableExtra("direct"));
        viewModel.setReferrer(getIntent().getStringExtra("actionThrough"));
        hideSystemUi();
        SendLogWorker.sendLog("loginStatus", "action=enter, isBind=" + isBindRequested() + ", isFromOnboard=" + ("onboard".equals(UserSession.getInstance().getRecoverAction().peekAction())) + ", isLoginSDK=false");
    }

    @Override
    public void onDestroy() {
        // Leaving without a completed login clears whatever local session state the flow built up.
        if (!AppPrefs.getInstance().isLoggedIn()) {
            UserSession.getInstance().logoutLocal();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sets the icon once more after creation finishes so that the first destination shows the
        // chosen icon.
        toolbar.setNavigationIcon(getNavigationIconRes());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is restored only when focus returns, for example after the exit dialog
        // closes.
        if (hasFocus) {
            hideSystemUi();
        }
    }

}
