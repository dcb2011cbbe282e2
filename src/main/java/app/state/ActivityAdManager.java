package app.state;

import android.text.TextUtils;

import cn.seltador.ease.domain.model.ActivityAdBean;
import cn.seltador.ease.domain.model.Response;

import f.q.p_2;

import app.network.ApiClient;

import j.l.a.a;

import java.util.Collections;

import l.a.f_2;
import l.a.g_2;
import l.a.k_2;
import l.a.l_2;
import l.a.s.c;
import l.a.s.d;

public class ActivityAdManager {

    public static volatile ActivityAdManager instance;

    public p_2<ActivityAdBean> activityLive = new p_2<>();
    public boolean loaded;
    public int launchCount;

    public static ActivityAdManager getInstance() {
        if (instance == null) {
            instance = new ActivityAdManager();
        }
        return instance;
    }

    public void incrementDailyCount() {
        int current = AppPrefs.getInstance().getMediaOpenTimes();
        AppPrefs.getInstance().setMediaOpenTimes(current + 1);
    }

    /**
     * The count is emitted before the increment, so each call reports the value from before it
     * ran.
     */
    private void emitDailyCount(l_2 emitter) throws Exception {
        emitter.onSuccess(AppPrefs.getInstance().getMediaOpenTimes());
        incrementDailyCount();
    }

    private void onDailyCount(Integer count) throws Exception {
        // Only the third trigger is used, so the activity loads when the pre-increment count is
        // exactly 3.
        onThirdTrigger(count);
    }

    public final void loadActivity() {
        ApiClient.getInstance(1).fetchStringResponse()
                .m(new d<Response<String>, g_2<Response<ActivityAdBean>>>() {
                    @Override
                    public g_2<Response<ActivityAdBean>> apply(Response<String> stringResponse) throws Exception {
                        // Only a success with non-empty data goes on to fetch the fission activity
                        // ad.
                        if (stringResponse.isSuccess() && !TextUtils.isEmpty(stringResponse.data)) {
                            a.b("loadActivity " + stringResponse.data);
                            return ApiClient.getInstance(1).fetchActivityAds(Collections.singletonList(ActivityAdBean.VIP_AD_HOME_ACTIVITY_APP_FISSION));
                        }
                        a.b("loadActivity empty " + stringResponse.innerCode + " m: " + stringResponse.msg);
                        return f_2.j();
                    }
                })
                .y(new c<Response<ActivityAdBean>>() {
                               @Override
                               public void accept(Response<ActivityAdBean> response) throws Exception {
                                   a.b("loadActivity success");
                                   if (response.isSuccess() && response.data != null) {
                                       // loaded is reset to false whenever new ad data is
                                       // published.
                                       loaded = false;
                                       activityLive.m(response.data);
                                   }
                               }
                           },
                        new c<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Errors are only logged; activityLive keeps its previous value.
                                a.b("loadActivity " + throwable.getMessage());
                            }
                        });
    }

    public final void checkDailyCount() {
        k_2.b(emitter -> emitDailyCount(emitter))
                .t(l.a.v.a.c())
                .n(l.a.p.b.a.c())
                .r(this::onDailyCount, l.a.t.b.a.a());
    }

    public void onFirstTrigger(Integer count) {
        if (count == null || count != 1) {
            return;
        }
        loadActivity();
    }

    /**
     * launchCount lives in memory, so loadActivity fires on the fifth onLaunch of each process.
     * Every launch also advances the persisted counter.
     */
    public void onLaunch() {
        launchCount++;
        if (launchCount == 5) {
            loadActivity();
        }
        checkDailyCount();
    }

    public void onThirdTrigger(Integer count) {
        if (count == null || count != 3) {
            return;
        }
        loadActivity();
    }

    public void onSecondTrigger(Integer count) {
        if (count == null || count != 2) {
            return;
        }
        loadActivity();
    }

}
