/*
 * Runs a course evaluation by passing the course extra to EvaluationViewModel and observing its
 * result. On success it opens EvaluationResultActivity with the course and the finish result, then
 * closes itself. On failure it shows the result's own error toast.
 */
package cn.seltador.ease.ui.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.domain.model.CourseContent;
import cn.seltador.ease.domain.model.EvaluationContent;
import cn.seltador.ease.domain.repository.Result;

import cn.seltador.ease.R;

import app.course.evaluation.EvaluationViewModel;

public class EvaluationActivity  extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_evaluation;
    }

    public EvaluationViewModel viewModel;
    public CourseContent course;
    public static void start(Context context, CourseContent course) {
        Intent intent = new Intent(context, EvaluationActivity.class);
        intent.putExtra("course", course);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel  = new ViewModelProvider(this).get(EvaluationViewModel.class);
        // Without a course extra, initCourse is skipped but the result observer is still
        // registered.
        if (getIntent() != null) {
            course = (CourseContent) getIntent().getSerializableExtra("course");
            if (course != null) {
                viewModel.initCourse(course);
            }
        }
        viewModel.getResult().observe(this, this::onResult);
    }


    private void onResult(Result result) {
        // A null value, such as before anything has been posted, is ignored.
        if (result == null) {
            return;
        }

        if (result.isSuccess()) {
            // The course is read back from the view model rather than from the field set in
            // onCreate.
            EvaluationResultActivity.start(this, (CourseContent) viewModel.getCourse().getValue(),
                    (EvaluationContent.FinishResult) result.getData());
            finish();
        } else {
            result.showErrorToast(this);
        }
    }
}
