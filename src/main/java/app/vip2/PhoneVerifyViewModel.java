/*
 * Backs a phone verification form: checkPhone validates the number locally, sendVerifyCode asks
 * the server to send a code, and register binds the account with the phone and code. Each step
 * reports through its own LiveData, messageData for validation, verifyCodeResult for code sends
 * and registerResult for binding, the last two holding a Result success or error.
 */
package app.vip2;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import app.network.ApiClient;
import app.ui.login.LoginViewModel;
import app.ui.login.ValidationResult;
import app.util.SingleEventLiveData;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.repository.Result;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.socks.library.KLog;

import io.reactivex.functions.Consumer;

public class PhoneVerifyViewModel extends ViewModel {

    /**
     * Success carries 0; errors carry either the server's message wrapped in an exception or a
     * string resource id.
     */
    public MutableLiveData<Result<Integer>> registerResult = new MutableLiveData<>();

    public MutableLiveData<Result<Integer>> getRegisterResult() {
        return registerResult;
    }

    public PhoneVerifyViewModel() {
        new MutableLiveData<>();
        // verifyCodeResult has no initializer, so it is created here as a SingleEventLiveData.
        verifyCodeResult = new SingleEventLiveData<>();
    }

    public void register(String phone, String verifyCode) {
        ApiClient.getInstance(1)
                .bindAccount(phone, verifyCode)
                .subscribe(new Consumer<Response>() {
                    @Override
                    public void accept(Response response) throws Exception {
                        if (response.isSuccess()) {
                            registerResult.setValue(new Result.Success<>(0));
                        } else {
                            // The server message is preferred; a null or empty message falls back
                            // to the generic failure string.
                            if (!TextUtils.isEmpty(response.msg)) {
                                registerResult.setValue(new Result.Error(new Exception(response.msg)));
                            } else {
                                registerResult.setValue(new Result.Error(R.string.member_add_failed));
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network errors map to the generic failure string; the throwable itself
                        // is only printed.
                        throwable.printStackTrace();
                        registerResult.setValue(new Result.Error(R.string.member_add_failed));
                    }
                });
    }

    public final MutableLiveData<ValidationResult> messageData = new MutableLiveData<>();

    public LiveData<ValidationResult> getMessageData() {
        return messageData;
    }

    public MutableLiveData<Result<Integer>> verifyCodeResult;

    public MutableLiveData<Result<Integer>> getVerifyCodeResult() {
        return verifyCodeResult;
    }

    public void sendVerifyCode(String phone) {
        ApiClient.getInstance(1)
                .triggerAction(phone)
                .subscribe(new Consumer<Response>() {
                    @Override
                    public void accept(Response response) throws Exception {
                        if (response.isSuccess()) {
                            // The success value counts codes sent so far. Example: after two
                            // successful sends the value is 2 and the next makes it 3; if the held
                            // value is an error, counting restarts at 1.
                            int count = 0;
                            Result<Integer> result = verifyCodeResult.getValue();
                            if (result != null && result.isSuccess()) {
                                Result.Success<Integer> success = (Result.Success<Integer>) result;
                                count = success.getData();
                            }
                            KLog.d("get verify code result: " + response.code);
                            verifyCodeResult.setValue(new Result.Success<Integer>(++count));
                        } else {
                            verifyCodeResult.setValue(new Result.Error(R.string.verify_code_send_failed));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Unlike register, a network error here keeps the throwable's message and
                        // cause.
                        verifyCodeResult.setValue(new Result.Error(new Exception(throwable.getMessage(), throwable)));
                    }
                });
    }

    public void checkPhone(String phone) {
        // Format check only; no request is made.
        if (!LoginViewModel.isValidPhone(phone)) {
            messageData.setValue(new ValidationResult(R.string.phone_invalid, null));
        } else {
            // A valid number is reported through the one-argument constructor, an invalid one
            // through the string resource.
            messageData.setValue(new ValidationResult(true));
        }
    }

}
