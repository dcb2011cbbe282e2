/*
 * Shows the result of a finished evaluation, with text, text colour and a background image taken
 * from the FinishResult in the launching intent, plus a button that leads into the course. The
 * course from the intent seeds CourseDetailViewModel. Its course-detail and sub-course LiveData
 * both set the button's visibility through isCourseNotStarted. Both click handlers run the same
 * access gate. On success they open either the player on the first sub-course or a new evaluation,
 * and then close this screen.
 */
package cn.seltador.ease.ui.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.MyAppGlideModule;
import cn.seltador.ease.domain.model.CourseContent;
import cn.seltador.ease.domain.model.EvaluationContent;
import cn.seltador.ease.domain.model.SubCourse;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.ui.login.LoginActivity;
import cn.seltador.ease.ui.vip.VipCenterActivity;

import cn.seltador.ease.R;

import androidx.lifecycle.ViewModelProvider;

import app.state.RestrictManager;
import app.state.UserSession;
import app.course.evaluation.CourseDetailViewModel;

import java.util.Optional;

import com.bumptech.glide.Glide;

import java.util.List;

public class EvaluationResultActivity extends BaseActivity {

    public CourseDetailViewModel viewModel;

    public CourseContent course;
    public EvaluationContent.FinishResult finishResult;

    @Override
    public int getLayoutId() {
        return R.layout.activity_evaluation_result;
    }

    /**
     * Both objects travel as intent extras under "course" and "finishResult", the keys onCreate
     * reads back with getSerializableExtra. FLAG_ACTIVITY_NEW_TASK is what lets a non-Activity
     * context launch this screen.
     */
    public static void start(Context context, CourseContent item, EvaluationContent.FinishResult result) {
        Intent intent = new Intent(context, EvaluationResultActivity.class);
        intent.putExtra("course", item);
        intent.putExtra("finishResult", result);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The gate differs by course type. On a free course, non-VIP users go to the VIP centre tagged
     * "course_<id>". Unpaid VIPs go there tagged "limit_course_<id>" when the feature is closed
     * and the total spend is used up. Users without a profile go to login. On any other course
     * only a paying VIP passes. Each rejection returns before anything else runs.
     */
    public void onClickGotoCourse(View v) {
        if (RestrictManager.getInstance().isFreeCourse()) {
            if (!UserSession.getInstance().isVip()) {
                VipCenterActivity.startFrom(this, true, "course_" + course.id);
                return;
            }
            if (!RestrictManager.getInstance().isFeatureOpen() && UserSession.getInstance()
                    .isVipNotPay() && RestrictManager.getInstance().isTotalSpendOut()) {
                VipCenterActivity.startFrom(this, true, "limit_course_" + course.id);
                return;
            }
            if (!UserSession.getInstance().hasProfile()) {
                LoginActivity.start(this);
                return;
            }
        } else {
            if (!UserSession.getInstance().isPayVip() ) {
                VipCenterActivity.startFrom(this, true, "course_" + course.id);
                return;
            }
        }

        // Takes the subCourse of the first list entry. A null or empty list, or a null subCourse
        // on the first entry, yields null, and the click then does nothing.
        VoiceContent subCourse = Optional.ofNullable(viewModel.getSubCourses().getValue())
                .filter(list -> !list.isEmpty()).map(list -> list.get(0))
                .map(item -> item.subCourse).orElse(null);

        if (subCourse == null) {
            return;
        }

        // Finishing after the launch means Back from the player does not return to this result
        // screen.
        CoursePlayerActivity.start(this, subCourse, course);
        finish();
    }

    /**
     * Runs the same gate, in the same order, as onClickGotoCourse. Both read course.id, so they
     * rely on onCreate having restored a non-null course.
     */
    public void onClickTestAgain(View v) {
        if (RestrictManager.getInstance().isFreeCourse()) {
            if (!UserSession.getInstance().isVip()) {
                VipCenterActivity.startFrom(this, true, "course_" + course.id);
                return;
            }
            if (!RestrictManager.getInstance().isFeatureOpen() && UserSession.getInstance()
                    .isVipNotPay() && RestrictManager.getInstance().isTotalSpendOut()) {
                VipCenterActivity.startFrom(this, true, "limit_course_" + course.id);
                return;
            }
            if (!UserSession.getInstance().hasProfile()) {
                LoginActivity.start(this);
                return;
            }
        } else {
            if (!UserSession.getInstance().isPayVip() ) {
                VipCenterActivity.startFrom(this, true, "course_" + course.id);
                return;
            }
        }
        EvaluationActivity.start(this, course);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model is scoped to this activity.
        viewModel = new ViewModelProvider(this).get(CourseDetailViewModel.class);

        toolbar.setNavigationIcon(R.mipmap.ic_close);

        if (getIntent() != null) {
            course = (CourseContent) getIntent().getSerializableExtra("course");
            finishResult = (EvaluationContent.FinishResult) getIntent().getSerializableExtra("finishResult");

            // initCourse runs only when a course arrived in the intent.
            if (course != null) {
                viewModel.initCourse(course);
            }
        }

        TextView textView = findViewById(R.id.text);
        ImageView bgView = findViewById(R.id.image_cover);
        TextView gotoView = findViewById(R.id.goto_course);

        // Without a finish result, the text and background stay as the layout defines them.
        if (finishResult != null) {
            textView.setText(finishResult.text);
            textView.setTextColor(finishResult.getFontColor());

            // A white placeholder is shown until the image loads, which then appears with the
            // app's shared Glide transition.
            Glide.with(this).load(finishResult.bgImg)
                    .placeholder(new ColorDrawable(Color.WHITE))
                    .transition(MyAppGlideModule.transition())
                    .into(bgView);
        }

        // Both observers apply the same rule and ignore the value they receive, reading only
        // isCourseNotStarted. Whichever LiveData emits last therefore decides the button's
        // visibility.
        viewModel.getCourseDetail().observe(this, data -> updateDetailVisibility(gotoView, data));
        viewModel.getSubCourses().observe(this, list -> updateListVisibility(gotoView, list));
    }

    /**
     * The button is visible only while isCourseNotStarted is true.
     */
    private void updateListVisibility(TextView view, List<SubCourse> data) {
        boolean isUpdated = viewModel.isCourseNotStarted();

        view.setVisibility(isUpdated ? View.VISIBLE : View.GONE);
    }

    private void updateDetailVisibility(TextView view, CourseContent.CourseDetail data) {
        boolean isUpdated = viewModel.isCourseNotStarted();

        view.setVisibility(isUpdated ? View.VISIBLE : View.GONE);
    }

}
