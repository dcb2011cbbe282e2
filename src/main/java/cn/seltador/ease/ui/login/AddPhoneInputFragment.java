/*
 * Collects a phone number and an SMS code so a phone can be bound to the account, finishing the
 * activity with RESULT_OK when the bind returns a token. It shares the activity-scoped
 * LoginViewModel: typing calls validatePhone, the resend view calls sendVerifyCode, and the verify
 * button calls bindPhone. Observers on validation, verify-code status and bind result update the
 * loading overlay, the toasts and the codeSent flag. The verify button is enabled only after a
 * code has been sent, the phone has 11 characters and the code field is not empty.
 */
package cn.seltador.ease.ui.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.widget.ResendTextView;

import app.ui.login.ValidationResult;
import app.ui.login.LoginResult;
import app.ui.login.LoginViewModel;
import app.ui.login.LoginViewModelFactory;
import app.util.AnalyticsHelper;
import app.util.ResendCountdown;
import app.recycler.ToastUtils;

public class AddPhoneInputFragment extends BaseFragment {

    /**
     * Mirrors the latest phone validation outcome.
     */
    public boolean verifyEnabled;
    /**
     * Built from the activity with LoginViewModelFactory, so other fragments in the same activity
     * see the same LiveData values.
     */
    public LoginViewModel viewModel;
    public View loadingView;
    /**
     * Gates the verify button; it becomes true after a successful send, or after a successful
     * status left over from an earlier screen.
     */
    public boolean codeSent = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_phone_input_fragment, container, false);
        viewModel = new ViewModelProvider(getActivity(), new LoginViewModelFactory())
                .get(LoginViewModel.class);
        EditText phoneEditText = view.findViewById(R.id.phoneNumberInputField);
        EditText verificationCodeEditText = view.findViewById(R.id.VerificationCodeInputField);
        Button verifyButton = view.findViewById(R.id.verifyCodeButton);
        loadingView = view.findViewById(R.id.fullScreenLoading);
        ResendTextView resendTextView = view.findViewById(R.id.resendView);
        // The resend control starts disabled and is re-enabled by the phone text watcher.
        resendTextView.setExtraEnabled(false);
        phoneEditText.requestFocus();
        ResendCountdown countdown = new ResendCountdown(resendTextView);
        resendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置点击统计
                AnalyticsHelper.onEvent(getContext(), "vercode_click");
                com.socks.library.KLog.debug("send/resend");
                // A validation result carrying a message resource means the number is invalid, so
                // its message is shown and no code is requested.
                ValidationResult result = viewModel.getPhoneValidation().getValue();
                if (result != null && result.getMessageRes() != null){
                    ToastUtils.makeToastWithText(getContext(), getString(result.getMessageRes()), Toast.LENGTH_SHORT).show();
                    return;
                }
                loadingView.setVisibility(View.VISIBLE);
                viewModel.sendVerifyCode(phoneEditText.getText().toString());
            }
        });

        //手机号校验结果
        viewModel.getPhoneValidation().observe(getViewLifecycleOwner(), new Observer<ValidationResult>() {
                    @Override
                    public void onChanged(ValidationResult validationResult) {
                        if (validationResult == null) {
                            return;
                        }
                        verifyEnabled = validationResult.isSuccess();
                    }
                });

        // LiveData replays its last value to new observers, so clearing it first stops an older
        // bind result from finishing the activity again.
        viewModel.getBindResult()
                .setValue(null);
        viewModel.getBindResult().observe(getViewLifecycleOwner(), new Observer<LoginResult>() {
            @Override
            public void onChanged(LoginResult bindingResult) {
                if (bindingResult == null) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // A resource message is preferred over a plain text message, and only one of them
                // is shown.
                if (bindingResult.getMessageRes() != null) {
                    showIntResult(bindingResult.getMessageRes());
                } else if (bindingResult.getMessage() != null) {
                    showTextResult(bindingResult.getMessage());
                }
                if (bindingResult.getToken() != null) {
                    ToastUtils.makeToast(getContext(), R.string.add_phone_success, Toast.LENGTH_SHORT).show();
                    // Only a bind result with a token closes the activity with RESULT_OK; otherwise
                    // the user stays here to retry.
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }
        });

        // Captured before observing because observe delivers the current value immediately; that
        // replay is recognised by reference below.
        final Result<Integer> staleStatus = viewModel.getVerifyCodeStatus().getValue();
        viewModel.getVerifyCodeStatus().observe(getViewLifecycleOwner(), new Observer<Result<Integer>>() {
            @Override
            public void onChanged(Result<Integer> result) {
                if (result == null) {
                    return;
                }
                // The replayed stale status only keeps codeSent true if it was a success; it does
                // not start the countdown, toast or move focus.
                if (result == staleStatus) {
                    codeSent = codeSent || result.isSuccess();
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (result.isSuccess()) {
                    codeSent = true;
                    // codeSent was just set, so only the field lengths matter here, for example an
                    // 11-character phone and a 4-digit code enable the button.
                    verifyButton.setEnabled(phoneEditText.getText() != null &&
                            phoneEditText.getText().toString().length() == 11 &&
                            verificationCodeEditText.getText() != null &&
                            verificationCodeEditText.getText().toString().length() > 0);
                    countdown.start();
                    showResToast(R.string.sms_send_success);
                    verificationCodeEditText.requestFocus();//验证码输入框获取焦点
                    com.socks.library.KLog.i("get verify code: " + result + " time!");
                } else {
                    // Error results are cast to Result.Error; resource-backed errors show their
                    // string resource, and others show the exception message.
                    if (((Result.Error) result).getError() instanceof Result.ResException) {
                        showResToast(result.getErrResString());
                    } else {
                        ToastUtils.makeToastWithText(getContext(), ((Result.Error) result).getError().getMessage(), Toast.LENGTH_SHORT).show();
                    }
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
                //判断手机号合法性
                viewModel.validatePhone(
                        phoneEditText.getText().toString());
                // Shares its rule with the code field's watcher, so the button state is correct
                // whichever field changed last.
                verifyButton.setEnabled(codeSent && phoneEditText.getText() != null &&
                        phoneEditText.getText().toString().length() == 11 &&
                        verificationCodeEditText.getText() != null &&
                        verificationCodeEditText.getText().toString().length() > 0);
                resendTextView.setExtraEnabled(phoneEditText.getText() != null);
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
        verificationCodeEditText.addTextChangedListener(new TextWatcher() {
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
                // Same enabling rule as the phone watcher, so editing the code alone can enable or
                // disable the button.
                verifyButton.setEnabled(codeSent && phoneEditText.getText() != null &&
                        phoneEditText.getText().toString().length() == 11 &&
                        verificationCodeEditText.getText() != null &&
                        verificationCodeEditText.getText().toString().length() > 0);
            }
        });
        verifyButton.setOnClickListener(v -> {
            AnalyticsHelper.onEvent(getContext(), "vercode_done");
            // The overlay stays until the bind result observer hides it.
            loadingView.setVisibility(View.VISIBLE);
            com.socks.library.KLog.d("bind phone");
            viewModel.bindPhone(phoneEditText.getText().toString(), verificationCodeEditText.getText().toString());
        });
        return view;
    }

    /**
     * Shows a string-resource toast using the application context.
     */
    public void showIntResult(Integer successString) {
        Context context = getContext();
        ToastUtils.makeToast(context.getApplicationContext(), successString, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a plain-text toast using the application context.
     */
    public void showTextResult(String successString) {
        Context context = getContext();
        ToastUtils.makeToastWithText(context.getApplicationContext(), successString, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a string-resource toast using the application context.
     */
    public void showResToast(Integer res) {
        Context context = getContext();
        ToastUtils.makeToast(context.getApplicationContext(), res, Toast.LENGTH_SHORT).show();
    }
}
