/*
 * Writes every stored survey session out as JSON text files on external storage, as a backup taken
 * either on sync or on app launch. createResponsesBackupOnSdCard walks all sessions and turns each
 * into a JSON object with getSessionJSON, which gathers question responses, location, device
 * audits and custom variables from the GlobalDataManager tables. The growing array is flushed to a
 * numbered file whenever it passes 10 MB, and the remainder is flushed at the end.
 * writeFilesOnSdCard picks the target path by backup mode, in launch mode copies the response
 * SQLite database first, and after each write prunes dated folders older than three months.
 */
package com.dalmerel.backupAndExport;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.ReactApplicationContext;
import com.dalmerel.R;
import com.dalmerel.database.FileLocationContext;
import com.dalmerel.database.SurveyPocketDatabaseHelper;
import com.dalmerel.manager.GlobalDataManager;
import com.dalmerel.model.Answer;
import com.dalmerel.model.DeviceAuditResponse;
import com.dalmerel.model.QuestionResponse;
import com.dalmerel.model.SurveySession;
import com.dalmerel.utils.FileUtilities;
import com.dalmerel.utils.StringUtil;
import com.dalmerel.utils.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.dalmerel.backupAndExport.QuestionTypesInResponses.*;

public class ResponsesBackup {
    /**
     * Values accepted as backUpMode by writeFilesOnSdCard; any other value leaves the output file
     * null.
     */
    public static final int RESPONSES_BACKUP_ON_SYNC = 0;
    public static final int RESPONSES_BACKUP_ON_APP_LAUNCH = 1;

    /**
     * Lazily created shared instance; the class keeps no other state, so each backup run starts
     * fresh.
     */
    private static ResponsesBackup instance;

    /**
     * Creates the instance on first call and returns the same one afterwards; there is no locking
     * around the null check.
     */
    public static ResponsesBackup getInstance(){
        if(instance == null){
            instance = new ResponsesBackup();
        }
        return instance;
    }

    public void createResponsesBackupOnSdCard(final String key,final int backUpMode,final ReactApplicationContext context){

        if(context == null)return;
        // An empty key skips the whole backup, since the key is part of every output file name.
        if(StringUtil.isNotEmpty(key)){
            // GlobalDataManager needs a context before its tables can be read, so it is set here
            // from the application context.
            GlobalDataManager.getInstance().setContextIfNull(context.getApplicationContext());
            List<SurveySession> surveySessions = GlobalDataManager.getInstance().getSurveySessionTable().getAll();
            // With no sessions nothing is written, and older backup folders are not pruned either,
            // because pruning runs only after a write.
            if(surveySessions.size() > 0){
                JSONArray jsonArray = new JSONArray();
                int fileNum = 0;
                for(SurveySession session : surveySessions){
                    JSONObject sessionJSON = new JSONObject();
                    try{
                        // If building the JSON throws, the assignment never happens, so
                        // sessionJSON stays the empty object made above and gets only an
                        // "Exception" entry with the stack trace.
                        sessionJSON = getSessionJSON(session,context);
                    }catch (Exception e){
                        e.printStackTrace();
                        sessionJSON.put("Exception",Log.getStackTraceString(e));
                    }
                    // A session that failed is still added, so the backup keeps one entry per
                    // session.
                    jsonArray.add(sessionJSON);

                    // Write out a separate file once the batch grows beyond 10 MB
                    long sizeInMb = jsonArray.toJSONString().getBytes().length / 1024 / 1024;
                    // Integer division truncates, so a split happens only from 11 MB up:
                    // 11,534,336 bytes gives 11 > 10, while 11,000,000 bytes gives 10 and waits
                    // for the next session.
                    if(sizeInMb > 10){
                        String stringBody = jsonArray.toString();
                        // Split files are numbered from 1. The leftover batch written after the
                        // loop takes the next number, or 0 when no split happened.
                        fileNum ++;
                        // The whole batch, including the session that pushed it over the limit,
                        // goes into this file, and a new empty array starts the next batch.
                        writeFilesOnSdCard(key,stringBody,backUpMode,context,fileNum);
                        jsonArray = new JSONArray();
                    }
                }
                // Both Exception and Error are caught here, so a failure while serialising or
                // writing the last batch is logged instead of reaching the React caller.
                try{
                    if(jsonArray.size() > 0){
                        String stringBody = jsonArray.toString();
                        // With two earlier splits written as _1 and _2, the leftover becomes _3;
                        // with no splits it is written as _0.
                        if(fileNum > 0){fileNum ++;}
                        writeFilesOnSdCard(key,stringBody,backUpMode,context,fileNum);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }catch (Error e){
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Writes one batch to a file whose location depends on backUpMode, overwriting any file of the
     * same name. IOExceptions are logged and swallowed, so the caller cannot tell whether the
     * write happened.
     */
    private void writeFilesOnSdCard(final String key, String stringBody, final int backUpMode, Context context,int fileNum){
        try {
            File extFilesDir = FileUtilities.getExternalDirectory(context);
            // If external storage is not writable, nothing is written and no pruning happens.
            if (extFilesDir.canWrite()) {

                File outDirectory = new File(extFilesDir,context.getString(R.string.app_name));
                if(!outDirectory.exists()){outDirectory.mkdirs();}

                Calendar c = Calendar.getInstance();
                // Calendar.MONTH is zero-based, hence the +1; the parts are not zero-padded, so
                // the folder name has the form year-month-day with one-digit months and days kept
                // short.
                String backupFilePath = ""+c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH);

                File dataFileOutput;
                if(backUpMode == RESPONSES_BACKUP_ON_SYNC){
                    File dirDate = new File(outDirectory,backupFilePath);
                    if(!dirDate.exists()){dirDate.mkdirs();}

                    DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String currentDate = dateFormat.format(new Date());

                    // The name is key, the formatted date, the hour and minute (14:07 gives
                    // "14hrs_7min") and the batch number. Two backups with the same key in the
                    // same minute and batch number overwrite each other.
                    dataFileOutput = new File(dirDate,""+key+"_"+currentDate+"_"+c.get(Calendar.HOUR_OF_DAY)+ "hrs_"+c.get(Calendar.MINUTE)+ "min_"+fileNum+".txt");
                    dataFileOutput.createNewFile();
                }
                else if(RESPONSES_BACKUP_ON_APP_LAUNCH == backUpMode){
                    // In launch mode the response database is copied beside the backups before the
                    // JSON file is created.
                    exportSQLitefile(context);
                    FileLocationContext fileLocationContext = new FileLocationContext(context);
                    dataFileOutput = fileLocationContext.getBackupFile(key,fileNum);
                    dataFileOutput.createNewFile();
                }
                else{
                    dataFileOutput = null;
                }
                // Append is false, so an existing file with this name is replaced rather than
                // extended.
                FileWriter writer = new FileWriter(dataFileOutput, false);
                try (BufferedWriter buffWriter = new BufferedWriter(writer)) {
                    buffWriter.write(stringBody);
                }
                // Pruning runs after every written batch and looks only at the top-level entries
                // of the app folder.
                checkAndRemoveOlderFile(outDirectory);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Deletes top-level entries of outDirectory whose names parse as a date older than three
     * months. Entries whose names do not begin with a yyyy-MM-dd date throw on parsing and are
     * skipped, so the database copy and other files are left alone.
     */
    private void checkAndRemoveOlderFile(File outDirectory){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setLenient(false);

        Calendar dateBefore3Months = Calendar.getInstance();
        // The cutoff is three calendar months before the current moment, including the current
        // time of day.
        dateBefore3Months.add(Calendar.MONTH, -3);

        File[] files = outDirectory.listFiles();
        if(files != null && files.length > 0){
            for(File file : files){
                try{
                    // Non-lenient parsing rejects impossible dates such as month 13 instead of
                    // rolling them over.
                    Date date = sdf.parse(file.getName());
                    if(isThisDateBefore3Months(date,dateBefore3Months)){
                        // Only files directly inside a dated folder are removed before the folder
                        // itself, so the folder delete succeeds only if it had no subfolders.
                        if(file.isDirectory()){
                            String[] innerFiles = file.list();
                            for(int j=0;j < innerFiles.length;j++)
                            {
                                new File(file, innerFiles[j]).delete();
                            }
                        }
                        file.delete();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true only when the date is strictly before the cutoff. A folder dated exactly three
     * months ago parses to midnight, so at 10:00 today it falls before the 10:00 cutoff and is
     * deleted.
     */
    private boolean isThisDateBefore3Months(Date dateToCheck,Calendar dateBefore3Months){
        try{
            if (dateToCheck.before(dateBefore3Months.getTime())) {
                return true;
            } else {
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies the response SQLite database to a fixed file name in the app folder, so each launch
     * backup replaces the previous copy. It does nothing if storage is not writable.
     */
    private void exportSQLitefile(Context context){
        File sd = FileUtilities.getExternalDirectory(context);

        if (sd.canWrite()) {
            File currentDB = new FileLocationContext(context).getDatabasePath(SurveyPocketDatabaseHelper.RESPONSE_DATABASE_NAME);

            File outDirectory = new File(sd,context.getString(R.string.app_name));
            if(!outDirectory.exists()){outDirectory.mkdirs();}

            try {
                File backupDB = new File(outDirectory, context.getString(R.string.app_name)+"_Response.sqlite");
                backupDB.createNewFile();

                // copyFiles closes both files whether the copy worked or not.
                FileUtilities.copyFiles(currentDB, backupDB);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one session entry: a root object holding the survey id, the session id and a
     * single-element "responses" array. Sections for location, device audit and custom variables
     * each catch their own exceptions, so a failure there drops only that section.
     */
    public JSONObject getSessionJSON(SurveySession session, ReactApplicationContext context) {
        GlobalDataManager.getInstance().markTransition("sessionjson");
        JSONArray responseSessionArray = new JSONArray();
        JSONObject rootSessionObj = new JSONObject();
        rootSessionObj.put("id", session.surveyID);
        rootSessionObj.put("sessionID", session.id);

        JSONObject sessionObj = new JSONObject();
        sessionObj.put("results", getSessionResponsesArray(session, context));
        // Completion is sent as 1 or 0, while terminate keeps the session field as it is.
        sessionObj.put("isComplete", (session.complete ? 1 : 0));
        sessionObj.put("terminate", session.terminated);

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("country", " ");
            jsonObject.put("countrycode", " ");
            jsonObject.put("state", " ");
            jsonObject.put("locality", " ");
            jsonObject.put("latitude", 0);
            jsonObject.put("longitude", 0);

            // With capture off, placeholder blanks and zero coordinates are sent. With capture on
            // and the network up, geocoded names are sent with the stored coordinates. With
            // capture on and no network, "userlocation" is left out.
            if(!GlobalDataManager.getInstance().isCaptureLocationData()){
                sessionObj.put("userlocation", jsonObject);
            }else{
                if (Utils.isNetWorkAvailable(context)) {
                    jsonObject = new JSONObject();
                    Address address = reverseGeoCode(session, context);
                    // If geocoding finds nothing, only latitude and longitude are sent, and none
                    // of the name fields are present.
                    if(address != null){
                        jsonObject.put("country", address.getCountryName());
                        jsonObject.put("countrycode", address.getCountryCode());
                        jsonObject.put("state", address.getAdminArea());
                        jsonObject.put("region", address.getSubAdminArea());
                        jsonObject.put("locality", address.getLocality());
                    }
                    jsonObject.put("latitude", session.latitude);
                    jsonObject.put("longitude", session.longitude);
                    sessionObj.put("userlocation", jsonObject);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            // Audit rows are looked up by the session id as a string. An exception on any row
            // loses the whole array, because the array is attached only after the loop ends.
            List<DeviceAuditResponse> deviceAuditResponses = GlobalDataManager.getInstance().getDeviceAuditResponseTable().findBySessionId(""+session.id);
            if(deviceAuditResponses.size() > 0){
                JSONArray deviceAuditArray = new JSONArray();
                for(DeviceAuditResponse deviceAuditResponse : deviceAuditResponses){
                    JSONObject jsonObject = new JSONObject();
                    // A non-numeric auditType throws here and drops the "deviceAudit" key for this
                    // session.
                    jsonObject.put("auditResponseType", Integer.parseInt(deviceAuditResponse.auditType));
                    jsonObject.put("startQuestionID", deviceAuditResponse.startQuestionID);
                    jsonObject.put("endQuestionID", deviceAuditResponse.endQuestionID);

                    // An empty location or the literal "0" means there is no file, so binaryData
                    // is sent as an empty string.
                    if(!deviceAuditResponse.fileLocation.matches("") && !deviceAuditResponse.fileLocation.matches("0")){
                        jsonObject.put("binaryData", FileUtilities.createBinaryStreamData(deviceAuditResponse.fileLocation, context));
                    }else{
                        jsonObject.put("binaryData", "");
                    }

                    // Timestamps use US-locale digits and a numeric zone offset; a null timestamp
                    // becomes an empty string.
                    jsonObject.put("timestamp", (deviceAuditResponse.timestamp != null ? new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(deviceAuditResponse.timestamp) : ""));
                    jsonObject.put("fileName", deviceAuditResponse.fileName);

                    // An empty latitude leaves out both coordinates; longitude is parsed without
                    // its own check.
                    if(!deviceAuditResponse.latitude.matches("")){
                        jsonObject.put("latitude", Double.parseDouble(deviceAuditResponse.latitude));
                        jsonObject.put("longitude", Double.parseDouble(deviceAuditResponse.longitude));
                    }

                    deviceAuditArray.add(jsonObject);
                }
                sessionObj.put("deviceAudit", deviceAuditArray);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        sessionObj.put("deviceData", Utils.getDeviceConfigurationData(context));

        // Without a start time, the creation date falls back to the moment of export.
        if (session.startTime != null)
        {
            sessionObj.put("creationDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(session.startTime));
        }
        else
        {
            sessionObj.put("creationDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date()));
        }

        // Start and end times are stored as raw values, so their JSON form follows fastjson's
        // defaults rather than the pattern used for creationDate.
        sessionObj.put("startTime", session.startTime);
        sessionObj.put("endTime", session.endTime);

        // Duration is sent only when both ends of the session are known.
        if(session.startTime != null && session.endTime != null)
        {
            sessionObj.put("timeTaken", session.duration);
        }

        // Not inside a try: a non-numeric languageID throws out of this method, and the caller
        // then records the session as an "Exception" object.
        sessionObj.put("languageID", Integer.parseInt(session.languageID));
        sessionObj.put("score", session.score);
        try
        {
            JSONArray customVariableResultArray = new JSONArray();

            // Custom variables come from their own table keyed by variable id, and each index is
            // sent as a string.
            Map<Integer,String> variableMap = GlobalDataManager.getInstance().getCustomVariableTable().getBySessionIDMap(session.id);
            for (Integer variableID : variableMap.keySet())
            {
                String text = variableMap.get(variableID);
                // The session's own map is updated for every entry, including null texts, but only
                // non-null texts are exported.
                session.customVariables.put(variableID, text);
                if (text != null)
                {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("index", variableID + "");
                    jsonObj.put("text", text);
                    customVariableResultArray.add(jsonObj);
                }
            }
            sessionObj.put("customVariableResult", customVariableResultArray);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The single session object is wrapped in an array under "responses".
        responseSessionArray.add(sessionObj);
        rootSessionObj.put("responses", responseSessionArray);

        return rootSessionObj;
    }

    /**
     * Maps each stored question response to an object that always starts with questionID and
     * answerID. The question type then adds its own fields, and types not listed below keep only
     * the two ids. Only upload types with no stored file name are left out entirely.
     */
    private JSONArray getSessionResponsesArray(SurveySession session, ReactApplicationContext context){
        JSONArray jsonArray = new JSONArray();
        for(QuestionResponse questionResponse : GlobalDataManager.getInstance().getQuestionResponsesBySessionId(session.id)){
            JSONObject jsonObject = new JSONObject();
            boolean isObjectValid = true;
            jsonObject.put("questionID", questionResponse.questionID);
            jsonObject.put("answerID", questionResponse.answerID);
            // The answer may be null, in which case the choice types add nothing beyond the ids.
            Answer answer = GlobalDataManager.getInstance().findAnswerByID(questionResponse.answerID);
            switch (questionResponse.qType) {
                case TYPE_U_SUBTYPE_A_UNICHOICE_RADIO:
                case TYPE_M_SUBTYPE_A_MULTICHOICE_CHECK_BOX:
                case TYPE_U_SUBTYPE_B_UNICHOICE_DROPDOWN:
                case TYPE_U_SUBTYPE_C_UNICHOICE_RADIO_IMAGE:
                case TYPE_M_SUBTYPE_C_MULTICHICE_CHECK_BOX_IMAGE: {
                    // Free text is sent only for "other" options, along with exploded text and the
                    // randomisation flag when the answer enables them.
                    if (answer != null && answer.otherOption) {
                        jsonObject.put("text", questionResponse.answer);
                    }
                    if (answer != null && answer.dynamicExplode) {
                        jsonObject.put("dynamicExplodeText", questionResponse.dynamicText);
                    }
                    if (answer != null && answer.excludeRandomize) {
                        jsonObject.put("excludeRandomize", questionResponse.excludeRandomize);
                    }
                    break;
                }
                case TYPE_T_OPEN_ENDED:
                case TYPE_T_SUBTYPE_H_CAPTCHA:
                case TYPE_B_SUBTYPE_M_NUMERIC_SLIDER:
                case TYPE_K_PANEL_RECRUITEMENT:
                case TYPE_B_SUBTYPE_C_MATRIX_SPREADSHEET:
                case TYPE_4_STAR_RATING:
                case TYPE_T_SUBTYPE_F_BARCODE:
                case TYPE_T_SUBTYPE_S_TIMER:
                case TYPE_N_SUBTYPE_A_NET_PROMOTER:
                case TYPE_2_SUBTYPE_B_LOOKUP: {
                    jsonObject.put("text", questionResponse.answer);
                    break;
                }
                case TYPE_H_SUBTYPE_AB_SMARTVALIDATOR:
                    jsonObject.put("rank", questionResponse.answer);
                    break;

                case TYPE_6_SUBTYPE_A:
                    jsonObject.put("storeLocator", questionResponse.answer);
                    break;

                // Radio and checkbox matrices always send dynamic text, while the dropdown matrix
                // below sends it only when the answer enables explosion.
                case TYPE_B_SUBTYPE_A_MATRIX_RADIO:
                case TYPE_B_SUBTYPE_B_MATRIX_CHECKBOX:
                    jsonObject.put("dynamicExplodeText", questionResponse.dynamicText);
                    break;
                case TYPE_B_SUBTYPE_D_MATRIX_DROPDOWN:
                    if (answer != null && answer.dynamicExplode) {
                        jsonObject.put("dynamicExplodeText", questionResponse.dynamicText);
                    }
                    break;

                case TYPE_S_SUBTYPE_N_CONSTANT_SUM:
                    try
                    {
                        // A value that does not parse as a double leaves "rank" out, but the
                        // response is still exported.
                        double value = Double.parseDouble(questionResponse.answer);
                        jsonObject.put("rank", value);
                    }
                    catch (NumberFormatException nfe)
                    {
                        nfe.printStackTrace();
                    }
                    break;

                case TYPE_R_RANKING:
                    try
                    {
                        // Same as the constant sum case, but the rank must be an integer.
                        int value = Integer.parseInt(questionResponse.answer);
                        jsonObject.put("rank", value);
                    }
                    catch (NumberFormatException nfe)
                    {
                        nfe.printStackTrace();
                    }
                    break;

                case TYPE_E_SUBTYPE_A_DATE_TIME:
                    jsonObject.put("date", questionResponse.answer);
                    break;

                case TYPE_L_SUBTYPE_D_AUDIO:
                case TYPE_L_SUBTYPE_A_FILE:
                case TYPE_L_SUBTYPE_C_VIDEO:
                case TYPE_L_SUBTYPE_E_SIGNATURE:
                    // Upload answers are only sent when a stored file name is present
                    if (questionResponse.answer != null && questionResponse.answer.length() > 0 && questionResponse.answer.contains("_")) {
                        jsonObject.put("binaryData", FileUtilities.createBinaryStreamData(questionResponse.answer, context));
                        jsonObject.put("text", FileUtilities.stripFilename(questionResponse.answer));
                    } else {
                        // An empty or unnamed upload drops the whole response from the array, not
                        // just its binary data.
                        isObjectValid = false;
                    }
                    break;

                case TYPE_W_CONJOINT_DISCRETE:{
                    // Replaces the answerID set above with the form returned by
                    // getDeformattedAnswerId for this question.
                    jsonObject.put("answerID", Answer.getDeformattedAnswerId(questionResponse.questionID, questionResponse.answerID));
                    break;

                }

                case TYPE_BUDGET_SCALE: {
                    // The ids are written again with the same values; only "text" is new for this
                    // type.
                    jsonObject.put("questionID", questionResponse.questionID);
                    jsonObject.put("answerID", questionResponse.answerID);
                    jsonObject.put("text", questionResponse.answer);
                    break;
                }

                case TYPE_P_SUBTYPE_A_TP_MOMENT_BY_MOMENT:
                case TYPE_P_SUBTYPE_B_TP_CUE_POINT:
                    jsonObject.put("spTubepulse", questionResponse.answer);
                    break;

                // Heatmap responses carry the source answer alongside the rank value.
                case TYPE_1_SUBTYPE_A_HEATMAP:
                    jsonObject.put("rank", questionResponse.answer);
                    jsonObject.put("sourceAnswerID", questionResponse.sourceAnswerID);
                    break;
            }
            if(isObjectValid)jsonArray.add(jsonObject);
        }
        return jsonArray;
    }

    /**
     * Looks up the session coordinates with the device's default locale, so names come back in
     * that locale's language. Returns null when there is no result or an IOException occurs.
     */
    private Address reverseGeoCode(SurveySession session,Context context){
        Geocoder geocoder = new Geocoder(context.getApplicationContext(), Locale.getDefault());
        // Address found using the Geocoder.
        ArrayList<Address> addresses = null;
        try {
            // Up to two matches are requested, but only the first is used.
            addresses = (ArrayList<Address>) geocoder.getFromLocation(session.latitude, session.longitude, 2);
            if (addresses != null && addresses.size() > 0) {
                return addresses.get(0);
            }
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
        }
        return null;
    }
}
