/*
 * Drives one evaluation session for a course. initCourse stores the course and requests the init
 * data, which supplies the evaluation questions and a session id. The screen reads questions by
 * position through getQuestion. submitEvaluation asks the server for the result of that id and
 * publishes Success with the FinishResult, or an Error with the server message, a fallback string
 * or the thrown exception.
 */
package app.course.evaluation;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.CourseContent;
import cn.seltador.ease.domain.model.EvaluationContent;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.repository.Result;

import androidx.lifecycle.MutableLiveData;

import app.network.ApiClient;
import app.util.SingleEventLiveData;
import app.core.VipStateViewModel;

import java.util.Optional;

import io.reactivex.internal.functions.Functions;

public class EvaluationViewModel extends VipStateViewModel {
    public MutableLiveData<CourseContent> course = new MutableLiveData<>();
    public MutableLiveData<EvaluationContent> evaluation = new MutableLiveData<>();
    public MutableLiveData<Long> evaluationId = new MutableLiveData<>();
    public MutableLiveData<Result<EvaluationContent.FinishResult>> result = new SingleEventLiveData<>();

    public EvaluationViewModel() {
        // 加载评估
        loadEvaluationInit();
    }

    public void submitEvaluation() {
        ApiClient.getInstance(1)
                .fetchEvaluationResult(getEvaluationId())
                .subscribe(result -> onSubmitResult(result),
                        e -> onSubmitError(e));
    }

    public void loadEvaluationInit() {
        CourseContent course = this.course.getValue();
        if(course == null) {
            return;
        }

        ApiClient.getInstance(1)
                .fetchEvaluationInit(course.id)
                .subscribe(this::onEvaluationInit, Functions.emptyConsumer());
    }

    private void onSubmitResult(Response<EvaluationContent.FinishResult> result) throws Exception {
        if(result.isSuccess()) {
            // A success with null data is still wrapped in Success, so observers must accept a
            // null FinishResult.
            this.result.setValue(new Result.Success<>(result.data));
        } else {
            if(!TextUtils.isEmpty(result.msg)) {
                this.result.setValue(new Result.Error(result.msg));
            } else {
                this.result.setValue(new Result.Error(R.string.submit_failed));
            }
        }
    }

    private void onSubmitError(Throwable e) throws Exception {
        // Wraps the throwable as the cause so its stack trace is kept.
        this.result.setValue(new Result.Error(new Exception(e.getMessage(), e)));
    }

    private void onEvaluationInit(Response<EvaluationContent.EvaluationInit> init) throws Exception {
        // Both values change together only on a successful reply with data; otherwise the earlier
        // ones stay.
        if(init.isSuccess() && init.data != null) {
            evaluation.setValue(init.data.evaluation);
            evaluationId.setValue(init.data.id);
        }
    }

    public LiveData<CourseContent> getCourse() {
        return this.course;
    }

    public LiveData<EvaluationContent> getEvaluation() {
        return this.evaluation;
    }

    public LiveData<Result<EvaluationContent.FinishResult>> getResult() {
        return this.result;
    }

    public EvaluationContent.Question getQuestion(int position) {
        EvaluationContent evaluation = this.evaluation.getValue();
        // Only the upper bound is checked, so position must not be negative; for example, with 3
        // questions, position 3 returns null.
        if(evaluation != null &&
                evaluation.questions != null &&
                evaluation.questions.size() > position) {
            return evaluation.questions.get(position);
        }
        return null;
    }

    public long getEvaluationId() {
        // Gives 0 until onEvaluationInit has stored an id.
        return Optional.ofNullable(evaluationId.getValue())
                .orElse(0L);
    }

    public void initCourse(CourseContent courseContent) {
        // Only the first call stores a course and loads; later calls are ignored.
        if(this.course.getValue() == null) {
            this.course.setValue(courseContent);
            loadEvaluationInit();
        }
    }
}
