/*
 * Holds the app's database table objects and a cached customer record, and routes sync downloads,
 * collected survey answers and device preferences through them. A sync enters at
 * updateLocalDataOnSuccess. The server response fills the cached customer record, the
 * survey-definition tables are wiped and refilled from the JSON, and then customer info, server
 * settings and offline settings are written. Answers flow the other way: saveSession,
 * saveResponses, saveMediaResponses and saveDeviceAuditInfo store them, and the response getters
 * turn them into JSON for upload, while sync logs track each session's upload state. init must run
 * first, because it builds the tables and sets the shared context that the lazy getters and the
 * preference methods rely on.
 */
package com.dalmerel.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.location.Address;
import android.location.Geocoder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.ReactApplicationContext;
import com.dalmerel.database.AnswerTable;
import com.dalmerel.database.BlockRandomizerTable;
import com.dalmerel.database.CDAnswerLevelTable;
import com.dalmerel.database.CategoryTable;
import com.dalmerel.database.CustomVariableTable;
import com.dalmerel.database.CustomerInfoTable;
import com.dalmerel.database.DeviceAuditResponseTable;
import com.dalmerel.database.DeviceAuditTable;
import com.dalmerel.database.DeviceVariableTable;
import com.dalmerel.database.GlobalDataCentersTable;
import com.dalmerel.database.LanguageContentTable;
import com.dalmerel.database.LanguageValidationTable;
import com.dalmerel.database.MediaResponseTable;
import com.dalmerel.database.OfflineSettingsTable;
import com.dalmerel.database.QuestionResponseTable;
import com.dalmerel.database.QuestionTable;
import com.dalmerel.database.RFVFileTable;
import com.dalmerel.database.ScoreStateTable;
import com.dalmerel.database.SectionTable;
import com.dalmerel.database.ServerSettingTable;
import com.dalmerel.database.SurveyLanguageTable;
import com.dalmerel.database.SurveyPartTable;
import com.dalmerel.database.SurveyPocketDatabaseHelper;
import com.dalmerel.database.SurveySessionTable;
import com.dalmerel.database.SurveyTable;
import com.dalmerel.database.SyncLogsTable;
import com.dalmerel.database.ThemesTable;
import com.dalmerel.model.Answer;
import com.dalmerel.model.BlockRandomizer;
import com.dalmerel.model.CDAnswerLevel;
import com.dalmerel.model.Category;
import com.dalmerel.model.CustomVariable;
import com.dalmerel.model.CustomerInfo;
import com.dalmerel.model.DeviceAudit;
import com.dalmerel.model.DeviceAuditResponse;
import com.dalmerel.model.DeviceVariable;
import com.dalmerel.model.GlobalDataCenter;
import com.dalmerel.model.LanguageContent;
import com.dalmerel.model.LanguageValidation;
import com.dalmerel.model.MediaResponse;
import com.dalmerel.model.OfflineSettings;
import com.dalmerel.model.Question;
import com.dalmerel.model.QuestionResponse;
import com.dalmerel.model.RFVFile;
import com.dalmerel.model.ScoreState;
import com.dalmerel.model.Section;
import com.dalmerel.model.ServerSetting;
import com.dalmerel.model.Survey;
import com.dalmerel.model.SurveyLanguage;
import com.dalmerel.model.SurveyPart;
import com.dalmerel.model.SurveySession;
import com.dalmerel.model.SyncLogs;
import com.dalmerel.model.Themes;
import com.dalmerel.utils.FileUtilities;
import com.dalmerel.utils.StringUtil;
import com.dalmerel.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Singleton with a private constructor. getInstance creates the single instance on its first call,
 * and all the fields below live on that instance for as long as the class stays loaded.
 */
public class GlobalDataManager {

    private static GlobalDataManager instance;
    private String appVersion= "1.0";
    /**
     * Holds the first context given to setContextIfNull or init; later contexts are ignored. The
     * lazy table getters, the preference methods and the file helpers all read it, so it is null
     * until one of those two methods has run.
     */
    private Context context;
    /**
     * The table handles start null. init creates all of them, and clearAllDBTables and the
     * get...Table accessors recreate any that are still null, so those paths also work before
     * init.
     */
    private SurveyTable surveysDB = null;
    private SectionTable sectionsDB = null;
    private QuestionTable questionsDB = null;
    private AnswerTable answersDB = null;
    private CustomerInfoTable customerInfoDB = null;
    private ServerSettingTable serverSettingDB = null;
    private SurveyLanguageTable surveyLanguageDB = null;
    private LanguageContentTable languageContentDB = null;
    private LanguageValidationTable languageValidationDB = null;
    private SurveySessionTable surveySessionDB = null;
    private QuestionResponseTable questionResponseDB = null;
    private CustomVariableTable customVariableDB = null;
    private ScoreStateTable scoreStateDB = null;
    private CDAnswerLevelTable cdAnswerLevelDB = null;
    private RFVFileTable rfvFileDB = null;
    private GlobalDataCentersTable globalDataCentersTable = null;
    private OfflineSettingsTable offlineSettingsTable = null;
    private DeviceAuditTable deviceAuditTable = null;
    private ThemesTable themesTable = null;
    private SurveyPartTable surveyPartTable = null;
    private BlockRandomizerTable blockRandomizerTable = null;
    private CategoryTable categoryTable = null;
    private DeviceVariableTable deviceVariableTable = null;
    private DeviceAuditResponseTable deviceAuditResponseTable = null;
    private SyncLogsTable syncLogsTable = null;

    /**
     * In-memory customer record. During a sync, updateClientPreferences edits it field by field
     * and fillCustomerInfoTable then persists it. fillCache reloads it from the customer info
     * table.
     */
    private CustomerInfo customerInfo = null;

    private MediaResponseTable mediaResponseDB=null;

    /**
     * Values of the kioskBackgroundType server setting, compared as strings in
     * updateServerSettings. Type 3 downloads an image carousel, while types 0, 1 and 2 download a
     * single background file.
     */
    private static final String KIOSK_BACKGROUND_TYPE_DEFAULT_GIF = "0";
    private static final String KIOSK_BACKGROUND_TYPE_GIF = "1";
    public static final String KIOSK_BACKGROUND_TYPE_VIDEO = "2";
    private static final String KIOSK_BACKGROUND_TYPE_IMAGE = "3";

    public String getAppVersion() {
        return appVersion;
    }

    /**
     * The first caller gets a manager whose table fields stay null until init runs.
     */
    public static GlobalDataManager getInstance(){
        if(instance==null){
            instance = new GlobalDataManager();
        }
        return instance;
    }
    private GlobalDataManager(){
    }
    /**
     * Must run before the sync and response methods, because they use the table fields directly
     * without null checks. The tables get the context passed in here even when an earlier context
     * is already kept in the field.
     */
    public void init(Context context){
        setContextIfNull(context);
        surveysDB = new SurveyTable(context);
        sectionsDB = new SectionTable(context);
        questionsDB = new QuestionTable(context);
        answersDB = new AnswerTable(context);
        surveyLanguageDB = new SurveyLanguageTable(context);
        languageContentDB = new LanguageContentTable(context);
        languageValidationDB = new LanguageValidationTable(context);
        customerInfoDB = new CustomerInfoTable(context);
        serverSettingDB = new ServerSettingTable(context);
        surveySessionDB = new SurveySessionTable(context);
        questionResponseDB = new QuestionResponseTable(context);
        customVariableDB = new CustomVariableTable(context);
        scoreStateDB = new ScoreStateTable(context);
        cdAnswerLevelDB = new CDAnswerLevelTable(context);
        rfvFileDB = new RFVFileTable(context);
        globalDataCentersTable = new GlobalDataCentersTable(context);
        offlineSettingsTable = new OfflineSettingsTable(context);
        deviceAuditTable= new DeviceAuditTable(context);
        deviceAuditResponseTable = new DeviceAuditResponseTable(context);
        themesTable = new ThemesTable(context);
        surveyPartTable = new SurveyPartTable(context);
        blockRandomizerTable= new BlockRandomizerTable(context);
        categoryTable = new CategoryTable(context);
        deviceVariableTable = new DeviceVariableTable(context);
        syncLogsTable = new SyncLogsTable(context);
        mediaResponseDB = new MediaResponseTable(context);
        // Creates a blank record only when none is cached yet. fillCache then replaces it with
        // whatever the customer info table returns.
        if(customerInfo == null) {
            customerInfo = new CustomerInfo();
        }

        fillCache();
    }
    /**
     * When SurveyPocketDatabaseHelper.isMigrateInReactApp is set, the offline settings are reset
     * to their default rows before the customer record is reloaded from the database.
     */
    public void fillCache() throws SQLException {
        if (SurveyPocketDatabaseHelper.isMigrateInReactApp) {
            offlineSettingsTable.deleteAll();
            offlineSettingsTable.insertDefault();
        }
        customerInfo = getCustomInfoTable().getCustomerInfo();
    }
    public Context getContext() {
        return context;
    }

    /**
     * Only a call that finds no stored context sets one. Later calls leave the first value
     * unchanged.
     */
    public void setContextIfNull(Context context){
        if(this.context == null){
            this.context = context;
        }
    }

    /**
     * Order matters here. The client licence values go into the cached customer record before the
     * tables are cleared. Survey data is then parsed and inserted, after which the cached record,
     * the server settings and the offline settings are written and unused images are removed.
     * Device audit parsing inside parseDataAndFillDB reads surveys that the same pass has just
     * inserted.
     */
    public void updateLocalDataOnSuccess(JSONObject objResponse, Context context){
        updateClientPreferences(objResponse);
        clearAllDBTables(context);
        parseDataAndFillDB(objResponse);
        fillCustomerInfoTable();
        updateServerSettings(objResponse, serverSettingDB);
        updateOfflineSettingsTable(objResponse,offlineSettingsTable);
        Utils.deleteUnwantedImages();
    }

    public void clearAndFillDB(){
        fillAllTables();
        fillCustomerInfoTable();
        Log.i("DbManager","Filled all the data");
    }

    /**
     * Empties only the survey-definition tables, recreating any missing handle first. Sessions,
     * question responses, custom variables, media responses, device audit responses, sync logs,
     * server settings, offline settings, customer info and global data centers are left untouched,
     * so collected answers survive a sync.
     */
    public void clearAllDBTables(Context context){
        Log.i("DbManager","Clearing all Tables");
        if(surveysDB == null) {
            surveysDB = new SurveyTable(context);
        }
        surveysDB.deleteAll();
        if(sectionsDB == null) {
            sectionsDB = new SectionTable(context);
        }
        sectionsDB.deleteAll();
        if(questionsDB == null){
            questionsDB = new QuestionTable(context);
        }
        questionsDB.deleteAll();
        if(answersDB == null){
            answersDB = new AnswerTable(context);
        }
        answersDB.deleteAll();
        if(surveyLanguageDB == null){
            surveyLanguageDB = new SurveyLanguageTable(context);
        }
        surveyLanguageDB.deleteAll();
        if (languageContentDB == null) {
            languageContentDB = new LanguageContentTable(context);
        }
        languageContentDB.deleteAll();
        if (languageValidationDB == null) {
            languageValidationDB = new LanguageValidationTable(context);
        }
        languageValidationDB.deleteAll();
        if(scoreStateDB == null){
            scoreStateDB = new ScoreStateTable(context);
        }
        scoreStateDB.deleteAll();
        if(cdAnswerLevelDB == null){
            cdAnswerLevelDB = new CDAnswerLevelTable(context);
        }
        cdAnswerLevelDB.deleteAll();
        if (rfvFileDB == null) {
            rfvFileDB = new RFVFileTable(context);
        }
        rfvFileDB.deleteAll();
        if(deviceAuditTable==null){
            deviceAuditTable= new DeviceAuditTable(context);
        }
        deviceAuditTable.deleteAll();
        if(themesTable==null){
            themesTable = new ThemesTable(context);
        }
        themesTable.deleteAll();
        if(surveyPartTable==null){
            surveyPartTable = new SurveyPartTable(context);
        }
        surveyPartTable.deleteAll();
        if(blockRandomizerTable==null){
           blockRandomizerTable = new BlockRandomizerTable(context);
        }
        blockRandomizerTable.deleteAll();
        if(categoryTable==null){
            categoryTable = new CategoryTable(context);
        }
        categoryTable.deleteAll();
        if(deviceVariableTable==null){
            deviceVariableTable= new DeviceVariableTable(context);
        }
        deviceVariableTable.deleteAll();
        Log.i("DbManager","Done Clearing all Tables");
    }

    /**
     * Writes the cached record through insertUpdate. customerInfoDB must already exist, created by
     * init or getCustomInfoTable.
     */
    private void fillCustomerInfoTable() {
        Log.i("DbManager", "Updating Customer Info Tables");
        customerInfoDB.insertUpdate(customerInfo);
        Log.i("DbManager","Done updating Customer Info Tables");
    }

    private void fillAllTables() {
        Log.i("DbManager","Updating all Tables");
        Log.i("DbManager","Done Updating all Tables");
    }
    /**
     * The bulk writers share one shape: open the table, begin its transaction, insert each item,
     * end the transaction and close. This one does not delete first, so it depends on
     * clearAllDBTables having emptied the table earlier in the sync.
     */
    private void updateDeviceVariableTable(ArrayList<DeviceVariable> deviceVariableList){
        deviceVariableTable.open();
        deviceVariableTable.beginTransaction();
        for(DeviceVariable deviceVariable: deviceVariableList){
            deviceVariableTable.insert(deviceVariable);
        }
        deviceVariableTable.endTransaction();
        deviceVariableTable.close();
    }
    /**
     * Appends rows without deleting. Reference files rely on clearAllDBTables to empty the table
     * before a sync.
     */
    private void updateRFVFileTable(ArrayList<RFVFile> rfvFileArray){
        rfvFileDB.open();
        rfvFileDB.beginTransaction();
        for(RFVFile rfvFile:rfvFileArray){
            rfvFileDB.insert(rfvFile);
        }
        rfvFileDB.endTransaction();
        rfvFileDB.close();
    }
    /**
     * Flattens the map: every list under every key is inserted in turn. The keys only group the
     * lists and are not written separately.
     */
    public void updateCDAnswerLevelTable(Map<Integer,ArrayList<CDAnswerLevel>> cdAnswerLevelArray){
        cdAnswerLevelDB.open();
        cdAnswerLevelDB.beginTransaction();
        for(Integer key: cdAnswerLevelArray.keySet()){
            ArrayList<CDAnswerLevel> answerLevels = cdAnswerLevelArray.get(key);
            for(int i = 0; i< answerLevels.size();i++){
                cdAnswerLevelDB.insert(answerLevels.get(i));
            }
        }
        cdAnswerLevelDB.endTransaction();
        cdAnswerLevelDB.close();
    }
    /**
     * Replaces the whole table, because deleteAll runs before the inserts. An empty list therefore
     * leaves the table empty.
     */
    private void updateDeviceAuditTable(ArrayList<DeviceAudit> deviceAuditsList){
        if(deviceAuditTable==null){
            deviceAuditTable = new DeviceAuditTable(context);
        }
        deviceAuditTable.deleteAll();
        deviceAuditTable.open();
        deviceAuditTable.beginTransaction();
        for (DeviceAudit deviceAudit: deviceAuditsList){
            deviceAuditTable.insert(deviceAudit);
        }
        deviceAuditTable.endTransaction();
        deviceAuditTable.close();
    }
    /**
     * Like updateDeviceAuditTable, it deletes everything before inserting, so the table holds
     * exactly the themes from the latest response.
     */
    private void updateThemesTable(ArrayList<Themes> themesArray){
        if(themesTable==null){
            themesTable = new ThemesTable(context);
        }
        themesTable.deleteAll();
        themesTable.open();
        themesTable.beginTransaction();
        for (Themes themes:themesArray ){
            themesTable.insert(themes);
        }
        themesTable.endTransaction();
        themesTable.close();
    }
    /**
     * Appends without deleting. Rows already present stay unless the caller clears the table
     * first.
     */
    public void updateSurveyPartTable(ArrayList<SurveyPart> surveyPartArray){
        if(surveyPartTable==null){
            surveyPartTable= new SurveyPartTable(context);
        }
        surveyPartTable.open();
        surveyPartTable.beginTransaction();
        for (SurveyPart surveyPart:surveyPartArray ){
            surveyPartTable.insert(surveyPart);
        }
        surveyPartTable.endTransaction();
        surveyPartTable.close();
    }
    /**
     * Accepts any Collection, so map values can be passed directly. Like the other appending
     * writers, it leaves existing rows in place.
     */
    public void updateBlockRandomizationTable(Collection<BlockRandomizer> blockRandomizerArray){
        if(blockRandomizerTable==null){
            blockRandomizerTable = new BlockRandomizerTable(context);
        }
        blockRandomizerTable.open();
        blockRandomizerTable.beginTransaction();
        for (BlockRandomizer blockRandomizer:blockRandomizerArray ){
            blockRandomizerTable.insert(blockRandomizer);
        }
        blockRandomizerTable.endTransaction();
        blockRandomizerTable.close();
    }
    public void updateCategoryTable(ArrayList<Category> categoryArray){
        if(categoryTable==null){
            categoryTable = new CategoryTable(context);
        }
        categoryTable.open();
        categoryTable.beginTransaction();
        for (Category category:categoryArray ){
            categoryTable.insert(category);
        }
        categoryTable.endTransaction();
        categoryTable.close();
    }
    /**
     * Replaces all data centers. It is reached only from updateGlobalDataCenter, and only with a
     * non-empty array.
     */
    private void updateGlobalDataCenterTable(GlobalDataCenter[] globalDataCenterArray){
        if(globalDataCentersTable ==null){
            globalDataCentersTable = new GlobalDataCentersTable(context);
        }
        globalDataCentersTable.deleteAll();
        globalDataCentersTable.open();
        globalDataCentersTable.beginTransaction();
        for (GlobalDataCenter globalDataCenter:globalDataCenterArray){
            globalDataCentersTable.insert(globalDataCenter);
        }
        globalDataCentersTable.endTransaction();
        globalDataCentersTable.close();
    }

    /**
     * parseDataAndFillDB calls this once per language, and each call opens and closes the table
     * for that language's batch.
     */
    private void updateLanguageValidationTable(ArrayList<LanguageValidation> languageValidationArray) {
        languageValidationDB.open();
        languageValidationDB.beginTransaction();
        for (LanguageValidation languageValidation : languageValidationArray) {
            languageValidationDB.insert(languageValidation);
        }
        languageValidationDB.endTransaction();
        languageValidationDB.close();
    }

    /**
     * Inserts every slot of the array. A slot left null by a failed Survey.fromJSON is passed to
     * insert as it is.
     */
    private void updateSurveyTable(Survey[] surveyArray){
        surveysDB.open();
        surveysDB.beginTransaction();
        for (Survey survey: surveyArray){
            surveysDB.insert(survey);
        }
        surveysDB.endTransaction();
        surveysDB.close();
    }
    /**
     * The public writers for sections, questions, answers, survey languages and language content
     * all follow the same open, transaction, insert and close shape, and all append without
     * deleting.
     */
    public void updateSectionTable(Section[] sectionArray){

        sectionsDB.open();
        sectionsDB.beginTransaction();

        for(Section section: sectionArray){
            sectionsDB.insert(section);
        }
        sectionsDB.endTransaction();
        sectionsDB.close();

    }
    public void updateQuestionTable(Question[] questionArray){

        questionsDB.open();
        questionsDB.beginTransaction();

        for (Question question: questionArray){
            questionsDB.insert(question);
        }
        questionsDB.endTransaction();
        questionsDB.close();
    }
    public void updateAnswerTable(Answer[] answerArray){
        answersDB.open();
        answersDB.beginTransaction();
        for (Answer answer: answerArray){
            answersDB.insert(answer);
        }
        answersDB.endTransaction();
        answersDB.close();
    }

    public void updateSurveyLanguageTable(SurveyLanguage[] surveyLanguageArray){
        surveyLanguageDB.open();
        surveyLanguageDB.beginTransaction();
        for (SurveyLanguage surveyLanguage: surveyLanguageArray){
            surveyLanguageDB.insert(surveyLanguage);
        }
        surveyLanguageDB.endTransaction();
        surveyLanguageDB.close();
    }

    public void updateLanguageContentTable (LanguageContent[] languageContentArray){
        languageContentDB.open();
        languageContentDB.beginTransaction();
        for (LanguageContent languageContent:languageContentArray){
            languageContentDB.insert(languageContent);
        }
        languageContentDB.endTransaction();
        languageContentDB.close();
    }

    /**
     * Expects response.globalDataCenters. If the response object is missing, getJSONObject returns
     * null and the next call throws.
     */
    public void updateDataCenterJson(JSONObject jsonObject, String username) throws Exception {
        JSONObject responseObject = jsonObject.getJSONObject("response");
        JSONArray array = responseObject.getJSONArray("globalDataCenters");
        updateGlobalDataCenter(array, username);
    }
    /**
     * Builds the endpoint settings for a user. The object starts with built-in defaults, and the
     * first stored data center whose identifier equals the first two letters of userName, ignoring
     * case, replaces them. For example, a name starting "Ab" matches identifier "ab". The result
     * is then parsed back into a GlobalDataCenter and saved to preferences in every case. userName
     * needs at least two characters, or substring throws.
     */
    public JSONObject getTheAPIForTheUserName(Activity activity,String userName) throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mobileApiKey","YOUR_MOBILE_API_KEY");
        jsonObject.put("mobileApiUrl","https://api.surveyhost.example");
        jsonObject.put("baseUrl","https://api.surveyhost.example");

        List<GlobalDataCenter> globalDataCenterList = getInstance().getGlobalDataCentersTable().getAllDataCenters();
        for(GlobalDataCenter globalDataCenter :globalDataCenterList){
            if (userName.substring(0,2).equalsIgnoreCase(globalDataCenter.identifier)) {
                jsonObject = GlobalDataCenter.toJSON(globalDataCenter);
                break;
            }
        }
        GlobalDataCenter globalDataCenter = GlobalDataCenter.fromJson(jsonObject);
        storeDataCenter(globalDataCenter, userName);
        return jsonObject;

    }

    /**
     * An empty array leaves the stored data centers as they are. A non-empty array replaces all of
     * them through updateGlobalDataCenterTable.
     */
    public void updateGlobalDataCenter(JSONArray array, String userName) throws JSONException {
        GlobalDataCenter[] globalDataCenterArray = new GlobalDataCenter[array.size()];
        if(array.size()>0) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                globalDataCenterArray[i] = GlobalDataCenter.fromJson(jsonObject);
            }
            updateGlobalDataCenterTable(globalDataCenterArray);
        }
    }

    /**
     * Reads clientLicense by position, not by key. Entry 0 gives the numeric customer id, 1 the
     * sync service, 2 the preferred language, 3 the preferred language id, 4 the server version
     * and 6 the device key; entry 5 is not read. The first three entries must exist, or
     * getJSONObject throws. The values go only into the cached record until fillCustomerInfoTable
     * saves them.
     */
    private void updateClientPreferences(JSONObject responseObject){
        JSONObject responseJSONObject = responseObject.getJSONObject("response");
        JSONArray clientLicenceArray = responseJSONObject.getJSONArray("clientLicense");

        CustomerInfo customerInfo = this.customerInfo;
        customerInfo.emailAddress = responseJSONObject.getString("emailAddress");


        JSONObject clientId = clientLicenceArray.getJSONObject(0);
        customerInfo.id = clientId.getIntValue("value");

        JSONObject syncService = clientLicenceArray.getJSONObject(1);
        customerInfo.syncService = syncService.getString("value");

        JSONObject preferredLanguage = clientLicenceArray.getJSONObject(2);
        customerInfo.preferredLanguage = preferredLanguage.getString("value");

        // For example, a four-entry array sets the language id but leaves the server version and
        // the device key as they were in the cached record.
        if(clientLicenceArray.size()>3) {
            JSONObject preferredLanguageId = clientLicenceArray.getJSONObject(3);
            customerInfo.preferredLangaugeId = preferredLanguageId.getInteger("value");
        }
        if(clientLicenceArray.size()>4) {
            JSONObject serverVersion = clientLicenceArray.getJSONObject(4);
            customerInfo.serverVersion = serverVersion.getString("value");
        }
        if(clientLicenceArray.size()>6) {
            JSONObject deviceKey = clientLicenceArray.getJSONObject(6);
            customerInfo.deviceKey = deviceKey.getString("value");
        }

        customerInfo.clientVersion = getAppVersion();
        //update last sync
        Date today = new Date();
        // Stored in Date.toString form, which getLastSync later returns unchanged.
        customerInfo.lastSync =today.toString();

    }


    /**
     * Fills the tables from the response in this order: language validations, reference data
     * files, surveys, then the settings-driven device audits, themes and device variables. Device
     * audit rows read the audit survey from the survey table filled just above, and read its
     * sections and questions from their tables as they stand at that point.
     */
    private void parseDataAndFillDB(JSONObject responseObject) throws JSONException {


        JSONObject jsonObject = responseObject.getJSONObject("response");
        //Parse the language validations data
        if (jsonObject.containsKey("languageTranslations")) {
            // Each language object yields one batch of validations, each tagged with that
            // language's id and name.
            JSONArray languageTranslationArray = jsonObject.getJSONArray("languageTranslations");
            if (languageTranslationArray.size() != 0) {
                for (int jsonIndex = 0; jsonIndex < languageTranslationArray.size(); jsonIndex++) {
                    JSONObject languageTranslationJsonObject = languageTranslationArray.getJSONObject(jsonIndex);
                    int languageID = languageTranslationJsonObject.getIntValue("id");
                    String languageName = languageTranslationJsonObject.getString("name");
                    ArrayList<LanguageValidation> languageValidationArray = new ArrayList<>();
                    JSONArray languageValidationJsonArray = languageTranslationJsonObject.getJSONArray("validations");
                    //Insert in batch
                    if (languageValidationJsonArray.size() != 0) {
                        for (int laIndex = 0; laIndex < languageValidationJsonArray.size(); laIndex++) {
                            LanguageValidation languageValidation = new LanguageValidation();
                            JSONObject languageValidationJsonObject = languageValidationJsonArray.getJSONObject(laIndex);
                            // A missing field defaults to -1 for numbers and to an empty string
                            // for text. For example, an object holding only a value key gives id
                            // -1, orderNum -1 and empty alternateValue and status.
                            languageValidation.id = languageValidationJsonObject.containsKey("id") ? languageValidationJsonObject.getIntValue("id") : -1;
                            languageValidation.alternateValue = languageValidationJsonObject.containsKey("alternateValue") ? languageValidationJsonObject.getString("alternateValue") : "";
                            languageValidation.status = languageValidationJsonObject.containsKey("status") ? languageValidationJsonObject.getString("status") : "";
                            languageValidation.value = languageValidationJsonObject.containsKey("value") ? languageValidationJsonObject.getString("value") : "";
                            languageValidation.orderNum = languageValidationJsonObject.containsKey("orderNum") ? languageValidationJsonObject.getIntValue("orderNum") : -1;
                            languageValidation.languageId = languageID;
                            languageValidation.languageName = languageName;
                            languageValidationArray.add(languageValidation);
                        }
                    }
                    updateLanguageValidationTable(languageValidationArray);
                }
            }
        }


        // The "surveys" array is read without a containsKey check, so a response with no
        // "surveys" key fails on the size() call below.
        JSONArray surveyJsonArray = jsonObject.getJSONArray("surveys");

        // Reference data files are stored only when the key is present. An empty array still calls
        // updateRFVFileTable, which then has nothing to insert.
        if(jsonObject.containsKey("referenceDataFiles")) {
            JSONArray referenceDataFileArray = jsonObject.getJSONArray("referenceDataFiles");
            ArrayList<RFVFile> rfvFileList = new ArrayList<>();
            for (int i = 0; i < referenceDataFileArray.size(); i++) {
                RFVFile referenceDataFile = RFVFile.fromJSON(referenceDataFileArray.getJSONObject(i));
                rfvFileList.add(referenceDataFile);
            }
            updateRFVFileTable(rfvFileList);
        }

        // A failed Survey.fromJSON prints its stack trace and leaves that slot null, so one bad
        // survey does not stop the others from being read.
        if(surveyJsonArray.size()!=0) {
            Survey[] surveyArray = new Survey[surveyJsonArray.size()];
            for (int i = 0; i < surveyJsonArray.size(); i++) {
                try {
                    surveyArray[i] = Survey.fromJSON(surveyJsonArray.getJSONObject(i));
                } catch (Exception ex) { ex.printStackTrace();
                }
            }
            updateSurveyTable(surveyArray); //Insert Surveys....
        }

        if (jsonObject.containsKey("settings")){
            JSONObject settingObject = jsonObject.getJSONObject("settings");

            // Audit rows are built only when the list key exists and enableDeviceAudit is true. An
            // audit survey that is not found in the survey table is skipped.
            if(settingObject.containsKey("deviceAuditSurveys")&& settingObject.getBoolean("enableDeviceAudit")){
                JSONArray deviceAuditSurveys = settingObject.getJSONArray("deviceAuditSurveys");
                ArrayList<DeviceAudit> deviceAuditList = new ArrayList<>();
                for(int i=0;i<deviceAuditSurveys.size();i++){
                    JSONObject deviceAuditSurveyObject = deviceAuditSurveys.getJSONObject(i);
                    Survey surveyObj = getInstance().getSurveyTable().getSurveyBySurveyId(deviceAuditSurveyObject.getInteger("deviceAuditSurveyID"));
                    if (surveyObj!=null) {
                        // The start question is the first question of the first section, and the
                        // end question is the first question of the last section. An audit survey
                        // with no sections, or a section with no questions, makes get(0) throw.
                        ArrayList<Section> sections = getInstance().getSectionTable().getAllSectionsBySurveyId(surveyObj.id);
                        ArrayList<Question> questions = getInstance().getQuestionTable().getAllQuestionBySectionId(sections.get(0).id);
                        int startQuestionId=questions.get(0).id;
                        ArrayList<Question> endQuestions = getInstance().getQuestionTable().getAllQuestionBySectionId(sections.get(sections.size()-1).id);
                        int endQuestionId = endQuestions.get(0).id;
                        // DeviceAudit.fromJson is called with j set to 1, 2 and 3 for each audit
                        // survey, giving up to three rows; null results are dropped.
                        for(int j=1;j<4;j++){
                            DeviceAudit deviceAudit = DeviceAudit.fromJson(deviceAuditSurveyObject,j,startQuestionId,endQuestionId);
                            if(deviceAudit!=null){
                                deviceAuditList.add(deviceAudit);
                            }
                        }

                    }
                }
                updateDeviceAuditTable(deviceAuditList);
            }
            // Themes replace their table and device variables append to theirs, each only when its
            // key is present. Null entries from fromJson are skipped.
            if(settingObject.containsKey("deviceThemes")) {
                JSONArray deviceThemesArray = settingObject.getJSONArray("deviceThemes");
                ArrayList<Themes> themesList = new ArrayList<>();
                for(int i=0;i<deviceThemesArray.size();i++){
                    Themes themes = Themes.fromJson(deviceThemesArray.getJSONObject(i));
                    if(themes!=null) {
                        themesList.add(themes);
                    }
                }
                updateThemesTable(themesList);
            }
            if(settingObject.containsKey("deviceVariables")){

                JSONArray deviceVariablesArray = settingObject.getJSONArray("deviceVariables");
                ArrayList<DeviceVariable> deviceVariableList = new ArrayList<>();
                for(int i=0;i<deviceVariablesArray.size();i++){
                    DeviceVariable deviceVariable = DeviceVariable.fromJSON(deviceVariablesArray.getJSONObject(i));
                    if(deviceVariable!=null){
                        deviceVariableList.add(deviceVariable);
                    }
                }
                updateDeviceVariableTable(deviceVariableList);
            }
        }
    }

    /**
     * Rewrites the server settings table from response.settings and does nothing when settings is
     * absent. When face detection is on, the kiosk background is downloaded first and its local
     * path is stored under kioskBackgroundFileURL. Every key of settings becomes one key/value row
     * with its value as a string. fontColor and backgroundColor default to empty and theme
     * defaults to 0 when the server omits them.
     */
    private void updateServerSettings(JSONObject responseObject, ServerSettingTable serverSetting) {
        JSONObject jsonObject = responseObject.getJSONObject("response");
        JSONObject settingObject = jsonObject.getJSONObject("settings");
        if(settingObject != null){

            boolean faceDetection = false;
            if (settingObject.containsKey("enableFaceDetection")) {
                faceDetection = settingObject.getBoolean("enableFaceDetection");

            }
            String fileURL = "";
            if (faceDetection) {
                // kioskBackgroundType must be present when face detection is on, because equals is
                // called on it. Type 3 with a kioskBackgroundURLS key downloads an image carousel,
                // and an empty value falls back to a built-in image path. Types 0, 1 and 2
                // download the single file named by kioskFileURL. Any other type leaves fileURL
                // empty.
                String type = settingObject.getString("kioskBackgroundType");
                if (type.equals(KIOSK_BACKGROUND_TYPE_IMAGE) && settingObject.containsKey("kioskBackgroundURLS")) {
                    String imageUrls = !settingObject.getString("kioskBackgroundURLS").isEmpty() ? settingObject.getString("kioskBackgroundURLS") : "/images/mobile/qp-fdcarousel.jpg";
                    fileURL = Utils.downloadImageCarouselFilesForKiosk(imageUrls);
                } else if (type.equals(KIOSK_BACKGROUND_TYPE_GIF) || type.equals(KIOSK_BACKGROUND_TYPE_DEFAULT_GIF) || type.equals(KIOSK_BACKGROUND_TYPE_VIDEO)) {
                    if (settingObject.containsKey("kioskFileURL")) {
                        fileURL = Utils.downloadBackgroundFileForKiosk(settingObject.getString("kioskFileURL"));
                    }

                }
            }
            // Cleared only after the downloads, so the previous rows stay in place if a download
            // throws.
            serverSetting.deleteAll();

            for (String key : settingObject.keySet()) {
                serverSetting.insertRecord((new String[]{key, settingObject.getString(key)}));
            }

            if (faceDetection) {
                serverSetting.insertRecord((new String[]{"kioskBackgroundFileURL", fileURL}));
            }
            if (!settingObject.containsKey("fontColor")) {
                serverSetting.insertRecord((new String[]{"fontColor", ""}));

            }

            if (!settingObject.containsKey("backgroundColor")) {
                serverSetting.insertRecord((new String[]{"backgroundColor", ""}));

            }
            if (!settingObject.containsKey("theme")) {
                serverSetting.insertRecord((new String[]{"theme", "0"}));

            }
        }
    }
    /**
     * Copies five server flags into the offline settings table by id. All five keys must be in
     * settings, because a missing key makes get return null and toString throw.
     */
    private void updateOfflineSettingsTable(JSONObject responseObject, OfflineSettingsTable offlineSettingsTable){
        JSONObject jsonObject = responseObject.getJSONObject("response");
        JSONObject settingObject = jsonObject.getJSONObject("settings");
        updateOfflineSettings(OfflineSettings.SettingIDs.ONLINE_CONNECT, settingObject.get("onlineConnect").toString(),settingObject.get("onlineConnect").toString());
        updateOfflineSettings(OfflineSettings.SettingIDs.CAPTURE_LOCATION, settingObject.get("captureLocationData").toString(),settingObject.get("captureLocationData").toString());
        updateOfflineSettings(OfflineSettings.SettingIDs.LOOP_SURVEY, settingObject.get("loopSurvey").toString(),settingObject.get("loopSurvey").toString());
        updateOfflineSettings(OfflineSettings.SettingIDs.DISABLE_DASHBOARD, settingObject.get("disableDashboard").toString(),settingObject.get("disableDashboard").toString());
        updateOfflineSettings(OfflineSettings.SettingIDs.DISABLE_BACK_BUTTON,settingObject.get("disableBackButton").toString(),settingObject.get("disableBackButton").toString());
    }
    private void updateOfflineSettings(int settingsId, String value,String serverValue){
        offlineSettingsTable.updateOfflineSettings(settingsId, value);
    }
    /**
     * Returns the offline settings with each one's serverValue filled from the server settings
     * table, using a fixed pairing of setting id and server key. A setting with no matching server
     * row keeps the serverValue the table gave it.
     */
    public Collection<OfflineSettings> getOfflineServerSetting(){
        HashMap<Integer,OfflineSettings> offlineSettings = offlineSettingsTable.getAllOfflineSettings();
        updateOfflineServerValue(offlineSettings, OfflineSettings.SettingIDs.ONLINE_CONNECT, "onlineConnect");
        updateOfflineServerValue(offlineSettings, OfflineSettings.SettingIDs.CAPTURE_LOCATION, "captureLocationData");
        updateOfflineServerValue(offlineSettings,OfflineSettings.SettingIDs.LOOP_SURVEY, "loopSurvey");
        updateOfflineServerValue(offlineSettings,OfflineSettings.SettingIDs.DISABLE_BACK_BUTTON, "disableBackButton");
        updateOfflineServerValue(offlineSettings,OfflineSettings.SettingIDs.DISABLE_DASHBOARD, "disableDashboard");
        return offlineSettings.values();
    }
    /**
     * Loads the full server settings map on every call, so one getOfflineServerSetting reads it
     * five times.
     */
    private void updateOfflineServerValue(HashMap<Integer,OfflineSettings> offlineSettings, int id, String serverIdentifier){
        HashMap<String,ServerSetting> serverSettings = serverSettingDB.getAllServerSettings();
        ServerSetting serverSetting = null;
        if (serverSettings!= null && serverSettings.containsKey(serverIdentifier)) {
            serverSetting = serverSettings.get(serverIdentifier);
            if(serverSetting!=null){
                OfflineSettings offlineSetting = offlineSettings.get(id);
                if(offlineSetting!=null){
                    offlineSetting.serverValue = serverSetting.value;
                }
            }
        }
    }

    /**
     * Saves nothing unless the session table exists and the session passes isValid. Custom
     * variables are written through update with its flag set, and rows whose indexes are no longer
     * in the map are not touched here. Score states are deleted for the session and then
     * rewritten, so the table matches the map exactly.
     */
    public void saveSession(SurveySession currentSession) {
        if(surveySessionDB != null && currentSession != null && currentSession.isValid()) {
            surveySessionDB.update(currentSession);
            if(currentSession.customVariables.size() > 0) {
                customVariableDB.open();
                customVariableDB.beginTransaction();

                for (int key : currentSession.customVariables.keySet()) {
                    CustomVariable customVar = new CustomVariable(key, currentSession.id, currentSession.customVariables.get(key));
                    customVariableDB.update(customVar, true);
                }
                customVariableDB.endTransaction();
                customVariableDB.close();
            }
            if(currentSession.scoreStates.size() > 0) {
                scoreStateDB.open();
                scoreStateDB.beginTransaction();
                scoreStateDB.deleteAllBySessionID(currentSession.id);
                for (int key : currentSession.scoreStates.keySet()) {
                    ScoreState scoreState = new ScoreState(key, currentSession.id, currentSession.scoreStates.get(key).doubleValue());
                    scoreStateDB.update(scoreState);
                }
                scoreStateDB.endTransaction();
                scoreStateDB.close();
            }
        }
    }
    /**
     * Replaces one section's answers: the last stored responses for that session and section are
     * deleted, then the given list is inserted. Returns false if any step throws, and in that case
     * the delete may already have happened.
     */
    public boolean saveResponses(long sessionID, String sectionID, List<QuestionResponse> questionResponses) {
        boolean status;
        try {

                // Runs before open, outside the insert transaction.
                questionResponseDB.deleteLastResponse(sessionID, sectionID);

            questionResponseDB.open();
            questionResponseDB.beginTransaction();
            for (QuestionResponse qResp : questionResponses) {
                questionResponseDB.insert(qResp);
            }
            questionResponseDB.endTransaction();
            questionResponseDB.close();

            status=true;
        }catch (Exception e){
            status=false;
        }
        return status;
    }

    /**
     * A one-time copy for database migration. It returns at once when the media table already has
     * rows, so running it again adds nothing. Each stored response whose qType counts as image
     * data is turned into JSON with its session's survey id and rebuilt as a MediaResponse. Any
     * exception is printed and stops the copy; if it is raised while the list is being built,
     * including for a response whose session cannot be found, nothing is inserted.
     */
    public void copyMediaResponseWhileDBMigration(){
        try {
            if(mediaResponseDB.count()>0){
                return;
            }
            ArrayList<MediaResponse> mediaResponses = new ArrayList<>();
            List<QuestionResponse> questionResponses = questionResponseDB.getAllQuestionResponses();
            for(QuestionResponse questionResponse:questionResponses){
                if(doesResponseHasImageData(questionResponse.qType)) {
                    SurveySession surveySession = surveySessionDB.getSessionByID(questionResponse.sessionID);
                    mediaResponses.add(MediaResponse.fromJSON(QuestionResponse.toJSON(questionResponse, surveySession.surveyID), surveySession.surveyID));
                }
            }
            if(mediaResponses.size()>0){
                mediaResponseDB.open();
                mediaResponseDB.beginTransaction();
                for(MediaResponse mediaResponse: mediaResponses){
                    mediaResponseDB.insert(mediaResponse);
                }
                mediaResponseDB.endTransaction();
                mediaResponseDB.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Replaces the media responses for one section of a session, in the same way saveResponses
     * replaces answers. Errors are printed, not returned.
     */
    public void saveMediaResponses(long sessionId,String sectionID , List<MediaResponse> mediaResponses){
        try{
            mediaResponseDB.deleteResponseWithSectionId(sessionId,sectionID);
            mediaResponseDB.open();
            mediaResponseDB.beginTransaction();
            for(MediaResponse mediaResponse:mediaResponses){

                mediaResponseDB.insert(mediaResponse);
            }
            mediaResponseDB.endTransaction();
            mediaResponseDB.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Inserts one log row. Failures are printed and swallowed, so callers of saveSyncLogsInDB get
     * no signal.
     */
    private void saveSyncLog(SyncLogs syncLogs){
        try {
            syncLogsTable.open();
            syncLogsTable.beginTransaction();
            syncLogsTable.insert(syncLogs);
            syncLogsTable.endTransaction();
            syncLogsTable.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns false when any step throws.
     */
    public boolean saveDeviceAuditInfo(DeviceAuditResponse deviceAuditResponse){
        boolean status;
        try {
            deviceAuditResponseTable.open();
            deviceAuditResponseTable.beginTransaction();

            // Audio audits (type "1") may accumulate several records. Every other audit type keeps
            // one record per session, start question and type, so the older one is deleted first.
            if (!deviceAuditResponse.auditType.equals("1")) {
                deviceAuditResponseTable.deleteExistingRecord(deviceAuditResponse.sessionID, deviceAuditResponse.startQuestionID, deviceAuditResponse.auditType);
            }

            deviceAuditResponseTable.insert(deviceAuditResponse);
            deviceAuditResponseTable.endTransaction();
            deviceAuditResponseTable.close();

            status = true;
        }catch (Exception e){
            status=false;
        }
        return status;
    }

    /**
     * Takes sessionId as a string, while most session methods take a long, so callers convert with
     * String.valueOf.
     */
    public List<DeviceAuditResponse> getDeviceAuditResponsesBySessionId(String sessionId){
        return deviceAuditResponseTable.findBySessionId(sessionId);
    }

    /**
     * Builds the upload payload for one session's device audits. It needs at least one stored
     * response, whose surveyId heads the payload, and a sync log for the session that supplies
     * responseSetID. sessionId must be numeric. Each audit becomes an object holding its type as
     * an integer, its question range, its file data, its timestamp and its file name.
     */
    public JSONObject getDeviceAuditResponseJson(String sessionId,ReactApplicationContext  mContext)throws Exception{
        List<DeviceAuditResponse> list = getDeviceAuditResponsesBySessionId(sessionId);
        JSONObject devAuditResponse = new JSONObject();

        devAuditResponse.put("surveyID",list.get(0).surveyId);
        devAuditResponse.put("sessionID",Long.parseLong(sessionId));
        SyncLogs syncLog = syncLogsTable.getSyncLogBySessionId(sessionId);
        devAuditResponse.put("responseSetID",syncLog.responseSetId);

        JSONArray deviceAuditArray = new JSONArray();
        for (DeviceAuditResponse response:list){
            JSONObject deviceAudit = new JSONObject();
            deviceAudit.put("auditResponseType",Integer.parseInt(response.auditType));
            deviceAudit.put("startQuestionID",response.startQuestionID);
            deviceAudit.put("endQuestionID",response.endQuestionID);
            // A fileLocation of empty or 0 means no file was captured and gives empty binaryData.
            // Otherwise the file is read into stream data through FileUtilities.
            if(!response.fileLocation.matches("") && !response.fileLocation.matches("0")) {
                deviceAudit.put("binaryData", FileUtilities.createBinaryStreamData(response.fileLocation,mContext));
            }else{
                deviceAudit.put("binaryData","");
            }
            // Timestamps use the US locale, with a numeric zone offset such as +0530 after the
            // seconds. A null timestamp gives an empty string.
            deviceAudit.put("timestamp",response.timestamp!=null?new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(response.timestamp):"");
            deviceAudit.put("fileName",response.fileName);
            // audit type 3 carries location data
            if(Integer.parseInt(response.auditType)==3 && !response.latitude.matches("")){
                deviceAudit.put("latitude",Double.parseDouble(response.latitude));
                deviceAudit.put("longitude",Double.parseDouble(response.longitude));
            }
            deviceAuditArray.add(deviceAudit);
        }
        JSONObject jsonObjectResult= new JSONObject();
        jsonObjectResult.put("deviceAudit",deviceAuditArray);
        devAuditResponse.put("result",jsonObjectResult);
        return devAuditResponse;
    }

    public List<String> getDistinctSessionIds(){
        return deviceAuditResponseTable.getDistinctSessionIds();
    }

    /**
     * Collects media responses for upload only from sessions whose sync log status is PARTIAL,
     * tagging each with that log's responseSetId. Other sessions add nothing even if they hold
     * media.
     */
    public JSONArray getAllMediaResponses(){
        JSONArray completeReponses =new JSONArray();
        List<SyncLogs> partialLogs = syncLogsTable.getSyncLogByStatus(Utils.SyncStatus.PARTIAL.getValue());
        for(SyncLogs log:partialLogs){
            Collection<MediaResponse> mediaResponses = mediaResponseDB.getAllMediaResponsesBySessionId(log.sessionId);
            for(MediaResponse mediaResponse:mediaResponses){
                JSONObject responseObject = MediaResponse.toJSON(mediaResponse, log.responseSetId);
                completeReponses.add(responseObject);
            }
        }
        return completeReponses;
    }

    /**
     * inputFileName picks the single media response to delete. surveyId and sessionId drive the
     * cleanup below.
     */
    public void deleteMediaResponse(String surveyId,long sessionId,String questionId,String inputFileName){
        mediaResponseDB.deleteLastResponse(inputFileName);
        // The media files and the sync status are tidied only once nothing remains. Files are
        // removed when the last media response of the session is gone. The sync log is marked
        // COMPLETE when the session has no media and no device audit responses left.
        boolean noMediaLeft = mediaResponseDB.getCountForSessionId(sessionId)==0;
        if(noMediaLeft){
          deleteMediaFiles(surveyId,sessionId);
        }
        if(noMediaLeft && deviceAuditResponseTable.findBySessionId(String.valueOf(sessionId)).size()==0) {
            syncLogsTable.updateSyncStatus(String.valueOf(sessionId), String.valueOf(Utils.SyncStatus.COMPLETE.getValue()));
        }
    }
    /**
     * Lists every session of a survey as JSON. With resultsRequired it also embeds the session's
     * answers keyed by section, its custom variables and a count of its device audit responses.
     */
    public JSONArray getSurveyResponses(int surveyID, boolean resultsRequired){
        List<SurveySession> surveySessions = surveySessionDB.getAllBySurvey(surveyID+"");
        JSONArray array = new JSONArray();
        for(SurveySession session: surveySessions){
            JSONObject obj = SurveySession.toJSON(session);
            if(resultsRequired){
                obj.put("results", getAllQuestionResponsesForSession(session.id, surveyID));
                obj.put("customVariableResult", getAllCustomVariablesForSession(session.id));
                obj.put("deviceAuditSize",getDeviceAuditResponsesBySessionId(String.valueOf(session.id)).size());
            }
            array.add(obj);
        }
        return array;
    }
    /**
     * Joins all session ids with commas, so sessions 4, 7 and 9 give 4,7,9, and asks the sync log
     * table to count failures among them. With no sessions an empty string is passed.
     */
    public int getFailedSurveyResponseCount(){
        List<SurveySession> surveySessions = surveySessionDB.getAll();
        StringBuilder sessionIds = new StringBuilder();
        for(int i=0; i<surveySessions.size();i++){
            if(i==0){
                sessionIds.append(surveySessions.get(i).id);
            }else{
                sessionIds.append(","+surveySessions.get(i).id);
            }
        }
        return syncLogsTable.getFailedResponsesCount(sessionIds.toString());
    }
    public int getAllSurveyResponseCount(){
        return surveySessionDB.getCount();
    }

    /**
     * Works like getSurveyResponses with the results always embedded, but filters sessions by the
     * status flag and leaves out the device audit count.
     */
    public JSONArray getSurveyResponsesByStatus(int surveyID, boolean status){
        List<SurveySession> surveySessions = surveySessionDB.getAllBySurveyAndStatus(surveyID+"",status);
        JSONArray array = new JSONArray();
        for(SurveySession session: surveySessions){
            JSONObject obj = SurveySession.toJSON(session);
            obj.put("results", getAllQuestionResponsesForSession(session.id, surveyID));
            obj.put("customVariableResult", getAllCustomVariablesForSession(session.id));
            array.add(obj);
        }
        return array;
    }

    /**
     * Returns null for an unknown id. The survey id used for the section keys is read back from
     * the session's own JSON.
     */
    public JSONObject getSurveyResponseByID(long sessionID){
        SurveySession session = surveySessionDB.getSessionByID(sessionID);
        if(session != null) {
            JSONObject obj = SurveySession.toJSON(session);
            obj.put("results", getAllQuestionResponsesForSession(sessionID, obj.getInteger("surveyID")));
            obj.put("customVariableResult", getAllCustomVariablesForSession(session.id));
            return obj;
        }else{
            return null;
        }
    }
    /**
     * Each index is written as a string, so variable index 3 becomes the text 3.
     */
    public JSONArray getAllCustomVariablesForSession(long sessionID){
        List<CustomVariable> customVariables = customVariableDB.getBySessionID(sessionID);
        JSONArray array = new JSONArray();
        for(CustomVariable variable: customVariables){
            JSONObject obj = new JSONObject();
            obj.put("index", ""+variable.idx);
            obj.put("text", variable.value);
            array.add(obj);
        }
        return array;
    }
    /**
     * Groups a session's answers by section: one JSON array per distinct section id, keyed by the
     * survey-relative section id, with empty sections left out. The reads run between the table's
     * open and beginTransaction calls and its endTransaction and close calls.
     */
    public JSONObject getAllQuestionResponsesForSession(long sessionID, int surveyId ){
        List<Integer> questionSections = null;
        JSONObject result = new JSONObject();
        questionResponseDB.open();
        questionResponseDB.beginTransaction();
        questionSections = questionResponseDB.getUniqueSectionIDsForSession(sessionID);
        for(Integer sectionID : questionSections){
            // The survey id prefix is stripped from the section id to form the key, e.g. section
            // 5012 in survey 50 gives "12".
            String key = ""+Utils.getDeformattedSectionId(sectionID, surveyId);
            JSONArray array = getQuestionResponsesForSection(sessionID, sectionID, surveyId);
            if(array.size() > 0){
                result.put(key, array);
            }
        }
        questionResponseDB.endTransaction();
        questionResponseDB.close();
        return result;
    }
    /**
     * Uses the full section id for the lookup; only the key built by the caller is shortened.
     */
    private JSONArray getQuestionResponsesForSection(long sessionID,int sectionID, int surveyId){
        List<QuestionResponse> questionResponses = questionResponseDB.findBySectionIDForSession(sectionID, sessionID);
        JSONArray array = new JSONArray();
        for(QuestionResponse response: questionResponses){
            array.add(QuestionResponse.toJSON(response, surveyId));
        }
        return array;

    }
    /**
     * Removes the session row, then its custom variables, then its question responses. Media
     * responses, device audit responses, sync logs and files are not touched here;
     * deleteMediaFiles and deleteDeviceAuditResponsesForSession handle files and audits.
     */
    public void deleteResponsesWithSessionID(long sessionID){
        deleteFromSessionWithID(sessionID);
        deleteFromCustomVariablesWithSessionID(sessionID);
        deleteFromQuestionResponseWithID(sessionID);
        questionResponseDB.close();
    }
    public void deleteMediaFiles(String surveyId, long sessionID){
        FileUtilities.deleteResponseMediaFileForSession(surveyId,sessionID,context);
    }
    /**
     * deleteLastResponse takes the section id as a string, the same way saveResponses passes it.
     */
    public void deleteQuestionResponseForSection(int sectionID, long sessionID){
        questionResponseDB.deleteLastResponse(sessionID, Integer.toString(sectionID));
    }
    private void deleteFromCustomVariablesWithSessionID(long sessionID){
        customVariableDB.deleteBySessionID(sessionID);
    }
    private void deleteFromSessionWithID(long sessionID){
        surveySessionDB.deleteSessionWithID(sessionID);
    }
    /**
     * Removes the session's audit rows and files, then marks the sync log COMPLETE only if no
     * media responses remain, as deleteMediaResponse does for the reverse case.
     */
    public void deleteDeviceAuditResponsesForSession(long sessionId){
        deviceAuditResponseTable.deleteResponsesForSession(sessionId);
        FileUtilities.deleteDeviceAuditFiles(sessionId,context);
        if(mediaResponseDB.getCountForSessionId(sessionId)==0)
            syncLogsTable.updateSyncStatus(String.valueOf(sessionId),String.valueOf(Utils.SyncStatus.COMPLETE.getValue()));
    }

    private void deleteFromQuestionResponseWithID(long sessionID){
        questionResponseDB.deleteResponseWithSessionID(sessionID);
    }

    public void updateSyncLogStatus(String sessionId,String status){
        syncLogsTable.updateSyncStatus(sessionId,status);
    }
    /**
     * Asks the platform Geocoder for up to two addresses at the session's coordinates and returns
     * the first. No result, or an IOException, gives null.
     */
    public Address reverseGeoCode(Context context, SurveySession session){

        Geocoder gcd = new Geocoder(context.getApplicationContext(), Locale.getDefault());
        List<Address> addresses = null;
        try {
            addresses = gcd.getFromLocation(session.latitude, session.longitude, 2);
            if (addresses != null && addresses.size() > 0) {
                return  addresses.get(0);
            }
        }catch (IOException ex){

        }
        return  null;
    }

    public String getDeviceKey(){
        return customerInfoDB.getDeviceKey();
    }
    public void deleteCustomerInfo(){
        customerInfoDB.deleteAll();
    }
    /**
     * Returns the stored password preference. When StringUtil.isEmpty finds none, it derives one
     * from the device key with Utils.getMD5StringForPassword and does not save it.
     */
    public String getPassword(){
        String password = PreferenceManager.getDefaultSharedPreferences(getInstance().context).getString("Password", "");
      if(StringUtil.isEmpty(password)){
          return  Utils.getMD5StringForPassword(getDeviceKey());
        }
        return password;
    }
    /**
     * commit writes synchronously, so the value is on disk when this method returns.
     */
    public void setPassword(String password){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getInstance().context);
        SharedPreferences.Editor preferenceEditor = sharedPref.edit();
        preferenceEditor.putString("Password", password);
        preferenceEditor.commit();
    }
    /**
     * Reads from the table rather than the cached record, so it returns the last value saved by
     * fillCustomerInfoTable.
     */
    public String getLastSync(){
        CustomerInfo customerInfo = getCustomInfoTable().getCustomerInfo();
        return customerInfo.lastSync;
    }
    public boolean isRefFileVersionUpdated(int id, int version){
        return rfvFileDB.isVersionUpdated(id,version);
    }
    public void updateOfflineSettingsValue(int id,String value){
        offlineSettingsTable.updateOfflineSettings(id,value);
    }
    /**
     * Writes the four values synchronously with commit and returns true in every case.
     */
    public boolean storeDataCenter(GlobalDataCenter dataCenter, String userName) {
        SharedPreferences.Editor editor = getContext().getSharedPreferences(GlobalDataCenter.PREF_DATA_CENTER, Context.MODE_PRIVATE).edit();
        editor.putString(GlobalDataCenter.API_KEY, dataCenter.mobileApiKey);
        editor.putString(GlobalDataCenter.API_URL, dataCenter.mobileApiUrl);
        editor.putString(GlobalDataCenter.IMAGE_URL, dataCenter.baseUrl);
        editor.putString(GlobalDataCenter.USER_NAME, userName);
        editor.commit();
        return true;
    }


    /**
     * Shifts the saved language index down by one when it is above 0, so 3 becomes 2 while 0 stays
     * 0. Each call shifts the index again, so it must run only once per migration.
     */
    public void updateLanguageIdWhileMigration() {
        int languageId=PreferenceManager.getDefaultSharedPreferences(context).getInt("appLanguage_index", 0);
        if(languageId>0){
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("appLanguage_index", languageId - 1);
            editor.commit();
        }
    }
    /**
     * Returns the language name and identifier for the saved index, plus the index itself. With
     * nothing saved, the index is 0, which is English.
     */
    public  JSONObject getLanguageIndexPreference() {
        int index = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getInt("appLanguage_index", 0);
        JSONObject languageInfo= getLanguageIDandNameAccordingToTheIndex(index);
        languageInfo.put("index", index);
        return languageInfo;
    }
    /**
     * Fixed mapping of indexes 0 to 10 onto a language name and code. Any other index, negative
     * values included, falls back to English.
     */
    public JSONObject getLanguageIDandNameAccordingToTheIndex(int index) {
        JSONObject languageInfo= new JSONObject();
        switch (index) {
            case 0:
                languageInfo.put("language", "English");
                languageInfo.put("identifier", "en");
                break;
            case 1:
                languageInfo.put("language", "Arabic");
                languageInfo.put("identifier", "ar");
                break;
            case 2:
                languageInfo.put("language", "Portuguese");
                languageInfo.put("identifier", "pt");
                break;
            case 3:
                languageInfo.put("language", "Spanish");
                languageInfo.put("identifier", "es");
                break;
            case 4:
                languageInfo.put("language", "German");
                languageInfo.put("identifier", "de");
                break;
            case 5:
                languageInfo.put("language", "French");
                languageInfo.put("identifier", "fr");
                break;
            case 6:
                languageInfo.put("language", "Japan");
                languageInfo.put("identifier", "ja");
                break;
            case 7:
                languageInfo.put("language", "Chinese");
                languageInfo.put("identifier", "zho");
                break;
            case 8:
                languageInfo.put("language", "Georgian");
                languageInfo.put("identifier", "ka");
                break;
            case 9:
                languageInfo.put("language", "Hebrew");
                languageInfo.put("identifier", "he");
                break;
            case 10:
                languageInfo.put("language", "Vietnamese");
                languageInfo.put("identifier", "vi");
                break;
            default:
                languageInfo.put("language", "English");
                languageInfo.put("identifier", "en");
                break;
        }
        return languageInfo;
    }
    /**
     * apply writes asynchronously, unlike the commit used in setPassword.
     */
    public void saveLanguageIndexPreference(int index) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext()).edit();
        editor.putInt("appLanguage_index", index);
        editor.apply();
    }
    /**
     * A boolean in the ImagesMigrate preferences file guards the move, so later calls do nothing.
     * The flag is set only after moveResponsesFile returns.
     */
    public void migrateResponseImages(Activity activity){
        SharedPreferences settings = activity.getSharedPreferences("ImagesMigrate", Context.MODE_PRIVATE);
        boolean isFilesMigrated = settings.getBoolean("isImagesMigrate", false);
        if (!isFilesMigrated) {
            //moves response files to the new location, only once
            FileUtilities.moveResponsesFile(activity);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("isImagesMigrate", true);
            editor.apply();

        }
    }
     /*
    * DB methods calls
     */
    public CustomVariableTable getCustomVariableTable(){
        if(customVariableDB == null){
            customVariableDB = new CustomVariableTable(getContext());
        }
        return customVariableDB;
    }
    /**
     * Accessors like this create their table on first use from getContext(), which is null until
     * init or setContextIfNull has run.
     */
    public CustomerInfoTable getCustomInfoTable(){
        if(customerInfoDB == null){
            customerInfoDB = new CustomerInfoTable(getContext());
        }
        return customerInfoDB;
    }
    public GlobalDataCentersTable getGlobalDataCentersTable(){
        if(globalDataCentersTable == null){
            globalDataCentersTable = new GlobalDataCentersTable(getContext());
        }
        return globalDataCentersTable;
    }
    public SurveySessionTable getSurveySessionTable(){
        if(surveySessionDB == null){
            surveySessionDB = new SurveySessionTable(getContext());
        }
        return surveySessionDB;
    }
    public SurveyTable getSurveyTable(){
        if(surveysDB == null){
            surveysDB = new SurveyTable(getContext());
        }
        return surveysDB;
    }
    public RFVFileTable getRfvFileTable(){
        if(rfvFileDB == null){
            rfvFileDB = new RFVFileTable(getContext());
        }
        return rfvFileDB;
    }
    public SectionTable getSectionTable(){
        if(sectionsDB == null){
            sectionsDB = new SectionTable(getContext());
        }
        return sectionsDB;
    }
    public CategoryTable getCategoryTable(){
        if(categoryTable==null){
            categoryTable= new CategoryTable(getContext());
        }
        return categoryTable;
    }
    public ServerSettingTable getServerSettingTable(){
        if(serverSettingDB == null){
            serverSettingDB = new ServerSettingTable(getContext());
        }
        return serverSettingDB;
    }
    public QuestionTable getQuestionTable(){
        if(questionsDB == null){
            questionsDB = new QuestionTable(getContext());
        }
        return questionsDB;
    }
    public AnswerTable getAnswerTable(){
        if(answersDB == null){
            answersDB = new AnswerTable(getContext());
        }
        return answersDB;
    }
    public SurveyPartTable getSurveyPartTable(){
        if(surveyPartTable==null){
            surveyPartTable = new SurveyPartTable(getContext());
        }
        return surveyPartTable;
    }
    public BlockRandomizerTable getBlockRandomizerTable(){
        if(blockRandomizerTable==null){
            blockRandomizerTable = new BlockRandomizerTable(getContext());
        }
        return blockRandomizerTable;
    }
    public SurveyLanguageTable getSurveyLanguageTable(){
        if(surveyLanguageDB == null){
            surveyLanguageDB = new SurveyLanguageTable(getContext());
        }
        return surveyLanguageDB;
    }
    public LanguageValidationTable getLanguageValidationTable(){
        if(languageValidationDB == null){
            languageValidationDB = new LanguageValidationTable(getContext());
        }
        return languageValidationDB;
    }
    public LanguageContentTable getLanguageContentTable(){
        if(languageContentDB == null){
            languageContentDB = new LanguageContentTable(getContext());
        }
        return languageContentDB;
    }
    public DeviceAuditTable getDeviceAuditTable(){
        if(deviceAuditTable==null){
            deviceAuditTable= new DeviceAuditTable(getContext());
        }
        return deviceAuditTable;
    }
    public DeviceVariableTable getDeviceVariableTable(){
        if(deviceVariableTable==null){
            deviceVariableTable= new DeviceVariableTable(getContext());
        }
        return deviceVariableTable;
    }
    public DeviceAuditResponseTable getDeviceAuditResponseTable(){
        if(deviceAuditResponseTable==null){
            deviceAuditResponseTable = new DeviceAuditResponseTable(getContext());
        }
        return deviceAuditResponseTable;
    }
    public ThemesTable getThemesTable(){
        if(themesTable==null){
            themesTable= new ThemesTable(getContext());
        }
        return themesTable;
    }
    /**
     * Uses answersDB directly, so init must have run first.
     */
    public Answer findAnswerByID(int answerID){
        return answersDB.getAnswerByAnswerId(answerID);
    }
    public List<QuestionResponse> getQuestionResponsesBySessionId(long sessionId){
        return questionResponseDB.findBySession(sessionId);
    }

    public void markTransition(){
        markTransition("default");
    }
    /**
     * Maps each label to the time of its latest markTransition call, in epoch milliseconds;
     * calling again with the same label overwrites the earlier time.
     */
    private HashMap<String, Long> lastTransitionTime = new HashMap<String, Long>();
    public void markTransition(String message){
        lastTransitionTime.put(message, System.currentTimeMillis());

    }
    /**
     * Location capture needs both the local offline flag and the matching server setting to parse
     * as true. Boolean.parseBoolean treats anything other than true, in any case, as false. A
     * missing offline setting gives false.
     */
    public boolean isCaptureLocationData(){
        OfflineSettings offlineSetting =  offlineSettingsTable.getOfflineSettingById(OfflineSettings.SettingIDs.CAPTURE_LOCATION);
        if(offlineSetting!=null) {
            boolean offlineflag = Boolean.parseBoolean(offlineSetting.value);
            ServerSetting serverSetting = serverSettingDB.getServerSettingsByName(offlineSetting.serverIdentifier);
            return offlineflag && Boolean.parseBoolean(serverSetting.value);
        }
        return false;
    }
    /**
     * Clears the default preferences and the data center preferences, then deletes the files
     * directly inside the external directory. File.delete does not remove non-empty subfolders,
     * and errors are printed.
     */
    public void clearPreferences(Context context) {
        Log.d("DbManager", "Clear Preferences...");
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply();
        getContext().getSharedPreferences(GlobalDataCenter.PREF_DATA_CENTER, Context.MODE_PRIVATE).edit().clear().apply();
        try {
            File dir = FileUtilities.getExternalDirectory(GlobalDataManager.getInstance().getContext());
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                for (File f : Arrays.asList(files)) {
                    f.delete();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    public boolean isSyncFailedForSession(long sessionId){
        return syncLogsTable.isSyncFailedForSession(sessionId);
    }
    /**
     * sessionId, surveyId and responseSetId must be numeric, because each is parsed to long before
     * saving. The time uses the default locale, with the day, short month name and year before the
     * T. Saving goes through saveSyncLog, so failures are only printed.
     */
    public void saveSyncLogsInDB(String sessionId,String surveyId, String responseSetId, String message, String status){
        final java.text.DateFormat df = new SimpleDateFormat("dd-MMM-yyyy'T'HH:mm:ssZ", Locale.getDefault());
        String syncDateTime = df.format(new Date());
        SyncLogs syncLogs = new SyncLogs();
        syncLogs.surveyId = Long.parseLong(surveyId);
        syncLogs.sessionId = Long.parseLong(sessionId);
        syncLogs.responseSetId = Long.parseLong(responseSetId);
        syncLogs.syncStatus = status;
        syncLogs.syncDateTime = syncDateTime;
        syncLogs.deviceKey = getInstance().getDeviceKey();
        syncLogs.message = message;
        getInstance().saveSyncLog(syncLogs);
    }
    /**
     * qType 21, 22, 23 and 24 count as responses that carry image data; every other type returns
     * false.
     */
    public boolean doesResponseHasImageData(int qType){
        if(qType==24||qType==22||qType==21||qType==23){
            return true;
        }
        return false;
    }

}
