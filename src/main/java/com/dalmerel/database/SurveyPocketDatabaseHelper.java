/*
 * Creates, upgrades and reads two separate SQLite files for the survey app: one holds survey
 * definitions and one holds collected responses. The database name given to each helper decides
 * which schema it builds and which branch of each upgrade step it runs. The base open helper calls
 * onCreate for a new file and onUpgrade when the stored version is below the constructor's
 * version. onUpgrade sets a shared static flag and runs global language and image steps, then
 * picks schema changes by the size of the version jump, and copies media for files older than 53.
 * A rebuild method renames, recreates and refills a table in a fixed order. The remaining methods
 * read table names, row counts and column names through an overridden getReadableDatabase, which
 * opens the file read-only and keeps that connection for reuse.
 */
package com.dalmerel.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalmerel.manager.GlobalDataManager;
import com.dalmerel.utils.FileUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Use this class only for Survey Pocket.
 * 1. Used to manage the database as its upgrade, create, etc.
 * 2. This will create/get new/existing database with name as local in android internal memory with version number
 */
public class SurveyPocketDatabaseHelper extends SQLiteOpenHelper
{
    private static final String TAG = "SurveyPocketDatabaseHelper";
    /**
     * This value is the target schema version. A device more than 10 versions behind it gets the
     * largest case of onUpgrade.
     */
    private static int CURRENT_DATABASE_VERSION = 56;
    /**
     * Set to true by onUpgrade whenever either file is upgraded from a version below 45, for
     * example 40 to 56. It is static, so one flag is shared by both helpers and by any other
     * reader, and nothing in this class sets it back to false. It changes only when an old file is
     * actually opened and upgraded, so reading it before that first open gives false.
     */
    public static boolean isMigrateInReactApp = false;

    /**
     * onCreate and onUpgrade compare each helper's name with this value using equals, so only an
     * exact, case-sensitive match selects the response tables. The field is public, static and not
     * final, so a change made to it elsewhere affects every later comparison in both methods.
     */
    public static String RESPONSE_DATABASE_NAME = "SurveyPocket_Response.sqlite";
    /**
     * A helper whose name equals neither this nor the response name creates nothing in onCreate
     * and alters nothing in the onUpgrade switch. The migration flag, the image rename and the
     * media copy in onUpgrade still run for it.
     */
    public static String SURVEY_DATABASE_NAME = "SurveyPocket_Survey.sqlite";

    /**
     * Used for the name comparisons in onCreate and onUpgrade and for the path lookup in
     * getReadableDatabase. onCreate calls equals on it, so a null name throws there.
     */
    private String databaseName = null;

    /**
     * The same object is passed to the base class as its Context. getReadableDatabase asks it for
     * the file path, so where both files live depends on its getDatabasePath.
     */
    private FileLocationContext _context = null;

    // Database object for accessing database
    private SQLiteDatabase mDatabase = null;

    /**
     * True only while getReadableDatabase is inside its open sequence. A nested call during that
     * window, for example from onOpen, throws instead of opening a second connection.
     */
    private boolean mIsInitializing = false;

    /**
     * Building the helper opens nothing. The base class creates or upgrades the file later, when
     * its own open path runs (as in getWritableDatabase), and only then compares the file's stored
     * version with CURRENT_DATABASE_VERSION.
     */
    public SurveyPocketDatabaseHelper(FileLocationContext context, String databaseName)
    {
        // The null factory makes queries return the default cursor type. Each file keeps its own
        // stored version, so the survey and response files are created or upgraded independently
        // of each other.
        super(context, databaseName, null, CURRENT_DATABASE_VERSION);

        this.databaseName = databaseName;
        this._context = context;
    }

    /**
     * The base class calls this only for a file with no stored version, then stamps the file with
     * CURRENT_DATABASE_VERSION without calling onUpgrade. A column that an upgrade step adds must
     * therefore also appear in these CREATE statements, or new installs will lack it. IF NOT
     * EXISTS makes each statement do nothing when the table is already there.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // If creating a SURVEY TABLE
        if (this.databaseName.equals(SURVEY_DATABASE_NAME))
        {
            // _id is a local AUTOINCREMENT key, so ids of deleted rows are not handed out again.
            // The separate id column has no constraint, so two rows can carry the same id. On a
            // fresh file, startButtonText, surveyHeaderText and surveyAutoSubmitMode have no
            // default, so an insert that omits them stores NULL. On an upgraded file the same
            // columns were added with defaults of '' and 1.
            db.execSQL
                    (
                            "CREATE TABLE IF NOT EXISTS survey " +
                                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                    "id INTEGER, " +
                                    "title TEXT, " +
                                    "subtitle TEXT, " +
                                    "connectURL TEXT, " +
                                    "frequency TEXT, " +
                                    "banner TEXT, " +
                                    "hasBanner BOOLEAN, " +
                                    "nextButtonText TEXT, " +
                                    "backButtonText TEXT, " +
                                    "thankYouMessage TEXT, " +
                                    "terminationMessage TEXT, " +
                                    "startSurveyText TEXT, " +
                                    "logoURL TEXT, " +
                                    "logoAlignment TEXT, " +
                                    "logic TEXT, " +
                                    "hasScoringLogic BOOLEAN, " +
                                    "screener_text TEXT, " +
                                    "finish_button_text TEXT, " +
                                    "surveyInteractiveMode INTEGER, " +
                                    "surveyAutoSubmitMode BOOLEAN, " +
                                    "startButtonText TEXT, " +
                                    "surveyHeaderText TEXT); "
                    );

            // section refers to its survey only through the surveyID value, just as question and
            // answer below refer through sectionID and questionID. No FOREIGN KEY clause is
            // declared, so SQLite neither checks that the parent row exists nor removes children
            // when a parent is deleted. BOOLEAN columns take NUMERIC affinity and hold 0 or 1.
            db.execSQL
                    (
                            "CREATE TABLE IF NOT EXISTS section " +
                                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                    "surveyID INTEGER, " +
                                    "id INTEGER, " +
                                    "subtype TEXT, " +
                                    "random BOOLEAN, " +
                                    "required BOOLEAN, " +
                                    "type TEXT, " +
                                    "title TEXT, " +
                                    "logicFunctions TEXT, " +
                                    "logicType INT, " +
                                    "minAnswers INT, " +
                                    "exactMinAnswers BOOLEAN, " +
                                    "maxAnswers INT, " +
                                    "numTasks INT, " +
                                    "logicShowHide TEXT, " +
                                    "dynamicExplodeText TEXT, " +
                                    "isBarcodeType BOOLEAN, " +
                                    "randomSection BOOLEAN, " +
                                    "addressType INT, " +
                                    "preProcessor TEXT, " +
                                    "hasPageBreak BOOLEAN, " +
                                    "mdmTitle TEXT, " +
                                    "code TEXT, " +
                                    "is24HourFormat BOOLEAN, " +
                                    "exactMinAnswers_mode INT, " +
                                    "delimiter TEXT, " +
                                    "mobileFriendly BOOLEAN, " +
                                    "videoType INT, " +
                                    "video TEXT, " +
                                    "leftAnchor TEXT, " +
                                    "rightAnchor TEXT, " +
                                    "preFix TEXT, " +
                                    "suffix TEXT, " +
                                    "validationType INT, " +
                                    "customVariableIndex INT," +
                                    "surveyPartID INT, " +
                                    "displayOrder INT, " +
                                    "enableRanking BOOLEAN, " +
                                    "settings TEXT)"
                    );

            // The randomization, displayOrder, validationType, regex and customValidationMessage
            // columns here are the ones the larger onUpgrade cases add to older files. There,
            // validationType gets a default of -1, while on a fresh file an omitted value is NULL.
            db.execSQL
                    (
                            "create table IF NOT EXISTS question" +
                                    "(_id INTEGER primary key autoincrement, " +
                                    "sectionID INTEGER, " +
                                    "surveyID INTEGER, " +
                                    "id INTEGER, " +
                                    "qText TEXT, " +
                                    "extra TEXT, " +
                                    "hasExtra BOOLEAN, " +
                                    "dynamicExplodeText TEXT, " +
                                    "required BOOLEAN, " +
                                    "subType TEXT, " +
                                    "url TEXT, " +
                                    "numTasks INTEGER, " +
                                    "naChoice BOOLEAN, " +
                                    "naChoiceText TEXT, " +
                                    "maxAnswers INTEGER, " +
                                    "minAnswers INTEGER, " +
                                    "orderNumber INTEGER, " +
                                    "validationType INTEGER, " +
                                    "format INTEGER, " +
                                    "hasAnswerAdvancedRandomization BOOLEAN, " +
                                    "hasQuestionAdvancedRandomization BOOLEAN, " +
                                    "surveyPartRandomizationType INTEGER, " +
                                    "randomOptionCount INTEGER, " +
                                    "randomizationType INTEGER, " +
                                    "randomQuestionCount INTEGER, " +
                                    "displayOrder INTEGER," +
                                    "regex TEXT," +
                                    "customValidationMessage TEXT)"
                    );

            // On a fresh file, answerGroupId, randomizationType and orderNumber have no default,
            // so an insert that omits them stores NULL. On an upgraded file those columns were
            // added with default 0, so the same omitted value reads 0.
            db.execSQL
                    (
                            "create table IF NOT EXISTS answer" +
                                    "(_id INTEGER primary key autoincrement, " +
                                    "questionID INTEGER, " +
                                    "id INTEGER, " +
                                    "aText TEXT, " +
                                    "extra TEXT, " +
                                    "hasExtra BOOLEAN, " +
                                    "otherOption BOOLEAN, " +
                                    "dynamicExplode BOOLEAN, " +
                                    "parentOptionText TEXT," +
                                    "excludeRandomize TEXT," +
                                    "isDefault boolean, " +
                                    "url TEXT, " +
                                    "dynamicExplodeLabel TEXT, " +
                                    "exclusiveOption Boolean, " +
                                    "prefix TEXT," +
                                    "suffix TEXT," +
                                    "score TEXT," +
                                    "randomizationType INTEGER, " +
                                    "answerGroupId INTEGER, " +
                                    "orderNumber INTEGER);"
                    );

            // The response file creates a customer_info table with the same columns. The two are
            // separate tables in separate files, so a row written through one helper is not
            // visible through the other.
            db.execSQL
                    (
                            "create table IF NOT EXISTS customer_info " +
                                    "(_id integer primary key autoincrement, " +
                                    "customerID integer, " +
                                    "preferredLanguage text," +
                                    "syncService text, " +
                                    "lastSync text, " +
                                    "sms_survey_id integer, " +
                                    "client_version text, " +
                                    "server_version text," +
                                    "device_key text," +
                                    "preferredLangaugeId integer," +
                                    "emailAddress text);"
                    );

            // name carries no UNIQUE constraint, so the same setting name can appear in several
            // rows, and a reader has to decide which one applies.
            db.execSQL
                    (
                            "create table IF NOT EXISTS server_setting " +
                                    "(_id integer primary key autoincrement, " +
                                    "name text, " +
                                    "value text);"
                    );

            // extra is declared BLOB here, unlike the TEXT extra column of answer. Values are
            // therefore stored exactly as bound, with no type conversion.
            db.execSQL
                    (
                            "create table IF NOT EXISTS language" +
                                    "(_id integer primary key autoincrement, " +
                                    "questionID integer, " +
                                    "id integer, " +
                                    "aText text, " +
                                    "extra blob, " +
                                    "hasExtra boolean, " +
                                    "otherOption boolean, " +
                                    "dynamicExplode boolean, " +
                                    "parentOptionText text," +
                                    "excludeRandomize text);"
                    );

            // isDefault is a 0/1 value per row. Nothing in the schema limits a survey to a single
            // default language.
            db.execSQL
                    (
                            "create table IF NOT EXISTS survey_language" +
                                    "(_id INTEGER primary key autoincrement, " +
                                    "languageID INTEGER, " +
                                    "surveyID INTEGER, " +
                                    "name TEXT, " +
                                    "isDefault BOOLEAN);"
                    );

            // questionID and answerID are both nullable, so a row may link to a question, an
            // answer or neither. No constraint ties surveyLanguageID to a survey_language row.
            db.execSQL
                    (
                            "create table IF NOT EXISTS language_content" +
                                    "(_id INTEGER primary key autoincrement, " +
                                    "id INTEGER, " +
                                    "surveyID INTEGER, " +
                                    "surveyLanguageID INTEGER," +
                                    "questionID INTEGER, " +
                                    "answerID INTEGER, " +
                                    "type TEXT, " +
                                    "content TEXT);"
                    );

            // orderNum is a plain integer. SQLite returns rows in no guaranteed order, so a reader
            // needing this order has to sort by it explicitly.
            db.execSQL
                    (
                    "create table IF NOT EXISTS language_validation" +
                    "(_id INTEGER primary key autoincrement, " +
                    "id INTEGER, " +
                    "languageID INTEGER, " +
                    "languageName TEXT," +
                    "alternateValue TEXT, " +
                    "status TEXT, " +
                    "value TEXT, " +
                    "orderNum INTEGER);"
                    );

            // No uniqueness is declared across questionId, answerId, levelId and featureId, so the
            // same combination can be stored more than once.
            db.execSQL(
                            "create table IF NOT EXISTS cd_answer_level" +
                            "(_id INTEGER primary key autoincrement, " +
                            "questionId INTEGER, " +
                            "answerId INTEGER, " +
                            "levelText TEXT, " +
                            "featureText TEXT, " +
                            "levelId INTEGER, " +
                            "featureId INTEGER, " +
                            "featureIndex INTEGER); "
            );

            // id and value have no constraints, so several rows may share an id.
            db.execSQL(
                    "create table IF NOT EXISTS preferred_language" +
                            "(_id INTEGER primary key autoincrement, " +
                            "id INTEGER, " +
                            "value TEXT );"
            );

            // RFV file table
            db.execSQL("CREATE TABLE IF NOT EXISTS rfv_file" +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "type INTEGER , " +
                    "url TEXT, " +
                    "fileName TEXT, " +
                    "version INTEGER, " +
                    RFVFileTable.LIMIT_COLUMN + " TEXT); ");

            // SQLite compares column names without regard to case, so ID here is the same name as
            // id in queries. It is distinct only from the _id key.
            db.execSQL(
                    "create table IF NOT EXISTS global_data_centers" +
                            "(_id INTEGER primary key autoincrement, " +
                            "initialSignupUserID INTEGER, " +
                            "identifier TEXT, " +
                            "mobileApiKey TEXT,"+
                            "mobileApiUrl TEXT, " +
                            "baseUrl TEXT, " +
                            "apiAuthKey TEXT, " +
                            "ssoAuthKey TEXT, " +
                            "name TEXT, " +
                            "description TEXT, " +
                            "ID INTEGER, " +
                            "shortUrlDomain TEXT);"
            );

            // fromQuestionId and toQuestionId are plain integers. The schema neither requires them
            // nor checks their order.
            db.execSQL(
                    "create table IF NOT EXISTS device_audit " +
                            "(_id integer primary key autoincrement, " +
                            "auditId INTEGER, " +
                            "auditType text, " +
                            "surveyId INTEGER, " +
                            "fromQuestionId INTEGER, " +
                            "toQuestionId INTEGER, " +
                            "maxTimePerQuestion INTEGER);"
            );

            db.execSQL(
                    "create table IF NOT EXISTS themes " +
                            "(_id integer primary key autoincrement, " +
                            "themeId INTEGER, " +
                            "name text, " +
                            "hexColorValue text);"
            );

            // Fresh files get survey_part with all of its columns here. Older files get it from
            // cases 9 and 10 of onUpgrade, or get its later columns added by case 8. CREATE TABLE
            // IF NOT EXISTS never adds columns to a table that already exists.
            db.execSQL(
                    "create table IF NOT EXISTS survey_part" +
                            "(_id INTEGER primary key autoincrement, " +
                            "id INTEGER, " +
                            "surveyID INTEGER, " +
                            "randomSectionCount INTEGER, " +
                            "hasRandomization BOOLEAN," +
                            "randomizationOrder INTEGER," +
                            "orderNumber INTEGER," +
                            "settingJSON TEXT," +
                            "title TEXT," +
                            "randomizerID INTEGER);"
            );

            // Device Variables
            db.execSQL
                    (
                    "create table IF NOT EXISTS device_variables " +
                            "(_id INTEGER primary key autoincrement, " +
                            "customVarIndex INTEGER, " +
                            "type INTEGER, " +
                            "customValue TEXT);"
                    );

            // Cases 7 to 10 of onUpgrade create this table with the same column list, so fresh and
            // upgraded files end up with the same table.
            db.execSQL(
                    "create table IF NOT EXISTS block_randomizer" +
                            "(_id INTEGER primary key autoincrement, " +
                            "ID INTEGER, " +
                            "orderNumber INTEGER, " +
                            "randomSurveyPartCount INTEGER, " +
                            "evenlyPresent BOOLEAN," +
                            "evenlyPresentCurrentIndex INTEGER," +
                            "abTestingEnabled BOOLEAN," +
                            "lastUpdatedOn TEXT," +
                            "surveyId INTEGER);"
            );

            // Same column list as the category table that cases 7 to 10 of onUpgrade create, so
            // both paths match.
            db.execSQL(
                    "create table IF NOT EXISTS category" +
                            "(_id INTEGER primary key autoincrement, " +
                            "id INTEGER, " +
                            "text TEXT, " +
                            "questionId INTEGER, " +
                            "surveyId INTEGER);"
            );
        }
        else if (this.databaseName.equals(RESPONSE_DATABASE_NAME))
        {
            // surveyID is declared without a type, so SQLite keeps each value in whatever storage
            // class it was bound with. An id stored as text and the same id stored as an integer
            // therefore compare as different values. Cases 4 to 10 of onUpgrade create this table
            // with the same statement.
            db.execSQL
                    (
                    "CREATE TABLE IF NOT EXISTS media_response (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "surveyID, " +
                            "sectionID INT, " +
                            "sessionID INT, " +
                            "questionID INT, " +
                            "answerID INT, " +
                            "answer TEXT, " +
                            "qType TEXT);"
                    );

            // There is no survey id column; rows relate to a survey only through sessionID and the
            // section and question ids. extraData is added to older files by cases 7 to 10, with
            // an empty-string default.
            db.execSQL
                    (
                            "CREATE TABLE IF NOT EXISTS question_response " +
                                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                    "sectionID INT, " +
                                    "sessionID INT, " +
                                    "questionID INT, " +
                                    "answerID INT, " +
                                    "answer TEXT, " +
                                    "qType TEXT, " +
                                    "dynamicText TEXT, " +
                                    "excludeRandomize TEXT, " +
                                    "sourceAnswerID INT," +
                                    "extraData TEXT);"
                    );

            // idx and session_id are not declared UNIQUE together, so writing the same pair twice
            // leaves two rows instead of replacing one.
            db.execSQL
                    (
                            "create table IF NOT EXISTS custom_variable " +
                                    "(_id integer primary key autoincrement, " +
                                    "idx int, " +
                                    "session_id int," +
                                    "value text);"
                    );

            // start_time and end_time are TEXT, so sorting or comparing them depends on the string
            // format used by the writer. score, latitude and longitude are REAL and keep decimals.
            db.execSQL
                    (
                            "create table if not exists survey_response " +
                                    "(_id integer primary key autoincrement, " +
                                    "session_id INT, " +
                                    "survey_id INT, " +
                                    "section_id INT, " +
                                    "section_idx INT, " +
                                    "start_time TEXT, " +
                                    "end_time TEXT, " +
                                    "complete BOOLEAN, " +
                                    "score REAL, " +
                                    "latitude REAL, " +
                                    "longitude REAL, " +
                                    "country TEXT, " +
                                    "countryCode TEXT, " +
                                    "state TEXT, " +
                                    "locality TEXT, " +
                                    "visited TEXT, " +
                                    "duration INT, " +
                                    "language_name TEXT, " +
                                    "blockOfSection TEXT, " +
                                    "email_id TEXT,terminated BOOLEAN, languageID TEXT);"
                    );

            // datetime is not a native SQLite type; the column takes NUMERIC affinity, so what is
            // stored depends on the value bound.
            db.execSQL
                    (
                            "create table IF NOT EXISTS error " +
                                    "(_id integer primary key autoincrement, " +
                                    "timestamp datetime, " +
                                    "module text, " +
                                    "message text, " +
                                    "details text);"
                    );

            // sender is UNIQUE, so a second insert for the same sender fails with a constraint
            // error unless the insert names a conflict strategy. SQLite does not enforce the
            // CHAR(32) length.
            db.execSQL
                    (
                            "CREATE TABLE IF NOT EXISTS sms_state (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                    "timestamp TEXT, " +
                                    "survey_id INT, " +
                                    "question_id INT, " +
                                    "sender CHAR(32) UNIQUE);"
                    );

            // Same column list as customer_info in the survey file. A change to one statement
            // needs the same change in the other for the two tables to stay alike.
            db.execSQL
                    (
                            "create table IF NOT EXISTS customer_info " +
                                    "(_id integer primary key autoincrement, " +
                                    "customerID integer, " +
                                    "preferredLanguage text," +
                                    "syncService text, " +
                                    "lastSync text, " +
                                    "sms_survey_id integer, " +
                                    "client_version text, " +
                                    "server_version text," +
                                    "device_key text," +
                                    "preferredLangaugeId integer," +
                                    "emailAddress text);"
                    );

            // Messages Table
            db.execSQL
                    (
                            "CREATE TABLE IF NOT EXISTS messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                    "messageText TEXT, " +
                                    "messageType INTEGER, " +
                                    "messageTypeInternal INTEGER, " +
                                    "timeStamp TEXT, " +
                                    "userId TEXT);"
                    );

            // SP Files table
            db.execSQL
                    (
                            "CREATE TABLE IF NOT EXISTS spfiles (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                    "fileName TEXT , " +
                                    "fileUrl TEXT, " +
                                    "contentLength INTEGER);"
                    );

            // value is REAL, so fractional scores keep their decimals. sectionIDX and session_id
            // carry no uniqueness, so repeated writes for one section add rows.
            db.execSQL("create table IF NOT EXISTS score_state (_id integer primary key autoincrement, sectionIDX int, session_id int,value real);");

            // Only _id is a key; the same id may appear in several rows, and parent_id is not
            // checked against any existing row.
            db.execSQL
                    (
                    "CREATE TABLE IF NOT EXISTS offline_settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "id INT, " +
                            "value TEXT, " +
                            "parent_id INT, " +
                            "server_identifier TEXT, " +
                            "setting_item_type TEXT);"
                    );

            // Device Audit Response
            db.execSQL
                    (
                    "CREATE TABLE IF NOT EXISTS device_audit_response (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "surveyID INT, " +
                            "sectionID INT, " +
                            "sessionID INT, " +
                            "startQuestionID INT, " +
                            "endQuestionID INT, " +
                            "audit_type TEXT, " +
                            "timestamp TEXT, " +
                            "fileName TEXT, " +
                            "latitude TEXT, " +
                            "longitude TEXT, " +
                            "file_location TEXT);"
                    );

            // Sync Log Table
            db.execSQL
                    (
                            "CREATE TABLE IF NOT EXISTS sync_logs (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                    "surveyId INT, " +
                                    "sessionId INT, " +
                                    "responseSetId INT, " +
                                    "syncStatus TEXT, " +
                                    "syncDateTime TEXT, " +
                                    "deviceKey TEXT, " +
                                    "message TEXT);"
                    );
        }
    }

    /**
     * The base class calls this when a file's stored version is below CURRENT_DATABASE_VERSION,
     * separately for each of the two files. The steps run in a fixed order: flag and language
     * update, image rename, exactly one schema case, then the media copy. A statement that throws
     * skips everything after it and leaves the method with that exception.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // if old version is less than 45 the previous SQLite data has to be migrated in the React App, so flag it
        if (oldVersion < 45) {
            // Set while upgrading either file. Because the field is static, whichever helper
            // upgrades second finds it already true.
            isMigrateInReactApp = true;

            // Both databases upgrade; the language index moves down once, with the survey database.
            if (databaseName.equals(SURVEY_DATABASE_NAME)) {
                GlobalDataManager.getInstance().updateLanguageIdWhileMigration();
            }
        }

        // Runs on every upgrade regardless of version or file name, so when both files are
        // upgraded it is called once for each.
        FileUtilities.renameImageFiles();

        // The migration step is chosen by how many versions the database jumps, not by the old
        // version number itself. For example, going from 54 to 56 picks case 2, and going from 46
        // to 56 picks case 10. A jump larger than 10 takes case 10 as well.
        switch(newVersion - oldVersion)
        {
            // Reached for a one-version jump, such as 55 to 56. ALTER TABLE ADD COLUMN fills every
            // existing row with the given default, here '', and it throws if the column already
            // exists. Each case must therefore add only columns that the old file lacks.
            case 1:
                if(databaseName.equals(SURVEY_DATABASE_NAME))
                {
                    db.execSQL("alter table survey add column startButtonText TEXT default ''");
                    db.execSQL("alter table survey add column surveyHeaderText TEXT default ''");
                }

                break;
            // Adds answerGroupId on top of case 1's columns. Existing answer rows read 0 for it.
            case 2:
                if(databaseName.equals(SURVEY_DATABASE_NAME))
                {
                    db.execSQL("alter table survey add column startButtonText TEXT default ''");
                    db.execSQL("alter table survey add column surveyHeaderText TEXT default ''");
                    db.execSQL("alter table answer add column answerGroupId INTEGER default 0");
                }
                break;
            // Adds survey.terminationMessage as well, with existing surveys reading ''.
            case 3:
                if(databaseName.equals(SURVEY_DATABASE_NAME))
                {
                    db.execSQL("alter table survey add column startButtonText TEXT default ''");
                    db.execSQL("alter table survey add column surveyHeaderText TEXT default ''");
                    db.execSQL("alter table answer add column answerGroupId INTEGER default 0");
                    db.execSQL("alter table survey add column terminationMessage TEXT default ''");
                }
                break;
            // From this case upward, the response file also receives media_response. Because of IF
            // NOT EXISTS, a file that already has the table keeps it unchanged.
            case 4:
                if(databaseName.equals(SURVEY_DATABASE_NAME))
                {
                    db.execSQL("alter table survey add column startButtonText TEXT default ''");
                    db.execSQL("alter table survey add column surveyHeaderText TEXT default ''");
                    db.execSQL("alter table answer add column answerGroupId INTEGER default 0");
                    db.execSQL("alter table survey add column terminationMessage TEXT default ''");
                }else if(databaseName.equals(RESPONSE_DATABASE_NAME)){
                    // Media Response
                    db.execSQL
                            (
                                    "CREATE TABLE IF NOT EXISTS media_response (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                            "surveyID, " +
                                            "sectionID INT, " +
                                            "sessionID INT, " +
                                            "questionID INT, " +
                                            "answerID INT, " +
                                            "answer TEXT, " +
                                            "qType TEXT);"
                            );
                }
                break;
            // Adds section.settings and survey.surveyAutoSubmitMode. The default of 1 makes every
            // existing survey read as auto-submit on.
            case 5:
                if(databaseName.equals(SURVEY_DATABASE_NAME))
                {
                    db.execSQL("alter table survey add column startButtonText TEXT default ''");
                    db.execSQL("alter table survey add column surveyHeaderText TEXT default ''");
                    db.execSQL("alter table answer add column answerGroupId INTEGER default 0");
                    db.execSQL("alter table survey add column terminationMessage TEXT default ''");
                    db.execSQL("alter table section add column settings TEXT default ''");
                    db.execSQL("alter table survey add column surveyAutoSubmitMode Boolean default 1");
                }else if(databaseName.equals(RESPONSE_DATABASE_NAME)){
                    // Media Response
                    db.execSQL
                            (
                                    "CREATE TABLE IF NOT EXISTS media_response (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                            "surveyID, " +
                                            "sectionID INT, " +
                                            "sessionID INT, " +
                                            "questionID INT, " +
                                            "answerID INT, " +
                                            "answer TEXT, " +
                                            "qType TEXT);"
                            );
                }
                break;
            // The response file gains sync_logs here, in addition to media_response.
            case 6:
                if(databaseName.equals(SURVEY_DATABASE_NAME))
                {
                    db.execSQL("alter table survey add column startButtonText TEXT default ''");
                    db.execSQL("alter table survey add column surveyHeaderText TEXT default ''");
                    db.execSQL("alter table answer add column answerGroupId INTEGER default 0");
                    db.execSQL("alter table survey add column terminationMessage TEXT default ''");
                    db.execSQL("alter table section add column settings TEXT default ''");
                    db.execSQL("alter table survey add column surveyAutoSubmitMode Boolean default 1");
                }else if(databaseName.equals(RESPONSE_DATABASE_NAME)){
                    // Media Response
                    db.execSQL
                            (
                                    "CREATE TABLE IF NOT EXISTS media_response (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                            "surveyID, " +
                                            "sectionID INT, " +
                                            "sessionID INT, " +
                                            "questionID INT, " +
                                            "answerID INT, " +
                                            "answer TEXT, " +
                                            "qType TEXT);"
                            );

                    db.execSQL
                            (
                                    "CREATE TABLE IF NOT EXISTS sync_logs (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                            "surveyId INT, " +
                                            "sessionId INT, " +
                                            "responseSetId INT, " +
                                            "syncStatus TEXT, " +
                                            "syncDateTime TEXT, " +
                                            "deviceKey TEXT, " +
                                            "message TEXT);"
                            );
                }
                break;
            // Adds the block_randomizer and category tables, section.enableRanking (default 1, so
            // existing sections read as enabled), the question regex and message columns, and
            // question_response.extraData in the response file.
            case 7:
                if(databaseName.equals(SURVEY_DATABASE_NAME))
                {
                    db.execSQL("alter table survey add column startButtonText TEXT default ''");
                    db.execSQL("alter table survey add column surveyHeaderText TEXT default ''");
                    db.execSQL("alter table answer add column answerGroupId INTEGER default 0");
                    db.execSQL("alter table survey add column terminationMessage TEXT default ''");
                    db.execSQL("alter table section add column settings TEXT default ''");
                    db.execSQL("alter table survey add column surveyAutoSubmitMode Boolean default 1");

                    db.execSQL(
                            "create table IF NOT EXISTS block_randomizer" +
                                    "(_id INTEGER primary key autoincrement, " +
                                    "ID INTEGER, " +
                                    "orderNumber INTEGER, " +
                                    "randomSurveyPartCount INTEGER, " +
                                    "evenlyPresent BOOLEAN," +
                                    "evenlyPresentCurrentIndex INTEGER," +
                                    "abTestingEnabled BOOLEAN," +
                                    "lastUpdatedOn TEXT," +
                                    "surveyId INTEGER);"
                    );

                    db.execSQL(
                            "create table IF NOT EXISTS category" +
                                    "(_id INTEGER primary key autoincrement, " +
                                    "id INTEGER, " +
                                    "text TEXT, " +
                                    "questionId INTEGER, " +
                                    "surveyId INTEGER);"
                    );

                    db.execSQL("alter table section add column enableRanking Boolean default 1");
                    db.execSQL("alter table question add column regex TEXT default ''");
                    db.execSQL("alter table question add column customValidationMessage TEXT default ''");

                }else if(databaseName.equals(RESPONSE_DATABASE_NAME)){
                    // Media Response
                    db.execSQL
                            (
                                    "CREATE TABLE IF NOT EXISTS media_response (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                            "surveyID, " +
                                            "sectionID INT, " +
                                            "sessionID INT, " +
                                            "questionID INT, " +
                                            "answerID INT, " +
                                            "answer TEXT, " +
                                            "qType TEXT);"
                            );

                    db.execSQL
                            (
                                    "CREATE TABLE IF NOT EXISTS sync_logs (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                            "surveyId INT, " +
                                            "sessionId INT, " +
                                            "responseSetId INT, " +
                                            "syncStatus TEXT, " +
                                            "syncDateTime TEXT, " +
                                            "deviceKey TEXT, " +
                                            "message TEXT);"
                            );

                    db.execSQL("alter table question_response add column extraData TEXT default ''");
                }
                break;
            // Adds displayOrder with 0 to section and question, along with the later survey_part
            // columns. A database seven or nine versions behind takes a different case and does
            // not run these survey_part statements.
            case 8:
                if(databaseName.equals(SURVEY_DATABASE_NAME))
                {
                    db.execSQL("alter table survey add column startButtonText TEXT default ''");
                    db.execSQL("alter table survey add column surveyHeaderText TEXT default ''");
                    db.execSQL("alter table answer add column answerGroupId INTEGER default 0");
                    db.execSQL("alter table survey add column terminationMessage TEXT default ''");
                    db.execSQL("alter table section add column settings TEXT default ''");
                    db.execSQL("alter table survey add column surveyAutoSubmitMode Boolean default 1");

                    db.execSQL("create table IF NOT EXISTS block_randomizer" +
                            "(_id INTEGER primary key autoincrement, " +
                            "ID INTEGER, " +
                            "orderNumber INTEGER, " +
                            "randomSurveyPartCount INTEGER, " +
                            "evenlyPresent BOOLEAN," +
                            "evenlyPresentCurrentIndex INTEGER," +
                            "abTestingEnabled BOOLEAN," +
                            "lastUpdatedOn TEXT," +
                            "surveyId INTEGER);");

                    db.execSQL("create table IF NOT EXISTS category" +
                                    "(_id INTEGER primary key autoincrement, " +
                                    "id INTEGER, " +
                                    "text TEXT, " +
                                    "questionId INTEGER, " +
                                    "surveyId INTEGER);");

                    db.execSQL("alter table section add column enableRanking Boolean default 1");
                    db.execSQL("alter table section add column displayOrder INTEGER default 0");
                    db.execSQL("alter table question add column displayOrder INTEGER default 0");

                    db.execSQL("alter table survey_part add column randomizationOrder INTEGER default 0");
                    db.execSQL("alter table survey_part add column orderNumber INTEGER default 0");
                    db.execSQL("alter table survey_part add column settingJSON TEXT default ''");
                    db.execSQL("alter table survey_part add column title TEXT default ''");
                    db.execSQL("alter table survey_part add column randomizerID INTEGER default 0");


                    db.execSQL("alter table question add column regex TEXT default ''");
                    db.execSQL("alter table question add column customValidationMessage TEXT default ''");
                }else if(databaseName.equals(RESPONSE_DATABASE_NAME)){

                    // Media Response
                    db.execSQL
                            (
                                    "CREATE TABLE IF NOT EXISTS media_response (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                            "surveyID, " +
                                            "sectionID INT, " +
                                            "sessionID INT, " +
                                            "questionID INT, " +
                                            "answerID INT, " +
                                            "answer TEXT, " +
                                            "qType TEXT);"
                            );

                    db.execSQL
                            (
                                    "CREATE TABLE IF NOT EXISTS sync_logs (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                            "surveyId INT, " +
                                            "sessionId INT, " +
                                            "responseSetId INT, " +
                                            "syncStatus TEXT, " +
                                            "syncDateTime TEXT, " +
                                            "deviceKey TEXT, " +
                                            "message TEXT);"
                            );

                    db.execSQL("alter table question_response add column extraData TEXT default ''");
                }
                break;
            // Creates survey_part and device_variables when absent, and adds section.surveyPartID
            // and the randomization and order columns of answer and question, all with 0 defaults.
            case 9:
                if(databaseName.equals(SURVEY_DATABASE_NAME))
                {
                    db.execSQL("alter table survey add column startButtonText TEXT default ''");
                    db.execSQL("alter table survey add column surveyHeaderText TEXT default ''");
                    db.execSQL("alter table answer add column answerGroupId INTEGER default 0");
                    db.execSQL("alter table survey add column terminationMessage TEXT default ''");
                    db.execSQL("alter table section add column settings TEXT default ''");
                    db.execSQL("alter table survey add column surveyAutoSubmitMode Boolean default 1");

                    db.execSQL("create table IF NOT EXISTS survey_part" +
                            "(_id INTEGER primary key autoincrement, " +
                            "id INTEGER, " +
                            "surveyID INTEGER, " +
                            "randomSectionCount INTEGER, " +
                            "hasRandomization BOOLEAN," +
                            "randomizationOrder INTEGER," +
                            "orderNumber INTEGER," +
                            "settingJSON TEXT," +
                            "title TEXT," +
                            "randomizerID INTEGER);");


                    db.execSQL("create table IF NOT EXISTS category(_id INTEGER primary key autoincrement, id INTEGER, text TEXT, questionId INTEGER, surveyId INTEGER);");
                    db.execSQL("create table IF NOT EXISTS device_variables (_id INTEGER primary key autoincrement, customVarIndex INTEGER, type INTEGER, customValue TEXT);");
                    db.execSQL("create table IF NOT EXISTS block_randomizer" +
                            "(_id INTEGER primary key autoincrement, " +
                            "ID INTEGER, " +
                            "orderNumber INTEGER, " +
                            "randomSurveyPartCount INTEGER, " +
                            "evenlyPresent BOOLEAN," +
                            "evenlyPresentCurrentIndex INTEGER," +
                            "abTestingEnabled BOOLEAN," +
                            "lastUpdatedOn TEXT," +
                            "surveyId INTEGER);");

                    db.execSQL("alter table section add column enableRanking Boolean default 1");
                    db.execSQL("alter table section add column surveyPartID INTEGER default 0");

                    db.execSQL("alter table section add column displayOrder INTEGER default 0");
                    db.execSQL("alter table question add column displayOrder INTEGER default 0");

                    db.execSQL("alter table answer add column randomizationType INTEGER default 0");
                    db.execSQL("alter table answer add column orderNumber INTEGER default 0");
                    db.execSQL("alter table question add column hasAnswerAdvancedRandomization Boolean default 0");
                    db.execSQL("alter table question add column hasQuestionAdvancedRandomization Boolean default 0");
                    db.execSQL("alter table question add column surveyPartRandomizationType INTEGER default 0");
                    db.execSQL("alter table question add column randomOptionCount INTEGER default 0");
                    db.execSQL("alter table question add column randomizationType INTEGER default 0");
                    db.execSQL("alter table question add column randomQuestionCount INTEGER default 0");
                    db.execSQL("alter table question add column regex TEXT default ''");
                    db.execSQL("alter table question add column customValidationMessage TEXT default ''");
                }else if(databaseName.equals(RESPONSE_DATABASE_NAME)){

                    // Media Response
                    db.execSQL
                            (
                                    "CREATE TABLE IF NOT EXISTS media_response (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                            "surveyID, " +
                                            "sectionID INT, " +
                                            "sessionID INT, " +
                                            "questionID INT, " +
                                            "answerID INT, " +
                                            "answer TEXT, " +
                                            "qType TEXT);"
                            );

                    db.execSQL
                            (
                                    "CREATE TABLE IF NOT EXISTS sync_logs (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                            "surveyId INT, " +
                                            "sessionId INT, " +
                                            "responseSetId INT, " +
                                            "syncStatus TEXT, " +
                                            "syncDateTime TEXT, " +
                                            "deviceKey TEXT, " +
                                            "message TEXT);"
                            );

                    db.execSQL("alter table question_response add column extraData TEXT default ''");
                }
                break;
            // Jumps of ten or more land here, for example 40 to 56 (16). This is the only case
            // that adds question.validationType, and its default of -1 makes every existing
            // question read -1.
            case 10:
            default:
                if(databaseName.equals(SURVEY_DATABASE_NAME))
                {
                    db.execSQL("alter table survey add column startButtonText TEXT default ''");
                    db.execSQL("alter table survey add column surveyHeaderText TEXT default ''");
                    db.execSQL("alter table answer add column answerGroupId INTEGER default 0");
                    db.execSQL("alter table survey add column terminationMessage TEXT default ''");
                    db.execSQL("alter table section add column settings TEXT default ''");
                    db.execSQL("alter table survey add column surveyAutoSubmitMode Boolean default 1");

                    db.execSQL("create table IF NOT EXISTS survey_part" +
                            "(_id INTEGER primary key autoincrement, " +
                            "id INTEGER, " +
                            "surveyID INTEGER, " +
                            "randomSectionCount INTEGER, " +
                            "hasRandomization BOOLEAN," +
                            "randomizationOrder INTEGER," +
                            "orderNumber INTEGER," +
                            "settingJSON TEXT," +
                            "title TEXT," +
                            "randomizerID INTEGER);");

                    db.execSQL("create table IF NOT EXISTS category" +
                            "(_id INTEGER primary key autoincrement, " +
                            "id INTEGER, " +
                            "text TEXT, " +
                            "questionId INTEGER, " +
                            "surveyId INTEGER);");

                    db.execSQL("create table IF NOT EXISTS device_variables " +
                            "(_id INTEGER primary key autoincrement, " +
                            "customVarIndex INTEGER, " +
                            "type INTEGER, " +
                            "customValue TEXT);");

                    db.execSQL("create table IF NOT EXISTS block_randomizer" +
                            "(_id INTEGER primary key autoincrement, " +
                            "ID INTEGER, " +
                            "orderNumber INTEGER, " +
                            "randomSurveyPartCount INTEGER, " +
                            "evenlyPresent BOOLEAN," +
                            "evenlyPresentCurrentIndex INTEGER," +
                            "abTestingEnabled BOOLEAN," +
                            "lastUpdatedOn TEXT," +
                            "surveyId INTEGER);");

                    db.execSQL("alter table section add column enableRanking Boolean default 1");
                    db.execSQL("alter table section add column surveyPartID INTEGER default 0");

                    db.execSQL("alter table answer add column randomizationType INTEGER default 0");
                    db.execSQL("alter table section add column displayOrder INTEGER default 0");
                    db.execSQL("alter table question add column displayOrder INTEGER default 0");
                    db.execSQL("alter table answer add column orderNumber INTEGER default 0");
                    db.execSQL("alter table question add column hasAnswerAdvancedRandomization Boolean default 0");
                    db.execSQL("alter table question add column hasQuestionAdvancedRandomization Boolean default 0");
                    db.execSQL("alter table question add column surveyPartRandomizationType INTEGER default 0");
                    db.execSQL("alter table question add column randomOptionCount INTEGER default 0");
                    db.execSQL("alter table question add column randomizationType INTEGER default 0");
                    db.execSQL("alter table question add column randomQuestionCount INTEGER default 0");
                    db.execSQL("alter table question add column validationType INTEGER default -1");
                    db.execSQL("alter table question add column regex TEXT default ''");
                    db.execSQL("alter table question add column customValidationMessage TEXT default ''");
                }else if(databaseName.equals(RESPONSE_DATABASE_NAME)){

                    // Media Response
                    db.execSQL
                            (
                                    "CREATE TABLE IF NOT EXISTS media_response (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                            "surveyID, " +
                                            "sectionID INT, " +
                                            "sessionID INT, " +
                                            "questionID INT, " +
                                            "answerID INT, " +
                                            "answer TEXT, " +
                                            "qType TEXT);"
                            );

                    db.execSQL
                            (
                                    "CREATE TABLE IF NOT EXISTS sync_logs (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                            "surveyId INT, " +
                                            "sessionId INT, " +
                                            "responseSetId INT, " +
                                            "syncStatus TEXT, " +
                                            "syncDateTime TEXT, " +
                                            "deviceKey TEXT, " +
                                            "message TEXT);"
                            );

                    db.execSQL("alter table question_response add column extraData TEXT default ''");
                }
                break;
        }


        // Migrate old response files also to internal media folder
        if(oldVersion < 53) {
            // Runs after the schema case for either file, for example on 50 to 56 but not on 53 to
            // 56. When both files are behind 53 it is called once per file.
            GlobalDataManager.getInstance().copyMediaResponseWhileDBMigration();
        }
    }

    /**
     * Recreates a table with an explicit primary key column. This action creates a backup table from the original table,
     * recreates the table with the given create query and puts the backup values into it.
     *
     * @param db                 the db
     * @param queryCreate        query to create table
     * @param DATABASE_TABLE     name of the table
     * @param PRIMARY_KEY_COLUMN name of primary key column
     * @param columnNames        complete column names
     **/
    public void addPrimaryKeyToTable(SQLiteDatabase db, String queryCreate, String DATABASE_TABLE, String PRIMARY_KEY_COLUMN,
                                     String columnNames) {
        // Any failure is printed and thrown on to the caller. If it happens partway through, the
        // table may be left renamed to the _old name, with no rollback here unless the caller runs
        // this inside a transaction, as onUpgrade runs.
        try {
            // creating backup
            String tempTable = DATABASE_TABLE + "_old";
            // The rename frees the original name for the new table. If a table named with the _old
            // suffix already exists, this statement fails before anything has changed.
            String renameOldTable = "ALTER TABLE " + DATABASE_TABLE + " RENAME TO " + tempTable;
            db.execSQL(renameOldTable);

            // create a new table
            db.execSQL(queryCreate);

            // populate the data to the new table
            String insertQuery = "INSERT INTO " + DATABASE_TABLE + "(" + columnNames + ") SELECT * FROM " + tempTable;
            // Copies by position: SELECT * returns the old columns in their table order, and
            // columnNames must list the same number of target columns in that order. For example,
            // an old table (a, b) with columnNames "a, b" fills a and b. A new INTEGER PRIMARY KEY
            // column left out of the list is filled automatically.
            db.execSQL(insertQuery);

            // drop the temp table
            String dropQuery = "DROP TABLE " + tempTable;
            // The backup is dropped only after the copy has succeeded. If the copy throws, the
            // _old table still holds all the rows.
            db.execSQL(dropQuery);

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Returns a raw List of strings, one per table, in the form "survey (3) >>" for a table
     * holding three rows. Because the schema uses AUTOINCREMENT, the internal sqlite_sequence
     * table is listed too.
     */
    public List getTableNames() {
        SQLiteDatabase db = this.getReadableDatabase();
        return queryType(db, "table");
    }

    /**
     * Returns the name passed to the constructor, which is a file name rather than a path.
     */
    protected String getDbName() {
        return databaseName;
    }

    /**
     * Returns the column names of the given table in declaration order. The table name is inserted
     * into the SQL as is, so an unknown name makes rawQuery throw.
     */
    public String[] getColumnNames(String table) {
        // LIMIT 0 returns no rows, but the cursor still describes every column, so no data is
        // read.
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        final int columnCount = c.getColumnCount();
        String[] columnNames = new String[columnCount];
        for (int i = 0; i < columnCount; i++) {
            columnNames[i] = c.getColumnName(i);
        }
        c.close();
        return columnNames;
    }

    /**
     * Lists sqlite_master entries of the given type ('table' here; SQLite also uses 'index',
     * 'view' and 'trigger'), each with its row count appended. The type is bound as a parameter,
     * while each table name is later placed directly into the count query.
     */
    private List queryType(SQLiteDatabase db, String type) {
        String sql = "SELECT name FROM sqlite_master WHERE type=?";
        Cursor cursor = db.rawQuery(sql, new String[]{type });
        List tableNames = new ArrayList();
        while (cursor.moveToNext()) {
            String tableName = cursor.getString(cursor.getColumnIndex("name"));
            // The name is not quoted, so a table whose name needs quoting makes the count query
            // fail. rawCount turns that failure into 0.
            String countQuery = "select count(*) from " + tableName;
            int count = rawCount(db, countQuery);
            // For example, a table named answer with 12 rows becomes "answer (12) >>".
            tableNames.add(tableName + " (" + count + ") >>");
        }
        cursor.close();
        return tableNames;
    }

    /**
     * Runs a query expected to return one integer in its first column and returns it. Any
     * exception is printed and yields 0, so a result of 0 can mean either an empty table or a
     * failed query.
     */
    int rawCount(SQLiteDatabase db, String sql) {
        int count=0;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            // count(*) always returns exactly one row. A query with no rows leaves the cursor
            // unpositioned, getInt then throws, and the result falls back to 0.
            cursor.moveToFirst();
            count = cursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }


    /**
     * Replaces the base class's version. It opens the file directly and read-only, so it never
     * creates the file and never runs onCreate or onUpgrade; those happen only through the base
     * class's writable open path. If the file does not exist yet, openDatabase throws.
     */
    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        // A connection opened earlier is reused as long as it is still open. Once it has been
        // closed, the next call opens a new one.
        if (mDatabase != null && mDatabase.isOpen()) {
            return mDatabase;  // The database is already open for business
        }

        // Reached only if this method is entered again before the outer call finishes, for example
        // from onOpen. Without this check the nested call would open a second connection.
        if (mIsInitializing) {
            throw new IllegalStateException("getReadableDatabase called recursively");
        }

        boolean success = false;
        SQLiteDatabase db = null;

        try {
            mIsInitializing = true;

            // The full path comes from the context object given to the constructor.
            String path = _context.getDatabasePath(databaseName).getPath();     // Get the database path
            // Open Database read-only without localized collators
            db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            // Called by hand because this open path bypasses the base class's sequence, which
            // would otherwise call onOpen.
            onOpen(db);

            success = true;
            // Cached only after onOpen returns normally, so a connection whose onOpen failed is
            // never handed out later.
            mDatabase = db;
        }
        finally
        {
            // Cleared in finally so that a failed open does not leave later calls throwing the
            // recursion error.
            mIsInitializing = false;

            if (!success)
            {
                // Closes only a connection opened by this call that was not cached. A failure
                // inside onOpen therefore does not leak the handle.
                if (db != null && db != mDatabase)
                {
                    db.close();
                }
            }
        }

        // On success this is the same object that was just cached in mDatabase.
        return db;
    }
}
