package app.profile;

import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.repository.Result;

import f.q.p_2;
import f.q.x;

import app.state.UserSession;
import app.network.ApiClient;

import l.a.s.c;

public class ProfileEditViewModel extends x {

    public p_2<Result<Integer>> updateResult = new p_2<>();
    public p_2<Result<Integer>> avatarResult = new p_2<>();

    public p_2<Result<Integer>> getAvatarResult() {
        return avatarResult;
    }

    public p_2<Result<Integer>> getUpdateResult() {
        return updateResult;
    }

    public ProfileEditViewModel() {
    }

    /**
     * Only a successful response posts a result. A non-success response posts nothing, so
     * observers see no outcome.
     */
    public void updateProfile(String gender, String nickName, String birthday) {
        ApiClient.getInstance(1)
                .updateProfile(gender, nickName, birthday)
                .y(new c<Response>() {
                    @Override
                    public void accept(Response response) throws Exception {
                        if (response.isSuccess()) {
                            // Refreshes the session profile before reporting success, so screens
                            // reading UserSession pick up the new values.
                            UserSession.getInstance().fetchProfile();
                            updateResult.m(new Result.Success<>(1));
                        }
                    }
                }, new c<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        updateResult.m(new Result.Error(new Exception(throwable.getMessage(), throwable)));
                    }
                });
    }

    /**
     * fetchProfile is attached through g(), separately from the success and error handlers.
     */
    public void uploadAvatar(String path) {
        ApiClient.getInstance(1)
                .uploadFile(path)
                .g(new l.a.s.a() {
                    @Override
                    public void run() throws Exception {
                        UserSession.getInstance().fetchProfile();
                    }
                })
                .y(new c<Response>() {
                    @Override
                    public void accept(Response response) throws Exception {
                        if (response.isSuccess()) {
                            j.l.a.a.j("avatar", "upload success");
                            avatarResult.m(new Result.Success<>(1));
                        } else {
                            // A server-side rejection carries the server message. The
                            // RuntimeException cause is a placeholder and holds no details.
                            avatarResult.m(new Result.Error(new Exception(response.msg, new RuntimeException())));
                        }
                    }
                }, new c<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        avatarResult.m(new Result.Error(new Exception(throwable.getMessage(), throwable)));
                    }
                });
    }

}
