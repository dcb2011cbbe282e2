/*
 * Runs a phone-number login screen. The user either types a phone number, requests an SMS code and
 * submits it with that code, or signs in through WeChat. Input listeners forward to a
 * LoginViewModel shared with the hosting activity. Observers tied to the view lifecycle turn its
 * verify-code, login and WeChat results into toasts, the resend countdown and the loading view; on
 * success they launch the home activity and finish the activity. A broadcast receiver, registered
 * in onViewCreated unless the activity's "isOther" extra is true, passes WeChat codes to the view
 * model, and onDestroyView unregisters it under the same condition.
 */
package cn.seltador.ease.ui.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.PopupWindowCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.ui.manual.ManualActivity;
import cn.seltador.ease.widget.HostFixedRichText;
import cn.seltador.ease.widget.ResendTextView;

import app.state.AppPrefs;
import app.state.UserSession;
import app.ui.login.LoginViewModel;
import app.ui.login.LoginViewModelFactory;
import app.ui.login.LoginResult;
import app.ui.login.ValidationResult;
import app.util.AnalyticsHelper;
import app.util.DensityUtils;
import app.util.ResendCountdown;
import app.recycler.ToastUtils;

import lib.log.core.Logger;

import java.util.Optional;

public class PhoneInputFragment extends BaseFragment{

    /**
     * Becomes true once a code request succeeds, including a success already held by the shared
     * view model when this view was created. Both text watchers need it before they enable submit.
     * No code in this file sets it back to false.
     */
    public boolean codeSent = false;

    /**
     * Bound to the main looper so the delayed checkbox toggle runs on the UI thread. All pending
     * work on it is dropped in onDestroyView.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Shown when a code request, a login or a WeChat code login starts; the observers hide it when
     * they receive a non-null result.
     */
    public View loadingView;

    /**
     * Returns the fragment's handler. The touch listener posts the delayed checkbox click through
     * it, and the URL listener cancels that click through it.
     */
    public static Handler getMainHandler(PhoneInputFragment fragment) {
        return fragment.mainHandler;
    }
    /**
     * Holds the success flag of the latest non-null phone validation, not the checkbox state; the
     * phone-validation observer writes it.
     */
    public boolean agreementChecked;

    /**
     * Set only in onViewCreated, and only when isOtherEntry() is false; otherwise it stays null.
     */
    public WeixinCodeReciever weixinCodeReceiver;

    /**
     * Scoped to the activity, so other fragments of the same activity see the same LiveData
     * values. That is why the observers below either clear a value or take a snapshot of it before
     * observing.
     */
    public LoginViewModel loginViewModel;


    public PhoneInputFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_phone_login,
                container, false);

        // initialize the view model
        loginViewModel = new ViewModelProvider(getActivity(), new LoginViewModelFactory())
                .get(LoginViewModel.class);


        TextView title = root.findViewById(R.id.title);
        TextView subTitle = root.findViewById(R.id.subtitle);
        final EditText phoneEditText = root.findViewById(R.id.username);
        final EditText codeEditText = root.findViewById(R.id.password);
        final Button submitButton = root.findViewById(R.id.login);
        loadingView = root.findViewById(R.id.loading);
        HostFixedRichText customAgreement = root.findViewById(R.id.customAgreement);

        final CheckBox agreementCheckBox = root.findViewById(R.id.checked);
        View agreementLine = root.findViewById(R.id.agreementLine);
        View wechatLogin = root.findViewById(R.id.wechatLogin);


        ResendTextView resend = root.findViewById(R.id.resend);
        // Title and subtitle stay hidden unless showOnboardingText reveals them at the end of this
        // method.
        title.setVisibility(View.INVISIBLE);
        subTitle.setVisibility(View.INVISIBLE);

        // Starts disabled; the phone text watcher re-enables it after the first edit.
        resend.setExtraEnabled(false);

        phoneEditText.requestFocus();

        // Drives the resend view and is started after each fresh successful code send.
        ResendCountdown countdown = new ResendCountdown(resend);
        resend.setOnClickListener(v -> {
            AnalyticsHelper.onEvent(getContext(), "vercode_click");
            Logger.d("send/resend");
            // Checks the latest phone validation first. A result that carries a message resource
            // is shown as a toast and no code is requested. If no validation has run yet (null),
            // the request goes ahead with the raw field text.
            ValidationResult r = loginViewModel.getPhoneValidation().getValue();
            if(r != null && r.getMessageRes()!=null){
                ToastUtils.makeToastWithText(getContext(), getString(r.getMessageRes()), Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            // Hidden again by the verify-code observer once a new status arrives.
            loadingView.setVisibility(View.VISIBLE);
            loginViewModel.sendVerifyCode(phoneEditText.getText().toString());
        });

        // The "isOther" entry hides WeChat login, matching the skipped receiver registration in
        // onViewCreated.
        wechatLogin.setVisibility(isOtherEntry()?View.GONE:View.VISIBLE);
        wechatLogin.setOnClickListener(v -> {
            AnalyticsHelper.onEvent(getContext(), "wechat_click");
            // WeChat sign-in also needs the agreement. Without it, a popup is anchored to the
            // checkbox and nothing else happens.
            if (!agreementCheckBox.isChecked()) {
                showAgreementPopup(agreementCheckBox);
                return;
            }
            loginViewModel.startWeixinAuth();
        });

        // The touch listener posts this runnable and the URL listener removes it, so a tap that
        // lands on a link cancels the pending toggle.
        Runnable r = agreementCheckBox::performClick;

        // a tap on the leading part of the agreement text toggles the checkbox
        customAgreement.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                switch (action) {
                    // Only the finger-up event counts. x is in pixels from the view's left edge.
                    case MotionEvent.ACTION_UP:
                        float x = event.getX();
                        Logger.logValues("x", x);
                        // The left 90dp of the text toggles the checkbox. If 90dp converts to
                        // 270px, a tap at x=200 toggles it and a tap at x=300 does not. The 100 ms
                        // delay lets a link click in that region remove the click before it runs.
                        boolean checkAgreement = x < DensityUtils.dpToPx(getContext(), 90);
                        if (checkAgreement) {
                            getMainHandler(PhoneInputFragment.this).postDelayed(r, 100);
                        }
                        break;
                }
                // Returning false leaves the event to the rich text view, so its link handling
                // still sees the tap.
                return false;
            }
        });

        agreementLine.setOnClickListener(v -> {
            agreementCheckBox.performClick();
        });

        // Every change of the check state, whether it comes from the line, the text or the box
        // itself, is saved to the preferences. The analytics event fires only when the box becomes
        // checked.
        agreementCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                AnalyticsHelper.onEvent(getContext(), "privacy_click");
            }
            AppPrefs.getInstance()
                    .setPolicyPrivacyAgreed(isChecked);
        });
        customAgreement.setOnURLClickListener(href -> {
            getMainHandler(PhoneInputFragment.this).removeCallbacks(r);
            String title1 = null;

            // The page title is picked by a substring of the href; any other link opens with a
            // null title.
            if (href.contains("setting_page_private_contract")) {
                title1 = getString(R.string.manual_privacy_title);
            } else if(href.contains("setting_page_member_agreement")){
                title1 = getString(R.string.manual_agreement_title);
            }
            ManualActivity.start(getContext(), href, title1);
            return true;
        });


        // The two relative hrefs contain the substrings that the URL listener above matches.
        customAgreement.setRichText("勾选即同意 <a href=/api/manual/setting_page_member_agreement/view>《用户协议》</a> 和" +
                "<a href=/api/manual/setting_page_private_contract/view>《隐私政策》</a>"+"登录后会自动创建账号");

        loginViewModel.getPhoneValidation()
                .observe(getViewLifecycleOwner(), new Observer<ValidationResult>() {
                    @Override
                    public void onChanged(ValidationResult phoneValidation) {
                        if (phoneValidation == null) {
                            return;
                        }else{
                            agreementChecked = phoneValidation.isSuccess();
                        }

                    }
                });

        // A new observer is immediately given the current LiveData value. Clearing the shared
        // login result first stops a result left by another screen from replaying here as a fresh
        // login.
        loginViewModel.getLoginResult().setValue(null);
        loginViewModel.getLoginResult()
                .observe(getViewLifecycleOwner(), new Observer<LoginResult>() {
                    @Override
                    public void onChanged(LoginResult loginResult) {
                        if (loginResult == null) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        if (loginResult.getMessageRes() != null) {
                            showErrorResToast(loginResult.getMessageRes());
                        } else if (loginResult.getMessage() != null){
                            showErrorMessageToast(loginResult.getMessage());
                        } else {
                            // Success path: report RESULT_OK, announce the login by broadcast,
                            // open the home activity (if one is set) in a new task with the
                            // referrer as its action, then finish.
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().sendBroadcast(new Intent("NOTIFICATION_LOGIN_COMPLETE"));
                            if (loginViewModel.getHomeActivity() != null) {
                                Intent intent = new Intent(getActivity(), loginViewModel.getHomeActivity());
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                if(!TextUtils.isEmpty(loginViewModel.getReferrer())) {
                                    intent.setAction(loginViewModel.getReferrer());
                                }
                                startActivity(intent);
                            }
                            getActivity().finish();
                            getActivity().finish();
                        }
                    }
                });

       // A snapshot taken before observing. LiveData replays this value as soon as observe is
       // called, and comparing by identity lets the observer tell that replay apart from a new
       // result.
       final Result<Integer> staleStatus = loginViewModel.getVerifyCodeStatus().getValue();
       loginViewModel.getVerifyCodeStatus()
                .observe(getViewLifecycleOwner(), new Observer<Result<Integer>>() {
                    @Override
                    public void onChanged(Result<Integer> verifyCodeStatus) {
                        if (verifyCodeStatus == null) {
                            return;
                        }
                        if (verifyCodeStatus == staleStatus) {
                            // A replayed status only carries its success into codeSent, so a code
                            // sent earlier through the shared view model still unlocks submit.
                            // There is no toast and no countdown, and the loading view is left as
                            // it is.
                            codeSent = codeSent || verifyCodeStatus.isSuccess();
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        if (verifyCodeStatus.isSuccess()) {
                            codeSent = true;
                            // For example, phone "13800000000" (11 characters) with code "1234"
                            // enables submit. codeSent is left out of the test because it was just
                            // set to true.
                            boolean secondChecked = phoneEditText.getText() != null && phoneEditText.getText().toString().length() == 11;
                            boolean thirdChecked = codeEditText.getText() != null && codeEditText.getText().toString().length() > 0;
                            submitButton.setEnabled(secondChecked && thirdChecked);
                            countdown.start();
                            showResToast(R.string.toast_send_code_success);
                            codeEditText.requestFocus();
                            Logger.i("get verify code: " + verifyCodeStatus + " time!");
                        } else {
                            // Every non-success status is treated as Result.Error. Resource-based
                            // errors show their string resource; any other error shows the
                            // exception message.
                            Result.Error error = (Result.Error) verifyCodeStatus;
                            if (error.getError() instanceof Result.ResException) {
                                showResToast(verifyCodeStatus.getErrResString());
                            } else {
                                ToastUtils.makeToastWithText(getContext(), error.getError().getMessage(), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }
                });

        // Cleared before observing for the same replay reason as the login result.
        loginViewModel.getWeixinResult().setValue(null);
        loginViewModel.getWeixinResult().observe(getViewLifecycleOwner(), new Observer<LoginResult>() {
            @Override
            public void onChanged(LoginResult result) {
                if (result == null) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (result.getMessageRes() != null) {
                    // The require-phone result is not shown as a toast. Instead it moves to the
                    // bind-phone step with "token" as its parameter, while other resource errors
                    // are shown as toasts.
                    if(result.getMessageRes() != R.string.weixin_require_phone){
                        showErrorResToast(result.getMessageRes());
                    }

                    if (result.getMessageRes() == R.string.weixin_require_phone) {
                        BindPhoneInputFragment.navigateWithParam(PhoneInputFragment.this, "token");
                    }

                } else if(result.getMessage() != null){
                    showErrorMessageToast(result.getMessage());
                } else {
                    // Unlike the SMS login path, this one sends no login-complete broadcast before
                    // leaving.
                    getActivity().setResult(Activity.RESULT_OK);
                    if(loginViewModel.getHomeActivity() != null) {

                        Intent intent = new Intent(getActivity(), loginViewModel.getHomeActivity());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if(!TextUtils.isEmpty(loginViewModel.getReferrer())) {
                            intent.setAction(loginViewModel.getReferrer());
                        }
                        startActivity(intent);
                    }
                    getActivity().finish();
                    getActivity().finish();
                }
            }
        });

        TextWatcher afterTextChangedListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // ignore
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ignore
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Each edit of the phone field runs validation again, which updates the LiveData
                // that the resend click checks.
                loginViewModel.validatePhone(phoneEditText.getText().toString());
                boolean thirdChecked = codeEditText.getText() != null && codeEditText.getText().toString().length() > 0;
                boolean secondChecked = phoneEditText.getText() != null && phoneEditText.getText().toString().length() == 11;
                // Submit needs three things: a code already sent, exactly 11 characters in the
                // phone field, and a non-empty code field.
                submitButton.setEnabled(codeSent && secondChecked && thirdChecked);
                resend.setExtraEnabled(phoneEditText.getText() != null);

            }
        };

        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    AnalyticsHelper.onEvent(getContext(), "phone_click");
                }
            }
        });

        phoneEditText.addTextChangedListener(afterTextChangedListener);
        // Applies the same submit rule as the phone watcher but does not revalidate the phone.
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean thirdChecked = codeEditText.getText() != null && codeEditText.getText().toString().length() > 0;
                boolean secondChecked = phoneEditText.getText() != null && phoneEditText.getText().toString().length() == 11;
                submitButton.setEnabled(codeSent && secondChecked && thirdChecked);
            }
        });


        submitButton.setOnClickListener(v -> {
            // An unchecked agreement blocks the login. The popup is shown and the keyboard is
            // hidden so it does not cover the popup.
            if (!agreementCheckBox.isChecked()) {
                showAgreementPopup(agreementCheckBox);
                hideKeyboard(phoneEditText);
                return;
            }
            AnalyticsHelper.onEvent(getContext(), "vercode_done");
            loadingView.setVisibility(View.VISIBLE);
            // A session that already has a profile goes through the SMS-code login. Otherwise
            // loginWithPassword is called, with the SMS code passed as its second argument.
            if (UserSession.getInstance().hasProfile()) {
                Logger.log("connect phone");
                loginViewModel.loginWithSmsCode(phoneEditText.getText().toString(), codeEditText.getText().toString());
            } else {
                loginViewModel.loginWithPassword(phoneEditText.getText().toString(), codeEditText.getText().toString());
            }
        });

        // When the session's pending recover action is "onboard", the hint and get-code views are
        // hidden and the onboarding title and subtitle are shown instead.
        if ("onboard".equals(UserSession.getInstance().getRecoverAction().peekAction())) {
            showOnboardingText(root);
        }

        return root;
    }



    @Override
    public void onDestroyView() {
        // Drops any pending checkbox click so it cannot run against a view that has been torn
        // down.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();

        // Same condition as registration in onViewCreated, plus a null check, so only a registered receiver
        // is unregistered.
        if(!isOtherEntry() && weixinCodeReceiver !=null)
            getActivity().unregisterReceiver(weixinCodeReceiver);
    }

    /**
     * Works on the given root rather than on getView(), so onCreateView can call it before the
     * view is attached to the fragment.
     */
    public final void showOnboardingText(View root) {
        TextView title = root.findViewById(R.id.title);
        TextView subTitle = root.findViewById(R.id.subtitle);
        View getCodeActivity = root.findViewById(R.id.getCodeActivity);
        View loginHint = root.findViewById(R.id.loginHint);


        title.setText("简单一步，\n保存你的进度和奖励");
        subTitle.setText("请绑定你的手机号码");
        getCodeActivity.setVisibility(View.INVISIBLE);
        loginHint.setVisibility(View.INVISIBLE);
        title.setVisibility(View.VISIBLE);
        subTitle.setVisibility(View.VISIBLE);
    }

    public static void hideKeyboard(View v) {
        InputMethodManager m = (InputMethodManager)
                v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Skips the call when the input method service is unavailable.
        if (m != null) {
            m.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Returns false when the fragment is detached or the activity's intent lacks the "isOther"
     * extra.
     */
    public boolean isOtherEntry(){
        return Optional.ofNullable(getActivity())
                .map(Activity::getIntent)
                .map(i->i.getBooleanExtra("isOther", false))
                .orElse(false);

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The home-as-up button is shown only when the host is LoginActivity.
        if (getActivity() instanceof LoginActivity) {
            ((LoginActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
            ((LoginActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if(!isOtherEntry()) {
            weixinCodeReceiver = new WeixinCodeReciever();
            // Registered as not exported, so broadcasts from other apps do not reach it.
            getActivity().registerReceiver(weixinCodeReceiver,
                    new IntentFilter("NOTIFICATION_FRESH_WEIXIN_CODE"),
                    Context.RECEIVER_NOT_EXPORTED);
        }
    }

    public void showErrorResToast(Integer errorString) {
        ToastUtils.makeToast(getContext().getApplicationContext(), errorString, Toast.LENGTH_SHORT).show();
    }

    public void showErrorMessageToast(String errorString) {
        ToastUtils.makeToastWithText(getContext().getApplicationContext(), errorString, Toast.LENGTH_SHORT).show();
    }

    public void showAgreementPopup(View view) {
        PopupWindow popupWindow = new AgreementPopup(getContext());
        // x is half the anchor width minus 41dp, and y is minus (popup height + anchor height +
        // 4dp), which places the popup's bottom 4dp above the anchor's top. Example at 2px per dp,
        // with a 60x60px anchor and a 100px popup: x = 30 - 82 = -52 and y = -100 - 60 - 8 = -168.
        PopupWindowCompat.showAsDropDown(popupWindow, view, -DensityUtils.dpToPx(view.getContext(), 41) + view.getWidth() / 2
                , -popupWindow.getContentView().getMeasuredHeight() - view
                        .getHeight() - DensityUtils.dpToPx(view.getContext(), 4), Gravity.NO_GRAVITY);
    }

    /**
     * Its content view is measured in the constructor, so showAgreementPopup can read its height
     * before the popup is shown.
     */
    public static class AgreementPopup extends PopupWindow {
        public AgreementPopup(Context context) {
            super(context);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Touching outside dismisses the popup. Because it is not focusable, the keyboard and
            // input focus stay with the text fields.
            setOutsideTouchable(true);
            setFocusable(false);
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View contentView =
                    LayoutInflater.from(context).inflate(R.layout.fragment_agreement_popup, null,
                            false);
            // Measuring with no constraints gives the content's natural height, which the y offset
            // in showAgreementPopup depends on.
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            setContentView(contentView);
        }
    }



    public class WeixinCodeReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only intents carrying a "code" extra act: the loading view is shown and the code
            // goes to the view model's WeChat login.
            if(intent.hasExtra("code")){
                loadingView.setVisibility(View.VISIBLE);
                String code = intent.getStringExtra("code");
                loginViewModel.loginWithWeixinCode(code);
            }
        }
    }

    public void showResToast(Integer errorString) {
        ToastUtils.makeToast(getContext().getApplicationContext(), errorString, Toast.LENGTH_SHORT).show();
    }



}
