/*
 * Shows a guide screen that fades in and out. Its start button gets a click handler once
 * DefaultPlanViewModel delivers a non-null course. A click logs the action, opens
 * EvaluationActivity for that course and closes the guide.
 */
package cn.seltador.ease.ui.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.domain.model.CourseContent;
import cn.seltador.ease.http.worker.SendLogWorker;

import cn.seltador.ease.R;

import app.course.evaluation.DefaultPlanViewModel;

public class EvaluationGuideActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_evaluation_guide;
    }

    public DefaultPlanViewModel viewModel;

    public static void start(Context context) {
        Intent intent = new Intent(context, EvaluationGuideActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Overriding finish makes the exit use the same fade as the entry set in onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(DefaultPlanViewModel.class);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        TextView startButton = findViewById(R.id.start_button);
        toolbar.setNavigationIcon(R.mipmap.ic_action_close_gray);

        viewModel.getCourse().observe(this, (course) -> bindStartButton(startButton, course));
    }

    /**
     * A null course leaves the button without a handler, and each later non-null course replaces
     * the handler.
     */
    private void bindStartButton(TextView startButton, CourseContent course) {
        if (course != null) {
            startButton.setOnClickListener(v -> {
                onGuideClicked(course, v);
            });
        }
    }

    private void onGuideClicked(CourseContent course, View v) {
        SendLogWorker.sendLog("courseGuideStatus", "action=click");
        EvaluationActivity.start(this, course);
        finish();
    }
}
