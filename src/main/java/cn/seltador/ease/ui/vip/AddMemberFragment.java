/*
 * Adds a family member by verifying a phone number with an SMS code and then registering it.
 * PhoneVerifyViewModel, scoped to this fragment, validates the number on each edit, sends the code
 * and registers; FamilyVipViewModel, taken from the Application, is reloaded on success before the
 * activity finishes with RESULT_OK. The confirm button is enabled only after a code has been sent,
 * while the phone has 11 characters and the code is not empty. progressView is shown when a
 * request starts and hidden when its result arrives.
 */
package cn.seltador.ease.ui.vip;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.widget.ResendTextView;

import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.ui.login.ValidationResult;
import app.vip2.FamilyVipViewModel;
import app.vip2.PhoneVerifyViewModel;
import app.util.ResendCountdown;
import app.recycler.ToastUtils;

public class AddMemberFragment extends BaseFragment {
    public PhoneVerifyViewModel bindPhoneViewModel;
    public FamilyVipViewModel userViewModel;

    /**
     * Set from the success flag of each non-null phone validation result.
     */
    public boolean verified;
    public View progressView;
    /**
     * Becomes true after the first successful code send and is never cleared, so later phone edits
     * do not require a new code.
     */
    public boolean codeSent = false;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_add_member, container, false);
        bindPhoneViewModel = new ViewModelProvider(this)
                .get(PhoneVerifyViewModel.class);

        // The Application must implement ViewModelStoreOwner or this cast throws; scoping to it
        // keeps the family VIP data alive after this activity finishes.
        userViewModel = new ViewModelProvider((ViewModelStoreOwner) getActivity().getApplication()).get(FamilyVipViewModel.class);

        EditText phone = rootView.findViewById(R.id.phone);
        EditText code = rootView.findViewById(R.id.verify_code);
        Button confirmButton = rootView.findViewById(R.id.confirm);
        progressView = rootView.findViewById(R.id.progress);
        ResendTextView resendTextView = rootView.findViewById(R.id.send);
        // The send view starts disabled and is enabled by the phone watcher on the first edit.
        resendTextView.setExtraEnabled(false);

        phone.requestFocus();

        ResendCountdown countdown = new ResendCountdown(resendTextView);

        resendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.socks.library.KLog.debug("send/resend");

                // A validation result carrying a message resource blocks sending and shows that
                // message instead.
                ValidationResult result = bindPhoneViewModel.getMessageData().getValue();
                if (result != null && result.getMessageRes() != null){
                    ToastUtils.makeToastWithText(getContext(), getString(result.getMessageRes()), Toast.LENGTH_SHORT).show();
                    return;
                }

                progressView.setVisibility(View.VISIBLE);
                bindPhoneViewModel.sendVerifyCode(phone.getText().toString());
            }
        });

        bindPhoneViewModel.getMessageData().observe(getViewLifecycleOwner(), new Observer<ValidationResult>() {
            @Override
            public void onChanged(ValidationResult bindUserResult) {
                if (bindUserResult == null) {
                    return;
                }

                verified = bindUserResult.isSuccess();
            }
        });

        // Cleared before observing because the view model outlives a re-created view; a success
        // kept from an earlier attempt would otherwise be redelivered and finish the activity
        // again.
        bindPhoneViewModel.getRegisterResult().setValue(null);
        bindPhoneViewModel.getRegisterResult().observe(getViewLifecycleOwner(), new Observer<Result<Integer>>() {
            @Override
            public void onChanged(Result<Integer> result) {
                if (result == null) {
                    return;
                }
                progressView.setVisibility(View.GONE);
                if (result.isSuccess()){
                    userViewModel.loadFamilyVip();
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    result.showErrorToast(getContext());
                }
            }
        });

        bindPhoneViewModel.getVerifyCodeResult().observe(getViewLifecycleOwner(), new Observer<Result<Integer>>() {
            @Override
            public void onChanged(Result<Integer> result) {
                if (result == null){
                    return;
                }
                progressView.setVisibility(View.GONE);
                if (result.isSuccess()) {
                    codeSent = true;

                    // Same rule as the watchers minus codeSent, which was just set; for example, a
                    // 10-character phone keeps the button disabled even after a successful send.
                    confirmButton.setEnabled(phone.getText() != null && phone.getText().toString().length() == 11 &&
                            code.getText() != null && code.getText().toString().length() > 0);
                    countdown.start();
                    showToast(R.string.phone_verify_is_sent);
                    code.requestFocus();
                    com.socks.library.KLog.i("get verify code: " + result + " time!");
                } else {
                    // Any failed result is cast to Result.Error; a ResException shows its string
                    // resource, any other error its raw message.
                    Result.Error error = (Result.Error) result;
                    if (error.getError() instanceof Result.ResException) {
                        showToast(result.getErrResString());
                    } else
                        ToastUtils.makeToastWithText(getContext(), error.getError().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each phone edit revalidates the number through the view model, whose message
                // data the send button checks.
                bindPhoneViewModel.checkPhone(phone.getText().toString());
                // Example: with codeSent true, phone "12345678901" (11 characters) and code "1",
                // confirm is enabled; deleting the code's only character disables it again.
                confirmButton.setEnabled(codeSent && phone.getText() != null && phone.getText().toString().length() == 11 &&
                        code.getText() != null && code.getText().toString().length() > 0);
                resendTextView.setExtraEnabled(phone.getText() != null);
            }
        };

        phone.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus){
            }
        });

        phone.addTextChangedListener(watcher);

        code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                confirmButton.setEnabled(codeSent && phone.getText() != null && phone.getText().toString().length() == 11 &&
                        code.getText() != null && code.getText().toString().length() > 0);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Progress stays visible until the register result observer hides it.
                progressView.setVisibility(View.VISIBLE);
                com.socks.library.KLog.d("bind phone");
                bindPhoneViewModel.register(phone.getText().toString(), code.getText().toString());
            }
        });

        return rootView;
    }

    public void showToast(Integer id){
        // Uses the application context so the toast is not tied to the hosting activity.
        ToastUtils.makeToast(getContext().getApplicationContext(), id, Toast.LENGTH_SHORT).show();
    }
}
