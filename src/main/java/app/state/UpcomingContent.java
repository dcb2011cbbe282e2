/*
 * Keeps two server content lists as LiveData: ids of the newest content and a map of upcoming
 * content keyed by id. loadNewest fetches both. The newest source depends on the RestrictManager
 * cohort, and upcoming items already in the play trace are filtered out on io before being stored.
 * The other methods answer lookups against those stored values, such as whether an id is newest or
 * still scheduled, and build the release hint text from the days left.
 */
package app.state;

import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.Response;

import androidx.lifecycle.MutableLiveData;

import app.network.ApiClient;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Optional;
import java.util.stream.Collectors;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

public class UpcomingContent {
    public static volatile UpcomingContent instance;
    public MutableLiveData<List<Long>> newestIds = new MutableLiveData<>();
    public MutableLiveData<Map<Long, ContentBean>> upcomingBeans = new MutableLiveData<>();

    public static UpcomingContent getInstance() {
        if (instance == null) {
            instance = new UpcomingContent();
        }
        return instance;
    }

    /**
     * Cohort members get the list configured under a fixed code, and everyone else gets the
     * general new-contents list; both feed newestIds.
     */
    public void loadNewest() {
        // ABTest
        (RestrictManager.getInstance().isNewestCohort()
                ? ApiClient.getInstance(1).fetchContentsByCode("ab.newest.mediaId.v2")
                : ApiClient.getInstance(1).fetchNewContents())
                .subscribe(new Consumer<Response<List<ContentBean>>>() {
            @Override
            public void accept(Response<List<ContentBean>> contentList) throws Exception {
                // Unsuccessful or empty responses leave the previous ids in place.
                if (!contentList.isSuccess()) {
                    return;
                }

                if (contentList.data == null || contentList.data.isEmpty()) {
                    return;
                }

                newestIds.setValue(contentList.data.stream()
                        .map(ContentBean::getId)
                        .collect(Collectors.toList()));
            }
        }, Functions.emptyConsumer());

        ApiClient.getInstance(1).fetchHomeContents()
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(upcomingList -> {
                    if (!upcomingList.isSuccess()) {
                        return new ArrayList<ContentBean>();
                    }

                    if (upcomingList.data == null || upcomingList.data.isEmpty()) {
                        return new ArrayList<ContentBean>();
                    }

                    return upcomingList.data.stream()
                            .filter(bean -> {
                                // Voices and albums already in the play trace are dropped, and any
                                // other kind of bean always passes.
                                if (bean.isVoice()) {
                                    return PlayTraceManager.getInstance().getByVoiceId(bean.getId()) == null;
                                } else if (bean.isAlbum()) {
                                    return PlayTraceManager.getInstance().getByAlbumId(bean.getId()) == null;
                                } else {
                                    return true;
                                }
                            })
                            .collect(Collectors.toList());
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(list -> postUpcoming(list), Functions.emptyConsumer());
    }

    /**
     * Each item is cast to ContentBean. putIfAbsent keeps the first bean for a repeated id, and
     * LinkedHashMap keeps the server's order.
     */
    private void postUpcoming(List list) throws Exception {
        if (list == null || list.isEmpty()) {
            return;
        }

        Map<Long, ContentBean> map = new LinkedHashMap<>();
        for (Object item : list) {
            ContentBean bean = (ContentBean) item;
            map.putIfAbsent(bean.getId(), bean);
        }
        upcomingBeans.setValue(map);
    }

    public ContentBean getBean(long id) {
        // Returns null before the first successful load, or when the id is not among the upcoming
        // beans.
        Map<Long, ContentBean> map = upcomingBeans.getValue();
        return Optional.ofNullable(map)
                .map(beans -> beans.get(id))
                .orElse(null);
    }

    /**
     * The days from today to showAt choose the text. A missing bean or showAt gives the fallback
     * string. So does a date today or earlier, because formatReleaseHint returns null there and
     * Optional.map turns that into empty.
     */
    public String getReleaseHint(long id) {
        return Optional.ofNullable(UpcomingContent.getInstance().getBean(id))
                .map(bean -> bean.showAt)
                .map(showAt -> LocalDate.now().until(showAt, ChronoUnit.DAYS))
                .map(this::formatReleaseHint)
                .orElse("即将上线，敬请期待！");
    }

    /**
     * 1 and 2 give fixed texts, 5 gives the text with the count 5, and zero or negative returns
     * null.
     */
    public final String formatReleaseHint(long days) {
        if ((int) days <= 0) {
            return null;
        }
        switch ((int) days) {
            case 1:
                return "明天上线，敬请期待！";
            case 2:
                return "后天上线，敬请期待！";
            default:
                return String.format("%d天后上线，敬请期待！", days);
        }
    }

    public boolean isUpcoming(long id) {
        // With forecasting off, no id counts as upcoming.
        if (!RestrictManager.getInstance().isForecast()) {
            return false;
        }
        // True only when the bean exists and its showAt lies after the current date-time.
        return Optional.ofNullable(upcomingBeans.getValue())
                .map(map -> {
                    return map.get(id);
                })
                .map(bean -> {
                    return bean.showAt;
                })
                .map(showAt -> showAt.isAfter(LocalDateTime.now()))
                .orElse(false);
    }

    public boolean isNewest(long id) {
        // False until newestIds has been loaded.
        return Optional.ofNullable(newestIds.getValue())
                .map(ids -> ids.contains(id))
                .orElse(false);
    }
}
