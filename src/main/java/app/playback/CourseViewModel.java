/*
 * Holds a course plus its fetched detail and sub-course list as LiveData. Nothing loads until
 * setCourseContent supplies the course; loadCourse then issues two independent requests using its
 * id. Each VIP state change runs them again.
 */
package app.playback;

import androidx.lifecycle.LiveData;

import cn.seltador.ease.domain.model.CourseContent;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.model.SubCourse;

import androidx.lifecycle.MutableLiveData;

import app.core.VipStateViewModel;
import app.network.ApiClient;

import java.util.List;

import io.reactivex.internal.functions.Functions;

public class CourseViewModel extends VipStateViewModel {

    public MutableLiveData<CourseContent> courseContent;
    public MutableLiveData<CourseContent.CourseDetail> courseDetail;
    public MutableLiveData<List<SubCourse>> subCourses;

    public CourseViewModel() {
        super();
        this.courseContent = new MutableLiveData<>();
        this.courseDetail = new MutableLiveData<>();
        this.subCourses = new MutableLiveData<>();
        // Does nothing here because courseContent is still empty at this point.
        loadCourse();
    }

    private void handleCourseDetail(Response<CourseContent.CourseDetail> response) throws Exception {
        if (response.isSuccess()) {
            // A failed response leaves the previous detail in place.
            courseDetail.setValue(response.data);
        }
    }

    private void handleSubCourses(Response<List<SubCourse>> response) throws Exception {
        if (response.isSuccess()) {
            subCourses.setValue(response.data);
        }
    }

    @Override
    public void onVipStateChanged() {
        super.onVipStateChanged();
        loadCourse();
    }

    public void loadCourse() {
        CourseContent content = courseContent.getValue();
        // Without a course there is no id to request.
        if (content == null) return;
        // The two requests run independently, so detail and sub-courses may arrive in either
        // order; errors are ignored.
        ApiClient.getInstance(1).fetchCourseDetail(content.id).subscribe(this::handleCourseDetail, Functions.emptyConsumer());
        ApiClient.getInstance(1).fetchSubCourses(content.id).subscribe(this::handleSubCourses, Functions.emptyConsumer());
    }

    public LiveData<CourseContent> getCourseContent() {
        return courseContent;
    }

    public LiveData<List<SubCourse>> getSubCourses() {
        return subCourses;
    }

    /**
     * Only the first course is accepted, and its data is loaded at once; later calls change
     * nothing.
     */
    public void setCourseContent(CourseContent content) {
        CourseContent exist = courseContent.getValue();
        if (exist == null) {
            courseContent.setValue(content);
            loadCourse();
        }
    }
}
