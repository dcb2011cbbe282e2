/*
 * Sends profile edits and avatar uploads through ApiClient, then asks UserSession to refresh the
 * profile. Outcomes go to updateResult and avatarResult as Result<Integer>, where 1 means success.
 */
package app.profile;

import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.repository.Result;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.state.UserSession;
import app.network.ApiClient;

import io.reactivex.functions.Consumer;

public class ProfileEditViewModel extends ViewModel {

    public MutableLiveData<Result<Integer>> updateResult = new MutableLiveData<>();
    public MutableLiveData<Result<Integer>> avatarResult = new MutableLiveData<>();

    public MutableLiveData<Result<Integer>> getAvatarResult() {
        return avatarResult;
    }

    public MutableLiveData<Result<Integer>> getUpdateResult() {
        return updateResult;
    }

    public ProfileEditViewModel() {
    }

    /**
     * Only a successful response or a transport error publishes a value. A response that is not
     * successful leaves updateResult unchanged.
     */
    public void updateProfile(String gender, String nickName, String birthday) {
        ApiClient.getInstance(1)
                .updateProfile(gender, nickName, birthday)
                .subscribe(new Consumer<Response>() {
                    @Override
                    public void accept(Response response) throws Exception {
                        if (response.isSuccess()) {
                            // The refresh is started before Success is published, and observers
                            // are not told when the refresh finishes.
                            UserSession.getInstance().fetchProfile();
                            updateResult.setValue(new Result.Success<>(1));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        updateResult.setValue(new Result.Error(new Exception(throwable.getMessage(), throwable)));
                    }
                });
    }

    /**
     * fetchProfile is attached through doFinally(), separately from the success and error handlers.
     */
    public void uploadAvatar(String path) {
        // doFinally runs when the upload terminates with success or error, and also on disposal,
        // so the profile is refreshed even after a failed upload.
        ApiClient.getInstance(1)
                .uploadAvatar(path)
                .doFinally(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        UserSession.getInstance().fetchProfile();
                    }
                })
                .subscribe(new Consumer<Response>() {
                    @Override
                    public void accept(Response response) throws Exception {
                        if (response.isSuccess()) {
                            com.socks.library.KLog.i("avatar", "upload success");
                            avatarResult.setValue(new Result.Success<>(1));
                        } else {
                            // A failed response carries the server's msg as the error message.
                            avatarResult.setValue(new Result.Error(new Exception(response.msg, new RuntimeException())));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        avatarResult.setValue(new Result.Error(new Exception(throwable.getMessage(), throwable)));
                    }
                });
    }

}
