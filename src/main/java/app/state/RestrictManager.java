/*
 * Keeps one Restrict record in memory and answers a large number of yes/no, count and key
 * questions from it. The singleton subscribes to the DAO's latest-record LiveData when it is
 * built. Each emission lands in restrictLive through onRestrictLoaded, and every query reads
 * restrictLive's current value, falling back to a fixed default while no record is loaded.
 * Mutating methods change the shared Restrict object in place and pass it to saveRestrict, which
 * publishes it on restrictLive and inserts it into the database on a pool thread. Many answers are
 * also gated by isFeatureOpen, which returns false, or combined with UserSession,
 * ActiveRecordManager and a few volatile process-lifetime flags.
 */
package app.state;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.Award;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.storage.dao.Restrict;
import cn.seltador.ease.ui.pay.AliPayActivity;
import cn.seltador.ease.ui.pay.WxPayActivity;

import app.util.DeviceInfo;
import app.util.ThreadPoolManager;

import java.util.Optional;

/**
 * Singleton facade over the Restrict record. State lives in the three LiveData fields and five
 * volatile flags below. It changes only through the record, mark, add, reset and refresh methods,
 * saveRestrict and setPayFlag; the query methods only read it.
 */
public class RestrictManager {

    /**
     * Created lazily by getInstance. Because it is volatile, a thread that reads a non-null
     * reference sees the object fully constructed.
     */
    public static volatile RestrictManager instance;
    /**
     * Null until the DAO emits a record. The same Restrict object is mutated in place by the add,
     * mark and record methods before saveRestrict runs, so readers on any thread see a change
     * before the database insert finishes.
     */
    public final MutableLiveData<Restrict> restrictLive = new MutableLiveData<>();
    /**
     * Written here only by onRestrictLoaded, and only when the answer changes. Observers therefore
     * get one event per null-to-record or record-to-null transition, not one per database
     * emission.
     */
    public final MutableLiveData<Boolean> hasRestrictLive = new MutableLiveData<>();
    /**
     * Kept in memory only. setPayFlag posts true, nothing in this class persists or clears it, and
     * isPayShowedOrFlag treats its initial null as false.
     */
    public final MutableLiveData<Boolean> payFlagLive = new MutableLiveData<>();
    /**
     * Rewritten by each recordCompleted call from the stored completed count; isPlayCompleted ORs
     * it with the record's own play-completed answer.
     */
    public volatile boolean playCompleted = false;
    /**
     * Set by markOnboardSkipped before its null check, so the skip is remembered for the rest of
     * the process even when no record has loaded yet.
     */
    public volatile boolean onboardSkipped = false;
    /**
     * Set by markRetainEventSent only after a record is present; isRetainEventSentOrFlag ORs it
     * with the stored field.
     */
    public volatile boolean retainSent = false;
    /**
     * Set by markPreDialogEventSent only after a record is present; read by
     * isPreDialogEventSentOrFlag.
     */
    public volatile boolean preDialogSent = false;
    /**
     * Set by markPotential before its null check, so isPotential can answer true even when the
     * record could not be updated.
     */
    public volatile boolean potential = false;

    /**
     * LiveData.observeForever must be called on the main thread, so the first getInstance call
     * must happen there. The observer is never removed, so this instance stays subscribed for the
     * life of the process.
     */
    public RestrictManager() {
        // Keep the in-memory restrict in sync with the latest database record
        AppDatabase.getInstance().restrictDao().findLatest().observeForever(this::onRestrictLoaded);
    }

    /**
     * Each private add or set helper below changes one counter or flag on the object it receives,
     * then persists it through saveRestrict. Callers pass restrictLive's current value, so the
     * change lands on the shared object before it is written.
     */
    private void addScoreTimes(Restrict res) {
        res.increaseScoreTimes();
        saveRestrict(res);
    }

    private void addShareGiftTimes(Restrict res) {
        res.increaseShareGiftTimes();
        saveRestrict(res);
    }

    private void addVolumeControllerTimes(Restrict res) {
        res.increaseVolumeControllerTimes();
        saveRestrict(res);
    }

    /**
     * Read back through isCountDownPopUseless. That method defaults to true, so the stored flag
     * only matters once a record exists.
     */
    private void setCountDownPopUseless(Restrict res) {
        res.countDownPopUseless = true;
        saveRestrict(res);
    }

    /**
     * Sets the stored flag. markPotential also sets the volatile potential field, and isPotential
     * checks that field first.
     */
    private void setPotential(Restrict res) {
        res.isPotential = true;
        saveRestrict(res);
    }

    private void setSceneHomeTipsShowed(Restrict res) {
        res.sceneHomeTipsShowed = true;
        saveRestrict(res);
    }

    private void setScenePlayerTipsShowed(Restrict res) {
        res.scenePlayerTipsShowed = true;
        saveRestrict(res);
    }

    private void setStopTipsShowed(Restrict res) {
        res.stopTipsShowed = true;
        saveRestrict(res);
    }

    /**
     * Runs as the observeForever callback on the main thread, which setValue requires. The
     * presence check reads back the value just set, so an emission of null turns hasRestrictLive
     * false. Example: emissions null, record A, record B set hasRestrictLive to false, then true,
     * and leave it untouched for B.
     */
    private void onRestrictLoaded(Restrict restrict) {
        restrictLive.setValue(restrict);
        final boolean has = restrictLive.getValue() != null;
        // The first emission always writes, because hasRestrictLive starts as null. After that a
        // write happens only when presence flips.
        if (hasRestrictLive.getValue() == null || hasRestrictLive.getValue() != has) {
            hasRestrictLive.setValue(has);
        }
    }

    /**
     * Builds the instance on first use without a lock. The constructor registers the database
     * observer, so the first call has to come from the main thread.
     */
    public static RestrictManager getInstance() {
        if (instance == null) {
            instance = new RestrictManager();
        }
        return instance;
    }

    private void addBgVolumeTimes(Restrict res) {
        res.increaseBgVolumeTimes();
        saveRestrict(res);
    }

    private void addCountDownTimes(Restrict res) {
        res.increaseCountDownTimes();
        saveRestrict(res);
    }

    private void addPlayCountTimes(Restrict res) {
        res.increasePlayCount();
        saveRestrict(res);
    }

    private void addPlayModeTimes(Restrict res) {
        res.increasePlayModeTimes();
        saveRestrict(res);
    }

    private void addQueueTimes(Restrict res) {
        res.increaseQueueTimes();
        saveRestrict(res);
    }

    private void addRefreshTimes(Restrict res) {
        res.increaseRefreshTimes();
        saveRestrict(res);
    }

    private void addScoreLaterTimes(Restrict res) {
        res.increaseScoreLaterTimes();
        saveRestrict(res);
    }

    /**
     * Does nothing while no record is loaded. The increment is kept on the Restrict and read back
     * through getRefreshTimes, which returns 0 when no record is present.
     */
    public void recordRefresh() {
        Optional.ofNullable(restrictLive.getValue()).ifPresent(res -> addRefreshTimes(res));
    }

    /**
     * Returns exactly isFeatureOpen() and never reads the record. It is therefore false while
     * isFeatureOpen returns false. The same holds for every canUseFeature method whose body is the
     * gate followed by return true.
     */
    public boolean canUseFeatureK2() {
        if (!isFeatureOpen()) {
            return false;
        }
        return true;
    }

    public boolean canUseFeatureJ2b() {
        if (!isFeatureOpen()) {
            return false;
        }
        return true;
    }

    /**
     * Checked first by getVipImagesUrlKey, so a true here wins over the V2 switch.
     */
    public boolean isNewVipImagesV3() {
        // Pattern used throughout: Optional.ofNullable(current
        // record).map(getter).orElse(default). This gives the default, here false, while no record
        // is loaded, and otherwise the getter's answer.
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isNewVipImagesV3).orElse(false);
    }

    /**
     * The fm switch forces false before the stored sleep-page switch is consulted.
     */
    public boolean isSleepPage() {
        if (isFm()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isSleepPage).orElse(false);
    }

    /**
     * Like the other record methods, this is a silent no-op without a record; getScoreLaterTimes
     * reads the count back with -1 as its no-record answer.
     */
    public void recordScoreLater() {
        Optional.ofNullable(restrictLive.getValue()).ifPresent(res -> addScoreLaterTimes(res));
    }

    /**
     * Becomes true after markDiscountDialogShowed has run against a loaded record.
     */
    public boolean isDiscountDialogShowed() {
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isDiscountDialogShowed)
                .orElse(false);
    }

    public boolean canUseFeatureM0() {
        if (!isFeatureOpen()) {
            return false;
        }
        return true;
    }

    /**
     * The gate comes first, so the record is never read while isFeatureOpen returns false.
     */
    public boolean isNewVipPrivilege() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isNewVipPrivilege).orElse(false);
    }

    public boolean isSleepPut() {
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isSleepPut).orElse(false);
    }

    /**
     * Counts through the shared record; getScoreTimes returns -1 when no record is loaded, which
     * keeps "no record" apart from a count of zero.
     */
    public void recordScore() {
        Optional.ofNullable(restrictLive.getValue()).ifPresent(res -> addScoreTimes(res));
    }

    /**
     * Becomes true after markDiscountShowed runs against a loaded record.
     */
    public boolean isDiscountShowed() {
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isDiscountShowed)
                .orElse(false);
    }

    /**
     * Evaluation short-circuits left to right. ActiveRecordManager.hasEnoughRecords is consulted
     * only after the gate and the stored switch both pass, so it is not reached while
     * isFeatureOpen returns false.
     */
    public boolean isNewestAboveEnabled() {
        return isFeatureOpen() &&
                Optional.ofNullable(restrictLive.getValue()).map(Restrict::isNewestAbove).orElse(false)
                        && ActiveRecordManager.getInstance().hasEnoughRecords();
    }

    public boolean canUseFeatureXF0() {
        if (!isFeatureOpen()) {
            return false;
        }
        return true;
    }

    /**
     * getShareGiftTimes reads this count back, with -1 when no record is loaded.
     */
    public void recordShareGift() {
        Optional.ofNullable(restrictLive.getValue()).ifPresent(res -> addShareGiftTimes(res));
    }

    public boolean isDropColor() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isDropColor).orElse(false);
    }

    public boolean isHomeDashBoard() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isHomeDashBoard).orElse(false);
    }

    public boolean isNewestCohort() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isNewestCohort).orElse(false);
    }

    public boolean isRecommendForYou() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isRecommendForYou).orElse(false);
    }

    public boolean isSoundHealCard() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isSoundHealCard).orElse(false);
    }

    /**
     * getVolumeControllerTimes reads this count back, with 0 when no record is loaded.
     */
    public void recordVolumeController() {
        Optional.ofNullable(restrictLive.getValue()).ifPresent(res -> addVolumeControllerTimes(res));
    }

    /**
     * Needs both the loudness answer and the stored duck switch. isLoudness already applies the
     * feature gate, so with the gate closed the first check returns false.
     */
    public boolean isDuckVolume() {
        if (!isLoudness()) {
            return false;
        }
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isDuckVolume).orElse(false);
    }

    /**
     * Gated like most screen switches: false while isFeatureOpen returns false, whatever the
     * record says.
     */
    public boolean isHomeMusic() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isHomeMusic).orElse(false);
    }

    public boolean isNewestOnBanner() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isNewestOnBanner).orElse(false);
    }

    public boolean canUseFeatureC5() {
        if (!isFeatureOpen()) {
            return false;
        }
        return true;
    }

    public boolean isSoundHealEffect() {
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isSoundHealEffect).orElse(false);
    }

    /**
     * With the gate open this is the negation of isAlbumLayer. With it closed, both this and
     * isAlbumLayer are false, so the two are not complements in that state.
     */
    public boolean isNotAlbumLayer() {
        return isFeatureOpen() && !isAlbumLayer();
    }

    /**
     * True when either the play limit or the total limit is set. isPayShowedOrFlag and
     * isBaseAllowed build on this.
     */
    public boolean isLimitedAny() {
        return isLimited() || isTotalLimited();
    }

    public boolean isHomeNavFocus() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isHomeNavFocus).orElse(false);
    }

    public boolean isNewestTitle() {
        return isFeatureOpen() && Optional.ofNullable(restrictLive.getValue()).map(Restrict::isNewestTitle).orElse(false);
    }

    /**
     * Any one of three sources is enough: half-day random, banner recommend, or the stored random
     * switch. isFeedVariant returns this.
     */
    public boolean isRecommendRandomOrBanner() {
        return isHalfDayRandom()
                || isBannerRecommend()
                || Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isRecommendRandom).orElse(false);
    }

    public boolean isSoundQuality() {
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isSoundQuality).orElse(false);
    }

    /**
     * isNotAlbumLayer, isAlbumCardEnabled, isAlbumLayerEnabled and useAlbumCardStyle all derive
     * from this answer.
     */
    public boolean isAlbumLayer() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isAlbumLayer).orElse(false);
    }

    public boolean isHomeNavMusic() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isHomeNavMusic).orElse(false);
    }

    public boolean isNextCurrentNoise() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isNextCurrentNoise).orElse(false);
    }

    public boolean isSplashLabel() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isSplashLabel).orElse(false);
    }

    public boolean isAlipay() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isAlipay).orElse(false);
    }

    public boolean isExpensivePrice() {
        return isFeatureOpen() && Optional.ofNullable(restrictLive.getValue()).map(Restrict::isExpensivePrice).orElse(false);
    }

    /**
     * The no-record default is true, unlike most switches, but the gate before it means false is
     * returned while isFeatureOpen returns false. isGroupedHomeNav returns this.
     */
    public boolean isHomeNavSort() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isHomeNavSort).orElse(true);
    }

    public boolean canUseFeatureL4() {
        if (!isFeatureOpen()) {
            return false;
        }
        return true;
    }

    public boolean isRefresh() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isRefresh).orElse(false);
    }

    public boolean isSplashTime() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isSplashTime).orElse(false);
    }

    public boolean isAmbianceTheme() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isAmbianceTheme).orElse(false);
    }

    /**
     * isNoTrial is gated, so the early true is not taken while isFeatureOpen returns false. The
     * answer then needs the play limit set and the stored extra-spend switch.
     */
    public boolean isExtraSpendOut() {
        if (isNoTrial()) {
            return true;
        }
        if (!isLimited()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isExtraSpendOut).orElse(false);
    }

    /**
     * When no record is loaded, the answer falls back to DeviceInfo.isEvenHash of the Android ID
     * with the key "homeNavStory". When a record is present, its stored switch is used instead.
     * The gate is still checked before either.
     */
    public boolean isHomeNavStory() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isHomeNavStory)
                .orElse(DeviceInfo.isEvenHash(DeviceInfo.getAndroidId(App.getInstance()), "homeNavStory"));
    }

    /**
     * Used as an override that returns true at once in isExtraSpendOut, isTotalSpendOut and
     * isPayShowedOrFlag. It is false while isFeatureOpen returns false.
     */
    public boolean isNoTrial() {
        return isFeatureOpen() &&
                Optional.ofNullable(restrictLive.getValue()).map(Restrict::isNoTrial).orElse(false);
    }

    /**
     * isRelaxPage, itself gated, can force true before the gate here is checked.
     */
    public boolean isRelax() {
        if (isRelaxPage()) {
            return true;
        }
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isRelax).orElse(false);
    }

    /**
     * Reads the limited field directly rather than through a getter. resetRestrict sets it to
     * false, and isRestricted, isPlayLimitEnabled and getQueryChannel are built on it.
     */
    public boolean isLimited() {
        return Optional.ofNullable(restrictLive.getValue()).map(restrict -> restrict.limited).orElse(false);
    }

    public boolean isAppCover() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isAppCover).orElse(false);
    }

    /**
     * The fm switch forces false in isSleepPage and isReloadQueue, and is required by isLessDialog
     * and isPreviousButton.
     */
    public boolean isFm() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isFm).orElse(false);
    }

    /**
     * canUseFeatureL1 returns isFeatureOpen(). The early true and the later false therefore depend
     * on the same gate: with it open the answer is true, with it closed it is false, and the
     * stored switch is not reached either way.
     */
    public boolean isHomeNavigation() {
        if (canUseFeatureL1()) {
            return true;
        }
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isHomeNavigation).orElse(false);
    }

    public boolean canUseFeatureA4() {
        if (!isFeatureOpen()) {
            return false;
        }
        return true;
    }

    public boolean isRelaxDE() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isRelaxDE).orElse(false);
    }

    public boolean isStartTrialText() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isStartTrialText).orElse(false);
    }

    public boolean isArticle() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isArticle).orElse(false);
    }

    public boolean isFlipNess() {
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isFlipNess).orElse(false);
    }

    public boolean canUseFeatureC5c() {
        if (!isFeatureOpen()) {
            return false;
        }
        return true;
    }

    public boolean isOnboardStyle() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isOnboardStyle).orElse(false);
    }

    /**
     * Gate first, then the stored switch. isRelax returns true whenever this does.
     */
    public boolean isRelaxPage() {
        return isFeatureOpen() &&
                Optional.ofNullable(restrictLive.getValue()).map(Restrict::isRelaxPage).orElse(false);
    }

    /**
     * Gated stop-tips switch; isStopTipsShowed and markStopTipsShowed track separately whether the
     * tip has been shown.
     */
    public boolean isStopTips() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isStopTips).orElse(false);
    }

    public boolean isAsmr() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isAsmr).orElse(false);
    }

    public boolean isFlipReader() {
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isFlipReader).orElse(false);
    }

    public boolean canUseFeatureC4() {
        if (!isFeatureOpen()) {
            return false;
        }
        return true;
    }

    public boolean isOncePrice() {
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isOncePrice).orElse(false);
    }

    /**
     * Like isSleepPage, the fm switch forces false before the stored switch is read.
     */
    public boolean isReloadQueue() {
        if (isFm()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isReloadQueue).orElse(false);
    }

    public boolean isStopTipsShowed() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isStopTipsShowed).orElse(false);
    }

    public boolean isAutoDrop() {
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isAutoDrop).orElse(false);
    }

    public boolean isFmTitle() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isFmTitle).orElse(false);
    }

    /**
     * Like isNewestAboveEnabled, but it asks ActiveRecordManager.hasEnoughRecordsLegacy. That
     * check runs only after the gate and the stored hot-nav switch pass.
     */
    public boolean isHotNavEnabled() {
        return isFeatureOpen() &&
                Optional.ofNullable(restrictLive.getValue()).map(Restrict::isHotNav).orElse(false)
                        && ActiveRecordManager.getInstance().hasEnoughRecordsLegacy();
    }

    public boolean isOnePageQuestion() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isOnePageQuestion).orElse(false);
    }

    public boolean isRestrictDialogAll() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isRestrictDialogAll).orElse(false);
    }

    /**
     * Not gated by isFeatureOpen. Banner recommend alone gives true. Otherwise the stored
     * story-first switch must be true, and only then is
     * ActiveRecordManager.hasEnoughRecordsForPlan consulted. Example: bannerRecommend false,
     * storyFirst true, records insufficient gives false. isStoryNavFirst returns this.
     */
    public boolean isStoryFirstEnabled() {
        return isBannerRecommend() ||
                (Optional.ofNullable(restrictLive.getValue()).map(Restrict::isStoryFirst).orElse(false)
                        && ActiveRecordManager.getInstance().hasEnoughRecordsForPlan());
    }

    public boolean isAutoMostLike() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isAutoMostLike).orElse(false);
    }

    public boolean isForceGift() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isForceGift).orElse(false);
    }

    /**
     * Deep hypnosis forces true. isHypnosisHotWord, isHypnosisLabel, isHypnosisRename and
     * isStoryTabRenamed all build on this answer.
     */
    public boolean isHypnosisHeal() {
        if (isDeepHypnosis()) {
            return true;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isHypnosisHeal).orElse(false);
    }

    /**
     * The new-demo-and-org switch forces true. getOrganizeAbTag reads the tag separately and does
     * not call this.
     */
    public boolean isOrganized() {
        if (isNewDemoAndOrg()) {
            return true;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isOrganized).orElse(false);
    }

    /**
     * The in-memory flag answers first; otherwise the stored retain-event switch decides.
     */
    public boolean isRetainEventSentOrFlag() {
        return retainSent || Optional.ofNullable(restrictLive.getValue()).map(Restrict::isRetainEventSent).orElse(false);
    }

    public boolean isStoryFirstEarly() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isStoryFirstEarly).orElse(false);
    }

    /**
     * hasNoTotalLimit is false while isFeatureOpen returns false, so the early false is not taken
     * and the stored avg-price switch decides. getCardIdsAbTag uses this in its V6 branches.
     */
    public boolean isAvgPrice() {
        if (hasNoTotalLimit()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isAvgPrice).orElse(false);
    }

    public boolean isForecast() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isForecast).orElse(false);
    }

    /**
     * Either of two earlier answers forces true before the stored hot-word switch is read.
     */
    public boolean isHypnosisHotWord() {
        if (isHypnosisHeal()) {
            return true;
        }
        if (isDeepHypnosis()) {
            return true;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isHypnosisHotWord).orElse(false);
    }

    public boolean isOriginPriceRight() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isOriginPriceRight).orElse(false);
    }

    public boolean isRetention() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isRetention).orElse(false);
    }

    public boolean isStoryNavIcon() {
        return isFeatureOpen() && Optional.ofNullable(restrictLive.getValue()).map(Restrict::isStoryNavIcon).orElse(false);
    }

    public boolean isAwardAll() {
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isAwardAll).orElse(false);
    }

    public boolean isFreeCourse() {
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isFreeCourse).orElse(false);
    }

    public boolean isIdleness() {
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isIdleness).orElse(false);
    }

    /**
     * isPlantGame defaults to true with no record, so with no record loaded this returns true.
     * Example: restrictLive null, so isPlantGame gives true and the method returns true without
     * reading isPauseAha. isAwardPopupMuted returns this.
     */
    public boolean isPauseAha() {
        if (isPlantGame()) {
            return true;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isPauseAha).orElse(false);
    }

    /**
     * Needs richAfterRestrict plus either a shown or flagged pay page or a paying VIP from
     * UserSession.
     */
    public boolean isRichAfterRestrictOrPay() {
        // Evaluation short-circuits, so UserSession.isPayVip is consulted only when
        // richAfterRestrict is true and isPayShowedOrFlag is false.
        return isRichAfterRestrict()
                && (isPayShowedOrFlag() || UserSession.getInstance().isPayVip());
    }

    public boolean isStoryTips() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isStoryTips).orElse(false);
    }

    public boolean isAwardLabel() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isAwardLabel).orElse(false);
    }

    /**
     * Gated. It forces true in isSkipLogin, and isGiftActivityEnabled returns it.
     */
    public boolean isFreeGift() {
        return isFeatureOpen() &&
                Optional.ofNullable(restrictLive.getValue()).map(Restrict::isFreeGift).orElse(false);
    }

    public boolean isIgnoreTime() {
        return isFeatureOpen() && Optional.ofNullable(restrictLive.getValue()).map(Restrict::isIgnoreTime).orElse(false);
    }

    public boolean isPlacebo() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isPlacebo).orElse(false);
    }

    public boolean isRichAfterRestrict() {
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isRichAfterRestrict).orElse(false);
    }

    public boolean isSymptom() {
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isSymptom).orElse(false);
    }

    public boolean isBackLauncher() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isBackLauncher).orElse(false);
    }

    public boolean canUseFeatureXF1() {
        if (!isFeatureOpen()) {
        }
        return false;
    }

    public boolean isInDiscountTime() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isInDiscountTime).orElse(false);
    }

    public boolean isPlaceboShowed() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isPlaceboShowed).orElse(false);
    }

    public boolean isSaleTag() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isSaleTag).orElse(false);
    }

    public boolean isSymptomStyle() {
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isSymptomStyle).orElse(false);
    }

    public boolean isBannerAd() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isBannerAd).orElse(false);
    }

    public boolean isInLimitedDiscountTime() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isInLimitedDiscountTime).orElse(false);
    }

    public boolean isPlantAward() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isPlantAward).orElse(false);
    }

    public boolean isSaveVolume() {
        return isFeatureOpen() &&
                (Optional.ofNullable(restrictLive.getValue()).map(Restrict::isSaveVolume).orElse(false));
    }

    /**
     * True through the rich-after-restrict path first; otherwise the stored tally switch decides.
     * isTallyRestricted returns this, while isTallyEnabled reads the tally field directly.
     */
    public boolean isTallyOrRichPay() {
        if (isRichAfterRestrictOrPay()) {
            return true;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isTally).orElse(false);
    }

    public boolean isBannerRecommend() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isBannerRecommend).orElse(false);
    }

    /**
     * Returns exactly isTotalSpendOut(). The four SpendOut methods for background volume, play
     * mode, count down and queue each require it before reading their own stored switch.
     */
    public boolean canUseSpendFeature() {
        if (!isTotalSpendOut()) {
            return false;
        }
        return true;
    }

    public final boolean isLeaveRecommends() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isLeaveRecommends).orElse(false);
    }

    public boolean isPlantBgm() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isPlantBgm).orElse(false);
    }

    public boolean isSceneHomeTipsShowed() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isSceneHomeTipsShowed).orElse(false);
    }

    public boolean isTimesPerWeek() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isTimesPerWeek).orElse(false);
    }

    public boolean isBelowBanner() {
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isBelowBanner).orElse(false);
    }

    public boolean isGoodMood() {
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isGoodMood).orElse(false);
    }

    /**
     * The stored less-dialog switch counts only when fm is on; otherwise the answer is false.
     */
    public boolean isLessDialog() {
        if (isFm()) {
            return Optional.ofNullable(restrictLive.getValue())
                    .map(Restrict::isLessDialog).orElse(false);
        }
        return false;
    }

    public boolean isPlantBlink() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isPlantBlink).orElse(false);
    }

    public boolean isSceneList() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isSceneList).orElse(false);
    }

    public boolean isTipsClose() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isTipsClose).orElse(false);
    }

    public boolean isBestNextNoise() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isBestNextNoise).orElse(false);
    }

    public boolean isGreySkip() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isGreySkip).orElse(false);
    }

    public boolean isLightMusic() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isLightMusic).orElse(false);
    }

    /**
     * Needs both plant answers; each defaults to false with no record.
     */
    public boolean isPlantBlinkAndAward() {
        return isPlantBlink() && isPlantAward();
    }

    public boolean isSceneNested() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isSceneNested).orElse(false);
    }

    public boolean isTop4First() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isTop4First).orElse(false);
    }

    public boolean isBestNoise() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isBestNoise).orElse(false);
    }

    public boolean isGroupSpace() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isGroupSpace).orElse(false);
    }

    public boolean isLikeIcon() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isLikeIcon).orElse(false);
    }

    public boolean isPlantButton() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isPlantButton).orElse(false);
    }

    public boolean isScenePlayerTipsShowed() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isScenePlayerTipsShowed).orElse(false);
    }

    public boolean isTopFirst() {
        return isFeatureOpen() &&
                Optional.ofNullable(restrictLive.getValue()).map(Restrict::isTopFirst).orElse(false);
    }

    /**
     * Needs the total spend-out state from canUseSpendFeature as well as the stored
     * background-volume switch, so both the total limit and play completion feed in.
     */
    public boolean isBgVolumeSpendOut() {
        return canUseSpendFeature()
                && Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isBgVolumeSpendOut).orElse(false);
    }

    public boolean canUseFeatureL1() {
        if (!isFeatureOpen()) {
            return false;
        }
        return true;
    }

    public boolean isLockAll() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isLockAll).orElse(false);
    }

    /**
     * Defaults to true when no record is loaded, which in turn makes isPauseAha true in that
     * state.
     */
    public boolean isPlantGame() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isPlantGame).orElse(true);
    }

    public boolean isTopMenu() {
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isTopMenu).orElse(false);
    }

    public boolean isBgmCondition() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isBgmCondition).orElse(false);
    }

    public boolean canUseFeatureG0() {
        if (!isFeatureOpen()) {
        }
        return false;
    }

    /**
     * Gated loudness switch. It is required by isDuckVolume, isBgmFit and isVolumeFit, and
     * returned by isLoudnessBoost.
     */
    public boolean isLoudness() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isLoudness).orElse(false);
    }

    public boolean isPlantGrowFast() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isPlantGrowFast).orElse(false);
    }

    public boolean isSceneTips() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isSceneTips).orElse(false);
    }

    /**
     * Feeds isLimitedAny, isTotalSpendOut, hasNoTotalLimit, isNotTotalLimited and the hide-VIP
     * methods.
     */
    public boolean isTotalLimited() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isTotalLimited).orElse(false);
    }

    public boolean isBgmFit() {
        if (!isLoudness()) {
            return false;
        }
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isBgmFit).orElse(false);
    }

    public boolean canUseFeatureB1() {
        if (!isFeatureOpen()) {
            return false;
        }
        return true;
    }

    public boolean isPlantMusic() {
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isPlantMusic).orElse(false);
    }

    /**
     * Same result as hasNoTotalLimit: true only with the gate open and no total limit.
     */
    public boolean isNotTotalLimited() {
        if (!isFeatureOpen()) {
            return false;
        }
        return !isTotalLimited();
    }

    /**
     * With no record loaded, or with the gate closed so that isNoTrial is false, the steps are:
     * total limit required, play completion required, then the stored switch. Example:
     * totalLimited true and no play completed gives false; once recordCompleted reaches
     * needCompleteCount, the stored spend-out switch decides.
     */
    public boolean isTotalSpendOut() {
        if (isNoTrial()) {
            return true;
        }
        if (!isTotalLimited()) {
            return false;
        }
        // isHideLayout always returns true, so this reduces to requiring isPlayCompleted before
        // the stored switch is read.
        if (isHideLayout() && !isPlayCompleted()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isTotalSpendOut).orElse(false);
    }

    /**
     * Does nothing without a record. isCountDownPopUseless then keeps returning its no-record
     * default of true.
     */
    public void markCountDownUseless() {
        Optional.ofNullable(restrictLive.getValue()).ifPresent(res -> setCountDownPopUseless(res));
    }

    /**
     * Returns before saving when no record is loaded, so the duration is dropped. Otherwise the
     * value is handed unchanged to Restrict.addDuration and the whole record is saved.
     */
    public void addDuration(long duration) {
        Restrict res = restrictLive.getValue();
        if (res == null) {
            return;
        }
        res.addDuration(duration);
        saveRestrict(res);
    }

    public boolean isBothPurpose() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isBothPurpose).orElse(false);
    }

    /**
     * Forces true in isRecommendRandomOrBanner and isMuteMostLike.
     */
    public boolean isHalfDayRandom() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isHalfDayRandom).orElse(false);
    }

    public boolean isMainVolume() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isMainVolume).orElse(false);
    }

    public boolean isPlantRandom() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isPlantRandom).orElse(false);
    }

    public boolean canUseFeatureZ1() {
        if (!isFeatureOpen()) {
        }
        return false;
    }

    /**
     * Defaults to true while no record is loaded.
     */
    public boolean isTrialProtected() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isTrialProtected).orElse(true);
    }

    /**
     * The flag is set on the shared object before saveRestrict runs, so both the LiveData
     * publication and the database insert carry it. The null return means nothing is remembered
     * when no record exists.
     */
    public void markDiscountDialogShowed() {
        Restrict res = restrictLive.getValue();
        if (res == null) {
            return;
        }
        res.discountDialogShowed = true;
        saveRestrict(res);
    }

    /**
     * The retention switch forces true before the stored breath switch is read.
     */
    public boolean isBreath() {
        if (isRetention()) {
            return true;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isBreath).orElse(false);
    }

    public boolean isHalfYearPrice() {
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isHalfYearPrice).orElse(false);
    }

    public boolean isMaleVoice() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isMaleVoice).orElse(false);
    }

    public boolean isPlayAll() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isPlayAll).orElse(false);
    }

    /**
     * @return true if there is no trial, or the user is limited and either saw the pay page or the pay flag is set
     */
    public boolean isPayShowedOrFlag() {
        // isNoTrial is false while the gate is closed, so the path is: some limit required, then
        // either the stored payShowed field or payFlagLive. Example: limited true, payShowed
        // false, setPayFlag called gives true once the posted value has been applied on the main
        // thread.
        if (isNoTrial()) {
            return true;
        }
        if (!isLimitedAny()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(restrict -> restrict.payShowed).orElse(false)
                || Optional.ofNullable(payFlagLive.getValue()).orElse(false);
    }

    public boolean isTwoColumnList() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isTwoColumnList).orElse(false);
    }

    /**
     * Same shape as markDiscountDialogShowed. isDiscountShowed reads this back.
     */
    public void markDiscountShowed() {
        Restrict res = restrictLive.getValue();
        if (res == null) {
            return;
        }
        res.discountShowed = true;
        saveRestrict(res);
    }

    public boolean isCardSort() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isCardSort).orElse(false);
    }

    public boolean isHideAward() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isHideAward).orElse(false);
    }

    public boolean isMeditationFirst() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isMeditationFirst).orElse(false);
    }

    /**
     * Requires canUseSpendFeature, which is the total spend-out state, before reading the stored
     * play-mode switch.
     */
    public boolean isPlayModeSpendOut() {
        return canUseSpendFeature()
                && Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isPlayModeSpendOut).orElse(false);
    }

    public boolean isScrollCut() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isScrollCut).orElse(false);
    }

    /**
     * Returns exactly isFeatureOpen(). isShowDuration checks it before checking the same gate
     * again.
     */
    public boolean isSceneHomeTipsShowedAllowed() {
        if (!isFeatureOpen()) {
            return false;
        }
        return true;
    }

    /**
     * Sets the free-card flag on the shared record and saves it; without a record the call has no
     * effect.
     */
    public void markFreeCardReceived() {
        Restrict res = restrictLive.getValue();
        if (res == null) {
            return;
        }
        res.freeCardReceived = true;
        saveRestrict(res);
    }

    /**
     * True only with the gate open and no total limit. It is checked first in getCardIdsAbTag and
     * as an early false in isAvgPrice.
     */
    public boolean hasNoTotalLimit() {
        return isFeatureOpen() && !isTotalLimited();
    }

    public boolean isHideBanner() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isHideBanner).orElse(false);
    }

    public boolean isMeditationLabel() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isMeditationLabel).orElse(false);
    }

    public boolean isPlaySet() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isPlaySet).orElse(false);
    }

    public boolean isScrollSnap() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isScrollSnap).orElse(false);
    }

    public boolean isUsageScenario() {
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isUsageScenario).orElse(false);
    }

    /**
     * Sets the stored payShowed field that isPayShowedOrFlag reads. markScreenOffRestrictShown
     * also goes through here.
     */
    public void markPayShowed() {
        Restrict res = restrictLive.getValue();
        if (res == null) {
            return;
        }
        res.payShowed = true;
        saveRestrict(res);
    }

    public boolean isCollapsePlayer() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isCollapsePlayer).orElse(false);
    }

    public boolean isHideCourse() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isHideCourse).orElse(false);
    }

    public boolean isMelodyVolume() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isMelodyVolume).orElse(false);
    }

    public boolean canUseFeatureF0() {
        if (!isFeatureOpen()) {
            return false;
        }
        return true;
    }

    public boolean isSearchHistory() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isSearchHistory).orElse(false);
    }

    public boolean isVoicePk() {
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isVoicePk).orElse(false);
    }

    public void markPlaceboShowed() {
        Restrict res = restrictLive.getValue();
        if (res == null) {
            return;
        }
        res.placeboShowed = true;
        saveRestrict(res);
    }

    /**
     * Returns the mutable field itself, so any caller can observe it and could also set it.
     */
    public MutableLiveData<Boolean> getHasRestrictLive() {
        return hasRestrictLive;
    }

    public boolean canUseFeatureF5() {
        if (!isFeatureOpen()) {
            return false;
        }
        return true;
    }

    /**
     * Order matters. The gate comes first, an enabled show-DE answer forces false, banner
     * recommend then forces true, and only after both does the stored hide-DE switch decide.
     */
    public boolean isHideDE() {
        if (!isFeatureOpen()) {
            return false;
        }
        if (isShowDEEnabled()) {
            return false;
        }
        if (isBannerRecommend()) {
            return true;
        }
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isHideDE).orElse(false);
    }

    /**
     * Defaults to true while no record is loaded.
     */
    public boolean isMonthPrice() {
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isMonthPrice).orElse(true);
    }

    /**
     * The inverse of the gate, so it is true while isFeatureOpen returns false.
     */
    public boolean isTrialCheckEnabled() {
        return !isFeatureOpen();
    }

    public boolean isSearchList() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isSearchList).orElse(false);
    }

    public boolean canUseFeatureJ3() {
        if (!isFeatureOpen()) {
            return false;
        }
        return true;
    }

    /**
     * Increments the stored count and recomputes the volatile flag from it. Example:
     * needCompleteCount 2, so the first call gives count 1 and false, and the second gives count 2
     * and true. Nothing is counted while no record is loaded.
     */
    public void recordCompleted() {
        Restrict res = restrictLive.getValue();
        if (res == null) {
            return;
        }
        ++res.completedCount;
        playCompleted = res.completedCount >= res.needCompleteCount();
        saveRestrict(res);
    }

    /**
     * V3 is checked before V2, so a record with both switches gets the V3 key. With no record,
     * both V3 and V2 default to false and the base key is returned.
     */
    public String getVipImagesUrlKey() {
        if (isNewVipImagesV3()) {
            return "vip.images.url.list.v3";
        } else if (isNewVipImagesV2()) {
            return "vip.images.url.list.v2";
        } else {
            return "vip.images.url.list";
        }
    }

    public boolean canUseFeatureH2() {
        if (!isFeatureOpen()) {
            return false;
        }
        return true;
    }

    public boolean isHideDuration() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isHideDuration).orElse(false);
    }

    public boolean isMoodAll() {
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isMoodAll).orElse(false);
    }

    /**
     * Reads the record's player-layout getter; isPlayerLayout returns this.
     */
    public boolean isMomoPlayer() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isPlayerLayout).orElse(false);
    }

    public boolean isSearchType() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isSearchType).orElse(false);
    }

    public boolean isVolumeBalance() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isVolumeBalance).orElse(false);
    }

    /**
     * The volatile flag is set even when no record is loaded, so isPotential answers true for the
     * rest of the process.
     */
    public void markPotential() {
        potential = true;
        Optional.ofNullable(restrictLive.getValue()).ifPresent(res -> setPotential(res));
    }

    /**
     * The tag is matched by substring. The new-demo-and-org tag is tested before the organized-V2
     * tag, so a tag containing both gets the v3 key. A missing record or null tag yields
     * "unknown", which matches neither and gives v1.
     */
    public String getOrganizeAbTag() {
        String tag = getRestrictTag();
        if (tag.contains("tagNewDemoAndOrg")) {
            return "android.ab.organize.v3";
        } else if (tag.contains("tagOrganizedV2")) {
            return "android.ab.organize.v2";
        }
        return "android.ab.organize.v1";
    }

    public boolean isColumnPosition() {
        return isFeatureOpen() && Optional.ofNullable(restrictLive.getValue()).map(Restrict::isColumnPosition).orElse(false);
    }

    public boolean isMoodTitle() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isMoodTitle).orElse(false);
    }

    /**
     * The in-memory flag wins; otherwise the stored isPotential field decides.
     */
    public boolean isPotential() {
        if (potential) {
            return true;
        }
        return Optional.ofNullable(restrictLive.getValue())
                .map(res -> res.isPotential).orElse(false);
    }

    public boolean isSectionTitle() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isSectionTitle).orElse(false);
    }

    public boolean isVolumeController() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isVolumeController).orElse(false);
    }

    /**
     * Unlike markOnboardSkipped, the volatile flag is set only after the null check, so without a
     * record neither the field nor the flag changes.
     */
    public void markPreDialogEventSent() {
        Restrict res = restrictLive.getValue();
        if (res == null) {
            return;
        }
        res.preDialogEventSent = true;
        preDialogSent = true;
        saveRestrict(res);
    }

    /**
     * Picks a price-card key from the restrict tag, tested by substring in a fixed order. The
     * first matching branch wins, so moving a branch changes results for tags that contain several
     * markers. hasNoTotalLimit is tested first but is false while isFeatureOpen returns false.
     */
    public String getCardIdsAbTag() {
        String tag = getRestrictTag();
        if (hasNoTotalLimit()) {
            return "android.ab.cardIds.v8.order.v5";
        } else if (tag.contains("tagPriceV10A")) {
            if (isPriceLabel()) {
                return "android.ab.cardIds.v7.order.v4.d.year";
            } else {
                return "android.ab.cardIds.v7.order.v3.d.year";
            }
        } else if (tag.contains("tagPriceV10B")) {
            if (isPriceLabel()) {
                return "android.ab.cardIds.v7.order.v4.e.year";
            } else {
                return "android.ab.cardIds.v7.order.v3.e.year";
            }
        } else if (tag.contains("tagPriceV9A")) {
            // The V9 branches split on both price label and year card. Example: tag contains
            // tagPriceV9A, price label true, year card false, which gives the v4.c key without the
            // year suffix.
            if (isPriceLabel()) {
                if (isYearCard()) {
                    return "android.ab.cardIds.v7.order.v4.c.year";
                } else {
                    return "android.ab.cardIds.v7.order.v4.c";
                }
            } else {
                if (isYearCard()) {
                    return "android.ab.cardIds.v7.order.v3.c.year";
                } else {
                    return "android.ab.cardIds.v7.order.v3.c";
                }
            }
        } else if (tag.contains("tagPriceV9B")) {
            if (isPriceLabel()) {
                if (isYearCard()) {
                    return "android.ab.cardIds.v7.order.v4.d.year";
                } else {
                    return "android.ab.cardIds.v7.order.v4.d";
                }
            } else {
                if (isYearCard()) {
                    return "android.ab.cardIds.v7.order.v3.d.year";
                } else {
                    return "android.ab.cardIds.v7.order.v3.d";
                }
            }
        } else if (tag.contains("tagPriceV8A")) {
            // The V8 and V7 branches depend only on the price label. V8A and V7B return the same
            // pair of keys.
            if (isPriceLabel()) {
                return "android.ab.cardIds.v7.order.v4.b";
            } else {
                return "android.ab.cardIds.v7.order.v3.b";
            }
        } else if (tag.contains("tagPriceV8B")) {
            if (isPriceLabel()) {
                return "android.ab.cardIds.v7.order.v4.c";
            } else {
                return "android.ab.cardIds.v7.order.v3.c";
            }
        } else if (tag.contains("tagPriceV7A")) {
            if (isPriceLabel()) {
                return "android.ab.cardIds.v6.order.v4.b";
            } else {
                return "android.ab.cardIds.v6.order.v3.b";
            }
        } else if (tag.contains("tagPriceV7B")) {
            if (isPriceLabel()) {
                return "android.ab.cardIds.v7.order.v4.b";
            } else {
                return "android.ab.cardIds.v7.order.v3.b";
            }
        } else if (tag.contains("tagPriceV6A")) {
            // Within the V6A and V6B branches, half-year price is tested first, then card sort,
            // then avg price. Example: halfYearPrice false and cardSort true gives the order.v2
            // key even when avg price is also on.
            if (isHalfYearPrice()) {
                if (isOncePrice()) {
                    return "android.ab.cardIds.v1.order.v3.b";
                } else {
                    return "android.ab.cardIds.v1.order.v3";
                }
            } else if (isCardSort()) {
                return "android.ab.cardIds.v1.order.v2";
            } else if (tag.contains("tagAvgPriceV2B") || isAvgPrice()) {
                return "android.ab.cardIds.v1.order";
            } else {
                return "android.ab.cardIds";
            }
        } else if (tag.contains("tagPriceV6B")) {
            if (isHalfYearPrice()) {
                if (isOncePrice()) {
                    return "android.ab.cardIds.v6.order.v3.b";
                } else {
                    return "android.ab.cardIds.v6.order.v3";
                }
            } else if (isCardSort()) {
                return "android.ab.cardIds.v6.order.v2";
            } else if (tag.contains("tagAvgPriceV2B") || isAvgPrice()) {
                return "android.ab.cardIds.v6.order";
            } else {
                return "android.ab.cardIds.v6";
            }
        } else if (tag.contains("tagPriceV5A")) {
            // V5B and V4 map to the same key. These plain version checks come after all lettered
            // ones, so they are reached only when no earlier marker matched.
            return "android.ab.cardIds";
        } else if (tag.contains("tagPriceV5B")) {
            return "android.ab.cardIds.v4";
        } else if (tag.contains("tagPriceV4")) {
            return "android.ab.cardIds.v4";
        } else if (tag.contains("tagPriceV3")) {
            return "android.ab.cardIds.v3";
        } else if (tag.contains("tagPriceV2")) {
            return "android.ab.cardIds.v2";
        } else {
            // Taken when no marker matches, including the "unknown" tag that getRestrictTag
            // returns without a record.
            return "android.ab.cardIds.v7.order.v4.d.year";
        }
    }

    public boolean isCountDownAuto() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isCountDownAuto).orElse(false);
    }

    public boolean isHideHotWord() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isHideHotWord).orElse(false);
    }

    public boolean isMoreAction() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isMoreAction).orElse(false);
    }

    /**
     * The in-memory flag answers first; otherwise the stored field decides.
     */
    public boolean isPreDialogEventSentOrFlag() {
        return preDialogSent || Optional.ofNullable(restrictLive.getValue()).map(Restrict::isPreDialogEventSent).orElse(false);
    }

    public boolean isSeekBarTranslucent() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isSeekBarTranslucent).orElse(false);
    }

    /**
     * Like isDuckVolume and isBgmFit, this needs isLoudness, which already applies the gate, and
     * then the stored volume-fit switch.
     */
    public boolean isVolumeFit() {
        if (!isLoudness()) {
            return false;
        }
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isVolumeFit).orElse(false);
    }

    /**
     * Stores the event as sent and sets the volatile flag. Both happen only when a record is
     * loaded.
     */
    public void markRetainEventSent() {
        Restrict res = restrictLive.getValue();
        if (res == null) {
            return;
        }
        res.retainEventSent = true;
        retainSent = true;
        saveRestrict(res);
    }

    /**
     * Returns 0 while no record is loaded, whereas the score and share-gift getters use -1.
     */
    public long getRefreshTimes() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::getRefreshTimes).orElse(0L);
    }

    public boolean isCountDownPop() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isCountDownPop).orElse(false);
    }

    /**
     * An enabled new-icon-after-active answer forces false before the gate and the stored switch
     * are checked.
     */
    public boolean isHideNewIcon() {
        if (isNewIconAfterActiveEnabled()) {
            return false;
        }
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isHideNewIcon).orElse(false);
    }

    public boolean canUseFeatureN0() {
        if (!isFeatureOpen()) {
        }
        return false;
    }

    public boolean canUseFeatureX3() {
        if (!isFeatureOpen()) {
            return false;
        }
        return true;
    }

    public boolean isShareApp() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isShareApp).orElse(false);
    }

    public boolean isVolumeSaveTips() {
        return isFeatureOpen() &&
                Optional.ofNullable(restrictLive.getValue()).map(Restrict::isVolumeSaveTips).orElse(false);
    }

    public void markSceneHomeTipsShowed() {
        Optional.ofNullable(restrictLive.getValue()).ifPresent(res -> setSceneHomeTipsShowed(res));
    }

    public MutableLiveData<Restrict> getRestrictLive() {
        return restrictLive;
    }

    public boolean isCountDownPopMore() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isCountDownPopMore).orElse(false);
    }

    public boolean isHidePlayerDuration() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isHidePlayerDuration).orElse(false);
    }

    public boolean isMoreShare() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isMoreShare).orElse(false);
    }

    public boolean isPreloadMoreScene() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isPreloadMoreScene).orElse(false);
    }

    public boolean isShareDownload() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isShareDownload).orElse(false);
    }

    public boolean canUseFeatureX4() {
        if (!isFeatureOpen()) {
            return false;
        }
        return true;
    }

    public void markScenePlayerTipsShowed() {
        Optional.ofNullable(restrictLive.getValue()).ifPresent(res -> setScenePlayerTipsShowed(res));
    }

    /**
     * -1 when no record is loaded, so callers can tell a missing record from a count of zero.
     */
    public long getScoreLaterTimes() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::getScoreLaterTimes).orElse(-1L);
    }

    /**
     * Defaults to true while no record is loaded; markCountDownUseless stores true once one
     * exists.
     */
    public boolean isCountDownPopUseless() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isCountDownPopUseless).orElse(true);
    }

    /**
     * Defaults to true while no record is loaded.
     */
    public boolean isHideQe() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isHideQe).orElse(true);
    }

    public boolean isMuteAnimation() {
        if (isOnboardStyle()) {
            return true;
        }
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isMuteAnimation).orElse(false);
    }

    public boolean isPreloadScene() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isPreloadScene).orElse(false);
    }

    public boolean canUseFeatureS3() {
        if (!isFeatureOpen()) {
            return false;
        }
        return true;
    }

    public boolean isWxUser() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isWxUser).orElse(false);
    }

    /**
     * postValue may be called from any thread. The value is applied later on the main thread, so
     * an immediate getValue can still return null and isPayShowedOrFlag can still ignore the flag
     * for that moment.
     */
    public void setPayFlag() {
        payFlagLive.postValue(true);
    }

    /**
     * -1 when no record is loaded; recordScore is the writer.
     */
    public long getScoreTimes() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::getScoreTimes).orElse(-1L);
    }

    public boolean canUseFeatureL4b() {
        if (!isFeatureOpen()) {
            return false;
        }
        return true;
    }

    public boolean isHideReader() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isHideReader).orElse(false);
    }

    /**
     * The half-day random switch forces true before the stored mute switch is read.
     */
    public boolean isMuteMostLike() {
        if (isHalfDayRandom()) {
            return true;
        }
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isMuteMostLike).orElse(false);
    }

    /**
     * Needs fm on as well as the stored previous-button switch.
     */
    public boolean isPreviousButton() {
        return isFm() && Optional.ofNullable(restrictLive.getValue()).map(Restrict::isPreviousButton).orElse(false);
    }

    public boolean isShareMood() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isShareMood).orElse(false);
    }

    public boolean isYearCard() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isYearCard).orElse(false);
    }

    /**
     * The volatile flag is set before the null check, so isSkipOnboardOrFlag returns true even
     * when the record could not be marked.
     */
    public void markOnboardSkipped() {
        onboardSkipped = true;
        Restrict res = restrictLive.getValue();
        if (res == null) {
            return;
        }
        res.skipOnboard = true;
        saveRestrict(res);
    }

    /**
     * -1 when no record is loaded; recordShareGift is the writer.
     */
    public long getShareGiftTimes() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::getShareGiftTimes).orElse(-1L);
    }

    public boolean isCountDownShort() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isCountDownShort).orElse(false);
    }

    public boolean canUseFeatureL4c() {
        if (!isFeatureOpen()) {
            return false;
        }
        return true;
    }

    public boolean canUseFeatureE3() {
        if (!isFeatureOpen()) {
            return false;
        }
        return true;
    }

    public boolean isPrice() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isPrice).orElse(false);
    }

    public boolean isShareQQ() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isShareQQ).orElse(false);
    }

    public void markStopTipsShowed() {
        Optional.ofNullable(restrictLive.getValue()).ifPresent(res -> setStopTipsShowed(res));
    }

    /**
     * Requires the total spend-out state before reading the stored count-down switch.
     */
    public boolean isCountDownSpendOut() {
        return canUseSpendFeature()
                && Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isCountDownSpendOut).orElse(false);
    }

    /**
     * Reads the record's hide-reminder-dialog getter and defaults to true while no record is
     * loaded.
     */
    public boolean isHideRestrictDialog() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isHideReminderDialog).orElse(true);
    }

    public boolean isNewDemoAndOrg() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isNewDemoAndOrg).orElse(false);
    }

    public boolean isPriceLabel() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isPriceLabel).orElse(false);
    }

    public boolean isShareVoice() {
        return isFeatureOpen() && Optional.ofNullable(restrictLive.getValue()).map(Restrict::isShareVoice).orElse(false);
    }

    /**
     * The count is saved before the award check, so the stored value already includes this start.
     * Awards fire only at exactly 3 and 7, and since the count rises by one per call, each
     * threshold is hit once. They also require the award-all switch and no profile from
     * UserSession.
     */
    public void recordVoiceStart() {
        Restrict res = restrictLive.getValue();
        if (res == null) {
            return;
        }
        ++res.voiceStartCount;
        saveRestrict(res);

        // The profile check means a user with a profile gets no award here even at the thresholds.
        if (isAwardAll() && !UserSession.getInstance().hasProfile()) {
            if (res.voiceStartCount == 3) {
                AwardRepository.getInstance().syncAward(Award.COMPLETE_3_PRACTICE);
            } else if (res.voiceStartCount == 7) {
                AwardRepository.getInstance().syncAward(Award.COMPLETE_7_PRACTICE);
            }
        }
    }

    /**
     * Returns 0 while no record is loaded; refreshVipCenterTime is the writer.
     */
    public long getVipCenterInTime() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::getVipCenterInTime).orElse(0L);
    }

    public boolean isCountDownTitle() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isCountDownTitle).orElse(false);
    }

    public boolean isHideSceneIndicator() {
        return isFeatureOpen() && Optional.ofNullable(restrictLive.getValue()).map(Restrict::isHideSceneIndicator).orElse(false);
    }

    public boolean isNewDemoStyle() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isNewDemoStyle).orElse(false);
    }

    public boolean isPromoteTitle() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isPromoteTitle).orElse(false);
    }

    public long getVolumeControllerTimes() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::getVolumeControllerTimes).orElse(0L);
    }

    public boolean isCourseIcon() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isCourseIcon).orElse(false);
    }

    public boolean isHideShareAward() {
        return isFeatureOpen() && Optional.ofNullable(restrictLive.getValue()).map(Restrict::isHideShareAward).orElse(false);
    }

    public boolean isNewHome() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isNewHome).orElse(false);
    }

    public boolean isPromotionVip() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isPromotionVip).orElse(false);
    }

    /**
     * ActiveRecordManager.hasEnoughRecordsStrict is consulted only after the gate and the stored
     * show-DE switch pass. A true result overrides isHideDE to false.
     */
    public boolean isShowDEEnabled() {
        return isFeatureOpen() &&
                Optional.ofNullable(restrictLive.getValue()).map(Restrict::isShowDE).orElse(false)
                        && ActiveRecordManager.getInstance().hasEnoughRecordsStrict();
    }

    /**
     * Sends the record's toString under the key "restrictStatus"; nothing is sent while no record
     * is loaded.
     */
    public void logRestrictStatus() {
        Optional.ofNullable(restrictLive.getValue())
                .ifPresent(res -> SendLogWorker.sendLog("restrictStatus", res.toString()));
    }

    public boolean hasCardAnimation() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::hasCardAnimation).orElse(false);
    }

    public boolean isCoverShort() {
        return isFeatureOpen() && Optional.ofNullable(restrictLive.getValue()).map(Restrict::isCoverShort).orElse(false);
    }

    public boolean isHideShareVoice() {
        return isFeatureOpen() && Optional.ofNullable(restrictLive.getValue()).map(Restrict::isHideShareVoice).orElse(false);
    }

    /**
     * The after-active answer alone is enough; otherwise the gate and the stored new-icon switch
     * must both hold.
     */
    public boolean isNewIconOrActive() {
        return isNewIconAfterActiveEnabled()
                || (isFeatureOpen() &&
                Optional.ofNullable(restrictLive.getValue()).map(Restrict::isNewIcon).orElse(false));
    }

    public boolean isQueueSpendOut() {
        return canUseSpendFeature()
                && Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isQueueSpendOut).orElse(false);
    }

    /**
     * The first check returns isFeatureOpen(), so the second check repeats the same condition and
     * the stored switch decides only with the gate open.
     */
    public boolean isShowDuration() {
        if (!isSceneHomeTipsShowedAllowed()) {
            return false;
        }
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isShowDuration).orElse(false);
    }

    /**
     * Rewrites the switches of the current record, or of a new Restrict when none is loaded, to
     * one fixed set. Only voicePk, randomEarly, asmr and tag come from the caller. Fields not
     * assigned here, such as counters and shown markers, keep their values on an existing record.
     * It must run on the main thread because of the setValue below.
     */
    public void resetRestrict(boolean voicePk, boolean unusedFlag, boolean randomEarly, boolean asmr, String tag) {
        Restrict res = restrictLive.getValue();
        if (res == null) {
            // Starting from a new object means any field not assigned below keeps whatever a new
            // Restrict starts with.
            res = new Restrict();
        }
        // Clears the play limit and sets the total limit. isLimited then reads false right away,
        // since it uses the field directly.
        res.limited = false;
        res.totalLimited = true;
        res.newOnboard = true;
        res.onboardBgm = false;
        res.newVipCenter = false;
        res.topMenu = false;
        res.belowBanner = false;
        res.functionsLimited = true;
        res.useWxPay = true;
        res.vipIcon = true;
        res.playComplete = true;
        res.shortTrial = true;
        res.hideFlow = true;
        res.flipNess = false;
        res.flipReader = false;
        res.newRestrictDialog = false;
        res.readerList = false;
        res.newestOnBanner = false;
        res.onboardText = false;
        res.newReader = false;
        res.superShortTrial = false;
        res.readerPlus = false;
        res.showFreeCard = false;
        res.hideReminderDialog = true;
        res.hideSymbol = true;
        res.trialProtected = true;
        res.collapsePlayer = false;
        res.showMemo = false;
        res.bothVoice = true;
        res.richAfterRestrict = false;
        res.lockAll = true;
        res.hideQe = true;
        res.symptom = true;
        res.moodAll = true;
        res.dailyEase = false;
        // One of the three switches taken from the arguments; the others are asmr and randomEarly
        // near the end.
        res.voicePk = voicePk;
        res.twiceComplete = false;
        res.cancelExtraneous = false;
        res.leaveRecommends = false;
        res.placebo = false;
        res.newDemoStyle = true;
        res.sceneShort = true;
        res.sceneList = false;
        res.soundQuality = false;
        res.demoSleep = false;
        res.demoShort = false;
        res.newestCohort = false;
        res.hideAward = false;
        res.countDownTitle = false;
        res.melodyVolume = true;
        res.coverShort = false;
        res.loudness = false;
        res.onboardStyle = false;
        res.greySkip = false;
        res.price = true;
        res.hideReader = false;
        res.preloadScene = false;
        res.forceGift = false;
        res.shareDownload = false;
        res.alipay = false;
        res.recommendStory = true;
        res.recommendForYou = false;
        res.breath = false;
        res.skipLogin = false;
        res.skipLake = true;
        res.freeCourse = false;
        res.purposeText = false;
        res.startTrialText = false;
        res.organized = false;
        res.soundHeal = true;
        res.symptomStyle = false;
        res.reloadQueue = false;
        res.newVipImages = true;
        res.skipGift = false;
        res.ahaPrice = true;
        res.demoDuration = false;
        res.newVipImagesV2 = false;
        res.onePageQuestion = false;
        res.meditationFirst = false;
        res.soundHealCard = true;
        res.symptomSort = false;
        res.idleness = true;
        res.purposeStyle = false;
        res.bothPurpose = false;
        res.longTrial = false;
        res.newVipImagesV3 = false;
        res.playSet = false;
        res.hideWxPay = true;
        res.avgPrice = true;
        res.playerLayout = false;
        res.hypnosisHeal = true;
        res.newDemoAndOrg = false;
        res.randomHome = true;
        res.recentPlay = true;
        res.maleVoice = false;
        res.muteAnimation = false;
        res.retention = false;
        res.cardSort = true;
        res.likeIcon = false;
        res.soundHealEffect = false;
        res.fear = false;
        res.shareMood = false;
        res.smallCover = false;
        res.pauseAha = false;
        res.moreButton = false;
        res.moreAction = false;
        res.hypnosisHotWord = false;
        res.sceneNested = false;
        res.promotionVip = false;
        res.originPriceRight = false;
        res.skipDemo = false;
        res.goodMood = false;
        res.usageScenario = false;
        res.monthPrice = true;
        res.hideDE = false;
        res.storyFirst = true;
        res.plantGame = true;
        res.recommendAbove = true;
        res.promotionBuyButton = true;
        res.plantWater = false;
        res.recommendRandom = false;
        res.hideVipIcon = false;
        res.moodTitle = false;
        res.plantButton = false;
        res.dropColor = false;
        res.plantMusic = true;
        res.halfYearPrice = true;
        res.bannerRecommend = false;
        res.autoDrop = true;
        res.recentMaster = true;
        res.plantGrowFast = false;
        res.hideTotal = true;
        res.scrollCut = false;
        res.homeDashBoard = false;
        res.promoteTitle = false;
        res.muteMostLike = false;
        res.deepHypnosis = true;
        res.halfDayRandom = false;
        res.oncePrice = true;
        res.plantBlink = true;
        res.plantAward = true;
        res.homeAutoScroll = false;
        res.wxUser = false;
        res.plantBgm = true;
        res.plantRandom = false;
        res.article = false;
        res.moreShare = false;
        res.sleepPut = false;
        res.timesPerWeek = false;
        res.shareApp = false;
        res.awardAll = true;
        res.shareQQ = false;
        res.shareWeibo = false;
        res.dailyTrip = false;
        res.priceLabel = true;
        res.awardLabel = false;
        res.nurse = false;
        res.sleepAward = false;
        res.splashLabel = false;
        res.dayPrice = false;
        res.splashTime = false;
        res.sleepPage = false;
        res.lessDialog = false;
        res.fmTitle = true;
        res.yearCard = true;
        res.previousButton = false;
        res.fm = false;
        res.mutePlantSound = true;
        res.guideToEvaluation = false;
        res.freemium = false;
        res.freeIcon = false;
        res.appCover = false;
        res.playerFullScreen = true;
        res.freeGift = false;
        res.noTrial = false;
        res.noiseFirst = true;
        res.hideVipButton = true;
        res.tally = false;
        res.homeNavigation = true;
        res.homeNoise = true;
        res.disableFlip = true;
        res.delayBgm = true;
        res.randomAfterActive = true;
        res.albumIcon = true;
        res.groupedTag = true;
        res.homeMusic = false;
        res.groupSpace = false;
        res.albumLayer = false;
        res.countDownSheet = true;
        res.hideCourse = false;
        res.scrollSnap = false;
        res.meditationLabel = false;
        res.restrictDialogAll = false;
        res.columnList = true;
        res.relaxDE = false;
        res.volumeScale = true;
        res.searchType = false;
        res.hideVipOnly = false;
        res.playerCoverFadeIn = true;
        res.hotFirst = true;
        res.nextNoise = true;
        res.hideReaderAvatar = true;
        res.numberInColumn = true;
        res.newDemo = false;
        res.score = true;
        res.twoColumnList = false;
        res.hideHotWord = false;
        res.topFirst = true;
        res.refresh = false;
        res.historyDesc = true;
        res.homeNavSort = true;
        res.autoMostLike = false;
        res.sectionTitle = false;
        res.randomByDay = false;
        res.hideBanner = false;
        res.countDownLong = true;
        res.playAll = false;
        res.columnPosition = false;
        res.realHotWord = false;
        res.homeNavStory = false;
        res.recommendManual = true;
        res.ignoreTime = false;
        res.luxFadeIn = true;
        res.demoStoryTitle = false;
        res.homeNavMusic = false;
        res.historyButton = true;
        res.saleTag = false;
        res.countDownPop = true;
        res.searchList = false;
        res.stopTips = true;
        res.duckVolume = false;
        res.historyList = true;
        res.bestNoise = false;
        res.top4First = false;
        res.cheapPrice = true;
        res.sceneTips = true;
        res.volumeFit = true;
        res.backLauncher = false;
        res.showDuration = false;
        res.countDownPopMore = false;
        res.exchangeCode = true;
        res.countDownAuto = false;
        res.homeNavFocus = false;
        res.collectButton = true;
        res.typeLabel = true;
        res.nextCurrentNoise = true;
        res.ambianceTheme = true;
        res.countDownShort = false;
        res.tipsClose = false;
        res.searchHistory = false;
        res.hideStoryTips = false;
        res.bgmFit = false;
        res.bgmCondition = true;
        res.hideShareAward = false;
        res.guestCollectIn = false;
        res.volumeController = true;
        res.newIcon = false;
        res.preloadMoreScene = false;
        res.expensivePrice = false;
        res.storyNavIcon = false;
        res.splashAd = true;
        res.hideNewIcon = true;
        res.newVipPrivilege = false;
        res.courseIcon = false;
        res.shareVoice = false;
        res.mainVolume = true;
        res.storyFirstEarly = false;
        res.hotNav = false;
        res.bestNextNoise = false;
        res.hideVipBanner = true;
        res.newIconAfterActive = true;
        res.hideSceneIndicator = false;
        res.lightMusic = false;
        res.storyTips = false;
        res.delayPlant = false;
        res.relax = false;
        res.saveVolume = true;
        res.hideDuration = true;
        res.showDE = false;
        res.flowAd = true;
        res.showVipBanner = false;
        res.newestTitle = true;
        res.volumeBalance = false;
        res.hideShareVoice = false;
        res.volumeSaveTips = true;
        res.hidePlayerDuration = true;
        res.relaxPage = true;
        res.newIconEarly = false;
        res.newestAbove = false;
        res.voiceVolume = true;
        res.seekBarTranslucent = true;
        res.preloadHome = true;
        res.bannerAd = false;
        res.asmr = asmr;
        res.randomEarly = randomEarly;
        res.scoreAgain = false;
        res.forecast = false;
        res.shareGift = true;
        res.moreFlowAd = false;
        res.limitBackground = true;
        // Sets the tag that getRestrictTag returns and that getOrganizeAbTag and getCardIdsAbTag
        // match against.
        res.tag = tag;
        // setValue is main-thread only. saveRestrict then publishes again by the same route and
        // queues the database insert.
        restrictLive.setValue(res);
        saveRestrict(res);
    }

    public boolean hasDiscount() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::hasDiscount).orElse(false);
    }

    public boolean isDailyEase() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isDailyEase).orElse(false);
    }

    public boolean isHideStoryTips() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isHideStoryTips).orElse(false);
    }

    /**
     * ActiveRecordManager.hasEnoughRecordsForTone is consulted only after the gate and the stored
     * switch pass. A true result forces isHideNewIcon to false and isNewIconOrActive to true.
     */
    public boolean isNewIconAfterActiveEnabled() {
        return isFeatureOpen() &&
                Optional.ofNullable(restrictLive.getValue()).map(Restrict::isNewIconAfterActive).orElse(false)
                        && ActiveRecordManager.getInstance().hasEnoughRecordsForTone();
    }

    public boolean canUseFeatureE3b() {
        if (!isFeatureOpen()) {
            return false;
        }
        return true;
    }

    public boolean isShowMemo() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isShowMemo).orElse(false);
    }

    /**
     * The stored switch counts only when leave-recommends is on.
     */
    public boolean isAtFirstOne() {
        if (!isLeaveRecommends()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isAtFirstOne).orElse(false);
    }

    public boolean hasDiscountDialog() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::hasDiscountDialog).orElse(false);
    }

    public boolean isDailyTrip() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isDailyTrip).orElse(false);
    }

    /**
     * A new VIP center forces false. Otherwise the stored switch decides, and it defaults to true
     * while no record is loaded.
     */
    public boolean isHideSymbol() {
        if (isNewVipCenter()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isHideSymbol).orElse(true);
    }

    public boolean isNewIconEarly() {
        return isFeatureOpen() && Optional.ofNullable(restrictLive.getValue()).map(Restrict::isNewIconEarly).orElse(false);
    }

    public boolean isRandomByDay() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isRandomByDay).orElse(false);
    }

    public boolean isShowVipBanner() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isShowVipBanner).orElse(false);
    }

    /**
     * Optional.map turns a null tag into empty, so both a missing record and a null tag give
     * "unknown". The AB-tag methods can therefore call contains without a null check.
     */
    public String getRestrictTag() {
        return Optional.ofNullable(restrictLive.getValue()).map(restrict -> restrict.tag).orElse("unknown");
    }

    /**
     * The volatile flag from recordCompleted is checked first; the record's own answer covers the
     * case where no completion has been counted in this process.
     */
    public boolean isPlayCompleted() {
        return playCompleted ||
                Optional.ofNullable(restrictLive.getValue()).map(Restrict::hasPlayCompleted).orElse(false);
    }

    public boolean isDeepHypnosis() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isDeepHypnosis).orElse(false);
    }

    public boolean isHideTotal() {
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isHideTotal).orElse(false);
    }

    /**
     * Defaults to true while no record is loaded.
     */
    public boolean isNewOnboard() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isNewOnboard).orElse(true);
    }

    public boolean isRandomEarly() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isRandomEarly).orElse(false);
    }

    /**
     * The onboard-style switch forces true, as it also does in isMuteAnimation.
     */
    public boolean isSkipDemo() {
        if (isOnboardStyle()) {
            return true;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isSkipDemo).orElse(false);
    }

    /**
     * Publishes the record and persists it. On the main thread setValue updates restrictLive at
     * once; elsewhere postValue applies it later on the main thread. The same object goes to both
     * LiveData and the DAO.
     */
    public void saveRestrict(Restrict res) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            restrictLive.setValue(res);
        } else {
            restrictLive.postValue(res);
        }
        // The insert runs on a pool thread, so this method returns before the row is written and
        // callers never block on disk.
        ThreadPoolManager.getInstance().execute(() ->
                AppDatabase.getInstance().restrictDao().insertAll(res));
    }

    public void recordBgVolume() {
        Optional.ofNullable(restrictLive.getValue()).ifPresent(res -> addBgVolumeTimes(res));
    }

    /**
     * When the bgm-condition switch is on, the answer depends only on whether PlayTraceManager's
     * delayed trace currently holds a value. Otherwise the gate and the stored delay-bgm switch
     * decide. isBgmCondition is gated, so that first branch is not taken while isFeatureOpen
     * returns false.
     */
    public boolean isDelayBgmOrPlaying() {
        if (isBgmCondition()) {
            return Optional.ofNullable(PlayTraceManager.getInstance().getDelayedTrace().getValue()).isPresent();
        }
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isDelayBgm).orElse(false);
    }

    /**
     * Requires the feature gate, no total limit, VIP status from UserSession and the stored
     * field, all together.
     */
    public boolean isHideVipBannerAllowed() {
        // Evaluation short-circuits, so UserSession is not consulted while the gate is closed or a
        // total limit is set.
        return isFeatureOpen() && !isTotalLimited()
                && UserSession.getInstance().isVip()
                && Optional.ofNullable(restrictLive.getValue()).map(Restrict::isHideVipBanner).orElse(false);
    }

    public boolean isNewReader() {
        if (isRetention()) {
            return true;
        }
        if (isRichAfterRestrictOrPay()) {
            return true;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isNewReader).orElse(false);
    }

    public boolean isSkipGift() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isSkipGift).orElse(false);
    }

    public void refreshVipCenterTime() {
        Restrict res = restrictLive.getValue();
        if (res == null) {
            return;
        }
        res.updateVipCenterInTime();
        saveRestrict(res);
    }

    public void recordCountDown() {
        Optional.ofNullable(restrictLive.getValue()).ifPresent(res -> addCountDownTimes(res));
    }

    public boolean isDelayPlant() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isDelayPlant).orElse(false);
    }

    /**
     * Same shape as isHideVipBannerAllowed but without the VIP check.
     */
    public boolean isHideVipButtonAllowed() {
        return isFeatureOpen() && !isTotalLimited()
                && Optional.ofNullable(restrictLive.getValue()).map(Restrict::isHideVipButton).orElse(false);
    }

    /**
     * The stored new-user switch counts only when new-home is on.
     */
    public boolean isNewUser() {
        if (!isNewHome()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isNewUser).orElse(false);
    }

    public boolean isReachSpendOut() {
        return Optional.ofNullable(restrictLive.getValue())
                .map(Restrict::isReachSpendOut).orElse(false);
    }

    public boolean useOnboardBgm() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::useOnboardBgm).orElse(false);
    }

    /**
     * Increments the stored play counter through the shared record; it is a no-op without one.
     */
    public void recordPlayCount() {
        Optional.ofNullable(restrictLive.getValue()).ifPresent(res -> addPlayCountTimes(res));
    }

    public boolean isDemoDuration() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isDemoDuration).orElse(false);
    }

    public boolean isHideVipIcon() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isHideVipIcon).orElse(false);
    }

    public boolean isNewVipCenter() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isNewVipCenter).orElse(false);
    }

    /**
     * The rich-after-restrict path forces true before the stored reader-list switch is read.
     */
    public boolean isReaderList() {
        if (isRichAfterRestrictOrPay()) {
            return true;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isReaderList).orElse(false);
    }

    public boolean isSkipLogin() {
        if (isFreeGift()) {
            return true;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isSkipLogin).orElse(false);
    }

    public void recordPlayMode() {
        Optional.ofNullable(restrictLive.getValue()).ifPresent(res -> addPlayModeTimes(res));
    }

    public boolean isDemoSleep() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isDemoSleep).orElse(false);
    }

    public boolean isHideVipOnly() {
        if (!isFeatureOpen()) {
            return false;
        }
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isHideVipOnly).orElse(false);
    }

    /**
     * Defaults to true while no record is loaded.
     */
    public boolean isNewVipImages() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isNewVipImages).orElse(true);
    }

    /**
     * Same override as isReaderList, written as one expression.
     */
    public boolean isReaderPlus() {
        return isRichAfterRestrictOrPay() ||
                Optional.ofNullable(restrictLive.getValue()).map(Restrict::isReaderPlus).orElse(false);
    }

    /**
     * The in-memory flag from markOnboardSkipped answers first.
     */
    public boolean isSkipOnboardOrFlag() {
        return onboardSkipped
                || Optional.ofNullable(restrictLive.getValue()).map(Restrict::isSkipOnboard).orElse(false);
    }

    public void recordQueue() {
        Optional.ofNullable(restrictLive.getValue()).ifPresent(res -> addQueueTimes(res));
    }

    public boolean isDemoStoryTitle() {
        return isFeatureOpen() && Optional.ofNullable(restrictLive.getValue()).map(Restrict::isDemoStoryTitle).orElse(false);
    }

    public boolean canUseFeatureC5b() {
        if (!isFeatureOpen()) {
            return false;
        }
        return true;
    }

    public boolean isNewVipImagesV2() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isNewVipImagesV2).orElse(false);
    }

    public boolean isRealHotWord() {
        return isFeatureOpen() && Optional.ofNullable(restrictLive.getValue()).map(Restrict::isRealHotWord).orElse(false);
    }

    public boolean isSleepAward() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isSleepAward).orElse(false);
    }

    /**
     * For a WeChat user, the negated OR is true only when Alipay is not installed and WeChat is
     * installed. Example: WeChat installed and Alipay absent gives true; Alipay present gives
     * false. For other users, the stored hide-WeChat-pay switch is inverted, giving true when no
     * record is loaded.
     */
    public boolean canPayWithAvailableChannel() {
        if (isWxUser()) {
            return !(AliPayActivity.isAlipayInstalled(App.getInstance()) || !WxPayActivity.isWxInstalled(App.getInstance()));
        }
        return !Optional.ofNullable(restrictLive.getValue()).map(Restrict::isHideWxPay).orElse(false);
    }

    /**
     * With the vipIcon switch, VIP content shows its VIP badge instead of the lock.
     */
    public boolean isVoiceAllowed() {
        // isShowVoiceIcon, isVoiceBadgeEnabled, isVoiceIconEnabled and isVoiceMark all return
        // this.
        return Optional.ofNullable(restrictLive.getValue()).map(res -> res.vipIcon).orElse(false);
    }

    public boolean isSplashAllowed() {
        return Optional.ofNullable(restrictLive.getValue()).map(Restrict::isSplashAd).orElse(false);
    }

    /**
     * These methods return fixed values without reading the record, so callers get the same answer
     * whether or not a record is loaded.
     */
    public boolean isPlayerAllowed() {
        return true;
    }

    public boolean isMenuAllowed() {
        return true;
    }

    public boolean isOneShort() {
        return false;
    }

    public boolean isCardAllowed() {
        return true;
    }

    public boolean isNewestOver() {
        return false;
    }

    public boolean isHotFirst() {
        return true;
    }

    /**
     * Returns false, so every method that starts with the gate returns false, and every method
     * built on its negation returns true. Examples are isTrialCheckEnabled and isFeatureClosed.
     */
    public boolean isFeatureOpen() {
        return false;
    }

    public boolean isNoiseFirst() {
        return true;
    }

    public boolean isCurrentMood() {
        return false;
    }

    public String getNoiseAbTag() {
        return "android.ab.noise.v1";
    }

    public String getOrganizeV6AbTag() {
        return "android.ab.organize.v6";
    }

    public String getOrganizeV5AbTag() {
        return "android.ab.organize.v5";
    }

    public boolean isRecommendFirst() {
        return true;
    }

    public String getOrganizeV4AbTag() {
        return "android.ab.organize.v4";
    }

    /**
     * isOrganizeV5 and isVersionCheckPassed both return this constant.
     */
    public boolean isEarlyAB() {
        return true;
    }

    /**
     * Returns true, which makes isTotalSpendOut require play completion and makes isLayoutAllowed
     * false.
     */
    public boolean isHideLayout() {
        return true;
    }

    public boolean isRecommendForYouRandom() {
        return true;
    }

    public boolean isBelowBannerForYou() {
        return true;
    }

    public boolean canUseNotification() {
        return true;
    }

    public boolean canUseFeatureH0() {
        return true;
    }

    // ---- The flag names the screens call. Each reads a switch of the stored Restrict row,
    // or is the existing flag of the same meaning under the callers' name. ----

    public boolean allowsGuestCheckIn() {
        // Reads the same stored field as isGuestCheckInEnabled.
        return Optional.ofNullable(restrictLive.getValue()).map(res -> res.guestCollectIn).orElse(false);
    }

    /**
     * Both this and canUseBaseFeature return the gate unchanged.
     */
    public boolean canUseAnyFeature() {
        return isFeatureOpen();
    }

    public boolean canUseBaseFeature() {
        return isFeatureOpen();
    }

    public boolean canUseVipDiscount() {
        return hasDiscount();
    }

    /**
     * Returns the restrict tag, so it is "unknown" while no record is loaded.
     */
    public String getNodeGroup() {
        return getRestrictTag();
    }

    /**
     * True when the play limit is off, including while no record is loaded.
     */
    public boolean getQueryChannel() {
        return !isLimited();
    }

    /**
     * This and the following query getters return a boolean switch, not a string: random-by-day,
     * random-early, new-home and preload-scene respectively.
     */
    public boolean getQueryVersion() {
        return isRandomByDay();
    }

    public boolean getQueryGroup() {
        return isRandomEarly();
    }

    public boolean getQueryMode() {
        return isNewHome();
    }

    public boolean getQueryScope() {
        return isPreloadScene();
    }

    /**
     * Returns the hide-VIP-icon switch; isVipBadgeEnabled returns its negation.
     */
    public boolean hideContentBadges() {
        return isHideVipIcon();
    }

    public boolean isAdFree() {
        return isHideBanner();
    }

    public boolean isAlbumBadgeEnabled() {
        // Reads the album-icon field directly, defaulting to false without a record.
        return Optional.ofNullable(restrictLive.getValue()).map(res -> res.albumIcon).orElse(false);
    }

    public boolean isAlbumCardEnabled() {
        return isAlbumLayer();
    }

    public boolean isAlbumCourseEnabled() {
        return isCourseIcon();
    }

    public boolean isAlbumLayerEnabled() {
        return isAlbumLayer();
    }

    public boolean isAltSoundSet() {
        return isPlantRandom();
    }

    public boolean isAlternateFavorLayout() {
        // The collect-button field is read by this method and by isFavorButton, isFavorOpen and
        // showFavorTitle, so all four always agree.
        return Optional.ofNullable(restrictLive.getValue()).map(res -> res.collectButton).orElse(false);
    }

    public boolean isAlternateGridRow() {
        return isTwoColumnList();
    }

    public boolean isArtistAsTitle() {
        return Optional.ofNullable(restrictLive.getValue()).map(res -> res.hideReaderAvatar).orElse(false);
    }

    public boolean isAwardPopupMuted() {
        return isPauseAha();
    }

    public boolean isBannerForLoggedIn() {
        return isShowVipBanner();
    }

    /**
     * The negation of isLimitedAny, so it is true while no record is loaded.
     */
    public boolean isBaseAllowed() {
        return !isLimitedAny();
    }

    public boolean isCardLayout() {
        return isCardSort();
    }

    public boolean isCheckInPopupEnabled() {
        return isMoodAll();
    }

    public boolean isContentBeanMode() {
        return isNewHome();
    }

    public boolean isContentFeedEnabled() {
        return isRecommendForYou();
    }

    public boolean isContentMode() {
        return isNewHome();
    }

    public boolean isCustomSeekBar() {
        return isSeekBarTranslucent();
    }

    public boolean isEaseGroup() {
        // Reads the grouped-tag field, as useNodeGroupApi also does.
        return Optional.ofNullable(restrictLive.getValue()).map(res -> res.groupedTag).orElse(false);
    }

    public boolean isExploreTitleReplaced() {
        return isFmTitle();
    }

    public boolean isFavorButton() {
        return Optional.ofNullable(restrictLive.getValue()).map(res -> res.collectButton).orElse(false);
    }

    public boolean isFavorOpen() {
        return Optional.ofNullable(restrictLive.getValue()).map(res -> res.collectButton).orElse(false);
    }

    /**
     * The negation of the gate, so it is true while isFeatureOpen returns false.
     */
    public boolean isFeatureClosed() {
        return !isFeatureOpen();
    }

    public boolean isFeedVariant() {
        return isRecommendRandomOrBanner();
    }

    public boolean isFlowAdEnabled() {
        return Optional.ofNullable(restrictLive.getValue()).map(res -> res.flowAd).orElse(false);
    }

    public boolean isForecastBadgeEnabled() {
        return isForecast();
    }

    public boolean isFreeBadge() {
        return Optional.ofNullable(restrictLive.getValue()).map(res -> res.freeIcon).orElse(false);
    }

    public boolean isGiftActivityEnabled() {
        return isFreeGift();
    }

    public boolean isGlobalStoreEnabled() {
        // Reads the random-home field, as useGlobalViewModelStore also does.
        return Optional.ofNullable(restrictLive.getValue()).map(res -> res.randomHome).orElse(false);
    }

    public boolean isGradientCoverFallback() {
        return isCoverShort();
    }

    /**
     * The negation of isDropColor, so it is true while no record is loaded.
     */
    public boolean isGrayscaleDisabled() {
        return !isDropColor();
    }

    public boolean isGrayscaleEnabled() {
        return isDropColor();
    }

    public boolean isGridSectionEnabled() {
        return Optional.ofNullable(restrictLive.getValue()).map(res -> res.columnList).orElse(false);
    }

    public boolean isGroupedHomeNav() {
        return isHomeNavSort();
    }

    public boolean isGuestCheckInEnabled() {
        // Same field as allowsGuestCheckIn.
        return Optional.ofNullable(restrictLive.getValue()).map(res -> res.guestCollectIn).orElse(false);
    }

    public boolean isGuestHistoryEnabled() {
        return Optional.ofNullable(restrictLive.getValue()).map(res -> res.recentPlay).orElse(false);
    }

    public boolean isGuideMode() {
        return Optional.ofNullable(restrictLive.getValue()).map(res -> res.guideToEvaluation).orElse(false);
    }

    public boolean isHistoryButton() {
        // Same historyButton field as isHistoryEnabled.
        return Optional.ofNullable(restrictLive.getValue()).map(res -> res.historyButton).orElse(false);
    }

    public boolean isHistoryEnabled() {
        return Optional.ofNullable(restrictLive.getValue()).map(res -> res.historyButton).orElse(false);
    }

    public boolean isHistoryList() {
        return Optional.ofNullable(restrictLive.getValue()).map(res -> res.historyList).orElse(false);
    }

    public boolean isHomePreloadEnabled() {
        return Optional.ofNullable(restrictLive.getValue()).map(res -> res.preloadHome).orElse(false);
    }

    public boolean isHypnosisGuideEnabled() {
        return isDeepHypnosis();
    }

    public boolean isHypnosisLabel() {
        return isHypnosisHeal();
    }

    public boolean isHypnosisLullEnabled() {
        return isSleepPut();
    }

    public boolean isHypnosisRename() {
        return isHypnosisHeal();
    }

    public boolean isIndexEnabled() {
        return Optional.ofNullable(restrictLive.getValue()).map(res -> res.numberInColumn).orElse(false);
    }

    /**
     * isHideLayout returns true, so this is always false.
     */
    public boolean isLayoutAllowed() {
        return !isHideLayout();
    }

    /**
     * The negation of isNewHome, so it is true while no record is loaded.
     */
    public boolean isLegacy() {
        return !isNewHome();
    }

    public boolean isLimitVipBlocked() {
        // isLimitVipBlocked, isOverLimit and isQuotaUsed all return the total spend-out state.
        return isTotalSpendOut();
    }

    public boolean isLoudnessBoost() {
        return isLoudness();
    }

    public boolean isMeditationTabRenamed() {
        return isMeditationLabel();
    }

    public boolean isMusicTabRenamed() {
        return isLightMusic();
    }

    public boolean isMuteButtonEnabled() {
        return isMuteAnimation();
    }

    public boolean isNarratorSummary() {
        return Optional.ofNullable(restrictLive.getValue()).map(res -> res.onboardText).orElse(false);
    }

    public boolean isNewReaderOrPay() {
        // Returns isNewReader, which already includes the rich-after-restrict pay path.
        return isNewReader();
    }

    public boolean isNewStyle() {
        return isNewDemoStyle();
    }

    public boolean isNodeActionEnabled() {
        return isMoreAction();
    }

    public boolean isOrganizeV5() {
        return isEarlyAB();
    }

    public boolean isOverLimit() {
        return isTotalSpendOut();
    }

    public boolean isPlayLimitEnabled() {
        // isPlayLimitEnabled and isRestricted both return the play-limit field.
        return isLimited();
    }

    public boolean isPlayerLayout() {
        return isMomoPlayer();
    }

    public boolean isPremiumAllowed() {
        return isPromotionVip();
    }

    public boolean isQuotaUsed() {
        return isTotalSpendOut();
    }

    public boolean isRecordBasedRecommend() {
        return isBannerRecommend();
    }

    public boolean isRestricted() {
        return isLimited();
    }

    public boolean isScoreRecheckEnabled() {
        return Optional.ofNullable(restrictLive.getValue()).map(res -> res.scoreAgain).orElse(false);
    }

    public boolean isShareEnabled() {
        return isShareApp();
    }

    public boolean isShareHidden() {
        return isHideShareAward();
    }

    public boolean isShowDurationAllowed() {
        return isShowDuration();
    }

    public boolean isShowVoiceIcon() {
        return isVoiceAllowed();
    }

    public boolean isSpecialAlbumAd() {
        return isBannerAd();
    }

    public boolean isStoryNavFirst() {
        return isStoryFirstEnabled();
    }

    public boolean isStoryTabRenamed() {
        return isHypnosisHeal();
    }

    public boolean isStrictFinishRatio() {
        // Reads the twice-complete field directly, defaulting to false without a record.
        return Optional.ofNullable(restrictLive.getValue()).map(res -> res.twiceComplete).orElse(false);
    }

    public boolean isTallyEnabled() {
        // Reads the tally field directly, without the rich-after-restrict override that
        // isTallyOrRichPay adds.
        return Optional.ofNullable(restrictLive.getValue()).map(res -> res.tally).orElse(false);
    }

    public boolean isTallyRestricted() {
        return isTallyOrRichPay();
    }

    public boolean isThreeFourImage() {
        return Optional.ofNullable(restrictLive.getValue()).map(res -> res.smallCover).orElse(false);
    }

    public boolean isTimeTextFollowControl() {
        return isHidePlayerDuration();
    }

    public boolean isTimeTickEnabled() {
        return isCountDownPop();
    }

    public boolean isTypeInLabel() {
        // Same typeLabel field as isTypeLabelEnabled.
        return Optional.ofNullable(restrictLive.getValue()).map(res -> res.typeLabel).orElse(false);
    }

    public boolean isTypeLabelEnabled() {
        return Optional.ofNullable(restrictLive.getValue()).map(res -> res.typeLabel).orElse(false);
    }

    public boolean isVersionCheckPassed() {
        return isEarlyAB();
    }

    public boolean isVipBadgeEnabled() {
        // The negation of isHideVipIcon, so it is true while no record is loaded.
        return !isHideVipIcon();
    }

    public boolean isVipBannerLimited() {
        return isHideVipBannerAllowed();
    }

    public boolean isVipUser() {
        // Comes from UserSession, not from the record.
        return UserSession.getInstance().isVip();
    }

    public boolean isVoiceBadgeEnabled() {
        return isVoiceAllowed();
    }

    public boolean isVoiceIconEnabled() {
        return isVoiceAllowed();
    }

    public boolean isVoiceMark() {
        return isVoiceAllowed();
    }

    public boolean keepsAppAlive() {
        return isBackLauncher();
    }

    public boolean shouldHideVipAd() {
        return isHideVipOnly();
    }

    public boolean showFavorTitle() {
        return Optional.ofNullable(restrictLive.getValue()).map(res -> res.collectButton).orElse(false);
    }

    public boolean useAlbumCardStyle() {
        return isAlbumLayer();
    }

    public boolean useAlternateHeaderTitle() {
        return isFmTitle();
    }

    public boolean useFlowAdId() {
        // Reads the more-flow-ad field, which is separate from the flowAd field that
        // isFlowAdEnabled reads.
        return Optional.ofNullable(restrictLive.getValue()).map(res -> res.moreFlowAd).orElse(false);
    }

    public boolean useGlobalViewModelStore() {
        return Optional.ofNullable(restrictLive.getValue()).map(res -> res.randomHome).orElse(false);
    }

    public boolean useNewCountDownLayout() {
        // Reads the count-down-sheet field directly, defaulting to false without a record.
        return Optional.ofNullable(restrictLive.getValue()).map(res -> res.countDownSheet).orElse(false);
    }

    public boolean useNodeGroupApi() {
        return Optional.ofNullable(restrictLive.getValue()).map(res -> res.groupedTag).orElse(false);
    }

    public LiveData<Restrict> getRestrict() {
        // Returns the same restrictLive object, typed as read-only LiveData.
        return restrictLive;
    }

    public void markScreenOffRestrictShown() {
        // Goes through markPayShowed, so it sets the stored payShowed field and does nothing while
        // no record is loaded.
        markPayShowed();
    }
}
