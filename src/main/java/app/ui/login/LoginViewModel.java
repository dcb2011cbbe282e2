/*
 * Drives the login screens: field validation, password, SMS-code, one-key and WeChat logins, phone
 * binding and verification-code requests. The login calls go through ApiClient, and a map step
 * saves the profile through UserSession and calls onLoginSuccess before a LoginResult is posted to
 * loginResult, weixinResult or bindResult. onLoginSuccess fans out follow-up syncs to other
 * singletons and submits any question cached locally for the user. A WeChat login starts with
 * startWeixinAuth, and the code it yields comes back through loginWithWeixinCode, which either
 * logs in or asks for a phone number.
 */
package app.ui.login;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import cn.seltador.ease.MainActivity;
import cn.seltador.ease.R;
import cn.seltador.ease.app.App;
import cn.seltador.ease.bean.UserProfile;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.storage.dao.Setting;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import androidx.lifecycle.MutableLiveData;

import app.network.ApiClient;
import app.state.AmbianceSettingsStore;
import app.state.AwardRepository;
import app.state.UserSession;
import app.state.MoodCalendar;
import app.state.UnlockManager;
import app.util.SingleEventLiveData;

import com.socks.library.KLog;

import java.util.Date;
import java.util.Objects;
import java.util.regex.Pattern;

import io.reactivex.Single;

public class LoginViewModel extends androidx.lifecycle.ViewModel {
    public final MutableLiveData<ValidationResult> phoneValidation = new MutableLiveData<>();
    public final MutableLiveData<ValidationResult> passwordValidation = new MutableLiveData<>();
    /**
     * loginResult carries password, SMS and one-key outcomes, while bindResult and weixinResult
     * carry phone binding and WeChat outcomes.
     */
    public MutableLiveData<LoginResult> loginResult = new MutableLiveData<>();
    public MutableLiveData<LoginResult> bindResult = new MutableLiveData<>();
    public MutableLiveData<LoginResult> weixinResult = new MutableLiveData<>();
    /**
     * Holds the running count of successful code sends as Success(n), or an Error; see
     * sendVerifyCode.
     */
    public MutableLiveData<Result<Integer>> verifyCodeStatus = new SingleEventLiveData<>();

    /**
     * referrer and homeActivity are only stored and returned here; homeActivity stays MainActivity
     * until setHomeActivity replaces it.
     */
    public String referrer;
    public Class<?> homeActivity = MainActivity.class;
    /**
     * Created lazily by startWeixinAuth and reused on later calls.
     */
    public IWXAPI wxApi;
    /**
     * Last code passed to loginWithWeixinCode, used to ignore a repeated delivery of the same
     * code.
     */
    public String lastWeixinCode;

    /**
     * The argument is not kept. The methods reach UserSession through getInstance() directly.
     */
    public LoginViewModel(UserSession userRepository) {
    }

    // Phone number check: "1" followed by 10 digits
    public static boolean isValidPhone(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            // Null or empty input returns false before the pattern runs; a ten-digit string or one
            // starting with 2 fails the match.
            return Pattern.compile("^1\\d{10}$").matcher(phone).matches();
        }
        return false;
    }

    /**
     * Shared success path for registerWithPhone: a success saves and returns the profile, a
     * failure with server text becomes a StringException, and a failure without text returns null,
     * which RxJava 2's map rejects with a NullPointerException, so handleLoginError shows the
     * fallback text.
     */
    private UserProfile handleLoginResponse(Response<UserProfile> response) throws Exception {
        if (response.isSuccess()) {
            UserProfile data = response.data;
            UserSession.getInstance().saveProfile(data);
            onLoginSuccess();
            return data;
        } else if (!TextUtils.isEmpty(response.msg)) {
            throw new Result.StringException(response.msg);
        }

        return null;
    }

    private void notifyLoggedIn(UserProfile profile) throws Exception {
        KLog.d("logged in");
        // profile.token is wrapped only to select the success constructor of LoginResult.
        loginResult.setValue(new LoginResult(new Token(profile.token)));
    }

    private void handleLoginError(String loginError, Throwable throwable) throws Exception {
        throwable.printStackTrace();

        // Resource-id errors and server-text errors keep their own message; anything else shows
        // the caller's fallback loginError string.
        if (throwable instanceof Result.ResException) {
            loginResult.setValue(new LoginResult(((Result.ResException) throwable).getErrStringRes()));
        } else if (throwable instanceof Result.StringException) {
            loginResult.setValue(new LoginResult(((Result.StringException) throwable).getErrString()));
        } else {
            loginResult.setValue(new LoginResult(loginError));
        }
    }

    /**
     * Posts either a failed result carrying invalid_phone or a plain success for the form to
     * observe.
     */
    public void validatePhone(String phone) {
        if (!isValidPhone(phone)) {
            phoneValidation.setValue(new ValidationResult(R.string.invalid_phone, null));
        } else {
            phoneValidation.setValue(new ValidationResult(true));
        }
    }

    public void validatePassword(String password) {
        if (!isValidPassword(password)) {
            passwordValidation.setValue(
                    new ValidationResult(null, R.string.invalid_password));
        } else {
            passwordValidation.setValue(new ValidationResult(true));
        }
    }

    public boolean startWeixinAuth() {
        if(wxApi == null)
            wxApi = WXAPIFactory.createWXAPI(App.getInstance(), "YOUR_WX_APP_ID", false);

        // Without the app installed no request is sent; the screen learns why through weixinResult
        // and the false return.
        if (!wxApi.isWXAppInstalled()) {
            KLog.i("wx not installed");
            weixinResult.setValue(new LoginResult(R.string.weixin_not_installed));
            return false;
        }

        // Registers the app id, then asks WeChat for an authorization with user-info scope; the
        // return value only says whether sendReq accepted the request, not whether the user
        // approved it.
        wxApi.registerApp("YOUR_WX_APP_ID");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "WEIXIN_STATE";
        boolean result = wxApi.sendReq(req);
        return result;
    }


    public void loginWithWeixinCode(String code) {
        KLog.d("loginWithWeixinCode");

        // A code equal to the last one is ignored, which also drops a null code on the first call,
        // since both values are null.
        if(Objects.equals(lastWeixinCode, code)) {
            return;
        }

        // Stored before the request, so a code whose login fails is not retried with the same
        // value.
        lastWeixinCode = code;
        KLog.debug("start loginWithWeixinCode");
        ApiClient.getInstance(1)
                .loginWithToken(code)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(response -> {
                    // A failed response or missing data returns null, which RxJava 2 turns into an
                    // error that the handler below reports as weixin_get_token_error.
                    if (response.isSuccess() && response.data != null) {
                        if(!response.data.connectedPhone) {
                            // 需要补充手机号码，对资料进行预存
                            UserSession.getInstance().updateProfile(response.data);
                        } else {
                            // 可以直接登录，对资料进行保存
                            UserSession.getInstance().saveProfile(response.data);
                            onLoginSuccess();
                        }

                        return response.data;
                    }
                    return null;
                })
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(profile -> {
                    KLog.d("logged in");

                    // The same connectedPhone flag decides the outcome: a token result for a
                    // complete login, or weixin_require_phone so the screen can ask for a number.
                    if(profile.connectedPhone) {
                        weixinResult.setValue(new LoginResult(new Token(profile.token)));
                    } else {
                        weixinResult.setValue(new LoginResult(R.string.weixin_require_phone));
                    }

                }, throwable -> {
                    throwable.printStackTrace();
                    // 微信登录获取Token失败
                    weixinResult.setValue(new LoginResult(R.string.weixin_get_token_error));
                });
    }

    /**
     * Runs after saveProfile, from inside the login map steps; each call hands off to another
     * singleton, and submitPendingQuestion looks up the cached question for the current uid.
     */
    public void onLoginSuccess() {
        UserSession.getInstance().fetchProfile();
        AmbianceSettingsStore.getInstance().syncReminder();
        AwardRepository.getInstance().syncAwards();
        UnlockManager.getInstance().reloadUnlocks();
        MoodCalendar.getInstance().uploadOfflineMoods();
        submitPendingQuestion();
    }

    public void setReferrer(String ref) {
        referrer = ref;
    }

    public void setHomeActivity(Class<?> home) {
        this.homeActivity = home;
    }

    public void submitPendingQuestion() {
        // Reads the stored menu id and writes 0 back with a new update date, so a cached question
        // is submitted at most once; with no Setting row it emits 0.
        Single.<Long>create(emitter -> {
            // 读取之前缓存的提问
            Setting setting = AppDatabase.getInstance().settingDao().findDataByUserId(UserSession.getInstance().getUid());
            if(setting == null) {
                emitter.onSuccess(0L);
            } else {
                Long menuId = setting.menuId;
                setting.menuId = 0L;
                setting.updateDate = new Date();
                AppDatabase.getInstance().settingDao().update(setting);

                emitter.onSuccess(menuId);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(menuId -> {
            // Only a positive id is submitted, and the outcome is only logged, never retried.
            if(menuId != null && menuId > 0) {
                ApiClient.getInstance(1)
                        .submitQuestionTag(menuId)
                        .subscribe(response -> {
                            KLog.i("submit question end");
                        }, throwable -> {
                            KLog.w("submit question error");
                        });
            }
        });
    }

    /**
     * Unlike the logins, success here saves no profile; it refreshes it through fetchProfile and
     * syncs the reminder.
     */
    public void bindPhone(String phone, String code) {
        ApiClient.getInstance(1).bindPhone(phone, code)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(response -> {
                    if (response.isSuccess()) {
                        UserSession.getInstance().fetchProfile();
                        AmbianceSettingsStore.getInstance().syncReminder();
                        return response.data;
                    } else if (!TextUtils.isEmpty(response.msg)) {
                        throw new Result.StringException(response.msg);
                    }
                    return null;
                })
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        profile -> {
                            // An empty Token only selects LoginResult's success constructor.
                            bindResult.setValue(new LoginResult(new Token("")));
                },
                        throwable -> {
                    throwable.printStackTrace();

                    // Same error mapping as the logins, with bind_phone_error as fallback; a
                    // success response with null data also lands there through RxJava 2's null
                    // check in map.
                    if (throwable instanceof Result.ResException) {
                        bindResult.setValue(new LoginResult(((Result.ResException) throwable).getErrStringRes()));
                    } else if (throwable instanceof Result.StringException) {
                        bindResult.setValue(new LoginResult(((Result.StringException) throwable).getErrString()));
                    } else {
                        bindResult.setValue(new LoginResult(R.string.bind_phone_error));
                    }
                });
    }

    public String getReferrer() {
        return referrer;
    }

    public MutableLiveData<LoginResult> getBindResult() {
        return bindResult;
    }

    public Class<?> getHomeActivity() {
        return homeActivity;
    }

    public LiveData<ValidationResult> getPhoneValidation() {
        return phoneValidation;
    }

    public MutableLiveData<LoginResult> getLoginResult() {
        return loginResult;
    }

    public MutableLiveData<Result<Integer>> getVerifyCodeStatus() {
        return verifyCodeStatus;
    }

    /**
     * Counts successful sends: each success posts the previous Success count plus one, so two
     * sends in a row give Success(2), while an Error in between restarts the count at 1.
     */
    public void sendVerifyCode(String phone) {
        ApiClient.getInstance(1).triggerEvent(phone)
                .subscribe(response -> {
                    if(response.isSuccess()) {
                        Result<Integer> vcs = verifyCodeStatus.getValue();
                        int c = 0;
                        if(vcs != null && vcs.isSuccess()) {
                            c = ((Result.Success<Integer>)vcs).getData();
                        }

                        KLog.d("get verify code result: " + response.code);
                        verifyCodeStatus.setValue(new Result.Success<>(++c));
                    } else {
                        verifyCodeStatus.setValue(new Result.Error(R.string.verify_code_error));
                    }
                }, throwable -> {
                    // Transport failures are wrapped with their message so the observer gets an
                    // Error that carries an exception.
                    verifyCodeStatus.setValue(new Result.Error(new Exception((throwable).getMessage(), throwable)));
                });
    }

    // Password check: at least 4 characters after trimming
    public final boolean isValidPassword(String password) {
        // Trimming means "  abc  " counts as 3 characters and fails; null also fails.
        return password != null && password.trim().length() >= 4;
    }

    public LiveData<ValidationResult> getPasswordValidation() {
        return passwordValidation;
    }

    public MutableLiveData<LoginResult> getWeixinResult() {
        return weixinResult;
    }

    /**
     * A success saves the profile and runs onLoginSuccess inside map before notifyLoggedIn posts
     * the token; server text becomes a StringException, and other errors fall back to
     * login_failed.
     */
    public void loginWithPassword(String phone, String password) {
        ApiClient.getInstance(1).login(phone, password)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(response -> {
                    if (response.isSuccess()) {
                        UserSession.getInstance().saveProfile(response.data);
                        onLoginSuccess();
                        return response.data;
                    } else if (!TextUtils.isEmpty(response.msg)) {
                        throw new Result.StringException(response.msg);
                    }
                    return null;
                })
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::notifyLoggedIn, throwable -> {
                    throwable.printStackTrace();

                    if (throwable instanceof Result.ResException) {
                        loginResult.setValue(new LoginResult(((Result.ResException) throwable).getErrStringRes()));
                    } else if (throwable instanceof Result.StringException) {
                        loginResult.setValue(new LoginResult(((Result.StringException) throwable).getErrString()));
                    } else {
                        loginResult.setValue(new LoginResult(R.string.login_failed));
                    }
                });
    }

    /**
     * Same flow as loginWithPassword: the SMS code goes in the password slot of the same login
     * call.
     */
    public void loginWithSmsCode(String phone, String code) {
        ApiClient.getInstance(1).login(phone, code)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(response -> {
                    if (response.isSuccess()) {
                        UserProfile data = response.data;
                        UserSession.getInstance().saveProfile(data);
                        onLoginSuccess();
                        return data;
                    } else if (!TextUtils.isEmpty(response.msg)) {
                        throw new Result.StringException(response.msg);
                    }
                    return null;
                })
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::notifyLoggedIn, throwable -> {
                    throwable.printStackTrace();

                    if (throwable instanceof Result.ResException) {
                        loginResult.setValue(new LoginResult(((Result.ResException) throwable).getErrStringRes()));
                    } else if (throwable instanceof Result.StringException) {
                        loginResult.setValue(new LoginResult(((Result.StringException) throwable).getErrString()));
                    } else {
                        loginResult.setValue(new LoginResult(R.string.login_failed));
                    }
                });
    }

    /**
     * loginWithOneKey takes the token first and the phone second; errors without a message of
     * their own use the caller's loginError text.
     */
    public void registerWithPhone(String phone, String resultToken, String loginError) {
        ApiClient.getInstance(1).loginWithOneKey(resultToken, phone)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(this::handleLoginResponse)
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::notifyLoggedIn, throwable -> {
                    handleLoginError(loginError, throwable);
                });
    }
}
