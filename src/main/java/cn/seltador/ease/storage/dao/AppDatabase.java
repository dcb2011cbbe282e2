/*
 * Builds and shares the app's Room-backed SQLite store. getInstance creates one database object on
 * the application context, registers the upgrade steps with the builder, and returns that same
 * object on every call. Callers then reach the tables through the abstract DAO accessors at the
 * end. Each upgrade step is an anonymous Migration subclass whose migrate body runs raw SQL
 * through execSQL. When Room opens an older file, it chains these steps by their start and end
 * numbers in ascending order. Most steps append integer columns defaulting to 0 to the `restrict`
 * table; others create tables or widen VoiceContent, Download, Ambiance, played, PlayTrace, mood,
 * flow, flow2, setting and volume.
 */
package cn.seltador.ease.storage.dao;

import cn.seltador.ease.app.App;

import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * Abstract database class built on RoomDatabase. It keeps one cached instance and a long list of androidx.room.migration.Migration
 * steps. Each step carries a start and an end number, and in every constant here the name matches
 * those two constructor numbers. The abstract accessors at the end have no body in this class, so
 * only a concrete subclass can be instantiated.
 */
public abstract class AppDatabase extends RoomDatabase {

    /**
     * The one instance handed out by getInstance. It is null until the first call stores the
     * result of builder.build().
     */
    private static volatile AppDatabase instance;

    /**
     * Static and synchronized on the class object, so two threads making the first call at the
     * same moment cannot both build a database. The second thread waits, then finds the stored
     * object. Every later call still takes the lock but only reads instance. Building does not
     * open the file. Room opens it, and runs any pending migrate bodies, when a DAO or the open
     * helper first touches the database. Upgrade errors therefore surface at that first access,
     * not inside this method.
     */
    public static synchronized AppDatabase getInstance() {
        // Only the first successful call passes this check. If the builder setup, build or the
        // cast throws, instance stays null and the next call repeats the whole setup from scratch.
        if (instance == null) {
            // App.getInstance() is passed as the Context Room uses to find its database directory,
            // so it must already return a non-null value when this line runs. The third argument
            // is the file name. With a different name, Room would open a new, empty file and leave
            // the old one untouched, with no step running between them.
            RoomDatabase.Builder<AppDatabase> builder = Room.databaseBuilder(App.getInstance(), AppDatabase.class, "database-ease-v2-normal");
            // Room files each registered step under its start and end numbers, so the order of
            // these calls does not decide the order in which steps run. The upgrade path is worked
            // out at open time from the version stored in the file. Registering a second step with
            // the same start and end pair replaces the first.
            builder.addMigrations(MIGRATION_6_7);
            // MIGRATION_7_8 runs no SQL but still has to be registered. Without a step starting at
            // 7, Room would find no path out of version 7 and the open would not reach version 8.
            builder.addMigrations(MIGRATION_7_8);
            // Worked example: a file at version 8 runs MIGRATION_8_9 and then MIGRATION_9_10, each
            // within one upgrade. Room reads the stored version once and walks the chain from
            // there.
            builder.addMigrations(MIGRATION_8_9);
            builder.addMigrations(MIGRATION_9_10);
            // No androidx.room.migration.Migration object in this class covers 10 to 11, 11 to 12 or 12 to 13. Instead, the
            // numbers 11 and 12 go to builder.fallbackToDestructiveMigrationFrom, and the list picks up again at MIGRATION_13_14.
            builder.fallbackToDestructiveMigrationFrom(11, 12);
            // A file found at 11 or 12 skips every step: Room drops all its tables and creates the
            // current schema, so every stored row is lost. A file at 13 starts its chain here
            // instead. Room's build also throws if any registered step starts or ends at 11 or 12
            // while those numbers are in the fallback list. So a step touching those versions
            // cannot be added alongside that call.
            builder.addMigrations(MIGRATION_13_14);
            // Worked example with a target of 278: a file at 14 runs 264 steps in one upgrade,
            // from MIGRATION_14_15 through MIGRATION_277_278.
            builder.addMigrations(MIGRATION_14_15);
            builder.addMigrations(MIGRATION_15_16);
            builder.addMigrations(MIGRATION_16_17);
            builder.addMigrations(MIGRATION_17_18);
            builder.addMigrations(MIGRATION_18_19);
            builder.addMigrations(MIGRATION_19_20);
            builder.addMigrations(MIGRATION_20_21);
            builder.addMigrations(MIGRATION_21_22);
            builder.addMigrations(MIGRATION_22_23);
            builder.addMigrations(MIGRATION_23_24);
            builder.addMigrations(MIGRATION_24_25);
            builder.addMigrations(MIGRATION_25_26);
            builder.addMigrations(MIGRATION_26_27);
            builder.addMigrations(MIGRATION_27_28);
            builder.addMigrations(MIGRATION_28_29);
            // A file stored at 29 begins its path here. MIGRATION_29_30 is the first step in the
            // list that fills a new column from existing row data rather than only from a constant
            // default.
            builder.addMigrations(MIGRATION_29_30);
            builder.addMigrations(MIGRATION_30_31);
            builder.addMigrations(MIGRATION_31_32);
            builder.addMigrations(MIGRATION_32_33);
            builder.addMigrations(MIGRATION_33_34);
            builder.addMigrations(MIGRATION_34_35);
            builder.addMigrations(MIGRATION_35_36);
            builder.addMigrations(MIGRATION_36_37);
            builder.addMigrations(MIGRATION_37_38);
            builder.addMigrations(MIGRATION_38_39);
            builder.addMigrations(MIGRATION_39_40);
            builder.addMigrations(MIGRATION_40_41);
            builder.addMigrations(MIGRATION_41_42);
            builder.addMigrations(MIGRATION_42_43);
            builder.addMigrations(MIGRATION_43_44);
            builder.addMigrations(MIGRATION_44_45);
            builder.addMigrations(MIGRATION_45_46);
            builder.addMigrations(MIGRATION_46_47);
            builder.addMigrations(MIGRATION_47_48);
            builder.addMigrations(MIGRATION_48_49);
            builder.addMigrations(MIGRATION_49_50);
            builder.addMigrations(MIGRATION_50_51);
            builder.addMigrations(MIGRATION_51_52);
            builder.addMigrations(MIGRATION_52_53);
            builder.addMigrations(MIGRATION_53_54);
            builder.addMigrations(MIGRATION_54_55);
            builder.addMigrations(MIGRATION_55_56);
            builder.addMigrations(MIGRATION_56_57);
            builder.addMigrations(MIGRATION_57_58);
            builder.addMigrations(MIGRATION_58_59);
            builder.addMigrations(MIGRATION_59_60);
            builder.addMigrations(MIGRATION_60_61);
            builder.addMigrations(MIGRATION_61_62);
            builder.addMigrations(MIGRATION_62_63);
            builder.addMigrations(MIGRATION_63_64);
            builder.addMigrations(MIGRATION_64_65);
            builder.addMigrations(MIGRATION_65_66);
            builder.addMigrations(MIGRATION_66_67);
            builder.addMigrations(MIGRATION_67_68);
            builder.addMigrations(MIGRATION_68_69);
            builder.addMigrations(MIGRATION_69_70);
            builder.addMigrations(MIGRATION_70_71);
            builder.addMigrations(MIGRATION_71_72);
            builder.addMigrations(MIGRATION_72_73);
            builder.addMigrations(MIGRATION_73_74);
            builder.addMigrations(MIGRATION_74_75);
            builder.addMigrations(MIGRATION_75_76);
            builder.addMigrations(MIGRATION_76_77);
            builder.addMigrations(MIGRATION_77_78);
            builder.addMigrations(MIGRATION_78_79);
            builder.addMigrations(MIGRATION_79_80);
            builder.addMigrations(MIGRATION_80_81);
            builder.addMigrations(MIGRATION_81_82);
            builder.addMigrations(MIGRATION_82_83);
            builder.addMigrations(MIGRATION_83_84);
            builder.addMigrations(MIGRATION_84_85);
            builder.addMigrations(MIGRATION_85_86);
            builder.addMigrations(MIGRATION_86_87);
            builder.addMigrations(MIGRATION_87_88);
            builder.addMigrations(MIGRATION_88_89);
            builder.addMigrations(MIGRATION_89_90);
            builder.addMigrations(MIGRATION_90_91);
            builder.addMigrations(MIGRATION_91_92);
            builder.addMigrations(MIGRATION_92_93);
            builder.addMigrations(MIGRATION_93_94);
            builder.addMigrations(MIGRATION_94_95);
            builder.addMigrations(MIGRATION_95_96);
            builder.addMigrations(MIGRATION_96_97);
            builder.addMigrations(MIGRATION_97_98);
            builder.addMigrations(MIGRATION_98_99);
            // Room reads the stored version once per open, not once per launch. A file at 99 with
            // a target of 278 therefore runs this step and 178 more in a single pass.
            builder.addMigrations(MIGRATION_99_100);
            builder.addMigrations(MIGRATION_100_101);
            builder.addMigrations(MIGRATION_101_102);
            builder.addMigrations(MIGRATION_102_103);
            builder.addMigrations(MIGRATION_103_104);
            builder.addMigrations(MIGRATION_104_105);
            builder.addMigrations(MIGRATION_105_106);
            builder.addMigrations(MIGRATION_106_107);
            builder.addMigrations(MIGRATION_107_108);
            builder.addMigrations(MIGRATION_108_109);
            builder.addMigrations(MIGRATION_109_110);
            builder.addMigrations(MIGRATION_110_111);
            builder.addMigrations(MIGRATION_111_112);
            builder.addMigrations(MIGRATION_112_113);
            builder.addMigrations(MIGRATION_113_114);
            builder.addMigrations(MIGRATION_114_115);
            builder.addMigrations(MIGRATION_115_116);
            builder.addMigrations(MIGRATION_116_117);
            builder.addMigrations(MIGRATION_117_118);
            builder.addMigrations(MIGRATION_118_119);
            builder.addMigrations(MIGRATION_119_120);
            builder.addMigrations(MIGRATION_120_121);
            builder.addMigrations(MIGRATION_121_122);
            builder.addMigrations(MIGRATION_122_123);
            builder.addMigrations(MIGRATION_123_124);
            builder.addMigrations(MIGRATION_124_125);
            builder.addMigrations(MIGRATION_125_126);
            builder.addMigrations(MIGRATION_126_127);
            builder.addMigrations(MIGRATION_127_128);
            builder.addMigrations(MIGRATION_128_129);
            builder.addMigrations(MIGRATION_129_130);
            builder.addMigrations(MIGRATION_130_131);
            builder.addMigrations(MIGRATION_131_132);
            builder.addMigrations(MIGRATION_132_133);
            builder.addMigrations(MIGRATION_133_134);
            builder.addMigrations(MIGRATION_134_135);
            builder.addMigrations(MIGRATION_135_136);
            builder.addMigrations(MIGRATION_136_137);
            builder.addMigrations(MIGRATION_137_138);
            builder.addMigrations(MIGRATION_138_139);
            builder.addMigrations(MIGRATION_139_140);
            builder.addMigrations(MIGRATION_140_141);
            builder.addMigrations(MIGRATION_141_142);
            builder.addMigrations(MIGRATION_142_143);
            builder.addMigrations(MIGRATION_143_144);
            builder.addMigrations(MIGRATION_144_145);
            builder.addMigrations(MIGRATION_145_146);
            builder.addMigrations(MIGRATION_146_147);
            builder.addMigrations(MIGRATION_147_148);
            builder.addMigrations(MIGRATION_148_149);
            builder.addMigrations(MIGRATION_149_150);
            builder.addMigrations(MIGRATION_150_151);
            builder.addMigrations(MIGRATION_151_152);
            builder.addMigrations(MIGRATION_152_153);
            builder.addMigrations(MIGRATION_153_154);
            builder.addMigrations(MIGRATION_154_155);
            builder.addMigrations(MIGRATION_155_156);
            // Room's path search, when upgrading, picks among the steps starting at the current
            // version the one whose end number reaches furthest without passing the target. With
            // only one-version steps registered, as here, it walks them one at a time: 156, 157,
            // and so on.
            builder.addMigrations(MIGRATION_156_157);
            builder.addMigrations(MIGRATION_157_158);
            builder.addMigrations(MIGRATION_158_159);
            builder.addMigrations(MIGRATION_159_160);
            builder.addMigrations(MIGRATION_160_161);
            builder.addMigrations(MIGRATION_161_162);
            builder.addMigrations(MIGRATION_162_163);
            builder.addMigrations(MIGRATION_163_164);
            builder.addMigrations(MIGRATION_164_165);
            builder.addMigrations(MIGRATION_165_166);
            builder.addMigrations(MIGRATION_166_167);
            builder.addMigrations(MIGRATION_167_168);
            builder.addMigrations(MIGRATION_168_169);
            builder.addMigrations(MIGRATION_169_170);
            builder.addMigrations(MIGRATION_170_171);
            builder.addMigrations(MIGRATION_171_172);
            builder.addMigrations(MIGRATION_172_173);
            builder.addMigrations(MIGRATION_173_174);
            builder.addMigrations(MIGRATION_174_175);
            builder.addMigrations(MIGRATION_175_176);
            builder.addMigrations(MIGRATION_176_177);
            builder.addMigrations(MIGRATION_177_178);
            builder.addMigrations(MIGRATION_178_179);
            builder.addMigrations(MIGRATION_179_180);
            builder.addMigrations(MIGRATION_180_181);
            builder.addMigrations(MIGRATION_181_182);
            builder.addMigrations(MIGRATION_182_183);
            builder.addMigrations(MIGRATION_183_184);
            builder.addMigrations(MIGRATION_184_185);
            builder.addMigrations(MIGRATION_185_186);
            builder.addMigrations(MIGRATION_186_187);
            builder.addMigrations(MIGRATION_187_188);
            builder.addMigrations(MIGRATION_188_189);
            builder.addMigrations(MIGRATION_189_190);
            builder.addMigrations(MIGRATION_190_191);
            builder.addMigrations(MIGRATION_191_192);
            builder.addMigrations(MIGRATION_192_193);
            builder.addMigrations(MIGRATION_193_194);
            builder.addMigrations(MIGRATION_194_195);
            builder.addMigrations(MIGRATION_195_196);
            builder.addMigrations(MIGRATION_196_197);
            builder.addMigrations(MIGRATION_197_198);
            builder.addMigrations(MIGRATION_198_199);
            builder.addMigrations(MIGRATION_199_200);
            builder.addMigrations(MIGRATION_200_201);
            builder.addMigrations(MIGRATION_201_202);
            builder.addMigrations(MIGRATION_202_203);
            builder.addMigrations(MIGRATION_203_204);
            builder.addMigrations(MIGRATION_204_205);
            builder.addMigrations(MIGRATION_205_206);
            builder.addMigrations(MIGRATION_206_207);
            builder.addMigrations(MIGRATION_207_208);
            builder.addMigrations(MIGRATION_208_209);
            builder.addMigrations(MIGRATION_209_210);
            builder.addMigrations(MIGRATION_210_211);
            builder.addMigrations(MIGRATION_211_212);
            builder.addMigrations(MIGRATION_212_213);
            builder.addMigrations(MIGRATION_213_214);
            builder.addMigrations(MIGRATION_214_215);
            builder.addMigrations(MIGRATION_215_216);
            builder.addMigrations(MIGRATION_216_217);
            builder.addMigrations(MIGRATION_217_218);
            builder.addMigrations(MIGRATION_218_219);
            builder.addMigrations(MIGRATION_219_220);
            builder.addMigrations(MIGRATION_220_221);
            builder.addMigrations(MIGRATION_221_222);
            builder.addMigrations(MIGRATION_222_223);
            builder.addMigrations(MIGRATION_223_224);
            builder.addMigrations(MIGRATION_224_225);
            builder.addMigrations(MIGRATION_225_226);
            builder.addMigrations(MIGRATION_226_227);
            builder.addMigrations(MIGRATION_227_228);
            builder.addMigrations(MIGRATION_228_229);
            builder.addMigrations(MIGRATION_229_230);
            builder.addMigrations(MIGRATION_230_231);
            builder.addMigrations(MIGRATION_231_232);
            builder.addMigrations(MIGRATION_232_233);
            builder.addMigrations(MIGRATION_233_234);
            builder.addMigrations(MIGRATION_234_235);
            builder.addMigrations(MIGRATION_235_236);
            builder.addMigrations(MIGRATION_236_237);
            builder.addMigrations(MIGRATION_237_238);
            builder.addMigrations(MIGRATION_238_239);
            builder.addMigrations(MIGRATION_239_240);
            builder.addMigrations(MIGRATION_240_241);
            builder.addMigrations(MIGRATION_241_242);
            builder.addMigrations(MIGRATION_242_243);
            builder.addMigrations(MIGRATION_243_244);
            builder.addMigrations(MIGRATION_244_245);
            builder.addMigrations(MIGRATION_245_246);
            builder.addMigrations(MIGRATION_246_247);
            builder.addMigrations(MIGRATION_247_248);
            builder.addMigrations(MIGRATION_248_249);
            builder.addMigrations(MIGRATION_249_250);
            builder.addMigrations(MIGRATION_250_251);
            builder.addMigrations(MIGRATION_251_252);
            builder.addMigrations(MIGRATION_252_253);
            builder.addMigrations(MIGRATION_253_254);
            builder.addMigrations(MIGRATION_254_255);
            builder.addMigrations(MIGRATION_255_256);
            builder.addMigrations(MIGRATION_256_257);
            builder.addMigrations(MIGRATION_257_258);
            builder.addMigrations(MIGRATION_258_259);
            builder.addMigrations(MIGRATION_259_260);
            builder.addMigrations(MIGRATION_260_261);
            builder.addMigrations(MIGRATION_261_262);
            builder.addMigrations(MIGRATION_262_263);
            builder.addMigrations(MIGRATION_263_264);
            builder.addMigrations(MIGRATION_264_265);
            builder.addMigrations(MIGRATION_265_266);
            builder.addMigrations(MIGRATION_266_267);
            builder.addMigrations(MIGRATION_267_268);
            builder.addMigrations(MIGRATION_268_269);
            builder.addMigrations(MIGRATION_269_270);
            builder.addMigrations(MIGRATION_270_271);
            builder.addMigrations(MIGRATION_271_272);
            builder.addMigrations(MIGRATION_272_273);
            builder.addMigrations(MIGRATION_273_274);
            builder.addMigrations(MIGRATION_274_275);
            builder.addMigrations(MIGRATION_275_276);
            builder.addMigrations(MIGRATION_276_277);
            // MIGRATION_277_278 is the highest step passed. getInstance only hands over the
            // constants named in this list, so a new step needs its own builder.addMigrations line after this
            // one as well as its constant.
            builder.addMigrations(MIGRATION_277_278);
            // AppDatabase is abstract, so this cast only succeeds if builder.build() returns an object
            // of a concrete subclass. Anything else throws ClassCastException and leaves instance
            // null.
            instance = (AppDatabase) builder.build();
        }
        // Nothing in this class clears instance, so once set, the same object is returned for the
        // rest of the process and all callers share it.
        return instance;
    }

    /**
     * Although declared below getInstance, this static final field is assigned during class
     * initialization, which the JVM finishes before the body of the first getInstance call runs.
     * The builder therefore receives the step object, not a default null. The table created here
     * uses AUTOINCREMENT, so SQLite records the highest id in sqlite_sequence and does not hand a
     * deleted row's id out again.
     */
    public static final androidx.room.migration.Migration MIGRATION_6_7 = new androidx.room.migration.Migration(6, 7) {
        // Room calls migrate with the database already inside the open helper's upgrade
        // transaction. If any statement of any step in one upgrade throws, all of that upgrade's
        // work is rolled back and the file keeps its old version number.
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // CREATE TABLE IF NOT EXISTS leaves an existing setting table exactly as it is, even
            // if its columns differ. After the upgrade, Room compares each table with the schema
            // it expects, and that check would reject such a table.
            database.execSQL("CREATE TABLE IF NOT EXISTS setting (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `homeCoverIndex` INTEGER NOT NULL, `userId` INTEGER NOT NULL)");
        }
    };

    /**
     * Moving from 7 to 8 changes nothing in the file except the version number, which Room writes
     * once the whole upgrade commits.
     */
    public static final androidx.room.migration.Migration MIGRATION_7_8 = new androidx.room.migration.Migration(7, 8) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_8_9 = new androidx.room.migration.Migration(8, 9) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // SQLite accepts a NOT NULL column in ALTER TABLE ADD COLUMN only when it has a
            // non-null default. DEFAULT 0 fills menuId with 0 in every setting row that exists at
            // this point. The same rule is why every NOT NULL column added below carries a
            // DEFAULT.
            database.execSQL("ALTER TABLE setting ADD COLUMN `menuId` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_9_10 = new androidx.room.migration.Migration(9, 10) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // played gains updateDate and position only at MIGRATION_13_14. A file that stops at
            // version 10 holds just id, voiceId, albumId and userId in this table.
            database.execSQL("CREATE TABLE IF NOT EXISTS played (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `voiceId` INTEGER NOT NULL, `albumId` INTEGER NOT NULL, `userId` INTEGER NOT NULL)");
        }
    };

    /**
     * First step after the destructive range. A file at 13 reaches it directly, while one at 11 or
     * 12 runs no step at all and gets the current schema created fresh.
     */
    public static final androidx.room.migration.Migration MIGRATION_13_14 = new androidx.room.migration.Migration(13, 14) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Without NOT NULL, existing played rows read 0 here, but later inserts may still
            // store NULL in updateDate. position, on the next line, can never hold NULL.
            database.execSQL("ALTER TABLE played ADD COLUMN `updateDate` INTEGER DEFAULT 0");
            database.execSQL("ALTER TABLE played ADD COLUMN `position` INTEGER NOT NULL DEFAULT 0");
        }
    };

    /**
     * Combines one table creation with eight additions to VoiceContent. SQLite's ALTER TABLE adds
     * only one column per statement, which is why each column gets its own execSQL call.
     */
    public static final androidx.room.migration.Migration MIGRATION_14_15 = new androidx.room.migration.Migration(14, 15) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // In PlayTrace, albumId, updateDate and createDate may hold NULL. traceId, voiceId,
            // userId, position and updated are NOT NULL with no default, so any insert that leaves
            // one of them out fails.
            database.execSQL("CREATE TABLE IF NOT EXISTS PlayTrace (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `traceId` INTEGER NOT NULL, `voiceId` INTEGER NOT NULL, `albumId` INTEGER, `userId` INTEGER NOT NULL, `updateDate` INTEGER, `createDate` INTEGER, `position` INTEGER NOT NULL, `updated` INTEGER NOT NULL)");
            // No step in this class creates VoiceContent, so this line relies on that table
            // already existing in a file at version 14. ALTER TABLE on a table that does not exist
            // throws, which rolls back the upgrade.
            database.execSQL("ALTER TABLE VoiceContent ADD COLUMN `type` TEXT");
            // master_id is nullable with default 0, while masterId at the end of this step is NOT
            // NULL with default 0. The two names differ by the underscore, so SQLite keeps them as
            // separate columns.
            database.execSQL("ALTER TABLE VoiceContent ADD COLUMN `master_id` INTEGER DEFAULT 0");
            // None of the TEXT columns added in this step has a default, so every VoiceContent row
            // present before version 15 reads NULL in each of them until something rewrites it.
            database.execSQL("ALTER TABLE VoiceContent ADD COLUMN `master_name` TEXT");
            database.execSQL("ALTER TABLE VoiceContent ADD COLUMN `master_avatar` TEXT");
            database.execSQL("ALTER TABLE VoiceContent ADD COLUMN `master_description` TEXT");
            database.execSQL("ALTER TABLE VoiceContent ADD COLUMN `master_introduction` TEXT");
            database.execSQL("ALTER TABLE VoiceContent ADD COLUMN `master_type` TEXT");
            database.execSQL("ALTER TABLE VoiceContent ADD COLUMN `masterId` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_15_16 = new androidx.room.migration.Migration(15, 16) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // SQLite treats a declared column type as an affinity rather than a strict type. The
            // declared type matters here mostly because Room's post-upgrade check compares it with
            // what the entity expects.
            database.execSQL("ALTER TABLE VoiceContent ADD COLUMN `coverBackgroundColors` TEXT");
            database.execSQL("ALTER TABLE VoiceContent ADD COLUMN `titleBackgroundColor` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_16_17 = new androidx.room.migration.Migration(16, 17) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // In the new mood table only date is nullable. userId and type have no default, so
            // each insert must supply both.
            database.execSQL("CREATE TABLE IF NOT EXISTS mood (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `date` INTEGER)");
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_17_18 = new androidx.room.migration.Migration(17, 18) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // The VoiceContent column and the AhaRecord table on the next line are independent of
            // each other. Their order does not matter; both only have to run before the version is
            // raised.
            database.execSQL("ALTER TABLE VoiceContent ADD COLUMN `dailyEaseDate` INTEGER NOT NULL DEFAULT 0");
            // AhaRecord holds just an AUTOINCREMENT id and a nullable date. Later steps create
            // ActiveRecord and MoodAhaRecord with the same two-column shape.
            database.execSQL("CREATE TABLE IF NOT EXISTS AhaRecord (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER)");
        }
    };

    /**
     * Creates two tables, deletes rows from two and adds columns to three, touching five tables in
     * all. Everything commits or rolls back together with the rest of the upgrade.
     */
    public static final androidx.room.migration.Migration MIGRATION_18_19 = new androidx.room.migration.Migration(18, 19) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Flow's id is INTEGER NOT NULL with a separate PRIMARY KEY clause and no
            // AUTOINCREMENT, so SQLite keeps no sequence for it. Apart from the three date
            // columns, every column is NOT NULL with no default, so inserts must supply them.
            database.execSQL("CREATE TABLE IF NOT EXISTS `Flow` (`id` INTEGER NOT NULL, `showed` INTEGER NOT NULL, `joined` INTEGER NOT NULL, `consumed` INTEGER NOT NULL, `progressDate` INTEGER, `type` INTEGER NOT NULL, `createDate` INTEGER, `completeDate` INTEGER, PRIMARY KEY(`id`))");
            // Unlike Flow on the line above, PlayComplete uses an AUTOINCREMENT key, so SQLite
            // assigns ids itself and does not reuse one after a deletion.
            database.execSQL("CREATE TABLE IF NOT EXISTS `PlayComplete` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `voiceId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `updateDate` INTEGER, `localDate` INTEGER)");
            // SQLite matches table names regardless of case, so Setting here is the setting table
            // from MIGRATION_6_7. This statement removes every row in it, and the ADD COLUMN at
            // the end of this step then runs on an empty table.
            database.execSQL("DELETE FROM Setting");
            // received starts at 0 on every Download row still present. The next statement then
            // removes part of those rows.
            database.execSQL("ALTER TABLE Download ADD COLUMN `received` INTEGER NOT NULL DEFAULT 0");
            // Keeps only Download rows whose ambianceId is 0. In SQL, NULL != 0 is not true, so
            // rows with a NULL ambianceId, if the column allows NULL, are kept as well.
            database.execSQL("DELETE FROM Download WHERE ambianceId != 0");
            // Ambiance's new type column has no default, so existing Ambiance rows read NULL.
            database.execSQL("ALTER TABLE Ambiance ADD COLUMN `type` TEXT");
            // DEFAULT 0 applies to rows inserted later that leave updateDate out. At this point
            // the table holds no rows, because of the DELETE FROM Setting above.
            database.execSQL("ALTER TABLE setting ADD COLUMN `updateDate` INTEGER DEFAULT 0");
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_19_20 = new androidx.room.migration.Migration(19, 20) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Both mood columns added in this step are nullable with no default, so moods saved
            // before version 20 read NULL for content and time.
            database.execSQL("ALTER TABLE mood ADD COLUMN `content` TEXT");
            database.execSQL("ALTER TABLE mood ADD COLUMN `time` INTEGER");
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_20_21 = new androidx.room.migration.Migration(20, 21) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // flow is the Flow table from MIGRATION_18_19, found regardless of case. Old rows read
            // 0 in muted and hidden, and NULL in joinDate from the last statement of this step.
            database.execSQL("ALTER TABLE flow ADD COLUMN `muted` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE flow ADD COLUMN `hidden` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE flow ADD COLUMN `joinDate` INTEGER");
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_21_22 = new androidx.room.migration.Migration(21, 22) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // flow2 has the same column set as Flow after MIGRATION_20_21, in a different order,
            // but it is a separate table. This step copies no rows from flow, so flow2 starts
            // empty.
            database.execSQL("CREATE TABLE IF NOT EXISTS `flow2` (`id` INTEGER NOT NULL, `showed` INTEGER NOT NULL, `muted` INTEGER NOT NULL, `hidden` INTEGER NOT NULL, `joined` INTEGER NOT NULL, `consumed` INTEGER NOT NULL, `createDate` INTEGER, `joinDate` INTEGER, `completeDate` INTEGER, `progressDate` INTEGER, `type` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            // typeText is nullable TEXT, so VoiceContent rows older than version 22 read NULL
            // until they are rewritten.
            database.execSQL("ALTER TABLE VoiceContent ADD COLUMN `typeText` TEXT");
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_22_23 = new androidx.room.migration.Migration(22, 23) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // progressCount is added only to flow2, not to flow, so the two tables no longer share
            // the same column set from version 23 on.
            database.execSQL("ALTER TABLE flow2 ADD COLUMN `progressCount` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_23_24 = new androidx.room.migration.Migration(23, 24) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // In AwardRecord, code is nullable TEXT, while claimed is NOT NULL with no default, so
            // every insert must provide claimed.
            database.execSQL("CREATE TABLE IF NOT EXISTS AwardRecord (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `code` TEXT, `claimed` INTEGER NOT NULL)");
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_24_25 = new androidx.room.migration.Migration(24, 25) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // ReportRecord holds nothing but its id, so a row's presence is its only data.
            // Inserting an id that is already there breaks the primary key. VipDayRecord at
            // MIGRATION_28_29 and UpgradeRecord at MIGRATION_50_51 have the same one-column shape.
            database.execSQL("CREATE TABLE IF NOT EXISTS `ReportRecord` (`id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_25_26 = new androidx.room.migration.Migration(25, 26) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Two separate ALTER statements for the two INTEGER columns, since SQLite's ADD COLUMN
            // takes one column at a time. Old VoiceContent rows read 0 in both.
            database.execSQL("ALTER TABLE VoiceContent ADD COLUMN `isBetterSleep` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE VoiceContent ADD COLUMN `isRelax` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_26_27 = new androidx.room.migration.Migration(26, 27) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // forFreeDuration is declared TEXT, so values stored in it compare and sort as text.
            // Rows present before version 27 read NULL.
            database.execSQL("ALTER TABLE VoiceContent ADD COLUMN `forFreeDuration` TEXT");
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_27_28 = new androidx.room.migration.Migration(27, 28) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Unlock's toDate and createDate may be NULL. voiceId and userId have no default, so
            // each insert must supply both.
            database.execSQL("CREATE TABLE IF NOT EXISTS Unlock (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `voiceId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `toDate` INTEGER, `createDate` INTEGER)");
            // unlockEndDate is NOT NULL with default 0, so every existing VoiceContent row reads 0
            // after this step.
            database.execSQL("ALTER TABLE VoiceContent ADD COLUMN `unlockEndDate` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_28_29 = new androidx.room.migration.Migration(28, 29) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Like ReportRecord, VipDayRecord stores only a primary-key id, so the table records
            // which ids are present and nothing else.
            database.execSQL("CREATE TABLE IF NOT EXISTS `VipDayRecord` (`id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        }
    };


    public static final androidx.room.migration.Migration MIGRATION_29_30 = new androidx.room.migration.Migration(29, 30) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // The URL columns added to VoiceContent in this step are nullable TEXT, so they read
            // NULL on old rows.
            database.execSQL("ALTER TABLE VoiceContent ADD COLUMN `fgVoiceUrl` TEXT");
            database.execSQL("ALTER TABLE VoiceContent ADD COLUMN `bgVoiceUrl` TEXT");
            // fgVoice, bgVoice and voice all start at 0 on every existing Download row. Only voice
            // is then corrected by the UPDATE at the end of this step.
            database.execSQL("ALTER TABLE Download ADD COLUMN `fgVoice` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE Download ADD COLUMN `bgVoice` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE Download ADD COLUMN `voice` INTEGER NOT NULL DEFAULT 0");
            // Must run after the ADD COLUMN for voice, because before it the column does not exist
            // and the UPDATE would throw. Worked example: Download rows with voiceId 5 and 0 leave
            // this step with voice 1 and 0. A row with NULL voiceId also keeps 0, since NULL > 0
            // is not true.
            database.execSQL("UPDATE Download SET `voice` = 1 WHERE voiceId > 0");
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_30_31 = new androidx.room.migration.Migration(30, 31) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // sourceType goes on PlayTrace from MIGRATION_14_15, and every trace stored before
            // version 31 reads 0 in it.
            database.execSQL("ALTER TABLE PlayTrace ADD COLUMN `sourceType` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_31_32 = new androidx.room.migration.Migration(31, 32) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // The backquotes make SQLite read restrict as a table name, since RESTRICT is also an
            // SQL keyword. Every later statement on this table quotes it the same way. All six
            // columns after id are NOT NULL without defaults, so an insert must supply each one.
            database.execSQL("CREATE TABLE IF NOT EXISTS `restrict` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `basicDuration` INTEGER NOT NULL, `dayDuration` INTEGER NOT NULL, `nightDuration` INTEGER NOT NULL, `payShowed` INTEGER NOT NULL, `limited` INTEGER NOT NULL)");
        }
    };
    /**
     * From here on, most steps only add columns to `restrict`. SQLite's ADD COLUMN appends each
     * one at the end of the column list, and no step in this class drops a column. Room's
     * post-upgrade check matches columns by name, so their position does not matter.
     */
    public static final androidx.room.migration.Migration MIGRATION_32_33 = new androidx.room.migration.Migration(32, 33) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Four additions in one step. If, for example, the third ALTER threw, the first two
            // would be rolled back with the rest of the upgrade instead of being left half
            // applied.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `functionsLimited` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `countDownTimes` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `playModeTimes` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `queueTimes` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_33_34 = new androidx.room.migration.Migration(33, 34) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // A restrict row created before version 34 reads 0 in totalLimited after this step.
            // Rows inserted later get whatever the inserter writes, or 0 if the column is left
            // out.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `totalLimited` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_34_35 = new androidx.room.migration.Migration(34, 35) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // SQLite throws a duplicate column name error when ADD COLUMN names a column the table
            // already has. So each column name may appear in only one step's ADD COLUMN, as
            // bgVolumeTimes does here.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `bgVolumeTimes` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_35_36 = new androidx.room.migration.Migration(35, 36) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Room stores Java boolean and integer fields alike in INTEGER columns, so the
            // declared type does not show which one the entity uses. It only has to match Room's
            // expectation for the post-upgrade check to pass.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `isPotential` INTEGER NOT NULL DEFAULT 0");
        }
    };
    /**
     * Worked example with a target of 278: a file at 36 takes 242 steps to get there, starting
     * with this one.
     */
    public static final androidx.room.migration.Migration MIGRATION_36_37 = new androidx.room.migration.Migration(36, 37) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `newOnboard` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_37_38 = new androidx.room.migration.Migration(37, 38) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // tag is the first TEXT column added to `restrict`. It has no default, so existing
            // rows read NULL here, unlike the INTEGER columns around it, which read 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `tag` TEXT");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_38_39 = new androidx.room.migration.Migration(38, 39) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Only a file stored at exactly 38 starts its path at this step. Files at lower
            // versions reach it by walking through every step before it.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `newHome` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_39_40 = new androidx.room.migration.Migration(39, 40) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // discount and the discountShowed column on the next line arrive in the same step, so
            // no file version has one without the other.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `discount` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `discountShowed` INTEGER NOT NULL DEFAULT 0");
        }
    };
    /**
     * Four columns in one step. With a target of 278, a file at 40 runs this step first and 238
     * steps in all.
     */
    public static final androidx.room.migration.Migration MIGRATION_40_41 = new androidx.room.migration.Migration(40, 41) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `cardAnimation` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `discountDialog` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `discountDialogShowed` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `vipCenterInTime` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_41_42 = new androidx.room.migration.Migration(41, 42) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // A row that existed before version 42 reads 0 in useWxPay. Any nonzero value must
            // have been written after the upgrade.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `useWxPay` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_42_43 = new androidx.room.migration.Migration(42, 43) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `newVipCenter` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_43_44 = new androidx.room.migration.Migration(43, 44) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Each step in this run adds exactly one column and raises the version by one. A step
            // from 43 straight to a higher number, if registered, would be preferred by Room's
            // path search because it reaches further.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `onboardBgm` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_44_45 = new androidx.room.migration.Migration(44, 45) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `vipIcon` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_45_46 = new androidx.room.migration.Migration(45, 46) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // playComplete and completedCount both default to 0, so an upgraded row starts with
            // both at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `playComplete` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `completedCount` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_46_47 = new androidx.room.migration.Migration(46, 47) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // The two columns in this step are independent. Their statement order matters only in
            // that both must succeed for the version to move to 47.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `topMenu` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `belowBanner` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_47_48 = new androidx.room.migration.Migration(47, 48) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Worked example: a file at 47 with a target of 278 needs 231 steps, and this one runs
            // first.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `newDemo` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_48_49 = new androidx.room.migration.Migration(48, 49) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // disableFlip reads 0 on every restrict row present at version 49, and inserts that
            // leave the column out also store 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `disableFlip` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_49_50 = new androidx.room.migration.Migration(49, 50) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Like every `restrict` addition here, newReader is declared NOT NULL DEFAULT 0, which
            // satisfies SQLite's rule that an added NOT NULL column needs a non-null default.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `newReader` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_50_51 = new androidx.room.migration.Migration(50, 51) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // UpgradeRecord repeats the id-only shape of ReportRecord and VipDayRecord. A table
            // that already exists is left untouched by IF NOT EXISTS.
            database.execSQL("CREATE TABLE IF NOT EXISTS `UpgradeRecord` (`id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_51_52 = new androidx.room.migration.Migration(51, 52) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // flipNess has no counterpart in any other table, so this step changes only
            // `restrict`.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `flipNess` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_52_53 = new androidx.room.migration.Migration(52, 53) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Three columns in one step, each filled with 0 on existing rows. A failure in any of
            // the three rolls back the whole upgrade.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `tally` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `onboardText` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `newRestrictDialog` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_53_54 = new androidx.room.migration.Migration(53, 54) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // With a target of 278, a file at 53 runs 225 steps, beginning here.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `shortTrial` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_54_55 = new androidx.room.migration.Migration(54, 55) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // hideFlow is a `restrict` column. This step does not touch the Flow or flow2 tables.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `hideFlow` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_55_56 = new androidx.room.migration.Migration(55, 56) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `flipReader` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_56_57 = new androidx.room.migration.Migration(56, 57) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Rows present before version 57 read 0 in superShortTrial; shortTrial from
            // MIGRATION_53_54 remains a separate column.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `superShortTrial` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_57_58 = new androidx.room.migration.Migration(57, 58) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Three columns added in one step. Old rows read 0 in each, and the step succeeds only
            // if none of the three names already exists on `restrict`.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `readerList` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `newestOnBanner` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `readerPlus` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_58_59 = new androidx.room.migration.Migration(58, 59) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Four columns in one step. If the third ALTER threw because freeCardReceived was
            // already present, the whole upgrade would roll back and the file would stay at its
            // old version.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `showFreeCard` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `skipOnboard` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `freeCardReceived` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `freeCardShowed` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_59_60 = new androidx.room.migration.Migration(59, 60) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Both columns default to 0, so upgraded rows read 0 in hideReminderDialog and
            // hideSymbol until something writes them.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `hideReminderDialog` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `hideSymbol` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_60_61 = new androidx.room.migration.Migration(60, 61) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // A file at 60 reaches 278 after 218 steps, if that is the target, starting with this
            // one.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `trialProtected` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_61_62 = new androidx.room.migration.Migration(61, 62) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Adds one column and nothing else. Room still raises the stored version only after
            // every step in the current upgrade has finished.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `collapsePlayer` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_62_63 = new androidx.room.migration.Migration(62, 63) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // showMemo, like the other `restrict` INTEGER columns, starts at 0 on old rows. A NOT
            // NULL column can never read NULL.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `showMemo` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_63_64 = new androidx.room.migration.Migration(63, 64) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // bothVoice and richAfterRestrict are added together. Room's schema check afterwards
            // expects both to exist on `restrict`.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `bothVoice` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `richAfterRestrict` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_64_65 = new androidx.room.migration.Migration(64, 65) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Rows present at version 64 read 0 in lockAll.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `lockAll` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_65_66 = new androidx.room.migration.Migration(65, 66) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // hideQe is used as it stands. Only its NOT NULL DEFAULT 0 declaration affects
            // existing rows, which all read 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `hideQe` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_66_67 = new androidx.room.migration.Migration(66, 67) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Two `restrict` columns in one step. symptom and moodAll start at 0 on existing rows.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `symptom` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `moodAll` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_67_68 = new androidx.room.migration.Migration(67, 68) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // dailyEase on `restrict` and dailyEaseDate on VoiceContent from MIGRATION_17_18 are
            // different columns in different tables.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `dailyEase` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_68_69 = new androidx.room.migration.Migration(68, 69) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Worked example with a target of 278: a file at 68 takes 210 steps, beginning here.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `voicePk` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_69_70 = new androidx.room.migration.Migration(69, 70) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Seven VoiceContent columns in this step. The five URL and cover columns are TEXT and
            // read NULL on old rows, while audioDurationForAB and forAB are NOT NULL and read 0.
            database.execSQL("ALTER TABLE VoiceContent ADD COLUMN `audioUrlForAB` TEXT");
            database.execSQL("ALTER TABLE VoiceContent ADD COLUMN `fgVoiceUrlForAB` TEXT");
            database.execSQL("ALTER TABLE VoiceContent ADD COLUMN `bgVoiceUrlForAB` TEXT");
            database.execSQL("ALTER TABLE VoiceContent ADD COLUMN `coverForAB` TEXT");
            database.execSQL("ALTER TABLE VoiceContent ADD COLUMN `playerCoverForAB` TEXT");
            // audioDurationForAB must be NOT NULL with a default because SQLite rejects an added
            // NOT NULL column without one. Existing rows read 0.
            database.execSQL("ALTER TABLE VoiceContent ADD COLUMN `audioDurationForAB` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE VoiceContent ADD COLUMN `forAB` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_70_71 = new androidx.room.migration.Migration(70, 71) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // twiceComplete and cancelExtraneous start at 0 on every `restrict` row present at
            // version 70.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `twiceComplete` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `cancelExtraneous` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_71_72 = new androidx.room.migration.Migration(71, 72) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // playCount defaults to 0, so a row upgraded from version 71 starts counting from 0 if
            // it is used as a count.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `playCount` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `leaveRecommends` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_72_73 = new androidx.room.migration.Migration(72, 73) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // placebo and placeboShowed arrive together in this step and start at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `placebo` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `placeboShowed` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_73_74 = new androidx.room.migration.Migration(73, 74) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // newDemoStyle is separate from newDemo, which was added at MIGRATION_47_48.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `newDemoStyle` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_74_75 = new androidx.room.migration.Migration(74, 75) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Two `restrict` columns and one Ambiance column in a single step. If any of the three
            // fails, none of them is kept.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `sceneShort` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `sceneList` INTEGER NOT NULL DEFAULT 0");
            // index is backquoted because INDEX is an SQL keyword; without the quotes, SQLite
            // would read the word as the keyword rather than as a column name. Existing Ambiance
            // rows read 0.
            database.execSQL("ALTER TABLE Ambiance ADD COLUMN `index` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_75_76 = new androidx.room.migration.Migration(75, 76) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // A file at 75 with a target of 278 runs 203 steps, starting with this one.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `soundQuality` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_76_77 = new androidx.room.migration.Migration(76, 77) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // demoSleep and demoShort read 0 on old rows. Each ADD COLUMN is its own statement.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `demoSleep` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `demoShort` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_77_78 = new androidx.room.migration.Migration(77, 78) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Three columns in one step, each NOT NULL DEFAULT 0, so all three read 0 on rows that
            // existed before version 78.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `newestCohort` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `hideAward` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `countDownTitle` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_78_79 = new androidx.room.migration.Migration(78, 79) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // melodyVolume is an INTEGER column on `restrict`. The Volume table at
            // MIGRATION_261_262 has its own melodyVolume column, declared REAL.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `melodyVolume` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_79_80 = new androidx.room.migration.Migration(79, 80) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Three columns in one step. coverShort, playerFullScreen and loudness start at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `coverShort` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `playerFullScreen` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `loudness` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_80_81 = new androidx.room.migration.Migration(80, 81) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // onboardStyle reads 0 on old rows. The column is new at version 81 and may be added
            // in no other step.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `onboardStyle` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_81_82 = new androidx.room.migration.Migration(81, 82) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // greySkip is a single-column step, so a failure here only rolls back this upgrade,
            // which still covers every step that ran before it.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `greySkip` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_82_83 = new androidx.room.migration.Migration(82, 83) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // price is stored with INTEGER affinity and reads 0 on old rows. Later steps add
            // further price columns such as monthPrice and dayPrice under distinct names.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `price` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_83_84 = new androidx.room.migration.Migration(83, 84) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // hideReader and preloadScene are added together and start at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `hideReader` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `preloadScene` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_84_85 = new androidx.room.migration.Migration(84, 85) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Worked example: a file at 84 with a target of 278 runs 194 steps, beginning with
            // this one.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `forceGift` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_85_86 = new androidx.room.migration.Migration(85, 86) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // shareDownload starts at 0 on every existing `restrict` row.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `shareDownload` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_86_87 = new androidx.room.migration.Migration(86, 87) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // alipay is a new INTEGER column. Room's check after the upgrade expects it to be NOT
            // NULL, as declared here.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `alipay` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_87_88 = new androidx.room.migration.Migration(87, 88) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // recommendStory reads 0 on every `restrict` row present at version 87.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `recommendStory` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_88_89 = new androidx.room.migration.Migration(88, 89) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // breath is used as it stands. Existing rows read 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `breath` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_89_90 = new androidx.room.migration.Migration(89, 90) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // recommendForYou and skipLogin arrive in the same step, so no file version has only
            // one of them.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `recommendForYou` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `skipLogin` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_90_91 = new androidx.room.migration.Migration(90, 91) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // A single `restrict` column. Room moves past 91 only when this statement succeeds.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `skipLake` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_91_92 = new androidx.room.migration.Migration(91, 92) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // freeCourse starts at 0. Any other value is written by code after the upgrade.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `freeCourse` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_92_93 = new androidx.room.migration.Migration(92, 93) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Two columns, purposeText and startTrialText, both declared INTEGER despite their
            // names, so they hold numbers, not text.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `purposeText` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `startTrialText` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_93_94 = new androidx.room.migration.Migration(93, 94) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // organized and soundHeal start at 0. soundHealCard and soundHealEffect come in later
            // steps as separate columns.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `organized` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `soundHeal` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_94_95 = new androidx.room.migration.Migration(94, 95) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // symptomStyle is separate from the symptom column added at MIGRATION_66_67.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `symptomStyle` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_95_96 = new androidx.room.migration.Migration(95, 96) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // This step changes `restrict` and then creates two new tables. All three statements
            // commit together.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `reloadQueue` INTEGER NOT NULL DEFAULT 0");
            // In MusicPlaybackTrack, mSourceType is the only nullable column besides mTagCode.
            // mId, mSourceId and mSourcePosition have no default, so every insert must supply
            // them.
            database.execSQL("CREATE TABLE IF NOT EXISTS `MusicPlaybackTrack` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mId` INTEGER NOT NULL, `mSourceId` INTEGER NOT NULL, `mSourceType` INTEGER, `mSourcePosition` INTEGER NOT NULL, `mTagCode` TEXT)");
            // PlaybackHistory holds an AUTOINCREMENT id and a NOT NULL position with no default,
            // so inserts must give position.
            database.execSQL("CREATE TABLE IF NOT EXISTS `PlaybackHistory` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `position` INTEGER NOT NULL)");

        }
    };
    public static final androidx.room.migration.Migration MIGRATION_96_97 = new androidx.room.migration.Migration(96, 97) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // newVipImages is the first of three similarly named columns; V2 and V3 come at
            // MIGRATION_100_101 and MIGRATION_106_107, and each is a separate column.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `newVipImages` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_97_98 = new androidx.room.migration.Migration(97, 98) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // skipGift starts at 0 on old rows.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `skipGift` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_98_99 = new androidx.room.migration.Migration(98, 99) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // ahaPrice is an INTEGER column on `restrict` and is unrelated to the AhaRecord table
            // apart from the name.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `ahaPrice` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_99_100 = new androidx.room.migration.Migration(99, 100) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Worked example: a file at 99 needs 179 steps to reach 278, starting here.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `demoDuration` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_100_101 = new androidx.room.migration.Migration(100, 101) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // newVipImagesV2 is distinct from newVipImages, so adding it does not trigger SQLite's
            // duplicate column error.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `newVipImagesV2` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_101_102 = new androidx.room.migration.Migration(101, 102) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // onePageQuestion reads 0 on every row present at version 101.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `onePageQuestion` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_102_103 = new androidx.room.migration.Migration(102, 103) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // A single-column step. Old `restrict` rows read 0 in meditationFirst.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `meditationFirst` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_103_104 = new androidx.room.migration.Migration(103, 104) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // soundHealCard is separate from soundHeal, which was added at MIGRATION_93_94.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `soundHealCard` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_104_105 = new androidx.room.migration.Migration(104, 105) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Four columns in one step, all NOT NULL with default 0. Any failure among them rolls
            // back the entire upgrade.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `symptomSort` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `idleness` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `bothPurpose` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `purposeStyle` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_105_106 = new androidx.room.migration.Migration(105, 106) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // longTrial sits alongside shortTrial and superShortTrial from earlier steps as a
            // distinct column.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `longTrial` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_106_107 = new androidx.room.migration.Migration(106, 107) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // The third of the newVipImages columns. A file that upgrades from 96 or lower ends up
            // with all three.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `newVipImagesV3` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_107_108 = new androidx.room.migration.Migration(107, 108) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // playSet starts at 0. A file at 107 with a target of 278 runs 171 steps from here.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `playSet` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_108_109 = new androidx.room.migration.Migration(108, 109) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // hideWxPay and avgPrice are added together. hideWxPay is a separate column from
            // useWxPay, added at MIGRATION_41_42.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `hideWxPay` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `avgPrice` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_109_110 = new androidx.room.migration.Migration(109, 110) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // playerLayout and hypnosisHeal both read 0 on old rows.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `playerLayout` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `hypnosisHeal` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_110_111 = new androidx.room.migration.Migration(110, 111) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // newDemoAndOrg is one more `restrict` column. Its default keeps existing rows valid
            // under NOT NULL.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `newDemoAndOrg` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_111_112 = new androidx.room.migration.Migration(111, 112) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // randomHome starts at 0. Files created after version 112 get it from Room's create
            // path instead of from this step.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `randomHome` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_112_113 = new androidx.room.migration.Migration(112, 113) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // recentPlay reads 0 on existing rows.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `recentPlay` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_113_114 = new androidx.room.migration.Migration(113, 114) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // maleVoice and muteAnimation arrive in the same step and start at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `maleVoice` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `muteAnimation` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_114_115 = new androidx.room.migration.Migration(114, 115) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // retention is a single INTEGER column. A file at 114 reaches 278 after 164 steps,
            // starting here, if that is the target.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `retention` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_115_116 = new androidx.room.migration.Migration(115, 116) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // cardSort defaults to 0 on every `restrict` row present at version 115.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `cardSort` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_116_117 = new androidx.room.migration.Migration(116, 117) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // likeIcon starts at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `likeIcon` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_117_118 = new androidx.room.migration.Migration(117, 118) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // soundHealEffect is the third soundHeal-prefixed column, each added by its own step.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `soundHealEffect` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_118_119 = new androidx.room.migration.Migration(118, 119) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // fear reads 0 on old rows.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `fear` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_119_120 = new androidx.room.migration.Migration(119, 120) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // shareMood starts at 0 and has no link to the mood table in this SQL.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `shareMood` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_120_121 = new androidx.room.migration.Migration(120, 121) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // smallCover starts at 0 on existing rows.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `smallCover` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_121_122 = new androidx.room.migration.Migration(121, 122) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // pauseAha is an INTEGER `restrict` column. Existing rows read 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `pauseAha` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_122_123 = new androidx.room.migration.Migration(122, 123) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // moreButton and moreAction are added in one step, both defaulting to 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `moreButton` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `moreAction` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_123_124 = new androidx.room.migration.Migration(123, 124) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // hypnosisHotWord starts at 0. Worked example: a file at 123 with a target of 278 runs
            // 155 steps from here.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `hypnosisHotWord` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_124_125 = new androidx.room.migration.Migration(124, 125) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // sceneNested reads 0 on every row present at version 124.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `sceneNested` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_125_126 = new androidx.room.migration.Migration(125, 126) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // promotionVip defaults to 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `promotionVip` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_126_127 = new androidx.room.migration.Migration(126, 127) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // originPriceRight starts at 0 on existing rows.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `originPriceRight` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_127_128 = new androidx.room.migration.Migration(127, 128) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // skipDemo and goodMood arrive together.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `skipDemo` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `goodMood` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_128_129 = new androidx.room.migration.Migration(128, 129) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // usageScenario reads 0 on old rows.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `usageScenario` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_129_130 = new androidx.room.migration.Migration(129, 130) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // monthPrice is one of several price-named INTEGER columns added by separate steps.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `monthPrice` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_130_131 = new androidx.room.migration.Migration(130, 131) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // hideDE starts at 0. showDE comes later, at MIGRATION_253_254, as a separate column.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `hideDE` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_131_132 = new androidx.room.migration.Migration(131, 132) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // storyFirst reads 0. storyFirstEarly, added at MIGRATION_254_255, is a different
            // column.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `storyFirst` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_132_133 = new androidx.room.migration.Migration(132, 133) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // plant has an AUTOINCREMENT id, nullable createdAt and updateAt, and a NOT NULL level
            // with no default, so every insert must give level.
            database.execSQL("CREATE TABLE IF NOT EXISTS `plant` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `createdAt` INTEGER, `updateAt` INTEGER, `level` INTEGER NOT NULL)");
            // Runs after the CREATE in the same step. The two statements touch different tables,
            // and both roll back together on failure.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `plantGame` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_133_134 = new androidx.room.migration.Migration(133, 134) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // recommendAbove starts at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `recommendAbove` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_134_135 = new androidx.room.migration.Migration(134, 135) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // promotionBuyButton reads 0 on existing rows.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `promotionBuyButton` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_135_136 = new androidx.room.migration.Migration(135, 136) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // plantWater is a `restrict` column; this step does not change the plant table.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `plantWater` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_136_137 = new androidx.room.migration.Migration(136, 137) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // recommendRandom and hideVipIcon are added together. hideVipIcon differs from
            // vipIcon, added at MIGRATION_44_45.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `recommendRandom` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `hideVipIcon` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_137_138 = new androidx.room.migration.Migration(137, 138) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // moodTitle starts at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `moodTitle` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_138_139 = new androidx.room.migration.Migration(138, 139) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // plantButton reads 0 on old rows.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `plantButton` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_139_140 = new androidx.room.migration.Migration(139, 140) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // dropColor starts at 0. A file at 139 with a target of 278 needs 139 steps, this one
            // first.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `dropColor` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_140_141 = new androidx.room.migration.Migration(140, 141) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // plantMusic defaults to 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `plantMusic` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_141_142 = new androidx.room.migration.Migration(141, 142) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // halfYearPrice is another INTEGER price column, filled with 0 on old rows.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `halfYearPrice` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_142_143 = new androidx.room.migration.Migration(142, 143) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // bannerRecommend starts at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `bannerRecommend` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_143_144 = new androidx.room.migration.Migration(143, 144) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // autoDrop reads 0 on existing rows.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `autoDrop` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_144_145 = new androidx.room.migration.Migration(144, 145) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Three columns in one step: recentMaster, hideTotal and plantGrowFast all start at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `recentMaster` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `hideTotal` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `plantGrowFast` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_145_146 = new androidx.room.migration.Migration(145, 146) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // scrollCut defaults to 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `scrollCut` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_146_147 = new androidx.room.migration.Migration(146, 147) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // homeDashBoard starts at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `homeDashBoard` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_147_148 = new androidx.room.migration.Migration(147, 148) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // promoteTitle here is an INTEGER on `restrict`; the next step adds a TEXT
            // promoteTitle to VoiceContent. The same name in different tables does not conflict.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `promoteTitle` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `muteMostLike` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_148_149 = new androidx.room.migration.Migration(148, 149) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // The VoiceContent promoteTitle is nullable TEXT, so old VoiceContent rows read NULL,
            // not 0.
            database.execSQL("ALTER TABLE VoiceContent ADD COLUMN `promoteTitle` TEXT");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_149_150 = new androidx.room.migration.Migration(149, 150) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // deepHypnosis reads 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `deepHypnosis` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_150_151 = new androidx.room.migration.Migration(150, 151) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // halfDayRandom and oncePrice are added together.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `halfDayRandom` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `oncePrice` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_151_152 = new androidx.room.migration.Migration(151, 152) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // plantBlink and plantAward both default to 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `plantBlink` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `plantAward` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_152_153 = new androidx.room.migration.Migration(152, 153) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // homeAutoScroll and wxUser arrive in one step.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `homeAutoScroll` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `wxUser` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_153_154 = new androidx.room.migration.Migration(153, 154) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // plantBgm starts at 0; onboardBgm from MIGRATION_43_44 is separate.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `plantBgm` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_154_155 = new androidx.room.migration.Migration(154, 155) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // plantRandom reads 0 on existing rows.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `plantRandom` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_155_156 = new androidx.room.migration.Migration(155, 156) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // article defaults to 0. Worked example: a file at 155 with a target of 278 runs 123
            // steps from here.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `article` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_156_157 = new androidx.room.migration.Migration(156, 157) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // moreShare starts at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `moreShare` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_157_158 = new androidx.room.migration.Migration(157, 158) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // sleepPut reads 0 on old rows.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `sleepPut` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_158_159 = new androidx.room.migration.Migration(158, 159) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // timesPerWeek starts at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `timesPerWeek` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_159_160 = new androidx.room.migration.Migration(159, 160) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // shareApp defaults to 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `shareApp` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_160_161 = new androidx.room.migration.Migration(160, 161) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // awardAll starts at 0. It is a `restrict` column, not part of AwardRecord.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `awardAll` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_161_162 = new androidx.room.migration.Migration(161, 162) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // voiceCompletedCount reads 0 on every row present at version 161.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `voiceCompletedCount` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_162_163 = new androidx.room.migration.Migration(162, 163) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // voiceStartCount starts at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `voiceStartCount` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_163_164 = new androidx.room.migration.Migration(163, 164) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // shareQQ defaults to 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `shareQQ` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_164_165 = new androidx.room.migration.Migration(164, 165) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // shareWeibo and dailyTrip are added together.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `shareWeibo` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `dailyTrip` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_165_166 = new androidx.room.migration.Migration(165, 166) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // priceLabel starts at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `priceLabel` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_166_167 = new androidx.room.migration.Migration(166, 167) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // awardLabel reads 0 on old rows.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `awardLabel` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_167_168 = new androidx.room.migration.Migration(167, 168) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Two `restrict` columns plus a new table in one step. If the CREATE fails, the two
            // columns are rolled back too.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `nurse` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `sleepAward` INTEGER NOT NULL DEFAULT 0");
            // SleepRecord's userId, consumed and cancel are NOT NULL with no default, while
            // createTime and endTime may be NULL.
            database.execSQL("CREATE TABLE IF NOT EXISTS `SleepRecord` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `consumed` INTEGER NOT NULL, `cancel` INTEGER NOT NULL, `createTime` INTEGER, `endTime` INTEGER)");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_168_169 = new androidx.room.migration.Migration(168, 169) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // splashLabel starts at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `splashLabel` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_169_170 = new androidx.room.migration.Migration(169, 170) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // dayPrice reads 0. A file at 169 with a target of 278 runs 109 steps, beginning here.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `dayPrice` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_170_171 = new androidx.room.migration.Migration(170, 171) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // splashTime defaults to 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `splashTime` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_171_172 = new androidx.room.migration.Migration(171, 172) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // fm starts at 0 on existing rows.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `fm` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_172_173 = new androidx.room.migration.Migration(172, 173) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // sleepPage reads 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `sleepPage` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_173_174 = new androidx.room.migration.Migration(173, 174) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // lessDialog defaults to 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `lessDialog` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_174_175 = new androidx.room.migration.Migration(174, 175) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // fmTitle is a separate column from fm, added at MIGRATION_171_172.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `fmTitle` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_175_176 = new androidx.room.migration.Migration(175, 176) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // yearCard starts at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `yearCard` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_176_177 = new androidx.room.migration.Migration(176, 177) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // previousButton reads 0 on old rows.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `previousButton` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_177_178 = new androidx.room.migration.Migration(177, 178) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // mutePlantSound defaults to 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `mutePlantSound` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_178_179 = new androidx.room.migration.Migration(178, 179) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // guideToEvaluation starts at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `guideToEvaluation` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_179_180 = new androidx.room.migration.Migration(179, 180) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // freemium and retainEventSent arrive together, both at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `freemium` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `retainEventSent` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_180_181 = new androidx.room.migration.Migration(180, 181) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // appCover and freeIcon are added in one step.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `appCover` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `freeIcon` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_181_182 = new androidx.room.migration.Migration(181, 182) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // freeGift and noTrial both read 0 on old rows.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `freeGift` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `noTrial` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_182_183 = new androidx.room.migration.Migration(182, 183) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // noiseFirst starts at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `noiseFirst` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_183_184 = new androidx.room.migration.Migration(183, 184) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // hideVipButton defaults to 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `hideVipButton` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_184_185 = new androidx.room.migration.Migration(184, 185) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // homeNavigation reads 0. Worked example: a file at 184 with a target of 278 runs 94
            // steps from here.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `homeNavigation` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_185_186 = new androidx.room.migration.Migration(185, 186) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // homeNoise starts at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `homeNoise` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_186_187 = new androidx.room.migration.Migration(186, 187) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // delayBgm defaults to 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `delayBgm` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_187_188 = new androidx.room.migration.Migration(187, 188) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Adds one `restrict` column and creates a table, so a failure in either statement
            // keeps the file at 187.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `randomAfterActive` INTEGER NOT NULL DEFAULT 0");
            // ActiveRecord has the same two columns as AhaRecord, an AUTOINCREMENT id and a
            // nullable date, but it is a separate table.
            database.execSQL("CREATE TABLE IF NOT EXISTS ActiveRecord (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER)");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_188_189 = new androidx.room.migration.Migration(188, 189) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // albumIcon starts at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `albumIcon` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_189_190 = new androidx.room.migration.Migration(189, 190) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // groupedTag reads 0 on existing rows.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `groupedTag` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_190_191 = new androidx.room.migration.Migration(190, 191) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // homeMusic defaults to 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `homeMusic` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_191_192 = new androidx.room.migration.Migration(191, 192) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // groupSpace starts at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `groupSpace` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_192_193 = new androidx.room.migration.Migration(192, 193) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // albumLayer reads 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `albumLayer` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_193_194 = new androidx.room.migration.Migration(193, 194) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // countDownSheet and hideCourse are added together.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `countDownSheet` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `hideCourse` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_194_195 = new androidx.room.migration.Migration(194, 195) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // scrollSnap defaults to 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `scrollSnap` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_195_196 = new androidx.room.migration.Migration(195, 196) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // meditationLabel and restrictDialogAll arrive in one step.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `meditationLabel` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `restrictDialogAll` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_196_197 = new androidx.room.migration.Migration(196, 197) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // preDialogEventSent starts at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `preDialogEventSent` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_197_198 = new androidx.room.migration.Migration(197, 198) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // columnList reads 0. twoColumnList comes later, at MIGRATION_206_207.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `columnList` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_198_199 = new androidx.room.migration.Migration(198, 199) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // relaxDE starts at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `relaxDE` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_199_200 = new androidx.room.migration.Migration(199, 200) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // volumeScale defaults to 0. A file at 199 with a target of 278 runs 79 steps,
            // beginning here.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `volumeScale` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_200_201 = new androidx.room.migration.Migration(200, 201) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // searchType reads 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `searchType` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_201_202 = new androidx.room.migration.Migration(201, 202) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // hideVipOnly and playerCoverFadeIn are added together.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `hideVipOnly` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `playerCoverFadeIn` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_202_203 = new androidx.room.migration.Migration(202, 203) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // hotFirst and nextNoise both start at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `hotFirst` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `nextNoise` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_203_204 = new androidx.room.migration.Migration(203, 204) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // hideReaderAvatar is distinct from hideReader, added at MIGRATION_83_84.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `hideReaderAvatar` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_204_205 = new androidx.room.migration.Migration(204, 205) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // numberInColumn reads 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `numberInColumn` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_205_206 = new androidx.room.migration.Migration(205, 206) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // score and scoreTimes arrive together. scoreLaterTimes and scoreAgain come at
            // MIGRATION_274_275.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `score` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `scoreTimes` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_206_207 = new androidx.room.migration.Migration(206, 207) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // twoColumnList starts at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `twoColumnList` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_207_208 = new androidx.room.migration.Migration(207, 208) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // hideHotWord defaults to 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `hideHotWord` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_208_209 = new androidx.room.migration.Migration(208, 209) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // topFirst reads 0. top4First, at MIGRATION_226_227, is a separate column.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `topFirst` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_209_210 = new androidx.room.migration.Migration(209, 210) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // refresh and refreshTimes are added in one step.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `refresh` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `refreshTimes` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_210_211 = new androidx.room.migration.Migration(210, 211) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Three columns in one step, all starting at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `historyDesc` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `homeNavSort` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `autoMostLike` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_211_212 = new androidx.room.migration.Migration(211, 212) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // sectionTitle and randomByDay both read 0 on old rows.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `sectionTitle` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `randomByDay` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_212_213 = new androidx.room.migration.Migration(212, 213) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // hideBanner defaults to 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `hideBanner` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_213_214 = new androidx.room.migration.Migration(213, 214) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // countDownLong and playAll are added together.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `countDownLong` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `playAll` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_214_215 = new androidx.room.migration.Migration(214, 215) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // columnPosition starts at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `columnPosition` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_215_216 = new androidx.room.migration.Migration(215, 216) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // realHotWord reads 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `realHotWord` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_216_217 = new androidx.room.migration.Migration(216, 217) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // homeNavStory defaults to 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `homeNavStory` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_217_218 = new androidx.room.migration.Migration(217, 218) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // recommendManual and ignoreTime arrive in one step.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `recommendManual` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `ignoreTime` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_218_219 = new androidx.room.migration.Migration(218, 219) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // luxFadeIn starts at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `luxFadeIn` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_219_220 = new androidx.room.migration.Migration(219, 220) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // homeNavMusic and demoStoryTitle both read 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `homeNavMusic` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `demoStoryTitle` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_220_221 = new androidx.room.migration.Migration(220, 221) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // historyButton defaults to 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `historyButton` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_221_222 = new androidx.room.migration.Migration(221, 222) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // saleTag starts at 0. Worked example: a file at 221 with a target of 278 runs 57
            // steps from here.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `saleTag` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_222_223 = new androidx.room.migration.Migration(222, 223) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // countDownPop and countDownPopUseless are added together.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `countDownPop` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `countDownPopUseless` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_223_224 = new androidx.room.migration.Migration(223, 224) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // searchList reads 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `searchList` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_224_225 = new androidx.room.migration.Migration(224, 225) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Three columns in one step: stopTips, stopTipsShowed and duckVolume start at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `stopTips` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `stopTipsShowed` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `duckVolume` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_225_226 = new androidx.room.migration.Migration(225, 226) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // historyList defaults to 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `historyList` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_226_227 = new androidx.room.migration.Migration(226, 227) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // bestNoise and top4First arrive together.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `bestNoise` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `top4First` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_227_228 = new androidx.room.migration.Migration(227, 228) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // cheapPrice and sceneTips both read 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `cheapPrice` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `sceneTips` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_228_229 = new androidx.room.migration.Migration(228, 229) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // scenePlayerTipsShowed and sceneHomeTipsShowed are added in one step.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `scenePlayerTipsShowed` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `sceneHomeTipsShowed` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_229_230 = new androidx.room.migration.Migration(229, 230) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // volumeFit starts at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `volumeFit` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_230_231 = new androidx.room.migration.Migration(230, 231) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // backLauncher and showDuration are added together.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `backLauncher` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `showDuration` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_231_232 = new androidx.room.migration.Migration(231, 232) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Three columns in one step; a failure on any one of them keeps the file at 231.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `countDownPopMore` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `homeNavFocus` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `exchangeCode` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_232_233 = new androidx.room.migration.Migration(232, 233) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // countDownAuto reads 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `countDownAuto` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_233_234 = new androidx.room.migration.Migration(233, 234) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // collectButton defaults to 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `collectButton` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_234_235 = new androidx.room.migration.Migration(234, 235) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // typeLabel starts at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `typeLabel` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_235_236 = new androidx.room.migration.Migration(235, 236) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // nextCurrentNoise is separate from nextNoise, added at MIGRATION_202_203.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `nextCurrentNoise` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_236_237 = new androidx.room.migration.Migration(236, 237) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // ambianceTheme and tipsClose arrive together.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `ambianceTheme` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `tipsClose` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_237_238 = new androidx.room.migration.Migration(237, 238) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // countDownShort reads 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `countDownShort` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_238_239 = new androidx.room.migration.Migration(238, 239) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Adds one column and creates SearchTrace in the same step.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `searchHistory` INTEGER NOT NULL DEFAULT 0");
            // In SearchTrace, word, updateDate and createDate may be NULL, while userId must be
            // supplied on insert.
            database.execSQL("CREATE TABLE IF NOT EXISTS `SearchTrace` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `word` TEXT, `userId` INTEGER NOT NULL, `updateDate` INTEGER, `createDate` INTEGER)");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_239_240 = new androidx.room.migration.Migration(239, 240) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // bgmFit starts at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `bgmFit` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_240_241 = new androidx.room.migration.Migration(240, 241) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // hideStoryTips defaults to 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `hideStoryTips` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_241_242 = new androidx.room.migration.Migration(241, 242) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // bgmCondition reads 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `bgmCondition` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_242_243 = new androidx.room.migration.Migration(242, 243) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // hideShareAward starts at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `hideShareAward` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_243_244 = new androidx.room.migration.Migration(243, 244) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // guestCollectIn reads 0 on existing rows.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `guestCollectIn` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_244_245 = new androidx.room.migration.Migration(244, 245) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // volumeController starts at 0. volumeControllerTimes comes at MIGRATION_261_262.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `volumeController` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_245_246 = new androidx.room.migration.Migration(245, 246) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // newIcon defaults to 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `newIcon` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_246_247 = new androidx.room.migration.Migration(246, 247) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // preloadMoreScene and expensivePrice are added together.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `preloadMoreScene` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `expensivePrice` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_247_248 = new androidx.room.migration.Migration(247, 248) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // storyNavIcon starts at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `storyNavIcon` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_248_249 = new androidx.room.migration.Migration(248, 249) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // splashAd reads 0. Worked example: a file at 248 with a target of 278 runs 30 steps
            // from here.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `splashAd` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_249_250 = new androidx.room.migration.Migration(249, 250) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // hideNewIcon is distinct from newIcon, added at MIGRATION_245_246.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `hideNewIcon` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_250_251 = new androidx.room.migration.Migration(250, 251) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // newVipPrivilege defaults to 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `newVipPrivilege` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_251_252 = new androidx.room.migration.Migration(251, 252) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // shareVoice and courseIcon arrive together.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `shareVoice` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `courseIcon` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_252_253 = new androidx.room.migration.Migration(252, 253) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // mainVolume here is INTEGER on `restrict`, while the Volume table later declares its
            // own mainVolume column as REAL.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `mainVolume` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_253_254 = new androidx.room.migration.Migration(253, 254) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // showDE and hotNav are added in one step.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `showDE` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `hotNav` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_254_255 = new androidx.room.migration.Migration(254, 255) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // storyFirstEarly starts at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `storyFirstEarly` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_255_256 = new androidx.room.migration.Migration(255, 256) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // bestNextNoise and hideVipBanner both read 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `bestNextNoise` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `hideVipBanner` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final androidx.room.migration.Migration MIGRATION_256_257 = new androidx.room.migration.Migration(256, 257) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // newIconAfterActive and hideSceneIndicator arrive together.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `newIconAfterActive` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `hideSceneIndicator` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_257_258 = new androidx.room.migration.Migration(257, 258) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // lightMusic defaults to 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `lightMusic` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_258_259 = new androidx.room.migration.Migration(258, 259) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // storyTips reads 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `storyTips` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_259_260 = new androidx.room.migration.Migration(259, 260) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // delayPlant starts at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `delayPlant` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_260_261 = new androidx.room.migration.Migration(260, 261) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // relax is a `restrict` column, unrelated in this SQL to isRelax on VoiceContent.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `relax` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_261_262 = new androidx.room.migration.Migration(261, 262) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Two `restrict` columns and one new table in a single step, committed together.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `saveVolume` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `volumeControllerTimes` INTEGER NOT NULL DEFAULT 0");
            // The three volume level columns are REAL NOT NULL with no default, so inserts must
            // give each one. name, routerName and updateDate may be NULL.
            database.execSQL("CREATE TABLE IF NOT EXISTS `Volume` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `userId` INTEGER NOT NULL, `deviceVolume` INTEGER NOT NULL, `mainVolume` REAL NOT NULL, `bgmVolume` REAL NOT NULL, `melodyVolume` REAL NOT NULL, `system` INTEGER NOT NULL, `routerName` TEXT, `updateDate` INTEGER)");
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_262_263 = new androidx.room.migration.Migration(262, 263) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // hideDuration starts at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `hideDuration` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_263_264 = new androidx.room.migration.Migration(263, 264) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // flowAd reads 0. moreFlowAd follows at MIGRATION_276_277.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `flowAd` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_264_265 = new androidx.room.migration.Migration(264, 265) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // showVipBanner and newestTitle are added together.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `showVipBanner` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `newestTitle` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_265_266 = new androidx.room.migration.Migration(265, 266) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // MoodAhaRecord repeats AhaRecord's two-column shape as a separate table.
            database.execSQL("CREATE TABLE IF NOT EXISTS MoodAhaRecord (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER)");
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_266_267 = new androidx.room.migration.Migration(266, 267) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // The first two statements widen `restrict`; the third adds to the Volume table
            // created at MIGRATION_261_262.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `volumeBalance` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `hideShareVoice` INTEGER NOT NULL DEFAULT 0");
            // SQLite finds volume as Volume regardless of case. balance is REAL NOT NULL with
            // default 0.5, so every existing Volume row reads 0.5 here rather than 0.
            database.execSQL("ALTER TABLE `volume` ADD COLUMN `balance` REAL NOT NULL DEFAULT 0.5");
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_267_268 = new androidx.room.migration.Migration(267, 268) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // volumeSaveTips starts at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `volumeSaveTips` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_268_269 = new androidx.room.migration.Migration(268, 269) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // hidePlayerDuration and relaxPage arrive together.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `hidePlayerDuration` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `relaxPage` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_269_270 = new androidx.room.migration.Migration(269, 270) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // newIconEarly and newestAbove both read 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `newIconEarly` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `newestAbove` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_270_271 = new androidx.room.migration.Migration(270, 271) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // voiceVolume defaults to 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `voiceVolume` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_271_272 = new androidx.room.migration.Migration(271, 272) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // seekBarTranslucent starts at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `seekBarTranslucent` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_272_273 = new androidx.room.migration.Migration(272, 273) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // preloadHome reads 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `preloadHome` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_273_274 = new androidx.room.migration.Migration(273, 274) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // bannerAd and asmr are added together.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `bannerAd` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `asmr` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_274_275 = new androidx.room.migration.Migration(274, 275) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Four columns in one step: randomEarly, scoreLaterTimes, scoreAgain and forecast all
            // start at 0.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `randomEarly` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `scoreLaterTimes` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `scoreAgain` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `forecast` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_275_276 = new androidx.room.migration.Migration(275, 276) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // shareGift and shareGiftTimes arrive together.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `shareGift` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `shareGiftTimes` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_276_277 = new androidx.room.migration.Migration(276, 277) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // A file at 276 with a target of 278 runs this step and then MIGRATION_277_278.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `moreFlowAd` INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_277_278 = new androidx.room.migration.Migration(277, 278) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // The last step: limitBackground reads 0 on every existing row. A new step would start
            // at 278 and needs its own constant plus a registration in getInstance.
            database.execSQL("ALTER TABLE `restrict` ADD COLUMN `limitBackground` INTEGER NOT NULL DEFAULT 0");
        }
    };

    /**
     * Room supplies a body for each abstract accessor in the concrete subclass. A DAO call that
     * touches the database is what opens the file and runs any pending steps above.
     */
    public abstract VoiceContentDao voiceContentDao();

    public abstract UserDao userDao();

    public abstract MoodDao moodDao();

    public abstract DownloadDao downloadDao();

    public abstract DownloadAndVoiceDao downloadAndVoiceDao();

    public abstract DownloadAndAmbianceDao downloadAndAmbianceDao();

    public abstract TrackDao trackDao();

    public abstract TrackAndVoiceDao trackAndVoiceDao();

    public abstract AmbianceDao ambianceDao();

    public abstract PlayedDao playedDao();

    public abstract PlayTraceDao playTraceDao();

    public abstract AhaRecordDao ahaRecordDao();

    public abstract SettingDao settingDao();

    public abstract FlowDao flowDao();

    public abstract PlayCompleteDao playCompleteDao();

    public abstract AwardRecordDao awardRecordDao();

    public abstract ReportRecordDao reportRecordDao();

    public abstract UnlockDao unlockDao();

    public abstract VipDayRecordDao vipDayRecordDao();

    /**
     * Accessors take no arguments and keep no state in this class, so they can be called in any
     * order once getInstance has returned.
     */
    public abstract RestrictDao restrictDao();

    public abstract UpgradeRecordDao upgradeRecordDao();

    public abstract PlaybackHistoryDao playbackHistoryDao();

    public abstract PlantDao plantDao();

    public abstract SleepRecordDao sleepRecordDao();

    public abstract SearchTraceDao searchTraceDao();

    public abstract VolumeDao volumeDao();

    public abstract ActiveRecordDao activeRecordDao();

    /**
     * Calling any accessor through the object from getInstance shares that object's single
     * database, so all DAOs see the same file and schema version.
     */
    public abstract MoodAhaRecordDao moodAhaRecordDao();
}
