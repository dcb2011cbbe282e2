/*
 * Sends one answer to the server and turns the reply into a Result on resultLiveData. A reply that
 * succeeds with data true becomes Success(0). Any other reply becomes an Error carrying the server
 * message, or a fixed string resource when the message is empty. A thrown error becomes an Error
 * that wraps it.
 */
package app.course.evaluation;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.repository.Result;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.network.ApiClient;
import app.util.SingleEventLiveData;

public class BaseEvaluationViewModel extends ViewModel {
    public MutableLiveData<Result<Integer>> resultLiveData = new SingleEventLiveData<>();

    private void handleResponse(Response<Boolean> response) throws Exception {
        // data is a Boolean, so it is checked for null before unboxing; false or null both count
        // as failure.
        if(response.isSuccess() && response.data != null && response.data) {
            resultLiveData.setValue(new Result.Success<>(0));
        } else {
            // 提交失败
            if (!TextUtils.isEmpty(response.msg)) {
                resultLiveData.setValue(new Result.Error(response.msg));
            } else {
                resultLiveData.setValue(new Result.Error(R.string.submit_failed));
            }
        }
    }

    private void handleError(Throwable e) throws Exception {
        // Keeps the original throwable as the cause, so its stack trace is not lost.
        resultLiveData.setValue(new Result.Error(new Exception(e.getMessage(), e)));
    }

    public LiveData<Result<Integer>> getResult() {
        return resultLiveData;
    }

    /**
     * Returns at once; the outcome reaches callers only through getResult.
     */
    public void postEvaluation(long evaluationId, long questionId, String answer) {
        ApiClient.getInstance(1)
                .submitAnswer(
                        evaluationId,
                        questionId,
                        answer)
                .subscribe(response -> handleResponse(response),
                        e -> handleError(e));

    }
}
