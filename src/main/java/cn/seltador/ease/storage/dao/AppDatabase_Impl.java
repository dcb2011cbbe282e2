/*
 * Builds the SQLite file behind AppDatabase and hands out its DAO objects. createOpenHelper wraps
 * a RoomOpenHelper whose callbacks do three things: create the 26 tables on a fresh file, drop
 * them for a destructive rebuild, and on each open attach the file to this object and start change
 * tracking. The invalidation tracker watches the same 26 table names, so observed queries can
 * rerun after writes. clearAllTables empties those tables in one transaction. Each DAO accessor
 * builds its implementation lazily, once per database object, and returns that same instance from
 * then on.
 */
package cn.seltador.ease.storage.dao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

/**
 * The concrete AppDatabase that Room.databaseBuilder loads by name, in the form Room's generator
 * gives it. A new database is created directly at version 278 with the tables the migrations in
 * AppDatabase lead to, so a created and a migrated database have the same tables and columns.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field starts null and is filled once by its accessor below. Being volatile, a value
  // written under the lock is seen fully built by threads that read it without locking.
  private volatile VoiceContentDao _voiceContentDao;

  private volatile UserDao _userDao;

  private volatile MoodDao _moodDao;

  private volatile DownloadDao _downloadDao;

  private volatile DownloadAndVoiceDao _downloadAndVoiceDao;

  private volatile DownloadAndAmbianceDao _downloadAndAmbianceDao;

  private volatile TrackDao _trackDao;

  private volatile TrackAndVoiceDao _trackAndVoiceDao;

  private volatile AmbianceDao _ambianceDao;

  private volatile PlayedDao _playedDao;

  private volatile PlayTraceDao _playTraceDao;

  private volatile AhaRecordDao _ahaRecordDao;

  private volatile SettingDao _settingDao;

  private volatile FlowDao _flowDao;

  private volatile PlayCompleteDao _playCompleteDao;

  private volatile AwardRecordDao _awardRecordDao;

  private volatile ReportRecordDao _reportRecordDao;

  private volatile UnlockDao _unlockDao;

  private volatile VipDayRecordDao _vipDayRecordDao;

  private volatile RestrictDao _restrictDao;

  private volatile UpgradeRecordDao _upgradeRecordDao;

  private volatile PlaybackHistoryDao _playbackHistoryDao;

  private volatile PlantDao _plantDao;

  private volatile SleepRecordDao _sleepRecordDao;

  private volatile SearchTraceDao _searchTraceDao;

  private volatile VolumeDao _volumeDao;

  private volatile ActiveRecordDao _activeRecordDao;

  private volatile MoodAhaRecordDao _moodAhaRecordDao;

  // RoomDatabase calls this while initialising. The helper returned opens the file named in
  // configuration, or an in-memory database when that name is null, through the factory that
  // configuration carries.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 278 becomes the SQLite user version. An empty file gets createAllTables and is stamped 278,
    // while a file at a lower version is brought up through the migrations held in configuration.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(278) {
      // Runs when a new file is created, and again after dropAllTables when a destructive rebuild
      // is chosen. IF NOT EXISTS leaves any table already present untouched, columns included.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Rows are keyed by id without AUTOINCREMENT, so the stored id is the one inserted and no
        // two voices can share it. The master_ columns, master_id included, may hold NULL, while
        // the separate masterId column is NOT NULL with a default of 0.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VoiceContent` (`id` INTEGER NOT NULL PRIMARY KEY, `title` TEXT, `subTitle` TEXT, `voiceUrl` TEXT, `duration` INTEGER NOT NULL, `readerName` TEXT, `readerAvatar` TEXT, `authorName` TEXT, `description` TEXT, `isVip` INTEGER NOT NULL, `cover` TEXT, `playerTitle` TEXT, `playerCover` TEXT, `downloaded` INTEGER NOT NULL, `type` TEXT, `master_id` INTEGER DEFAULT 0, `master_name` TEXT, `master_avatar` TEXT, `master_description` TEXT, `master_introduction` TEXT, `master_type` TEXT, `masterId` INTEGER NOT NULL DEFAULT 0, `coverBackgroundColors` TEXT, `titleBackgroundColor` INTEGER NOT NULL DEFAULT 0, `dailyEaseDate` INTEGER NOT NULL DEFAULT 0, `typeText` TEXT, `isBetterSleep` INTEGER NOT NULL DEFAULT 0, `isRelax` INTEGER NOT NULL DEFAULT 0, `forFreeDuration` TEXT, `unlockEndDate` INTEGER NOT NULL DEFAULT 0, `fgVoiceUrl` TEXT, `bgVoiceUrl` TEXT, `audioUrlForAB` TEXT, `fgVoiceUrlForAB` TEXT, `bgVoiceUrlForAB` TEXT, `coverForAB` TEXT, `playerCoverForAB` TEXT, `audioDurationForAB` INTEGER NOT NULL DEFAULT 0, `forAB` INTEGER NOT NULL DEFAULT 0, `promoteTitle` TEXT)");
        // uid uses AUTOINCREMENT, so SQLite gives each new row an id above any ever used in this
        // table and never reuses the id of a deleted row; it keeps the top value in
        // sqlite_sequence.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `User` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `first_name` TEXT, `last_name` TEXT)");
        // voiceId and ambianceId are both NOT NULL, so a row about only one of them must still
        // store a number for the other. received, fgVoice, bgVoice and voice default to 0.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Download` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `voiceId` INTEGER NOT NULL, `ambianceId` INTEGER NOT NULL, `audio` INTEGER NOT NULL, `video` INTEGER NOT NULL, `image` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `received` INTEGER NOT NULL DEFAULT 0, `fgVoice` INTEGER NOT NULL DEFAULT 0, `bgVoice` INTEGER NOT NULL DEFAULT 0, `voice` INTEGER NOT NULL DEFAULT 0)");
        // index is an SQL keyword and offset is one in SQLite, so both column names must stay
        // backquoted. offset is REAL, so fractional values keep their fraction.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Ambiance` (`id` INTEGER NOT NULL PRIMARY KEY, `audio` TEXT, `image` TEXT, `offset` REAL NOT NULL, `video` TEXT, `midColors` TEXT, `footerColors` TEXT, `topColors` TEXT, `navColors` TEXT, `title` TEXT, `downloaded` INTEGER NOT NULL, `type` TEXT, `index` INTEGER NOT NULL DEFAULT 0)");
        // The table name is unquoted here and backquoted in the DROP and DELETE statements; both
        // forms name the same table. updateDate may be NULL but starts at 0 when an insert leaves
        // it out.
        _db.execSQL("CREATE TABLE IF NOT EXISTS setting (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `homeCoverIndex` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `menuId` INTEGER NOT NULL DEFAULT 0, `updateDate` INTEGER DEFAULT 0)");
        // No UNIQUE constraint covers voiceId and userId, so nothing here stops two rows for the
        // same voice and user. position defaults to 0.
        _db.execSQL("CREATE TABLE IF NOT EXISTS played (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `voiceId` INTEGER NOT NULL, `albumId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `updateDate` INTEGER DEFAULT 0, `position` INTEGER NOT NULL DEFAULT 0)");
        // albumId, updateDate and createDate may be NULL, while traceId, position and updated must
        // be given. sourceType defaults to 0.
        _db.execSQL("CREATE TABLE IF NOT EXISTS PlayTrace (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `traceId` INTEGER NOT NULL, `voiceId` INTEGER NOT NULL, `albumId` INTEGER, `userId` INTEGER NOT NULL, `updateDate` INTEGER, `createDate` INTEGER, `position` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `sourceType` INTEGER NOT NULL DEFAULT 0)");
        // date and time are separate nullable INTEGER columns, and content is free TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS mood (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `date` INTEGER, `content` TEXT, `time` INTEGER)");
        // Only an id and a nullable date are stored. There is no UNIQUE on date, so a lookup by
        // date such as findByDate may meet more than one row for a day.
        _db.execSQL("CREATE TABLE IF NOT EXISTS AhaRecord (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER)");
        // id is a plain NOT NULL key declared as a table constraint, without AUTOINCREMENT, so two
        // rows can never share an id. muted and hidden default to 0.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Flow` (`id` INTEGER NOT NULL, `showed` INTEGER NOT NULL, `joined` INTEGER NOT NULL, `consumed` INTEGER NOT NULL, `progressDate` INTEGER, `type` INTEGER NOT NULL, `createDate` INTEGER, `completeDate` INTEGER, `muted` INTEGER NOT NULL DEFAULT 0, `hidden` INTEGER NOT NULL DEFAULT 0, `joinDate` INTEGER, PRIMARY KEY(`id`))");
        // voiceId and userId are required, and nothing prevents several rows for one voice and one
        // user. updateDate and localDate may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PlayComplete` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `voiceId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `updateDate` INTEGER, `localDate` INTEGER)");
        // Carries the Flow columns, except that muted and hidden have no default here. It adds
        // progressCount, which defaults to 0.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `flow2` (`id` INTEGER NOT NULL, `showed` INTEGER NOT NULL, `muted` INTEGER NOT NULL, `hidden` INTEGER NOT NULL, `joined` INTEGER NOT NULL, `consumed` INTEGER NOT NULL, `createDate` INTEGER, `joinDate` INTEGER, `completeDate` INTEGER, `progressDate` INTEGER, `type` INTEGER NOT NULL, `progressCount` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))");
        // code is nullable TEXT with no UNIQUE, so the same code can be stored twice. claimed must
        // be given.
        _db.execSQL("CREATE TABLE IF NOT EXISTS AwardRecord (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `code` TEXT, `claimed` INTEGER NOT NULL)");
        // Holds nothing but an id given on insert, so a row's presence is all it records.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ReportRecord` (`id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Each row ties a voiceId to a userId, both required. toDate and createDate may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS Unlock (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `voiceId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `toDate` INTEGER, `createDate` INTEGER)");
        // Like ReportRecord, it stores only an id given on insert.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VipDayRecord` (`id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // restrict is an SQL keyword, so the table name stays backquoted here and in the DROP and
        // DELETE below. After the required columns userId through limited, every column defaults
        // to 0 except tag, which is nullable TEXT, so a row inserted without naming them starts
        // with each of those counters and flags at 0.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `restrict` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `basicDuration` INTEGER NOT NULL, `dayDuration` INTEGER NOT NULL, `nightDuration` INTEGER NOT NULL, `payShowed` INTEGER NOT NULL, `limited` INTEGER NOT NULL, `functionsLimited` INTEGER NOT NULL DEFAULT 0, `countDownTimes` INTEGER NOT NULL DEFAULT 0, `playModeTimes` INTEGER NOT NULL DEFAULT 0, `queueTimes` INTEGER NOT NULL DEFAULT 0, `totalLimited` INTEGER NOT NULL DEFAULT 0, `bgVolumeTimes` INTEGER NOT NULL DEFAULT 0, `isPotential` INTEGER NOT NULL DEFAULT 0, `newOnboard` INTEGER NOT NULL DEFAULT 0, `tag` TEXT, `newHome` INTEGER NOT NULL DEFAULT 0, `discount` INTEGER NOT NULL DEFAULT 0, `discountShowed` INTEGER NOT NULL DEFAULT 0, `cardAnimation` INTEGER NOT NULL DEFAULT 0, `discountDialog` INTEGER NOT NULL DEFAULT 0, `discountDialogShowed` INTEGER NOT NULL DEFAULT 0, `vipCenterInTime` INTEGER NOT NULL DEFAULT 0, `useWxPay` INTEGER NOT NULL DEFAULT 0, `newVipCenter` INTEGER NOT NULL DEFAULT 0, `onboardBgm` INTEGER NOT NULL DEFAULT 0, `vipIcon` INTEGER NOT NULL DEFAULT 0, `playComplete` INTEGER NOT NULL DEFAULT 0, `completedCount` INTEGER NOT NULL DEFAULT 0, `topMenu` INTEGER NOT NULL DEFAULT 0, `belowBanner` INTEGER NOT NULL DEFAULT 0, `newDemo` INTEGER NOT NULL DEFAULT 0, `disableFlip` INTEGER NOT NULL DEFAULT 0, `newReader` INTEGER NOT NULL DEFAULT 0, `flipNess` INTEGER NOT NULL DEFAULT 0, `tally` INTEGER NOT NULL DEFAULT 0, `onboardText` INTEGER NOT NULL DEFAULT 0, `newRestrictDialog` INTEGER NOT NULL DEFAULT 0, `shortTrial` INTEGER NOT NULL DEFAULT 0, `hideFlow` INTEGER NOT NULL DEFAULT 0, `flipReader` INTEGER NOT NULL DEFAULT 0, `superShortTrial` INTEGER NOT NULL DEFAULT 0, `readerList` INTEGER NOT NULL DEFAULT 0, `newestOnBanner` INTEGER NOT NULL DEFAULT 0, `readerPlus` INTEGER NOT NULL DEFAULT 0, `showFreeCard` INTEGER NOT NULL DEFAULT 0, `skipOnboard` INTEGER NOT NULL DEFAULT 0, `freeCardReceived` INTEGER NOT NULL DEFAULT 0, `freeCardShowed` INTEGER NOT NULL DEFAULT 0, `hideReminderDialog` INTEGER NOT NULL DEFAULT 0, `hideSymbol` INTEGER NOT NULL DEFAULT 0, `trialProtected` INTEGER NOT NULL DEFAULT 0, `collapsePlayer` INTEGER NOT NULL DEFAULT 0, `showMemo` INTEGER NOT NULL DEFAULT 0, `bothVoice` INTEGER NOT NULL DEFAULT 0, `richAfterRestrict` INTEGER NOT NULL DEFAULT 0, `lockAll` INTEGER NOT NULL DEFAULT 0, `hideQe` INTEGER NOT NULL DEFAULT 0, `symptom` INTEGER NOT NULL DEFAULT 0, `moodAll` INTEGER NOT NULL DEFAULT 0, `dailyEase` INTEGER NOT NULL DEFAULT 0, `voicePk` INTEGER NOT NULL DEFAULT 0, `twiceComplete` INTEGER NOT NULL DEFAULT 0, `cancelExtraneous` INTEGER NOT NULL DEFAULT 0, `playCount` INTEGER NOT NULL DEFAULT 0, `leaveRecommends` INTEGER NOT NULL DEFAULT 0, `placebo` INTEGER NOT NULL DEFAULT 0, `placeboShowed` INTEGER NOT NULL DEFAULT 0, `newDemoStyle` INTEGER NOT NULL DEFAULT 0, `sceneShort` INTEGER NOT NULL DEFAULT 0, `sceneList` INTEGER NOT NULL DEFAULT 0, `soundQuality` INTEGER NOT NULL DEFAULT 0, `demoSleep` INTEGER NOT NULL DEFAULT 0, `demoShort` INTEGER NOT NULL DEFAULT 0, `newestCohort` INTEGER NOT NULL DEFAULT 0, `hideAward` INTEGER NOT NULL DEFAULT 0, `countDownTitle` INTEGER NOT NULL DEFAULT 0, `melodyVolume` INTEGER NOT NULL DEFAULT 0, `coverShort` INTEGER NOT NULL DEFAULT 0, `playerFullScreen` INTEGER NOT NULL DEFAULT 0, `loudness` INTEGER NOT NULL DEFAULT 0, `onboardStyle` INTEGER NOT NULL DEFAULT 0, `greySkip` INTEGER NOT NULL DEFAULT 0, `price` INTEGER NOT NULL DEFAULT 0, `hideReader` INTEGER NOT NULL DEFAULT 0, `preloadScene` INTEGER NOT NULL DEFAULT 0, `forceGift` INTEGER NOT NULL DEFAULT 0, `shareDownload` INTEGER NOT NULL DEFAULT 0, `alipay` INTEGER NOT NULL DEFAULT 0, `recommendStory` INTEGER NOT NULL DEFAULT 0, `breath` INTEGER NOT NULL DEFAULT 0, `recommendForYou` INTEGER NOT NULL DEFAULT 0, `skipLogin` INTEGER NOT NULL DEFAULT 0, `skipLake` INTEGER NOT NULL DEFAULT 0, `freeCourse` INTEGER NOT NULL DEFAULT 0, `purposeText` INTEGER NOT NULL DEFAULT 0, `startTrialText` INTEGER NOT NULL DEFAULT 0, `organized` INTEGER NOT NULL DEFAULT 0, `soundHeal` INTEGER NOT NULL DEFAULT 0, `symptomStyle` INTEGER NOT NULL DEFAULT 0, `reloadQueue` INTEGER NOT NULL DEFAULT 0, `newVipImages` INTEGER NOT NULL DEFAULT 0, `skipGift` INTEGER NOT NULL DEFAULT 0, `ahaPrice` INTEGER NOT NULL DEFAULT 0, `demoDuration` INTEGER NOT NULL DEFAULT 0, `newVipImagesV2` INTEGER NOT NULL DEFAULT 0, `onePageQuestion` INTEGER NOT NULL DEFAULT 0, `meditationFirst` INTEGER NOT NULL DEFAULT 0, `soundHealCard` INTEGER NOT NULL DEFAULT 0, `symptomSort` INTEGER NOT NULL DEFAULT 0, `idleness` INTEGER NOT NULL DEFAULT 0, `bothPurpose` INTEGER NOT NULL DEFAULT 0, `purposeStyle` INTEGER NOT NULL DEFAULT 0, `longTrial` INTEGER NOT NULL DEFAULT 0, `newVipImagesV3` INTEGER NOT NULL DEFAULT 0, `playSet` INTEGER NOT NULL DEFAULT 0, `hideWxPay` INTEGER NOT NULL DEFAULT 0, `avgPrice` INTEGER NOT NULL DEFAULT 0, `playerLayout` INTEGER NOT NULL DEFAULT 0, `hypnosisHeal` INTEGER NOT NULL DEFAULT 0, `newDemoAndOrg` INTEGER NOT NULL DEFAULT 0, `randomHome` INTEGER NOT NULL DEFAULT 0, `recentPlay` INTEGER NOT NULL DEFAULT 0, `maleVoice` INTEGER NOT NULL DEFAULT 0, `muteAnimation` INTEGER NOT NULL DEFAULT 0, `retention` INTEGER NOT NULL DEFAULT 0, `cardSort` INTEGER NOT NULL DEFAULT 0, `likeIcon` INTEGER NOT NULL DEFAULT 0, `soundHealEffect` INTEGER NOT NULL DEFAULT 0, `fear` INTEGER NOT NULL DEFAULT 0, `shareMood` INTEGER NOT NULL DEFAULT 0, `smallCover` INTEGER NOT NULL DEFAULT 0, `pauseAha` INTEGER NOT NULL DEFAULT 0, `moreButton` INTEGER NOT NULL DEFAULT 0, `moreAction` INTEGER NOT NULL DEFAULT 0, `hypnosisHotWord` INTEGER NOT NULL DEFAULT 0, `sceneNested` INTEGER NOT NULL DEFAULT 0, `promotionVip` INTEGER NOT NULL DEFAULT 0, `originPriceRight` INTEGER NOT NULL DEFAULT 0, `skipDemo` INTEGER NOT NULL DEFAULT 0, `goodMood` INTEGER NOT NULL DEFAULT 0, `usageScenario` INTEGER NOT NULL DEFAULT 0, `monthPrice` INTEGER NOT NULL DEFAULT 0, `hideDE` INTEGER NOT NULL DEFAULT 0, `storyFirst` INTEGER NOT NULL DEFAULT 0, `plantGame` INTEGER NOT NULL DEFAULT 0, `recommendAbove` INTEGER NOT NULL DEFAULT 0, `promotionBuyButton` INTEGER NOT NULL DEFAULT 0, `plantWater` INTEGER NOT NULL DEFAULT 0, `recommendRandom` INTEGER NOT NULL DEFAULT 0, `hideVipIcon` INTEGER NOT NULL DEFAULT 0, `moodTitle` INTEGER NOT NULL DEFAULT 0, `plantButton` INTEGER NOT NULL DEFAULT 0, `dropColor` INTEGER NOT NULL DEFAULT 0, `plantMusic` INTEGER NOT NULL DEFAULT 0, `halfYearPrice` INTEGER NOT NULL DEFAULT 0, `bannerRecommend` INTEGER NOT NULL DEFAULT 0, `autoDrop` INTEGER NOT NULL DEFAULT 0, `recentMaster` INTEGER NOT NULL DEFAULT 0, `hideTotal` INTEGER NOT NULL DEFAULT 0, `plantGrowFast` INTEGER NOT NULL DEFAULT 0, `scrollCut` INTEGER NOT NULL DEFAULT 0, `homeDashBoard` INTEGER NOT NULL DEFAULT 0, `promoteTitle` INTEGER NOT NULL DEFAULT 0, `muteMostLike` INTEGER NOT NULL DEFAULT 0, `deepHypnosis` INTEGER NOT NULL DEFAULT 0, `halfDayRandom` INTEGER NOT NULL DEFAULT 0, `oncePrice` INTEGER NOT NULL DEFAULT 0, `plantBlink` INTEGER NOT NULL DEFAULT 0, `plantAward` INTEGER NOT NULL DEFAULT 0, `homeAutoScroll` INTEGER NOT NULL DEFAULT 0, `wxUser` INTEGER NOT NULL DEFAULT 0, `plantBgm` INTEGER NOT NULL DEFAULT 0, `plantRandom` INTEGER NOT NULL DEFAULT 0, `article` INTEGER NOT NULL DEFAULT 0, `moreShare` INTEGER NOT NULL DEFAULT 0, `sleepPut` INTEGER NOT NULL DEFAULT 0, `timesPerWeek` INTEGER NOT NULL DEFAULT 0, `shareApp` INTEGER NOT NULL DEFAULT 0, `awardAll` INTEGER NOT NULL DEFAULT 0, `voiceCompletedCount` INTEGER NOT NULL DEFAULT 0, `voiceStartCount` INTEGER NOT NULL DEFAULT 0, `shareQQ` INTEGER NOT NULL DEFAULT 0, `shareWeibo` INTEGER NOT NULL DEFAULT 0, `dailyTrip` INTEGER NOT NULL DEFAULT 0, `priceLabel` INTEGER NOT NULL DEFAULT 0, `awardLabel` INTEGER NOT NULL DEFAULT 0, `nurse` INTEGER NOT NULL DEFAULT 0, `sleepAward` INTEGER NOT NULL DEFAULT 0, `splashLabel` INTEGER NOT NULL DEFAULT 0, `dayPrice` INTEGER NOT NULL DEFAULT 0, `splashTime` INTEGER NOT NULL DEFAULT 0, `fm` INTEGER NOT NULL DEFAULT 0, `sleepPage` INTEGER NOT NULL DEFAULT 0, `lessDialog` INTEGER NOT NULL DEFAULT 0, `fmTitle` INTEGER NOT NULL DEFAULT 0, `yearCard` INTEGER NOT NULL DEFAULT 0, `previousButton` INTEGER NOT NULL DEFAULT 0, `mutePlantSound` INTEGER NOT NULL DEFAULT 0, `guideToEvaluation` INTEGER NOT NULL DEFAULT 0, `freemium` INTEGER NOT NULL DEFAULT 0, `retainEventSent` INTEGER NOT NULL DEFAULT 0, `appCover` INTEGER NOT NULL DEFAULT 0, `freeIcon` INTEGER NOT NULL DEFAULT 0, `freeGift` INTEGER NOT NULL DEFAULT 0, `noTrial` INTEGER NOT NULL DEFAULT 0, `noiseFirst` INTEGER NOT NULL DEFAULT 0, `hideVipButton` INTEGER NOT NULL DEFAULT 0, `homeNavigation` INTEGER NOT NULL DEFAULT 0, `homeNoise` INTEGER NOT NULL DEFAULT 0, `delayBgm` INTEGER NOT NULL DEFAULT 0, `randomAfterActive` INTEGER NOT NULL DEFAULT 0, `albumIcon` INTEGER NOT NULL DEFAULT 0, `groupedTag` INTEGER NOT NULL DEFAULT 0, `homeMusic` INTEGER NOT NULL DEFAULT 0, `groupSpace` INTEGER NOT NULL DEFAULT 0, `albumLayer` INTEGER NOT NULL DEFAULT 0, `countDownSheet` INTEGER NOT NULL DEFAULT 0, `hideCourse` INTEGER NOT NULL DEFAULT 0, `scrollSnap` INTEGER NOT NULL DEFAULT 0, `meditationLabel` INTEGER NOT NULL DEFAULT 0, `restrictDialogAll` INTEGER NOT NULL DEFAULT 0, `preDialogEventSent` INTEGER NOT NULL DEFAULT 0, `columnList` INTEGER NOT NULL DEFAULT 0, `relaxDE` INTEGER NOT NULL DEFAULT 0, `volumeScale` INTEGER NOT NULL DEFAULT 0, `searchType` INTEGER NOT NULL DEFAULT 0, `hideVipOnly` INTEGER NOT NULL DEFAULT 0, `playerCoverFadeIn` INTEGER NOT NULL DEFAULT 0, `hotFirst` INTEGER NOT NULL DEFAULT 0, `nextNoise` INTEGER NOT NULL DEFAULT 0, `hideReaderAvatar` INTEGER NOT NULL DEFAULT 0, `numberInColumn` INTEGER NOT NULL DEFAULT 0, `score` INTEGER NOT NULL DEFAULT 0, `scoreTimes` INTEGER NOT NULL DEFAULT 0, `twoColumnList` INTEGER NOT NULL DEFAULT 0, `hideHotWord` INTEGER NOT NULL DEFAULT 0, `topFirst` INTEGER NOT NULL DEFAULT 0, `refresh` INTEGER NOT NULL DEFAULT 0, `refreshTimes` INTEGER NOT NULL DEFAULT 0, `historyDesc` INTEGER NOT NULL DEFAULT 0, `homeNavSort` INTEGER NOT NULL DEFAULT 0, `autoMostLike` INTEGER NOT NULL DEFAULT 0, `sectionTitle` INTEGER NOT NULL DEFAULT 0, `randomByDay` INTEGER NOT NULL DEFAULT 0, `hideBanner` INTEGER NOT NULL DEFAULT 0, `countDownLong` INTEGER NOT NULL DEFAULT 0, `playAll` INTEGER NOT NULL DEFAULT 0, `columnPosition` INTEGER NOT NULL DEFAULT 0, `realHotWord` INTEGER NOT NULL DEFAULT 0, `homeNavStory` INTEGER NOT NULL DEFAULT 0, `recommendManual` INTEGER NOT NULL DEFAULT 0, `ignoreTime` INTEGER NOT NULL DEFAULT 0, `luxFadeIn` INTEGER NOT NULL DEFAULT 0, `homeNavMusic` INTEGER NOT NULL DEFAULT 0, `demoStoryTitle` INTEGER NOT NULL DEFAULT 0, `historyButton` INTEGER NOT NULL DEFAULT 0, `saleTag` INTEGER NOT NULL DEFAULT 0, `countDownPop` INTEGER NOT NULL DEFAULT 0, `countDownPopUseless` INTEGER NOT NULL DEFAULT 0, `searchList` INTEGER NOT NULL DEFAULT 0, `stopTips` INTEGER NOT NULL DEFAULT 0, `stopTipsShowed` INTEGER NOT NULL DEFAULT 0, `duckVolume` INTEGER NOT NULL DEFAULT 0, `historyList` INTEGER NOT NULL DEFAULT 0, `bestNoise` INTEGER NOT NULL DEFAULT 0, `top4First` INTEGER NOT NULL DEFAULT 0, `cheapPrice` INTEGER NOT NULL DEFAULT 0, `sceneTips` INTEGER NOT NULL DEFAULT 0, `scenePlayerTipsShowed` INTEGER NOT NULL DEFAULT 0, `sceneHomeTipsShowed` INTEGER NOT NULL DEFAULT 0, `volumeFit` INTEGER NOT NULL DEFAULT 0, `backLauncher` INTEGER NOT NULL DEFAULT 0, `showDuration` INTEGER NOT NULL DEFAULT 0, `countDownPopMore` INTEGER NOT NULL DEFAULT 0, `homeNavFocus` INTEGER NOT NULL DEFAULT 0, `exchangeCode` INTEGER NOT NULL DEFAULT 0, `countDownAuto` INTEGER NOT NULL DEFAULT 0, `collectButton` INTEGER NOT NULL DEFAULT 0, `typeLabel` INTEGER NOT NULL DEFAULT 0, `nextCurrentNoise` INTEGER NOT NULL DEFAULT 0, `ambianceTheme` INTEGER NOT NULL DEFAULT 0, `tipsClose` INTEGER NOT NULL DEFAULT 0, `countDownShort` INTEGER NOT NULL DEFAULT 0, `searchHistory` INTEGER NOT NULL DEFAULT 0, `bgmFit` INTEGER NOT NULL DEFAULT 0, `hideStoryTips` INTEGER NOT NULL DEFAULT 0, `bgmCondition` INTEGER NOT NULL DEFAULT 0, `hideShareAward` INTEGER NOT NULL DEFAULT 0, `guestCollectIn` INTEGER NOT NULL DEFAULT 0, `volumeController` INTEGER NOT NULL DEFAULT 0, `newIcon` INTEGER NOT NULL DEFAULT 0, `preloadMoreScene` INTEGER NOT NULL DEFAULT 0, `expensivePrice` INTEGER NOT NULL DEFAULT 0, `storyNavIcon` INTEGER NOT NULL DEFAULT 0, `splashAd` INTEGER NOT NULL DEFAULT 0, `hideNewIcon` INTEGER NOT NULL DEFAULT 0, `newVipPrivilege` INTEGER NOT NULL DEFAULT 0, `shareVoice` INTEGER NOT NULL DEFAULT 0, `courseIcon` INTEGER NOT NULL DEFAULT 0, `mainVolume` INTEGER NOT NULL DEFAULT 0, `showDE` INTEGER NOT NULL DEFAULT 0, `hotNav` INTEGER NOT NULL DEFAULT 0, `storyFirstEarly` INTEGER NOT NULL DEFAULT 0, `bestNextNoise` INTEGER NOT NULL DEFAULT 0, `hideVipBanner` INTEGER NOT NULL DEFAULT 0, `newIconAfterActive` INTEGER NOT NULL DEFAULT 0, `hideSceneIndicator` INTEGER NOT NULL DEFAULT 0, `lightMusic` INTEGER NOT NULL DEFAULT 0, `storyTips` INTEGER NOT NULL DEFAULT 0, `delayPlant` INTEGER NOT NULL DEFAULT 0, `relax` INTEGER NOT NULL DEFAULT 0, `saveVolume` INTEGER NOT NULL DEFAULT 0, `volumeControllerTimes` INTEGER NOT NULL DEFAULT 0, `hideDuration` INTEGER NOT NULL DEFAULT 0, `flowAd` INTEGER NOT NULL DEFAULT 0, `showVipBanner` INTEGER NOT NULL DEFAULT 0, `newestTitle` INTEGER NOT NULL DEFAULT 0, `volumeBalance` INTEGER NOT NULL DEFAULT 0, `hideShareVoice` INTEGER NOT NULL DEFAULT 0, `volumeSaveTips` INTEGER NOT NULL DEFAULT 0, `hidePlayerDuration` INTEGER NOT NULL DEFAULT 0, `relaxPage` INTEGER NOT NULL DEFAULT 0, `newIconEarly` INTEGER NOT NULL DEFAULT 0, `newestAbove` INTEGER NOT NULL DEFAULT 0, `voiceVolume` INTEGER NOT NULL DEFAULT 0, `seekBarTranslucent` INTEGER NOT NULL DEFAULT 0, `preloadHome` INTEGER NOT NULL DEFAULT 0, `bannerAd` INTEGER NOT NULL DEFAULT 0, `asmr` INTEGER NOT NULL DEFAULT 0, `randomEarly` INTEGER NOT NULL DEFAULT 0, `scoreLaterTimes` INTEGER NOT NULL DEFAULT 0, `scoreAgain` INTEGER NOT NULL DEFAULT 0, `forecast` INTEGER NOT NULL DEFAULT 0, `shareGift` INTEGER NOT NULL DEFAULT 0, `shareGiftTimes` INTEGER NOT NULL DEFAULT 0, `moreFlowAd` INTEGER NOT NULL DEFAULT 0, `limitBackground` INTEGER NOT NULL DEFAULT 0)");
        // Like ReportRecord, it stores only an id given on insert.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UpgradeRecord` (`id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // mSourceType may be NULL, while mId, mSourceId and mSourcePosition must be given.
        // mTagCode is nullable TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MusicPlaybackTrack` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mId` INTEGER NOT NULL, `mSourceId` INTEGER NOT NULL, `mSourceType` INTEGER, `mSourcePosition` INTEGER NOT NULL, `mTagCode` TEXT)");
        // Keeps only an AUTOINCREMENT id and a required position.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PlaybackHistory` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `position` INTEGER NOT NULL)");
        // level must be given, while createdAt and updateAt may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `plant` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `createdAt` INTEGER, `updateAt` INTEGER, `level` INTEGER NOT NULL)");
        // consumed and cancel must be given, while createTime and endTime may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SleepRecord` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `consumed` INTEGER NOT NULL, `cancel` INTEGER NOT NULL, `createTime` INTEGER, `endTime` INTEGER)");
        // Same shape as AhaRecord: an AUTOINCREMENT id and a nullable date with no UNIQUE
        // constraint.
        _db.execSQL("CREATE TABLE IF NOT EXISTS ActiveRecord (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER)");
        // word is nullable TEXT with no UNIQUE constraint, so the table itself allows one word in
        // several rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SearchTrace` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `word` TEXT, `userId` INTEGER NOT NULL, `updateDate` INTEGER, `createDate` INTEGER)");
        // mainVolume, bgmVolume, melodyVolume and balance are REAL. Only balance has a default,
        // 0.5, while deviceVolume and system must be given.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Volume` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `userId` INTEGER NOT NULL, `deviceVolume` INTEGER NOT NULL, `mainVolume` REAL NOT NULL, `bgmVolume` REAL NOT NULL, `melodyVolume` REAL NOT NULL, `system` INTEGER NOT NULL, `routerName` TEXT, `updateDate` INTEGER, `balance` REAL NOT NULL DEFAULT 0.5)");
        // Same shape as AhaRecord and ActiveRecord: an AUTOINCREMENT id and a nullable date.
        _db.execSQL("CREATE TABLE IF NOT EXISTS MoodAhaRecord (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER)");
        // room_master_table appears in none of the drop, clear or tracked lists, so it outlives
        // both a destructive rebuild and clearAllTables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE overwrites the single row under key 42, so running createAllTables
        // again still leaves one hash row. The stored hash must equal both strings passed to
        // RoomOpenHelper below, because the helper compares them on each open and refuses to open
        // on a mismatch.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7103cab8aeae4dde4812d32c463ba616')");
      }

      // Drops the 26 tables made by createAllTables, in the same order. IF EXISTS lets a table
      // that was never created be skipped without error.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `VoiceContent`");
        _db.execSQL("DROP TABLE IF EXISTS `User`");
        _db.execSQL("DROP TABLE IF EXISTS `Download`");
        _db.execSQL("DROP TABLE IF EXISTS `Ambiance`");
        _db.execSQL("DROP TABLE IF EXISTS `setting`");
        _db.execSQL("DROP TABLE IF EXISTS `played`");
        _db.execSQL("DROP TABLE IF EXISTS `PlayTrace`");
        _db.execSQL("DROP TABLE IF EXISTS `mood`");
        _db.execSQL("DROP TABLE IF EXISTS `AhaRecord`");
        _db.execSQL("DROP TABLE IF EXISTS `Flow`");
        _db.execSQL("DROP TABLE IF EXISTS `PlayComplete`");
        _db.execSQL("DROP TABLE IF EXISTS `flow2`");
        _db.execSQL("DROP TABLE IF EXISTS `AwardRecord`");
        _db.execSQL("DROP TABLE IF EXISTS `ReportRecord`");
        _db.execSQL("DROP TABLE IF EXISTS `Unlock`");
        _db.execSQL("DROP TABLE IF EXISTS `VipDayRecord`");
        _db.execSQL("DROP TABLE IF EXISTS `restrict`");
        _db.execSQL("DROP TABLE IF EXISTS `UpgradeRecord`");
        _db.execSQL("DROP TABLE IF EXISTS `MusicPlaybackTrack`");
        _db.execSQL("DROP TABLE IF EXISTS `PlaybackHistory`");
        _db.execSQL("DROP TABLE IF EXISTS `plant`");
        _db.execSQL("DROP TABLE IF EXISTS `SleepRecord`");
        _db.execSQL("DROP TABLE IF EXISTS `ActiveRecord`");
        _db.execSQL("DROP TABLE IF EXISTS `SearchTrace`");
        _db.execSQL("DROP TABLE IF EXISTS `Volume`");
        _db.execSQL("DROP TABLE IF EXISTS `MoodAhaRecord`");
      }

      // Nothing runs beyond createAllTables when a new file is made.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
      }

      // Runs on every open, after the helper's hash check. Storing _db in mDatabase lets
      // RoomDatabase run statements on it, and internalInitInvalidationTracker sets up the change
      // tracking that observers depend on.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }

      // Empty hook, as is onPostMigrate below, so migrations run with no step before or after
      // them.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7103cab8aeae4dde4812d32c463ba616", "7103cab8aeae4dde4812d32c463ba616");
    // The callback takes effect only through this configuration. The helper opens the file lazily,
    // on the first request for a readable or writable database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  // The two empty maps declare no shadow tables and no views. The listed names are the tables
  // observers can watch, so a table created above but missing here would never notify its observed
  // queries; each of the 26 names matches one in createAllTables.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, java.util.Set<String>>(0), "VoiceContent", "User", "Download", "Ambiance", "setting", "played", "PlayTrace", "mood", "AhaRecord", "Flow", "PlayComplete", "flow2", "AwardRecord", "ReportRecord", "Unlock", "VipDayRecord", "restrict", "UpgradeRecord", "MusicPlaybackTrack", "PlaybackHistory", "plant", "SleepRecord", "ActiveRecord", "SearchTrace", "Volume", "MoodAhaRecord");
  }

  // Empties all 26 tables in one transaction: if any DELETE throws, endTransaction rolls back and
  // every table keeps its rows. room_master_table is not touched.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the database was built to allow main-thread
    // queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Uses RoomDatabase's own beginTransaction rather than _db's, so the invalidation tracker is
      // synced before the deletes.
      super.beginTransaction();
      // No FOREIGN KEY links any of these tables, so the order of the DELETE statements does not
      // matter.
      _db.execSQL("DELETE FROM `VoiceContent`");
      // DELETE leaves sqlite_sequence as it is, so AUTOINCREMENT ids keep counting after a clear;
      // for example, if User's last uid was 7, the next row inserted gets 8, not 1.
      _db.execSQL("DELETE FROM `User`");
      _db.execSQL("DELETE FROM `Download`");
      _db.execSQL("DELETE FROM `Ambiance`");
      _db.execSQL("DELETE FROM `setting`");
      _db.execSQL("DELETE FROM `played`");
      _db.execSQL("DELETE FROM `PlayTrace`");
      _db.execSQL("DELETE FROM `mood`");
      _db.execSQL("DELETE FROM `AhaRecord`");
      _db.execSQL("DELETE FROM `Flow`");
      _db.execSQL("DELETE FROM `PlayComplete`");
      _db.execSQL("DELETE FROM `flow2`");
      _db.execSQL("DELETE FROM `AwardRecord`");
      _db.execSQL("DELETE FROM `ReportRecord`");
      _db.execSQL("DELETE FROM `Unlock`");
      _db.execSQL("DELETE FROM `VipDayRecord`");
      _db.execSQL("DELETE FROM `restrict`");
      _db.execSQL("DELETE FROM `UpgradeRecord`");
      _db.execSQL("DELETE FROM `MusicPlaybackTrack`");
      _db.execSQL("DELETE FROM `PlaybackHistory`");
      _db.execSQL("DELETE FROM `plant`");
      _db.execSQL("DELETE FROM `SleepRecord`");
      _db.execSQL("DELETE FROM `ActiveRecord`");
      _db.execSQL("DELETE FROM `SearchTrace`");
      _db.execSQL("DELETE FROM `Volume`");
      _db.execSQL("DELETE FROM `MoodAhaRecord`");
      // Without this mark, endTransaction would roll back every delete.
      super.setTransactionSuccessful();
    } finally {
      // Runs even when a DELETE throws, so the transaction is always closed. Room's endTransaction
      // also lets observers refresh once no transaction remains.
      super.endTransaction();
      // A FULL checkpoint copies what the write-ahead log holds into the main file. The returned
      // cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it runs only when no outer transaction holds
      // the connection. It rebuilds the file and gives back the pages the deletes freed.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked creation: the unlocked read serves the common case, and the second null check
  // under the lock stops two racing threads from each building a VoiceContentDao_Impl. Every
  // accessor below follows the same steps with its own field.
  @Override
  public VoiceContentDao voiceContentDao() {
    if (_voiceContentDao != null) {
      return _voiceContentDao;
    } else {
      synchronized(this) {
        if(_voiceContentDao == null) {
          _voiceContentDao = new VoiceContentDao_Impl(this);
        }
        return _voiceContentDao;
      }
    }
  }

  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  @Override
  public MoodDao moodDao() {
    if (_moodDao != null) {
      return _moodDao;
    } else {
      synchronized(this) {
        if(_moodDao == null) {
          _moodDao = new MoodDao_Impl(this);
        }
        return _moodDao;
      }
    }
  }

  @Override
  public DownloadDao downloadDao() {
    if (_downloadDao != null) {
      return _downloadDao;
    } else {
      synchronized(this) {
        if(_downloadDao == null) {
          _downloadDao = new DownloadDao_Impl(this);
        }
        return _downloadDao;
      }
    }
  }

  @Override
  public DownloadAndVoiceDao downloadAndVoiceDao() {
    if (_downloadAndVoiceDao != null) {
      return _downloadAndVoiceDao;
    } else {
      synchronized(this) {
        if(_downloadAndVoiceDao == null) {
          _downloadAndVoiceDao = new DownloadAndVoiceDao_Impl(this);
        }
        return _downloadAndVoiceDao;
      }
    }
  }

  @Override
  public DownloadAndAmbianceDao downloadAndAmbianceDao() {
    if (_downloadAndAmbianceDao != null) {
      return _downloadAndAmbianceDao;
    } else {
      synchronized(this) {
        if(_downloadAndAmbianceDao == null) {
          _downloadAndAmbianceDao = new DownloadAndAmbianceDao_Impl(this);
        }
        return _downloadAndAmbianceDao;
      }
    }
  }

  @Override
  public TrackDao trackDao() {
    if (_trackDao != null) {
      return _trackDao;
    } else {
      synchronized(this) {
        if(_trackDao == null) {
          _trackDao = new TrackDao_Impl(this);
        }
        return _trackDao;
      }
    }
  }

  @Override
  public TrackAndVoiceDao trackAndVoiceDao() {
    if (_trackAndVoiceDao != null) {
      return _trackAndVoiceDao;
    } else {
      synchronized(this) {
        if(_trackAndVoiceDao == null) {
          _trackAndVoiceDao = new TrackAndVoiceDao_Impl(this);
        }
        return _trackAndVoiceDao;
      }
    }
  }

  @Override
  public AmbianceDao ambianceDao() {
    if (_ambianceDao != null) {
      return _ambianceDao;
    } else {
      synchronized(this) {
        if(_ambianceDao == null) {
          _ambianceDao = new AmbianceDao_Impl(this);
        }
        return _ambianceDao;
      }
    }
  }

  @Override
  public PlayedDao playedDao() {
    if (_playedDao != null) {
      return _playedDao;
    } else {
      synchronized(this) {
        if(_playedDao == null) {
          _playedDao = new PlayedDao_Impl(this);
        }
        return _playedDao;
      }
    }
  }

  @Override
  public PlayTraceDao playTraceDao() {
    if (_playTraceDao != null) {
      return _playTraceDao;
    } else {
      synchronized(this) {
        if(_playTraceDao == null) {
          _playTraceDao = new PlayTraceDao_Impl(this);
        }
        return _playTraceDao;
      }
    }
  }

  // Calls that follow return this same AhaRecordDao_Impl, so LiveData from findLiveByDate and from
  // any other method comes from one DAO object per database.
  @Override
  public AhaRecordDao ahaRecordDao() {
    if (_ahaRecordDao != null) {
      return _ahaRecordDao;
    } else {
      synchronized(this) {
        if(_ahaRecordDao == null) {
          _ahaRecordDao = new AhaRecordDao_Impl(this);
        }
        return _ahaRecordDao;
      }
    }
  }

  @Override
  public SettingDao settingDao() {
    if (_settingDao != null) {
      return _settingDao;
    } else {
      synchronized(this) {
        if(_settingDao == null) {
          _settingDao = new SettingDao_Impl(this);
        }
        return _settingDao;
      }
    }
  }

  @Override
  public FlowDao flowDao() {
    if (_flowDao != null) {
      return _flowDao;
    } else {
      synchronized(this) {
        if(_flowDao == null) {
          _flowDao = new FlowDao_Impl(this);
        }
        return _flowDao;
      }
    }
  }

  @Override
  public PlayCompleteDao playCompleteDao() {
    if (_playCompleteDao != null) {
      return _playCompleteDao;
    } else {
      synchronized(this) {
        if(_playCompleteDao == null) {
          _playCompleteDao = new PlayCompleteDao_Impl(this);
        }
        return _playCompleteDao;
      }
    }
  }

  @Override
  public AwardRecordDao awardRecordDao() {
    if (_awardRecordDao != null) {
      return _awardRecordDao;
    } else {
      synchronized(this) {
        if(_awardRecordDao == null) {
          _awardRecordDao = new AwardRecordDao_Impl(this);
        }
        return _awardRecordDao;
      }
    }
  }

  @Override
  public ReportRecordDao reportRecordDao() {
    if (_reportRecordDao != null) {
      return _reportRecordDao;
    } else {
      synchronized(this) {
        if(_reportRecordDao == null) {
          _reportRecordDao = new ReportRecordDao_Impl(this);
        }
        return _reportRecordDao;
      }
    }
  }

  @Override
  public UnlockDao unlockDao() {
    if (_unlockDao != null) {
      return _unlockDao;
    } else {
      synchronized(this) {
        if(_unlockDao == null) {
          _unlockDao = new UnlockDao_Impl(this);
        }
        return _unlockDao;
      }
    }
  }

  @Override
  public VipDayRecordDao vipDayRecordDao() {
    if (_vipDayRecordDao != null) {
      return _vipDayRecordDao;
    } else {
      synchronized(this) {
        if(_vipDayRecordDao == null) {
          _vipDayRecordDao = new VipDayRecordDao_Impl(this);
        }
        return _vipDayRecordDao;
      }
    }
  }

  // The restrict table this DAO's name points to is tracked under the unquoted name restrict,
  // while the SQL statements above backquote it.
  @Override
  public RestrictDao restrictDao() {
    if (_restrictDao != null) {
      return _restrictDao;
    } else {
      synchronized(this) {
        if(_restrictDao == null) {
          _restrictDao = new RestrictDao_Impl(this);
        }
        return _restrictDao;
      }
    }
  }

  @Override
  public UpgradeRecordDao upgradeRecordDao() {
    if (_upgradeRecordDao != null) {
      return _upgradeRecordDao;
    } else {
      synchronized(this) {
        if(_upgradeRecordDao == null) {
          _upgradeRecordDao = new UpgradeRecordDao_Impl(this);
        }
        return _upgradeRecordDao;
      }
    }
  }

  @Override
  public PlaybackHistoryDao playbackHistoryDao() {
    if (_playbackHistoryDao != null) {
      return _playbackHistoryDao;
    } else {
      synchronized(this) {
        if(_playbackHistoryDao == null) {
          _playbackHistoryDao = new PlaybackHistoryDao_Impl(this);
        }
        return _playbackHistoryDao;
      }
    }
  }

  @Override
  public PlantDao plantDao() {
    if (_plantDao != null) {
      return _plantDao;
    } else {
      synchronized(this) {
        if(_plantDao == null) {
          _plantDao = new PlantDao_Impl(this);
        }
        return _plantDao;
      }
    }
  }

  @Override
  public SleepRecordDao sleepRecordDao() {
    if (_sleepRecordDao != null) {
      return _sleepRecordDao;
    } else {
      synchronized(this) {
        if(_sleepRecordDao == null) {
          _sleepRecordDao = new SleepRecordDao_Impl(this);
        }
        return _sleepRecordDao;
      }
    }
  }

  @Override
  public SearchTraceDao searchTraceDao() {
    if (_searchTraceDao != null) {
      return _searchTraceDao;
    } else {
      synchronized(this) {
        if(_searchTraceDao == null) {
          _searchTraceDao = new SearchTraceDao_Impl(this);
        }
        return _searchTraceDao;
      }
    }
  }

  @Override
  public VolumeDao volumeDao() {
    if (_volumeDao != null) {
      return _volumeDao;
    } else {
      synchronized(this) {
        if(_volumeDao == null) {
          _volumeDao = new VolumeDao_Impl(this);
        }
        return _volumeDao;
      }
    }
  }

  @Override
  public ActiveRecordDao activeRecordDao() {
    if (_activeRecordDao != null) {
      return _activeRecordDao;
    } else {
      synchronized(this) {
        if(_activeRecordDao == null) {
          _activeRecordDao = new ActiveRecordDao_Impl(this);
        }
        return _activeRecordDao;
      }
    }
  }

  // Every accessor locks on this same database object, so building one DAO briefly holds up the
  // first build of any other. Once a field is set, no lock is taken again.
  @Override
  public MoodAhaRecordDao moodAhaRecordDao() {
    if (_moodAhaRecordDao != null) {
      return _moodAhaRecordDao;
    } else {
      synchronized(this) {
        if(_moodAhaRecordDao == null) {
          _moodAhaRecordDao = new MoodAhaRecordDao_Impl(this);
        }
        return _moodAhaRecordDao;
      }
    }
  }
}
