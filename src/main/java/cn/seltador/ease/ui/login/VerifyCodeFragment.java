/*
 * Runs the code-entry step for a phone number passed as "param1". A "param2" argument, if given,
 * becomes the initial code. It shares the activity-scoped LoginViewModel: each completed entry is
 * passed to validatePassword, whose result enables submit, while resend and login results come
 * back through lifecycle-bound observers. The resend countdown starts as soon as the view is
 * created and again after each fresh successful send. A successful login sets RESULT_OK,
 * optionally launches the home activity and finishes the activity.
 */
package cn.seltador.ease.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.repository.Result;

import com.wynsbin.vciv.VerificationCodeInputView;

import app.state.UserSession;
import app.ui.login.LoginViewModel;
import app.ui.login.LoginViewModelFactory;
import app.ui.login.LoginResult;
import app.ui.login.ValidationResult;
import app.util.AnalyticsHelper;
import app.util.ResendCountdown;
import app.recycler.ToastUtils;

import lib.log.core.Logger;

public class VerifyCodeFragment extends BaseFragment {

    /**
     * Starts as the "param2" argument, is replaced by each completed entry, and is sent with the
     * phone number on submit.
     */
    public String verifyCode;
    public String phoneNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            phoneNumber = getArguments().getString("param1");
            verifyCode = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_verification_code,
                container, false);

        // initialize the view model
        LoginViewModel loginViewModel = new ViewModelProvider(getActivity(), new LoginViewModelFactory())
                .get(LoginViewModel.class);
        TextView title = root.findViewById(R.id.title);
        final Button submitButton = root.findViewById(R.id.login);
        final ProgressBar loadingProgressBar = root.findViewById(R.id.loading);
        final VerificationCodeInputView codeEditText = root.findViewById(R.id.verifyCode);
        final TextView resend = root.findViewById(R.id.resend);

        ResendCountdown countdown = new ResendCountdown(resend);
        resend.setOnClickListener(v -> {
            Logger.d("resend");
            loadingProgressBar.setVisibility(View.VISIBLE);
            loginViewModel.sendVerifyCode(phoneNumber);
        });
        // Started at once on every view creation, before any resend is made from this screen.
        countdown.start();


        title.setText(phoneNumber);


        codeEditText.setOnInputListener(new VerificationCodeInputView.OnInputListener() {
            @Override
            public void onComplete(String s) {
                verifyCode = s;
                // Only a complete code is stored and validated.
                loginViewModel.validatePassword(s);
            }

            @Override
            public void onInput() {
                Logger.d("verify code inputting");
                // While digits are still being typed, validation is reset with an empty string;
                // verifyCode keeps its last completed value.
                loginViewModel.validatePassword("");
            }
        });

        // Gives the validation LiveData a value straight away, so the observer sets the submit
        // state before any input.
        loginViewModel.validatePassword("");

        loginViewModel.getPasswordValidation()
                .observe(getViewLifecycleOwner(), new Observer<ValidationResult>() {
                    @Override
                    public void onChanged(ValidationResult passwordValidation) {
                        if (passwordValidation == null) {
                            // With no validation result yet, submit stays disabled.
                            submitButton.setEnabled(false);
                            return;
                        }
                        submitButton.setEnabled(passwordValidation.isSuccess());
                    }
                });

        // Cleared before observing so that a login result left on the shared view model is not
        // replayed as a new one.
        loginViewModel.getLoginResult().setValue(null);
        loginViewModel.getLoginResult()
                .observe(getViewLifecycleOwner(), new Observer<LoginResult>() {
                    @Override
                    public void onChanged(LoginResult loginResult) {
                        if (loginResult == null) {
                            return;
                        }
                        loadingProgressBar.setVisibility(View.GONE);
                        if (loginResult.getMessageRes() != null) {
                            showErrorResToast(loginResult.getMessageRes());
                        } else if (loginResult.getMessage() != null){
                            showErrorMessageToast(loginResult.getMessage());
                        } else {
                            getActivity().setResult(Activity.RESULT_OK);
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

        // Snapshot of the current status. The observer ignores the immediate replay of this exact
        // object, so only sends made after this view was created affect the loading view and the
        // countdown.
        final Result<Integer> staleStatus = loginViewModel.getVerifyCodeStatus().getValue();
        loginViewModel.getVerifyCodeStatus()
                .observe(getViewLifecycleOwner(), new Observer<Result<Integer>>() {
                    @Override
                    public void onChanged(Result<Integer> verifyCodeStatus) {
                        if (verifyCodeStatus == null || verifyCodeStatus == staleStatus) {
                            return;
                        }
                        loadingProgressBar.setVisibility(View.GONE);
                        if (verifyCodeStatus.isSuccess()) {
                            // Restarts the countdown that began at view creation.
                            countdown.start();
                            showResToast(R.string.toast_send_code_success);
                            Logger.i("get verify code: " + verifyCodeStatus + " time!");
                        } else {
                            // Every non-success status is treated as Result.Error; resource errors
                            // show their string, others show the exception message.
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

        submitButton.setOnClickListener(v -> {
            AnalyticsHelper.onEvent(getContext(), "vercode_done");
            loadingProgressBar.setVisibility(View.VISIBLE);
            // Same branch as the phone screen: with a profile the SMS-code login is used,
            // otherwise loginWithPassword with the code.
            if (UserSession.getInstance().hasProfile()) {
                Logger.log("connect phone");
                loginViewModel.loginWithSmsCode(phoneNumber, verifyCode);
            } else {
                loginViewModel.loginWithPassword(phoneNumber, verifyCode);
            }
        });
        return root;
    }

    public void showErrorResToast(Integer errorString) {
        ToastUtils.makeToast(getContext().getApplicationContext(), errorString, Toast.LENGTH_SHORT).show();
    }

    public void showErrorMessageToast(String errorString) {
        ToastUtils.makeToastWithText(getContext().getApplicationContext(), errorString, Toast.LENGTH_SHORT).show();
    }


    public void showResToast(Integer errorString) {
        ToastUtils.makeToast(getContext().getApplicationContext(), errorString, Toast.LENGTH_SHORT).show();
    }
}
