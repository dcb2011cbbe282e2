/*
 * Fetches one default plan course from a paged content endpoint when constructed, and publishes
 * the course of the first page item. It publishes null when the page, its data or the item's
 * course is absent. Errors are ignored, so course keeps its previous value.
 */
package app.course.evaluation;

import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.CourseContent;
import cn.seltador.ease.domain.model.Page;
import cn.seltador.ease.domain.model.Response;

import androidx.lifecycle.MutableLiveData;

import app.network.ApiClient;
import app.core.VipStateViewModel;

import java.util.Optional;

import io.reactivex.functions.Consumer;

public class DefaultPlanViewModel extends VipStateViewModel {
    public MutableLiveData<CourseContent> course = new MutableLiveData<>();

    public DefaultPlanViewModel() {
        loadDefaultPlan();
    }

    public void loadDefaultPlan() {
        // Only the first element of the returned page is used, whatever the other arguments
        // select.
        ApiClient.getInstance(1)
                .fetchPagedContent("defaultSleepMemberPlan", false, 0L, 1, 1)
                .subscribe(new Consumer<Response<Page<ContentBean>>>() {
                    @Override
                    public void accept(Response<Page<ContentBean>> pageResponse) throws Exception {
                        if(pageResponse.isSuccess()) {
                            // Each step maps null or empty input onto an empty Optional, so null
                            // data, an empty list or a null courseResp all end as null.
                            CourseContent course = Optional.ofNullable(pageResponse.data)
                                    .map(Page::getSafeData)
                                    .filter(data -> !data.isEmpty())
                                    .map(data -> data.get(0))
                                    .map(content -> content.courseResp)
                                    .orElse(null);
                            // The outer-class qualifier is needed because the local variable
                            // course shadows the field inside this anonymous class; the null
                            // course is published as well.
                            DefaultPlanViewModel.this.course.setValue(course);
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Request errors are dropped, so course keeps its last value.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Exposes the mutable LiveData, so callers can also write to it.
     */
    public MutableLiveData<CourseContent> getCourse() {
        return this.course;
    }
}
