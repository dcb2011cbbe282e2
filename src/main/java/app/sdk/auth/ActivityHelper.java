package app.sdk.auth;

import android.app.Activity;

import com.cmic.sso.sdk.view.LoginAuthActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.rich.oauth.callback.PreLoginCallback;
import com.rich.oauth.core.RichAuth;
import com.socks.library.KLog;

import cn.seltador.ease.R;

/**
 * Helpers around the one-tap login SDK's auth page: pre-login, and its privacy check box.
 */
public class ActivityHelper {

    public static void startPreLogin(Activity activity, PreLoginCallback callback) {
        RichAuth.getInstance().preLogin(activity, callback);
    }

    /** Asks the SDK for the carrier number ahead of the login page; the answer is only logged. */
    public static void prepare(Activity activity) {
        startPreLogin(activity, new PreLoginCallback() {
            @Override
            public void onPreLoginSuccess() {
                KLog.d("prelogin success");
            }

            @Override
            public void onPreLoginFailure(String errorCode) {
                KLog.d("prelogin fail: " + errorCode);
            }
        });
    }

    /** Whether the privacy terms are ticked on the auth page; false once the page is gone. */
    public static boolean getPrivacyState(LoginAuthActivity authActivity) {
        return authActivity != null && authActivity.p != null && authActivity.p.isChecked();
    }

    /** Asks to accept the privacy terms on the auth page; accepting ticks its check box. */
    public static void showPrivacyDialog(LoginAuthActivity authActivity) {
        new MaterialAlertDialogBuilder(authActivity)
                .setMessage(R.string.login_privacy_required)
                .setPositiveButton(R.string.login_privacy_agree, (dialog, which) -> authActivity.p.setChecked(true))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
