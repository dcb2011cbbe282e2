/*
 * Holds one user's listening-time totals, usage counters, discount-window timestamp and a large
 * set of boolean switches, plus process-wide limits kept in public static, non-final fields that
 * every instance reads. Listening time enters only through addDuration, which fills basicDuration
 * up to the allowance from getBasicMaxMs and then puts the overflow into dayDuration or
 * nightDuration according to isDayTime. The *SpendOut, isNewUser and isReachSpendOut checks
 * compare those totals or counters against the static caps. updateVipCenterInTime stores a
 * boot-relative start reading that isInDiscountTime and isInLimitedDiscountTime later measure
 * against.
 */
package cn.seltador.ease.storage.dao;

import android.os.SystemClock;

import java.time.LocalTime;

public class Restrict {
    /**
     * Start of the daytime window used by isDayTime; the comparison there is strict, so exactly
     * 06:00 still counts as night.
     */
    public static LocalTime wakeUptime = LocalTime.of(6, 0);
    /**
     * End of the daytime window; isDayTime uses "not after", so exactly 21:00 still counts as day.
     */
    public static LocalTime sleepTime = LocalTime.of(21, 0);
    /**
     * Basic allowance of 30 minutes (30 × 60 × 1000 = 1,800,000 ms), returned by getBasicMaxMs
     * when superShortTrial is false.
     */
    public static long BASIC_MAX_MS = 30 * 60 * 1000L;
    /**
     * Basic allowance of 20 minutes (1,200,000 ms), returned by getBasicMaxMs when superShortTrial
     * is true.
     */
    public static long BASIC_MAX_MS_SHORT = 20 * 60 * 1000L;
    /**
     * 25-minute threshold (1,500,000 ms) that isReachSpendOut tests basicDuration against,
     * independent of which basic allowance is active.
     */
    public static long BASIC_MAX_MS_SHORT_25_MIN = 25 * 60 * 1000L;
    /**
     * Night cap of 30 minutes on nightDuration, applied by isExtraSpendOut only while isDayTime is
     * false.
     */
    public static long NIGHT_MAX_MS = 30 * 60 * 1000L;
    /**
     * Day cap of 60 minutes on dayDuration, applied by isExtraSpendOut only while isDayTime is
     * true.
     */
    public static long DAY_MAX_MS = 60 * 60 * 1000L;
    /**
     * Default 30-minute cap on day plus night time, used by the final branch of isTotalSpendOut.
     */
    public static long EXTRA_MAX_MS = 30 * 60 * 1000L;
    /**
     * 90 minutes (5,400,000 ms); isNewUser stays true while day plus night time is below this.
     */
    public static long NEW_USER_MAX_MS = 90 * 60 * 1000L;
    /**
     * Cap for the isPotential-with-functionsLimited branch of isTotalSpendOut; at 30 minutes it
     * equals EXTRA_MAX_MS, so that branch gives the same answer as the default one unless one of
     * the two statics is changed.
     */
    public static long EXTRA_MAX_MS_POTENTIAL = 30 * 60 * 1000L;
    /**
     * Zero cap: because the comparisons against it are strict, a single millisecond of day or
     * night time is enough to make isTotalSpendOut (shortTrial branch) and isReachSpendOut return
     * true.
     */
    public static long EXTRA_MAX_MS_SHORT = 0L;
    /**
     * 810 minutes, i.e. 13.5 hours or 48,600,000 ms, the total cap for the longTrial-and-fm branch
     * of isTotalSpendOut.
     */
    public static long EXTRA_MAX_MS_LONG = 810 * 60 * 1000L;
    /**
     * 30-minute total cap for the longTrial-and-freemium branch, which isTotalSpendOut checks
     * before the fm branch.
     */
    public static long EXTRA_MAX_MS_LONG_FREEMIUM = 30 * 60 * 1000L;
    /**
     * Length of the discount window, 60 minutes, measured from vipCenterInTime.
     */
    public static long DISCOUNT_MAX_MS = 60 * 60 * 1000L;
    /**
     * 23 hours; added to DISCOUNT_MAX_MS it gives the 24-hour cycle after which
     * updateVipCenterInTime accepts a new start reading.
     */
    public static long DISCOUNT_INTERVAL_MS = 23 * 60 * 60 * 1000L;
    public static long screenOfMaxMs = 5 * 60 * 1000L;
    public static long screenOffPauseMaxMs = 30 * 60 * 1000L;
    /**
     * The four zero caps below make each matching *SpendOut check true for any counter value of 0
     * or more, so a count of 0 already counts as used up.
     */
    public static long COUNT_DOWN_MAX = 0L;
    public static long QUEUE_MAX = 0L;
    public static long PLAY_MODE_MAX = 0L;
    public static long VOLUME_MAX = 0L;
    public int id;
    public long userId;
    /**
     * Milliseconds charged against the basic allowance; addDuration can push it past the allowance
     * by the overshoot of one call, e.g. 28 min plus a 5 min call leaves 33 min here.
     */
    public long basicDuration;
    /**
     * Milliseconds beyond the basic allowance that addDuration recorded while isDayTime was true.
     */
    public long dayDuration;
    /**
     * Milliseconds beyond the basic allowance that addDuration recorded while isDayTime was false.
     */
    public long nightDuration;
    public boolean payShowed;
    public boolean limited;
    public boolean functionsLimited;
    public boolean totalLimited;
    /**
     * Counters raised one at a time by the increase* methods and compared with the zero caps in
     * the matching *SpendOut checks.
     */
    public long countDownTimes;
    public long playModeTimes;
    public long queueTimes;
    public long bgVolumeTimes;
    /**
     * Changes two results: it selects the EXTRA_MAX_MS_POTENTIAL branch in isTotalSpendOut (only
     * together with functionsLimited) and forces needCompleteCount to 1.
     */
    public boolean isPotential;
    public boolean playComplete;
    /**
     * Compared against needCompleteCount in hasPlayCompleted; nothing in this class increments it.
     */
    public long completedCount;
    public boolean organized;
    public boolean noiseFirst;
    public boolean meditationFirst;
    public boolean scoreAgain;
    public boolean disableFlip;
    public boolean placebo;
    public boolean top4First;
    public boolean monthPrice;
    public boolean demoShort;
    public boolean skipGift;
    public boolean dailyEase;
    public boolean purposeStyle;
    public boolean score;
    public boolean storyFirstEarly;
    public boolean wxUser;
    public boolean halfYearPrice;
    public boolean demoStoryTitle;
    public boolean placeboShowed;
    public boolean stopTipsShowed;
    public boolean yearCard;
    public boolean discountShowed;
    public boolean smallCover;
    public boolean mainVolume;
    public boolean skipLogin;
    public boolean recommendManual;
    public boolean newIconEarly;
    public boolean newRestrictDialog;
    public boolean demoSleep;
    public boolean leaveRecommends;
    public boolean discountDialogShowed;
    public boolean randomEarly;
    public boolean moreAction;
    public boolean breath;
    public boolean lessDialog;
    public boolean moreButton;
    public boolean ambianceTheme;
    public boolean freeGift;
    public boolean startTrialText;
    public boolean guestCollectIn;
    public boolean hideQe;
    public boolean promoteTitle;
    public boolean lockAll;
    public boolean saleTag;
    public boolean delayPlant;
    public boolean avgPrice;
    public boolean previousButton;
    public boolean hideVipBanner;
    public boolean hideNewIcon;
    public boolean sceneShort;
    public boolean storyNavIcon;
    public boolean historyList;
    public boolean hideReader;
    public boolean newOnboard;
    public boolean soundQuality;
    public boolean greySkip;
    public boolean newReader;
    public boolean hideFlow;
    public boolean splashTime;
    public boolean playAll;
    public boolean volumeSaveTips;
    public boolean dropColor;
    public boolean searchList;
    public boolean recentPlay;
    public boolean vipIcon;
    public boolean twoColumnList;
    public boolean sceneList;
    public boolean hideDuration;
    public boolean moodTitle;
    public boolean newIconAfterActive;
    public boolean demoDuration;
    public boolean fmTitle;
    public boolean lightMusic;
    public boolean newIcon;
    public boolean originPriceRight;
    public boolean likeIcon;
    public boolean moodAll;
    public boolean fm;
    public boolean belowBanner;
    public boolean flipNess;
    public boolean symptomSort;
    public boolean bgmCondition;
    public boolean countDownTitle;
    public boolean columnList;
    public boolean onboardStyle;
    public boolean countDownShort;
    public boolean skipOnboard;
    public boolean topFirst;
    public boolean sectionTitle;
    public boolean tipsClose;
    public boolean hotFirst;
    public boolean promotionBuyButton;
    public boolean saveVolume;
    public boolean homeDashBoard;
    public boolean plantWater;
    public boolean newestTitle;
    public boolean purposeText;
    public boolean historyDesc;
    public boolean retainEventSent;
    public boolean cardAnimation;
    public boolean countDownAuto;
    public boolean asmr;
    public boolean homeMusic;
    public boolean countDownLong;
    public boolean showDE;
    public boolean hideReaderAvatar;
    public boolean playerFullScreen;
    public boolean soundHealEffect;
    public boolean freeCardReceived;
    public boolean stopTips;
    public boolean price;
    public boolean hidePlayerDuration;
    public boolean showMemo;
    public boolean hideSceneIndicator;
    public boolean retention;
    public boolean alipay;
    public boolean loudness;
    public boolean homeAutoScroll;
    public boolean countDownPopUseless;
    /**
     * The only reference-typed field; it stays null after the no-argument constructor and is not
     * part of toString.
     */
    public String tag;
    public boolean freeCourse;
    public boolean randomByDay;
    public boolean dailyTrip;
    public boolean noTrial;
    public boolean showFreeCard;
    public boolean moreShare;
    public boolean guideToEvaluation;
    public boolean recommendRandom;
    public boolean collectButton;
    public boolean recommendAbove;
    public boolean fear;
    public boolean groupedTag;
    public boolean onePageQuestion;
    public boolean searchType;
    public long scoreTimes;
    public boolean freeIcon;
    public boolean homeNavStory;
    public boolean awardAll;
    public boolean countDownSheet;
    public boolean reloadQueue;
    public boolean onboardText;
    public boolean courseIcon;
    public boolean skipLake;
    public boolean seekBarTranslucent;
    public boolean scrollCut;
    public boolean newDemoAndOrg;
    public boolean splashLabel;
    public boolean columnPosition;
    public boolean playSet;
    public boolean forecast;
    public boolean meditationLabel;
    public boolean priceLabel;
    public boolean hideWxPay;
    public boolean cheapPrice;
    public boolean volumeScale;
    public boolean hideStoryTips;
    public boolean countDownPopMore;
    public boolean hideBanner;
    public boolean preloadScene;
    public boolean luxFadeIn;
    public boolean exchangeCode;
    public boolean promotionVip;
    public boolean useWxPay;
    public boolean duckVolume;
    public boolean storyTips;
    public boolean soundHeal;
    public boolean usageScenario;
    public boolean hideTotal;
    public boolean awardLabel;
    public boolean numberInColumn;
    public boolean playerLayout;
    public boolean scrollSnap;
    public boolean moreFlowAd;
    public boolean shareApp;
    public boolean limitBackground;
    public boolean hypnosisHotWord;
    public boolean skipDemo;
    public boolean sceneTips;
    public boolean readerPlus;
    public boolean sceneHomeTipsShowed;
    public boolean historyButton;
    public boolean homeNoise;
    public boolean showVipBanner;
    public boolean recentMaster;
    public boolean bannerAd;
    public boolean homeNavigation;
    public boolean mutePlantSound;
    public boolean hideSymbol;
    public boolean sceneNested;
    public boolean dayPrice;
    public boolean appCover;
    public boolean timesPerWeek;
    public boolean autoDrop;
    public boolean hideShareVoice;
    /**
     * Read directly by isTotalSpendOut, where it only matters in combination with freemium or fm.
     */
    public boolean longTrial;
    public boolean shareQQ;
    public boolean preDialogEventSent;
    /**
     * Chooses the 20-minute rather than 30-minute basic allowance in getBasicMaxMs.
     */
    public boolean superShortTrial;
    public boolean nextCurrentNoise;
    public boolean cancelExtraneous;
    public boolean plantMusic;
    public boolean ignoreTime;
    public boolean playerCoverFadeIn;
    public boolean countDownPop;
    public boolean backLauncher;
    public boolean realHotWord;
    public boolean voiceVolume;
    public boolean freemium;
    public boolean typeLabel;
    public boolean plantButton;
    public boolean plantGame;
    public boolean trialProtected;
    public boolean hotNav;
    public boolean recommendForYou;
    public boolean hideCourse;
    public boolean bothVoice;
    public boolean hideVipButton;
    public boolean hideAward;
    public boolean sleepPage;
    public boolean cardSort;
    public boolean halfDayRandom;
    public boolean shareMood;
    public boolean autoMostLike;
    public boolean recommendStory;
    public boolean bestNextNoise;
    public boolean bothPurpose;
    public boolean voicePk;
    public boolean newestCohort;
    public boolean hideShareAward;
    public boolean newestOnBanner;
    public boolean flowAd;
    public boolean hideDE;
    public boolean deepHypnosis;
    public boolean shareWeibo;
    public boolean topMenu;
    public boolean hideVipIcon;
    public boolean restrictDialogAll;
    public boolean newDemo;
    public boolean freeCardShowed;
    public boolean showDuration;
    public boolean relax;
    public boolean newHome;
    public boolean bgmFit;
    public boolean newDemoStyle;
    public boolean flipReader;
    public boolean forceGift;
    public boolean randomHome;
    public boolean hypnosisHeal;
    public boolean onboardBgm;
    public boolean hideHotWord;
    public boolean richAfterRestrict;
    public boolean groupSpace;
    public boolean coverShort;
    public boolean shareVoice;
    public boolean shareDownload;
    public boolean shareGift;
    public boolean goodMood;
    public long shareGiftTimes;
    public boolean symptomStyle;
    public boolean refresh;
    public long refreshTimes;
    public boolean nurse;
    public boolean delayBgm;
    public boolean readerList;
    public boolean sleepPut;
    public boolean sleepAward;
    public boolean plantGrowFast;
    public boolean tally;
    public long scoreLaterTimes;
    public boolean plantAward;
    public boolean maleVoice;
    public boolean bestNoise;
    public boolean nextNoise;
    public boolean newVipImages;
    public boolean newVipImagesV2;
    public boolean newVipImagesV3;
    public boolean newVipPrivilege;
    public boolean newVipCenter;
    public boolean soundHealCard;
    public boolean ahaPrice;
    public boolean expensivePrice;
    public boolean oncePrice;
    public boolean albumIcon;
    public boolean albumLayer;
    public boolean article;
    public boolean bannerRecommend;
    public boolean collapsePlayer;
    public boolean discount;
    public boolean discountDialog;
    public boolean hideReminderDialog;
    public boolean hideVipOnly;
    public boolean homeNavFocus;
    public boolean homeNavMusic;
    public boolean homeNavSort;
    public boolean idleness;
    public boolean melodyVolume;
    public boolean muteAnimation;
    public boolean muteMostLike;
    public boolean newestAbove;
    public boolean pauseAha;
    public boolean plantBgm;
    public boolean plantBlink;
    public boolean plantRandom;
    /**
     * Raised by increasePlayCount; isAtFirstOne is true only while it equals exactly 1.
     */
    public long playCount;
    public boolean preloadHome;
    public boolean preloadMoreScene;
    public boolean randomAfterActive;
    public boolean relaxDE;
    public boolean relaxPage;
    public boolean scenePlayerTipsShowed;
    public boolean searchHistory;
    public boolean shortTrial;
    public boolean splashAd;
    public boolean storyFirst;
    public boolean symptom;
    public boolean twiceComplete;
    /**
     * SystemClock.elapsedRealtime reading from when the current discount cycle began, or 0 before
     * the first updateVipCenterInTime; that clock counts from device boot, so a stored value is
     * only comparable with readings taken since the same boot.
     */
    public long vipCenterInTime;
    public long voiceCompletedCount;
    public long voiceStartCount;
    public boolean volumeBalance;
    public boolean volumeController;
    public long volumeControllerTimes;
    public boolean volumeFit;

    /**
     * Every field keeps its Java default: 0 for numbers, false for flags and null for tag, so a
     * fresh instance has no recorded time and counts as never having entered the VIP center.
     */
    public Restrict() {
    }

    public boolean hasCardAnimation() {
        return cardAnimation;
    }

    public boolean isWxUser() {
        return wxUser;
    }

    public boolean isYearCard() {
        return yearCard;
    }

    public boolean useVipIcon() {
        return vipIcon;
    }

    public boolean isHalfYearPrice() {
        return halfYearPrice;
    }

    public boolean hasDiscount() {
        return discount;
    }

    public boolean isNewIconEarly() {
        return newIconEarly;
    }

    /**
     * Same flag that isTotalSpendOut reads directly to choose its zero-cap branch.
     */
    public boolean isShortTrial() {
        return shortTrial;
    }

    public boolean isCollapsePlayer() {
        return collapsePlayer;
    }

    public boolean isDeepHypnosis() {
        return deepHypnosis;
    }

    public boolean isMaleVoice() {
        return maleVoice;
    }

    public boolean isSleepPage() {
        return sleepPage;
    }

    /**
     * Two independent tests joined by OR. Example: basicDuration 26 min with no extra time gives
     * true through the first test. Under the 20-minute allowance, basicDuration usually stops near
     * 20 min because later time spills into day or night, so in practice the result comes from the
     * second test, which fires once any extra millisecond has been recorded.
     */
    public boolean isReachSpendOut() {
        return basicDuration >= BASIC_MAX_MS_SHORT_25_MIN ||
                getExtraNightDuration() + getExtraDayDuration() > EXTRA_MAX_MS_SHORT;
    }

    public boolean isOrganized() {
        return organized;
    }

    public boolean isLockAll() {
        return lockAll;
    }

    public boolean isRecommendRandom() {
        return recommendRandom;
    }

    public boolean isRecommendAbove() {
        return recommendAbove;
    }

    public boolean isLeaveRecommends() {
        return leaveRecommends;
    }

    public boolean isRandomEarly() {
        return randomEarly;
    }

    public boolean isNurse() {
        return nurse;
    }

    public boolean isCancelExtraneous() {
        return cancelExtraneous;
    }

    public boolean isMoodAll() {
        return moodAll;
    }

    public boolean isAwardAll() {
        return awardAll;
    }

    public boolean isPlayAll() {
        return playAll;
    }

    public boolean isStopTips() {
        return stopTips;
    }

    public boolean isTrialProtected() {
        return trialProtected;
    }

    public boolean isStoryTips() {
        return storyTips;
    }

    public boolean isTipsClose() {
        return tipsClose;
    }

    public boolean isPlantButton() {
        return plantButton;
    }

    public boolean isPlaySet() {
        return playSet;
    }

    public boolean isBestNoise() {
        return bestNoise;
    }

    public boolean isStoryFirstEarly() {
        return storyFirstEarly;
    }

    public boolean isAutoDrop() {
        return autoDrop;
    }

    public boolean isBestNextNoise() {
        return bestNextNoise;
    }

    public boolean isSmallCover() {
        return smallCover;
    }

    public boolean isDemoSleep() {
        return demoSleep;
    }

    public boolean isNewRestrictDialog() {
        return newRestrictDialog;
    }

    public boolean isMainVolume() {
        return mainVolume;
    }

    public boolean isScrollCut() {
        return scrollCut;
    }

    public boolean isScrollSnap() {
        return scrollSnap;
    }

    public boolean isVolumeScale() {
        return volumeScale;
    }

    public boolean isPlayerFullScreen() {
        return playerFullScreen;
    }

    public boolean isLuxFadeIn() {
        return luxFadeIn;
    }

    public boolean isPlayerCoverFadeIn() {
        return playerCoverFadeIn;
    }

    public boolean useWxPay() {
        return useWxPay;
    }

    public boolean isShowDuration() {
        return showDuration;
    }

    public boolean isUsageScenario() {
        return usageScenario;
    }

    public boolean isHideTotal() {
        return hideTotal;
    }

    public boolean isAwardLabel() {
        return awardLabel;
    }

    public boolean isNumberInColumn() {
        return numberInColumn;
    }

    public boolean isLimitBackground() {
        return limitBackground;
    }

    public boolean isShareApp() {
        return shareApp;
    }

    public boolean isHypnosisHotWord() {
        return hypnosisHotWord;
    }

    public boolean isSkipDemo() {
        return skipDemo;
    }

    public boolean isHideNewIcon() {
        return hideNewIcon;
    }

    public boolean isPreviousButton() {
        return previousButton;
    }

    public boolean isReaderPlus() {
        return readerPlus;
    }

    public boolean isSectionTitle() {
        return sectionTitle;
    }

    public boolean isHistoryButton() {
        return historyButton;
    }

    public boolean isTopMenu() {
        return topMenu;
    }

    public boolean isHideShareVoice() {
        return hideShareVoice;
    }

    public boolean isShareDownload() {
        return shareDownload;
    }

    public boolean useOnboardBgm() {
        return onboardBgm;
    }

    public boolean isSoundHealEffect() {
        return soundHealEffect;
    }

    public boolean isNewDemoStyle() {
        return newDemoStyle;
    }

    public boolean isNewOnboard() {
        return newOnboard;
    }

    public boolean isSearchList() {
        return searchList;
    }

    public boolean isTwoColumnList() {
        return twoColumnList;
    }

    public boolean isOnboardStyle() {
        return onboardStyle;
    }

    public boolean isForecast() {
        return forecast;
    }

    public boolean isDailyTrip() {
        return dailyTrip;
    }

    public boolean isBgmFit() {
        return bgmFit;
    }

    public boolean isGoodMood() {
        return goodMood;
    }

    public boolean isDemoStoryTitle() {
        return demoStoryTitle;
    }

    public boolean isFmTitle() {
        return fmTitle;
    }

    public boolean isSoundHeal() {
        return soundHeal;
    }

    public boolean isShowFreeCard() {
        return showFreeCard;
    }

    public boolean isDemoShort() {
        return demoShort;
    }

    public boolean isVolumeBalance() {
        return volumeBalance;
    }

    public boolean isHistoryList() {
        return historyList;
    }

    public boolean isHistoryDesc() {
        return historyDesc;
    }

    public boolean isLightMusic() {
        return lightMusic;
    }

    public boolean isSkipGift() {
        return skipGift;
    }

    public boolean isFreeGift() {
        return freeGift;
    }

    public boolean isRecentMaster() {
        return recentMaster;
    }

    public boolean isOnePageQuestion() {
        return onePageQuestion;
    }

    public boolean isRandomHome() {
        return randomHome;
    }

    public boolean isTypeLabel() {
        return typeLabel;
    }

    public boolean isGuestCollectIn() {
        return guestCollectIn;
    }

    /**
     * Feeds needCompleteCount, where it only raises the required count to 2 when isPotential is
     * false.
     */
    public boolean isTwiceComplete() {
        return twiceComplete;
    }

    public boolean isMeditationLabel() {
        return meditationLabel;
    }

    public boolean isPriceLabel() {
        return priceLabel;
    }

    /**
     * Checked first in isTotalSpendOut; together with longTrial it wins over fm and shortTrial.
     */
    public boolean isFreemium() {
        return freemium;
    }

    public boolean isIgnoreTime() {
        return ignoreTime;
    }

    public boolean isCountDownPop() {
        return countDownPop;
    }

    public boolean isTally() {
        return tally;
    }

    public boolean isPlantAward() {
        return plantAward;
    }

    public boolean isFlipReader() {
        return flipReader;
    }

    public boolean isCountDownLong() {

        return countDownLong;
    }

    public boolean isSleepPut() {
        return sleepPut;
    }

    public boolean isSleepAward() {
        return sleepAward;
    }

    public boolean isLessDialog() {
        return lessDialog;
    }

    public boolean isBreath() {
        return breath;
    }

    public boolean isGuideToEvaluation() {
        return guideToEvaluation;
    }

    public boolean isPlantGrowFast() {
        return plantGrowFast;
    }

    public boolean isCourseIcon() {
        return courseIcon;
    }

    public boolean isHideCourse() {
        return hideCourse;
    }

    public boolean isAppCover() {
        return appCover;
    }

    public boolean isMeditationFirst() {
        return meditationFirst;
    }

    public boolean isCollectButton() {
        return collectButton;
    }

    public boolean isNoTrial() {
        return noTrial;
    }

    public boolean isNewVipCenter() {
        return newVipCenter;
    }

    public boolean isNewVipPrivilege() {
        return newVipPrivilege;
    }

    public boolean isNewVipImages() {
        return newVipImages;
    }

    public boolean isNewVipImagesV2() {
        return newVipImagesV2;
    }

    public boolean isNewVipImagesV3() {
        return newVipImagesV3;
    }

    public boolean isBgmCondition() {
        return bgmCondition;
    }

    public boolean isBothPurpose() {
        return bothPurpose;
    }

    public boolean isAutoMostLike() {
        return autoMostLike;
    }

    public boolean isHomeAutoScroll() {
        return homeAutoScroll;
    }

    public boolean isMuteAnimation() {
        return muteAnimation;
    }

    public boolean isAlbumIcon() {
        return albumIcon;
    }

    public boolean isAlbumLayer() {
        return albumLayer;
    }

    public boolean isPreloadHome() {
        return preloadHome;
    }

    public boolean isPreloadScene() {
        return preloadScene;
    }

    public boolean isMuteMostLike() {
        return muteMostLike;
    }

    public boolean isArticle() {
        return article;
    }

    public boolean isVolumeSaveTips() {
        return volumeSaveTips;
    }

    public boolean isDropColor() {
        return dropColor;
    }

    public boolean isPurposeStyle() {
        return purposeStyle;
    }

    public boolean isPurposeText() {
        return purposeText;
    }

    public boolean isRetention() {
        return retention;
    }

    public boolean isRelax() {
        return relax;
    }

    public boolean isReaderList() {
        return readerList;
    }

    public boolean isMoreShare() {
        return moreShare;
    }

    public boolean isBannerRecommend() {
        return bannerRecommend;
    }

    public boolean isNewDemo() {
        return newDemo;
    }

    public boolean isRichAfterRestrict() {
        return richAfterRestrict;
    }

    public boolean isBothVoice() {
        return bothVoice;
    }

    public boolean isMoreButton() {
        return moreButton;
    }

    public boolean isGroupSpace() {
        return groupSpace;
    }

    public boolean isNewIcon() {
        return newIcon;
    }

    public boolean isLikeIcon() {
        return likeIcon;
    }

    public boolean isRecommendManual() {
        return recommendManual;
    }

    public boolean isFreeIcon() {
        return freeIcon;
    }

    public boolean isTopFirst() {
        return topFirst;
    }

    public boolean isFreeCourse() {
        return freeCourse;
    }

    public boolean isPromotionBuyButton() {
        return promotionBuyButton;
    }

    public boolean isShareVoice() {
        return shareVoice;
    }

    public boolean isRandomByDay() {
        return randomByDay;
    }

    public boolean isHideReader() {
        return hideReader;
    }

    public boolean isHomeNavStory() {
        return homeNavStory;
    }

    public boolean isNewestCohort() {
        return newestCohort;
    }

    public boolean isCountDownPopUseless() {
        return countDownPopUseless;
    }

    public boolean isCountDownPopMore() {
        return countDownPopMore;
    }

    public boolean isNewReader() {
        return newReader;
    }

    public boolean isDisableFlip() {
        return disableFlip;
    }

    public boolean isSkipOnboard() {
        return skipOnboard;
    }

    public boolean isRandomAfterActive() {
        return randomAfterActive;
    }

    public boolean isHotNav() {
        return hotNav;
    }

    public boolean isHomeNoise() {
        return homeNoise;
    }

    public boolean isHomeNavFocus() {
        return homeNavFocus;
    }

    public boolean isHomeNavSort() {
        return homeNavSort;
    }

    public boolean isScenePlayerTipsShowed() {
        return scenePlayerTipsShowed;
    }

    public boolean isSceneHomeTipsShowed() {
        return sceneHomeTipsShowed;
    }

    public boolean isHideSceneIndicator() {
        return hideSceneIndicator;
    }

    public boolean isPlantRandom() {
        return plantRandom;
    }

    public boolean isSceneList() {
        return sceneList;
    }

    public boolean isRealHotWord() {
        return realHotWord;
    }

    public boolean isHomeNavMusic() {
        return homeNavMusic;
    }

    public boolean isBelowBanner() {
        return belowBanner;
    }

    public boolean isPlantGame() {
        return plantGame;
    }

    public boolean isShareWeibo() {
        return shareWeibo;
    }

    public boolean isShareQQ() {
        return shareQQ;
    }

    public boolean isCountDownTitle() {
        return countDownTitle;
    }

    public boolean isFlowAd() {
        return flowAd;
    }

    public boolean isSplashAd() {
        return splashAd;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public boolean isNextCurrentNoise() {
        return nextCurrentNoise;
    }

    public boolean isGreySkip() {
        return greySkip;
    }

    public boolean isLoudness() {
        return loudness;
    }

    public boolean isCardSort() {
        return cardSort;
    }

    public boolean isMoodTitle() {
        return moodTitle;
    }

    public boolean isCheapPrice() {
        return cheapPrice;
    }

    public boolean isMonthPrice() {
        return monthPrice;
    }

    public boolean isExpensivePrice() {
        return expensivePrice;
    }

    public boolean isAvgPrice() {
        return avgPrice;
    }

    public boolean isDayPrice() {
        return dayPrice;
    }

    public boolean isOncePrice() {
        return oncePrice;
    }

    public boolean isSkipLogin() {
        return skipLogin;
    }

    public boolean isForceGift() {
        return forceGift;
    }

    public boolean isShareGift() {
        return shareGift;
    }

    public boolean isFear() {
        return fear;
    }

    public boolean isPreloadMoreScene() {
        return preloadMoreScene;
    }

    public boolean isMutePlantSound() {
        return mutePlantSound;
    }

    public boolean isNewIconAfterActive() {
        return newIconAfterActive;
    }

    public boolean isNewestAbove() {
        return newestAbove;
    }

    public boolean isShareMood() {
        return shareMood;
    }

    public boolean isNewestTitle() {
        return newestTitle;
    }

    public boolean isDemoDuration() {
        return demoDuration;
    }

    public boolean isReloadQueue() {
        return reloadQueue;
    }

    public boolean isRecommendStory() {
        return recommendStory;
    }

    public boolean isStartTrialText() {
        return startTrialText;
    }

    public boolean isHideBanner() {
        return hideBanner;
    }

    public boolean isPlantWater() {
        return plantWater;
    }

    public boolean isRestrictDialogAll() {
        return restrictDialogAll;
    }

    public boolean isMelodyVolume() {
        return melodyVolume;
    }

    public boolean isHideVipBanner() {
        return hideVipBanner;
    }

    public boolean isHomeMusic() {
        return homeMusic;
    }

    public boolean isHomeDashBoard() {
        return homeDashBoard;
    }

    public boolean isHotFirst() {
        return hotFirst;
    }

    public boolean isCountDownAuto() {
        return countDownAuto;
    }

    public boolean isCountDownShort() {
        return countDownShort;
    }

    public boolean isCountDownSheet() {
        return countDownSheet;
    }

    /**
     * Charges addTime (in milliseconds) to the basic allowance first. Only the part that goes past
     * the allowance is moved to the day or night total, and which one is decided by the clock at
     * the moment of the call, not by when the listening happened. Example with the 30-minute
     * allowance: basic 28 min plus 5 min gives basic 33 min and 3 min to the day or night total;
     * with basic already at 30 min, all 5 min go straight there.
     */
    public void addDuration(long addTime) {
        // Read on every call, so changing superShortTrial or the static allowances changes where
        // the next addTime lands; already recorded totals are not moved.
        long limitMs = getBasicMaxMs();
        // Skipped once basicDuration has reached the allowance, so from then on the whole addTime
        // goes to day or night time.
        if (basicDuration < limitMs) {
            basicDuration += addTime;
            // only the part beyond the basic allowance counts as extra time
            if (basicDuration > limitMs) {
                // basicDuration is left above the allowance by this overshoot; it is not trimmed
                // back.
                addTime = basicDuration - limitMs;
            } else addTime = 0;
        }
        // Zero or negative amounts never reach the day or night totals; when basic is still below
        // the allowance, a negative amount just lowers basicDuration and addTime is then set to 0.
        if (addTime > 0) {
            if (isDayTime()) {
                dayDuration += addTime;
            } else {
                nightDuration += addTime;
            }
        }
    }

    /**
     * Day means after 06:00 and up to and including 21:00 by the device's local time. The window
     * is a single range inside one day, so it only works while wakeUptime is earlier than
     * sleepTime; if the two were swapped, no time would count as day. LocalTime.now() is read
     * separately for each bound.
     */
    public static boolean isDayTime() {
        return LocalTime.now().isAfter(wakeUptime) && !LocalTime.now().isAfter(sleepTime);
    }

    /**
     * Lists only the duration and counter fields, not the flags; the needPlayCount entry is the
     * computed needCompleteCount result, not a stored field.
     */
    public String toString() {
        return "Restrict{" +
                "basicDuration=" + basicDuration +
                ", dayDuration=" + dayDuration +
                ", nightDuration=" + nightDuration +
                ", payShowed=" + payShowed +
                ", limited=" + limited +
                ", functionsLimited=" + functionsLimited +
                ", totalLimited=" + totalLimited +
                ", countDownTimes=" + countDownTimes +
                ", playModeTimes=" + playModeTimes +
                ", queueTimes=" + queueTimes +
                ", bgVolumeTimes=" + bgVolumeTimes +
                ", isPotential=" + isPotential +
                ", playComplete=" + playComplete +
                ", completedCount=" + completedCount +
                ", volumeControllerTimes=" + volumeControllerTimes +
                ", needPlayCount=" + needCompleteCount() +
                '}';
    }

    /**
     * Returns dayDuration unchanged; the extra-time checks all read through this and
     * getExtraNightDuration.
     */
    public long getExtraDayDuration() {
        return dayDuration;
    }

    public boolean isBackLauncher() {
        return backLauncher;
    }

    /**
     * Only the total for the current part of the day is checked: during the day, 70 min of night
     * time with 40 min of day time gives false, and the same totals give true at night. Both
     * comparisons are strict, so exactly 60 or 30 minutes is not yet spent out.
     */
    public boolean isExtraSpendOut() {
        if (isDayTime()) {
            return getExtraDayDuration() > DAY_MAX_MS;
        } else {
            return getExtraNightDuration() > NIGHT_MAX_MS;
        }
    }

    /**
     * Branches are tested in order and the first one that matches picks the cap. Example:
     * longTrial, freemium and fm all true gives the 30-minute freemium cap, not 810 minutes.
     * shortTrial uses the zero cap, so any extra time returns true. isPotential only counts
     * together with functionsLimited. Every branch compares the sum of day and night time with a
     * strict greater-than.
     */
    public boolean isTotalSpendOut() {
        if (longTrial && isFreemium()) {
            return getExtraNightDuration() + getExtraDayDuration() > EXTRA_MAX_MS_LONG_FREEMIUM;
        } else if (longTrial && isFm()) {
            return getExtraNightDuration() + getExtraDayDuration() > EXTRA_MAX_MS_LONG;
        } else if (shortTrial) {
            return getExtraNightDuration() + getExtraDayDuration() > EXTRA_MAX_MS_SHORT;
        } else if (this.isPotential && this.functionsLimited) {
            return getExtraDayDuration() + getExtraNightDuration() > EXTRA_MAX_MS_POTENTIAL;
        } else {
            return getExtraNightDuration() + getExtraDayDuration() > EXTRA_MAX_MS;
        }
    }

    /**
     * Only superShortTrial is read here; switching it after basicDuration has passed 20 minutes
     * sends all later time straight to the day or night totals on the next addDuration call.
     */
    public long getBasicMaxMs() {
        return this.superShortTrial ? BASIC_MAX_MS_SHORT : BASIC_MAX_MS;
    }

    public long getExtraNightDuration() {
        return nightDuration;
    }

    /**
     * Returns the playComplete flag as stored; the completion count is checked separately by
     * hasPlayCompleted.
     */
    public boolean needPlayComplete() {
        return this.playComplete;
    }

    /**
     * Returns 2 only when twiceComplete is on and isPotential is off; every other combination
     * gives 1.
     */
    public int needCompleteCount() {
        return this.isTwiceComplete() && !this.isPotential ? 2 : 1;
    }

    /**
     * Example: twiceComplete on, isPotential off, completedCount 1 gives 1 >= 2, which is false;
     * with isPotential on, the same count gives true.
     */
    public boolean hasPlayCompleted() {
        return this.completedCount >= this.needCompleteCount();
    }

    /**
     * True only at a count of exactly one, so a count of 0 before any play or 2 after a second
     * play both give false.
     */
    public boolean isAtFirstOne() {
        return this.playCount == 1;
    }

    public void increasePlayCount() {
        this.playCount++;
    }

    public boolean isDelayBgm() {
        return delayBgm;
    }

    public void increaseBgVolumeTimes() {
        bgVolumeTimes++;
    }

    /**
     * Zero means no discount cycle has started yet; otherwise this is an elapsedRealtime reading
     * in milliseconds.
     */
    public long getVipCenterInTime() {
        return this.vipCenterInTime;
    }

    /**
     * Starts a new discount cycle on the first call, or when at least DISCOUNT_MAX_MS +
     * DISCOUNT_INTERVAL_MS (24 hours) have passed since the stored start. Calls in between leave
     * the start unchanged, so entering again does not restart the 60-minute window. Example: start
     * at T, a call at T+2h changes nothing, a call at T+24h stores the new reading.
     */
    public void updateVipCenterInTime() {
        long time = SystemClock.elapsedRealtime();
        if (vipCenterInTime == 0 || (time - vipCenterInTime) >= DISCOUNT_MAX_MS + DISCOUNT_INTERVAL_MS) {
            vipCenterInTime = time;
        }
    }

    /**
     * Returns true when no cycle has started, during the first 60 minutes, or once at least 23
     * hours have passed (the integer division is then 1 or more). Example: 30 min gives true, 5 h
     * gives false, 23 h 10 min gives true until a later updateVipCenterInTime call resets the
     * start. A stored start later than the current reading makes the difference negative, which
     * passes the first-60-minutes test.
     */
    public boolean isInDiscountTime() {
        long time = SystemClock.elapsedRealtime();
        if (vipCenterInTime != 0) {
            // Integer division: 0 for anything below 23 hours and 1 from 23 up to 46 hours, so any
            // positive value means the 23-hour mark has been reached.
            long notTimeToSale = (time - vipCenterInTime) / DISCOUNT_INTERVAL_MS;
            if (time - vipCenterInTime < DISCOUNT_MAX_MS || notTimeToSale > 0) {
                return true;
            }
        } else {
            // A cycle that never started counts as discount time here, unlike in
            // isInLimitedDiscountTime.
            return true;
        }
        return false;
    }

    public boolean hasDiscountDialog() {
        return discountDialog;
    }

    /**
     * Narrower than isInDiscountTime: true only during the first 60 minutes after a recorded
     * start, and false both before any start and after the 23-hour mark.
     */
    public boolean isInLimitedDiscountTime() {
        long time = SystemClock.elapsedRealtime();
        return vipCenterInTime != 0 && (time - vipCenterInTime) < DISCOUNT_MAX_MS;
    }

    public boolean isAsmr() {
        return asmr;
    }

    public boolean isDiscountDialogShowed() {
        return discountDialogShowed;
    }

    public boolean isDiscountShowed() {
        return discountShowed;
    }

    public boolean isHideSymbol() {
        return hideSymbol;
    }

    public boolean isTimesPerWeek() {
        return timesPerWeek;
    }

    /**
     * Counters grow by one per call with no upper bound, and nothing in this class resets them;
     * the fields are public, so resets have to happen elsewhere.
     */
    public void increasePlayModeTimes() {
        playModeTimes++;
    }

    public long getRefreshTimes() {
        return refreshTimes;
    }

    public void increaseRefreshTimes() {
        refreshTimes++;
    }

    public void increaseCountDownTimes() {
        countDownTimes++;
    }

    public long getVolumeControllerTimes() {
        return volumeControllerTimes;
    }

    public void increaseVolumeControllerTimes() {
        volumeControllerTimes++;
    }

    public void increaseQueueTimes() {
        queueTimes++;
    }

    /**
     * Greater-or-equal against COUNT_DOWN_MAX, so at the zero cap this is true before the first
     * increment.
     */
    public boolean isCountDownSpendOut() {
        return this.countDownTimes >= COUNT_DOWN_MAX;
    }

    /**
     * Same pattern as the countdown check: true from a playModeTimes of 0 while PLAY_MODE_MAX is
     * 0.
     */
    public boolean isPlayModeSpendOut() {
        return this.playModeTimes >= PLAY_MODE_MAX;
    }

    /**
     * True from a queueTimes of 0 while QUEUE_MAX is 0.
     */
    public boolean isQueueSpendOut() {
        return this.queueTimes >= QUEUE_MAX;
    }

    /**
     * True from a bgVolumeTimes of 0 while VOLUME_MAX is 0.
     */
    public boolean isBgVolumeSpendOut() {
        return bgVolumeTimes >= VOLUME_MAX;
    }

    public boolean isDailyEase() {
        return dailyEase;
    }

    public boolean isOriginPriceRight() {
        return originPriceRight;
    }

    public boolean isSaleTag() {
        return saleTag;
    }

    /**
     * Only time beyond the basic allowance counts here, and the comparison is strict. Example: 50
     * min of day plus 45 min of night time is 95 min, which is not below 90 min, so the result is
     * false no matter how large basicDuration is.
     */
    public boolean isNewUser() {
        return getExtraNightDuration() + getExtraDayDuration() < NEW_USER_MAX_MS;
    }

    public boolean isNewDemoAndOrg() {
        return newDemoAndOrg;
    }

    public boolean isTop4First() {
        return top4First;
    }

    public boolean isIdleness() {
        return idleness;
    }

    public boolean isRecentPlay() {
        return recentPlay;
    }

    public boolean isHideDuration() {
        return hideDuration;
    }

    public boolean isHideAward() {
        return hideAward;
    }

    public boolean isSceneShort() {
        return sceneShort;
    }

    /**
     * Same flag that getBasicMaxMs uses to pick the 20-minute allowance.
     */
    public boolean isSuperShortTrial() {
        return superShortTrial;
    }

    public boolean isTotalLimited() {
        return totalLimited;
    }

    public boolean isStoryFirst() {
        return storyFirst;
    }

    public boolean isExchangeCode() {
        return exchangeCode;
    }

    public boolean isVoicePk() {
        return voicePk;
    }

    public boolean isScore() {
        return score;
    }

    public boolean isHalfDayRandom() {
        return halfDayRandom;
    }

    public boolean isFreeCardReceived() {
        return freeCardReceived;
    }

    public boolean isVolumeFit() {
        return volumeFit;
    }

    public boolean isSoundQuality() {
        return this.soundQuality;
    }

    public boolean isBannerAd() {
        return bannerAd;
    }

    public boolean isHideDE() {
        return hideDE;
    }

    public boolean isPauseAha() {
        return pauseAha;
    }

    public boolean isShowDE() {
        return showDE;
    }

    public boolean isRelaxDE() {
        return relaxDE;
    }

    public boolean isHideVipIcon() {
        return hideVipIcon;
    }

    /**
     * Raises scoreTimes by one; read back through getScoreTimes, with no cap or reset in this
     * class.
     */
    public void increaseScoreTimes() {
        scoreTimes++;
    }

    /**
     * Raises scoreLaterTimes by one; read back through getScoreLaterTimes.
     */
    public void increaseScoreLaterTimes() {
        scoreLaterTimes++;
    }

    public long getScoreTimes() {
        return scoreTimes;
    }

    public long getScoreLaterTimes() {
        return scoreLaterTimes;
    }

    public boolean isPlantBlink() {
        return plantBlink;
    }

    public boolean isHideFlow() {
        return hideFlow;
    }

    public boolean isHideWxPay() {
        return hideWxPay;
    }

    public long getShareGiftTimes() {
        return shareGiftTimes;
    }

    /**
     * Raises shareGiftTimes by one with no upper bound.
     */
    public void increaseShareGiftTimes() {
        shareGiftTimes++;
    }

    public boolean isSymptomStyle() {
        return symptomStyle;
    }

    public boolean isPromoteTitle() {
        return promoteTitle;
    }

    public boolean isSplashLabel() {
        return splashLabel;
    }

    public boolean isAhaPrice() {
        return ahaPrice;
    }

    public boolean isAlipay() {
        return alipay;
    }

    public boolean isAmbianceTheme() {
        return ambianceTheme;
    }

    public boolean isColumnList() {
        return columnList;
    }

    public boolean isColumnPosition() {
        return columnPosition;
    }

    public boolean isCoverShort() {
        return coverShort;
    }

    public boolean isDelayPlant() {
        return delayPlant;
    }

    public boolean isDuckVolume() {
        return duckVolume;
    }

    public boolean isFlipNess() {
        return flipNess;
    }

    /**
     * Selects the 810-minute cap in isTotalSpendOut, but only when longTrial is set and freemium
     * is not.
     */
    public boolean isFm() {
        return fm;
    }

    public boolean isFreeCardShowed() {
        return freeCardShowed;
    }

    public boolean isGroupedTag() {
        return groupedTag;
    }

    public boolean isHideHotWord() {
        return hideHotWord;
    }

    public boolean isHidePlayerDuration() {
        return hidePlayerDuration;
    }

    public boolean isHideQe() {
        return hideQe;
    }

    public boolean isHideReaderAvatar() {
        return hideReaderAvatar;
    }

    public boolean isHideReminderDialog() {
        return hideReminderDialog;
    }

    public boolean isHideShareAward() {
        return hideShareAward;
    }

    public boolean isHideStoryTips() {
        return hideStoryTips;
    }

    public boolean isHideVipButton() {
        return hideVipButton;
    }

    public boolean isHideVipOnly() {
        return hideVipOnly;
    }

    public boolean isHomeNavigation() {
        return homeNavigation;
    }

    public boolean isHypnosisHeal() {
        return hypnosisHeal;
    }

    public boolean isMoreAction() {
        return moreAction;
    }

    public boolean isMoreFlowAd() {
        return moreFlowAd;
    }

    public boolean isNewHome() {
        return newHome;
    }

    public boolean isNewestOnBanner() {
        return newestOnBanner;
    }

    public boolean isNextNoise() {
        return nextNoise;
    }

    public boolean isNoiseFirst() {
        return noiseFirst;
    }

    public boolean isOnboardText() {
        return onboardText;
    }

    public boolean isPlacebo() {
        return placebo;
    }

    public boolean isPlaceboShowed() {
        return placeboShowed;
    }

    public boolean isPlantBgm() {
        return plantBgm;
    }

    public boolean isPlantMusic() {
        return plantMusic;
    }

    public boolean isPlayerLayout() {
        return playerLayout;
    }

    public boolean isPreDialogEventSent() {
        return preDialogEventSent;
    }

    public boolean isPrice() {
        return price;
    }

    public boolean isPromotionVip() {
        return promotionVip;
    }

    public boolean isRecommendForYou() {
        return recommendForYou;
    }

    public boolean isRelaxPage() {
        return relaxPage;
    }

    public boolean isRetainEventSent() {
        return retainEventSent;
    }

    public boolean isSaveVolume() {
        return saveVolume;
    }

    public boolean isSceneNested() {
        return sceneNested;
    }

    public boolean isSceneTips() {
        return sceneTips;
    }

    public boolean isScoreAgain() {
        return scoreAgain;
    }

    public boolean isSearchHistory() {
        return searchHistory;
    }

    public boolean isSearchType() {
        return searchType;
    }

    public boolean isSeekBarTranslucent() {
        return seekBarTranslucent;
    }

    public boolean isShowMemo() {
        return showMemo;
    }

    public boolean isShowVipBanner() {
        return showVipBanner;
    }

    public boolean isSkipLake() {
        return skipLake;
    }

    public boolean isSoundHealCard() {
        return soundHealCard;
    }

    public boolean isSplashTime() {
        return splashTime;
    }

    public boolean isStopTipsShowed() {
        return stopTipsShowed;
    }

    public boolean isStoryNavIcon() {
        return storyNavIcon;
    }

    public boolean isSymptom() {
        return symptom;
    }

    public boolean isSymptomSort() {
        return symptomSort;
    }

    public boolean isVoiceVolume() {
        return voiceVolume;
    }

    public boolean isVolumeController() {
        return volumeController;
    }
}
