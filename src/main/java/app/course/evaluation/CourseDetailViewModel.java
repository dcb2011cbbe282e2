package app.course.evaluation;

import androidx.lifecycle.LiveData;

import cn.seltador.ease.domain.model.CourseContent;
import cn.seltador.ease.domain.model.EvaluationContent;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.model.SubCourse;

import androidx.lifecycle.MutableLiveData;

import app.state.UserSession;
import app.network.ApiClient;
import app.core.VipStateViewModel;

import java.util.List;

import io.reactivex.internal.functions.Functions;

/**
 * Loads one course's detail, sub-courses and evaluation. For users with a profile it also loads
 * the evaluation finish result. Everything is requested again after a VIP state change.
 */
public class CourseDetailViewModel extends VipStateViewModel {
    public MutableLiveData<CourseContent> course = new MutableLiveData<>();
    public MutableLiveData<CourseContent.CourseDetail> courseDetail = new MutableLiveData<>();
    public MutableLiveData<List<SubCourse>> subCourses = new MutableLiveData<>();
    public MutableLiveData<EvaluationContent> evaluation = new MutableLiveData<>();
    public MutableLiveData<EvaluationContent.FinishResult> finishResult = new MutableLiveData<>();

    public CourseDetailViewModel() {
        loadCourse();
    }

    @Override
    public void onVipStateChanged() {
        super.onVipStateChanged();
        loadCourse();
    }

    public void loadCourse() {
        CourseContent course = this.course.d();
        // Without a course there is no id to request with. initCourse supplies the course and
        // triggers the load.
        if(course == null) {
            return;
        }

        // 加载详细内容
        ApiClient.getInstance(1)
                .fetchCourseDetail(course.id)
                .y(this::onCourseDetailLoaded, a.a());
        // 加载子课程
        ApiClient.getInstance(1)
                .fetchSubCourses(course.id)
                .y(this::onSubCoursesLoaded, a.a());
        // 加载评估
        ApiClient.getInstance(1)
                .fetchEvaluation(course.id)
                .y(this::onEvaluationLoaded, a.a());
        // 检查评估完成结果
        if(!UserSession.getInstance().hasProfile()) {
            // Without a profile the finish-result request is skipped and finishResult is given
            // null instead.
            finishResult.m(null);
            return;
        }
        ApiClient.getInstance(1)
                .fetchEvaluationReport(course.id)
                .y(this::onFinishResultLoaded, a.a());
    }

    private void onCourseDetailLoaded(Response<CourseContent.CourseDetail> data) throws Exception {
        // A failed response is dropped, and courseDetail keeps whatever it held before.
        if(data.isSuccess()) {
           courseDetail.m(data.data);
        }
    }

    private void onSubCoursesLoaded(Response<List<SubCourse>> data) throws Exception {
        if(data.isSuccess()) {
            subCourses.m(data.data);
        }
    }

    private void onEvaluationLoaded(Response<EvaluationContent> data) throws Exception {
        // Unlike the other handlers, this one also ignores a successful response whose data is
        // null.
        if(data.isSuccess() && data.data != null) {
            evaluation.m(data.data);
        }
    }

    private void onFinishResultLoaded(Response<EvaluationContent.FinishResult> data) throws Exception {
        if(data.isSuccess()) {
            finishResult.m(data.data);
        }
    }

    public LiveData<CourseContent> getCourse() {
        return this.course;
    }

    public LiveData<CourseContent.CourseDetail> getCourseDetail() {
        return this.courseDetail;
    }

    public LiveData<EvaluationContent> getEvaluation() {
        return this.evaluation;
    }

    public LiveData<EvaluationContent.FinishResult> getFinishResult() {
        return this.finishResult;
    }

    public LiveData<List<SubCourse>> getSubCourses() {
        return this.subCourses;
    }

    public void initCourse(CourseContent courseContent) {
        // Only the first course is accepted. Later calls are ignored and do not reload.
        if(this.course.d() == null) {
            this.course.m(courseContent);
            loadCourse();
        }
    }

    public boolean isCourseNotStarted() {
        List<SubCourse> list = this.subCourses.d();
        // A loaded but empty sub-course list always reports false. If the list is not loaded, the
        // answer falls through to the detail's started flag, and missing detail also reports
        // false.
        if(list != null && list.isEmpty()) {
            return false;
        }

        CourseContent.CourseDetail courseDetail = this.courseDetail.d();
        return courseDetail != null && !courseDetail.started;
    }
}
