/*
 * Exposes the app's local survey store and device settings to React Native JavaScript as a bridge
 * module. Most methods fetch or change data through the GlobalDataManager singleton and return the
 * result through a Callback, usually as a fastjson string. Saving takes a session JSON plus a
 * response JSON keyed by section id, turns them into SurveySession, QuestionResponse and
 * MediaResponse models, and stores them section by section. Other methods list surveys, responses
 * and settings, delete uploaded or obsolete responses, handle backups, restarts and full data
 * wipes, and resolve the device's location into a country, state and locality.
 */
package com.dalmerel.reactinterface;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.dalmerel.MainActivity;
import com.dalmerel.QuestionTypeModule.ReferencePostalAddress;
import com.dalmerel.backupAndExport.DatabaseBackup;
import com.dalmerel.database.FileLocationContext;
import com.dalmerel.deviceaudit.GeoLocationManager;
import com.dalmerel.manager.GlobalDataManager;
import com.dalmerel.manager.HTMLLocationManager;
import com.dalmerel.model.DeviceVariable;
import com.dalmerel.model.LanguageValidation;
import com.dalmerel.model.MediaResponse;
import com.dalmerel.model.OfflineSettings;
import com.dalmerel.model.QuestionResponse;
import com.dalmerel.model.ServerSetting;
import com.dalmerel.model.Survey;
import com.dalmerel.model.SurveySession;
import com.dalmerel.model.Themes;
import com.dalmerel.textToSpeech.TextToSpeechUtil;
import com.dalmerel.utils.AppPermissionUtils;
import com.dalmerel.utils.StringUtil;
import com.dalmerel.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class DatabaseInterfaceModule extends ReactContextBaseJavaModule {

    private static int checking = 1;

    /**
     * The context this module was built with, kept for the Utils, location and geocoding calls
     * that need one.
     */
    private ReactApplicationContext reactContext;

    /**
     * Package-private, so only code in com.dalmerel.reactinterface can construct the module.
     */
    DatabaseInterfaceModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void initDatabase() {
        // Gives the manager singleton a file-location context built from the React application
        // context. There is no callback, so JavaScript gets no signal when this finishes.
        GlobalDataManager.getInstance().init(new FileLocationContext(this.getReactApplicationContext()));
    }

    @ReactMethod
    public void isLoggedIn(Callback successCallback, Callback errorCallback) {
        String deviceKey = GlobalDataManager.getInstance().getDeviceKey();
        String password = GlobalDataManager.getInstance().getPassword();
        // Only null counts as logged out, so an empty stored key or password still reaches the
        // success path, which receives the key and the password as two arguments.
        if (deviceKey != null && password != null) {
            successCallback.invoke(deviceKey, password);
        } else {
            errorCallback.invoke();
        }
    }

    @ReactMethod
    public void setPassword(String password, Callback successCallback) {
        GlobalDataManager.getInstance().setPassword(password);
        // The success callback fires unconditionally after the manager stores the value.
        successCallback.invoke();
    }

    @ReactMethod
    public void saveSession(String sessionString, String questionResponseString, Callback callback) {
        // Text-to-speech is released before any saving, even when the session string turns out to
        // be empty.
        TextToSpeechUtil.getInstance().releaseTextToSpeech();
        if (!Utils.stringIsNullOrEmpty(sessionString)) {
            JSONObject jsonObject = JSONObject.parseObject(sessionString);
            SurveySession surveySession = SurveySession.fromJSON(jsonObject);
            // An end time of epoch 0 marks a session that was never closed. It is replaced with
            // the current time, for example 0 becomes now in milliseconds, converted by
            // Utils.getTimeStampfromTime.
            if (surveySession.endTime.getTime() == 0) {
                surveySession.endTime = Utils.getTimeStampfromTime(new Date().getTime());
            }
            // The session is stored before its responses, which are then linked to the id parsed
            // from the same session JSON.
            GlobalDataManager.getInstance().saveSession(surveySession);
            if (!Utils.stringIsNullOrEmpty(questionResponseString)) {
                JSONObject question = JSONObject.parseObject(questionResponseString);
                saveQuestionResponses(surveySession.surveyID, question, surveySession.id);
            }
        }
        // Reached whether or not anything was saved. A malformed JSON string throws during
        // parsing, and then the callback is never reached.
        callback.invoke();
    }

    @ReactMethod
    public void getSurveyById(int surveyId, Callback callback) {
        // An unknown survey id yields "{}" instead of an error, so JavaScript must check for an
        // empty object.
        Survey survey = GlobalDataManager.getInstance().getSurveyTable().getSurveyBySurveyId(surveyId);
        if (survey != null) {
            JSONObject json = Survey.toJSON(survey);
            callback.invoke(json.toJSONString());
            return;
        }
        callback.invoke(new JSONObject().toString());
    }

    /**
     * Overwrites the session's end time with now on every call. A non-numeric sessionId throws
     * from Long.parseLong.
     */
    @ReactMethod
    public void saveQuestionResponses(String sessionId, String questionResponseString, Callback callback) {
        TextToSpeechUtil.getInstance().releaseTextToSpeech();
        if (sessionId != null && questionResponseString != null) {
            JSONObject questionResponses = JSONObject.parseObject(questionResponseString);

            // Sessions are looked up by the numeric id. A missing or invalid session leaves the
            // responses unsaved, but the callback below still fires.
            SurveySession surveySession = GlobalDataManager.getInstance().getSurveySessionTable()
                    .getSessionByID(Long.parseLong(sessionId));

            if (surveySession != null && surveySession.isValid()) {
                surveySession.endTime = Utils.getTimeStampfromTime(new Date().getTime());
                GlobalDataManager.getInstance().saveSession(surveySession);
                // The session's own surveyID is used here, so the caller never has to pass one.
                saveQuestionResponses(surveySession.surveyID, questionResponses, Long.parseLong(sessionId));
            }
        }
        callback.invoke();
    }

    @ReactMethod
    public void createDatabaseBackup() {
        // Fire-and-forget. No callback reports whether the backup succeeded.
        DatabaseBackup databaseBackup = new DatabaseBackup(getCurrentActivity());
        databaseBackup.createSurveyDbBackup();
    }

    @ReactMethod
    public void restoreDatabaseBackup() {
        DatabaseBackup databaseBackup = new DatabaseBackup(getCurrentActivity());
        databaseBackup.restoreSurveyDbBackup();
    }

    @ReactMethod
    public void restartApp() {
        // With no attached activity the restart is silently skipped.
        if (getCurrentActivity() != null) {
            final Activity activity = getCurrentActivity();
            // finish and startActivity run on the UI thread. The activity relaunches itself with
            // the Intent that originally started it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                    activity.startActivity(activity.getIntent());
                }
            });
        }
    }


    /**
     * Each key of response is a section id in decimal text, and each value is an array of response
     * objects. For {"12":[{...,"qType":n}]}, every element gets sessionID and sectionID 12. A
     * non-numeric key throws NumberFormatException.
     */
    private void saveQuestionResponses(int surveyId, JSONObject response, long sessionId) {
        Set<String> sectionIds = response.keySet();
        for (String sectionId : sectionIds) {
            JSONArray questionResponses = response.getJSONArray(sectionId);
            ArrayList<QuestionResponse> questionResponseArrayList = new ArrayList<>();
            ArrayList<MediaResponse> mediaResponseArrayList = new ArrayList<>();
            for (Object questionResponseObject : questionResponses) {
                JSONObject questionResponse = (JSONObject) questionResponseObject;
                // The ids are written into each JSON object in place before conversion, so
                // QuestionResponse.fromJSON and MediaResponse.fromJSON read them from the object.
                questionResponse.put("sessionID", sessionId);
                questionResponse.put("sectionID", Integer.parseInt(sectionId));

                questionResponseArrayList.add(QuestionResponse.fromJSON(questionResponse));
                // Question types the manager flags as carrying image data are also stored as media
                // responses, in addition to the ordinary response.
                if (GlobalDataManager.getInstance().doesResponseHasImageData(questionResponse.getInteger("qType"))) {
                    MediaResponse mediaResponse = MediaResponse.fromJSON(questionResponse, surveyId);
                    mediaResponseArrayList.add(mediaResponse);
                }
            }
            // Every section is saved, even one whose array is empty. Media is saved only when at
            // least one image-bearing response exists.
            GlobalDataManager.getInstance().saveResponses(sessionId, sectionId, questionResponseArrayList);
            if (mediaResponseArrayList.size() > 0) {
                GlobalDataManager.getInstance().saveMediaResponses(sessionId, sectionId, mediaResponseArrayList);
            }
        }
    }

    @ReactMethod
    public void getAllSurveyResponses(Callback callback) {
        // Builds an object keyed by survey id in text, e.g. {"5":[...]}, with one response array
        // per survey. The full payload is also written to the log under the "Brindle" tag.
        Collection<Survey> surveys = GlobalDataManager.getInstance().getSurveyTable().getAllSurveys();
        JSONObject surveyResponses = new JSONObject();
        for (Survey survey : surveys) {
            JSONArray surveyResponse = GlobalDataManager.getInstance().getSurveyResponses(survey.id, true);
            surveyResponses.put(survey.id + "", surveyResponse);
        }
        Log.i("Brindle", "Returning Survey Responses " + surveyResponses.toJSONString());
        callback.invoke(surveyResponses.toJSONString());
    }

    @ReactMethod
    public void getFailedResponseCount(Callback callback) {
        callback.invoke(GlobalDataManager.getInstance().getFailedSurveyResponseCount());
    }

    @ReactMethod
    public void getCompletedSurveyResponses(Callback callback) {
        // Same survey-keyed shape as getAllSurveyResponses, but each array comes from the
        // status-filtered query.
        Collection<Survey> surveys = GlobalDataManager.getInstance().getSurveyTable().getAllSurveys();
        JSONObject surveyResponses = new JSONObject();
        for (Survey survey : surveys) {
            JSONArray surveyResponse = GlobalDataManager.getInstance().getSurveyResponsesByStatus(survey.id, true);
            surveyResponses.put(survey.id + "", surveyResponse);
        }
        callback.invoke(surveyResponses.toJSONString());
    }


    @ReactMethod
    public void getRequiredSurveyDetails(Callback callback) {
        Collection<Survey> surveys = GlobalDataManager.getInstance().getSurveyTable().getAllSurveys();
        JSONArray surveyArr = new JSONArray();
        for (Survey survey : surveys) {
            JSONObject json = Survey.toJSONSurveyListData(survey);
            surveyArr.add(json);
        }

        // In the serialized JSON, line breaks inside strings appear as the four characters
        // backslash r backslash n. Removing that text strips CRLF breaks from the values before
        // they reach JavaScript.
        callback.invoke(surveyArr.toJSONString().replace("\\r\\n", ""));
    }


    @ReactMethod
    public void getResponsesForSurvey(int surveyId, Callback callback) {
        GlobalDataManager dataManager = GlobalDataManager.getInstance();
        JSONObject surveyJSONObject = new JSONObject();

        // Each session object is expanded in place with its question responses, looked up by the
        // session's "id" field and this survey id.
        JSONArray surveyResponses = dataManager.getSurveyResponses(surveyId, true);
        for (Object surveyResponseObj : surveyResponses) {
            JSONObject surveyResponse = (JSONObject) surveyResponseObj;
            surveyResponse.put("questionResponses", dataManager.getAllQuestionResponsesForSession(surveyResponse.getLongValue("id"), surveyId));
        }

        surveyJSONObject.put("surveyResponses", surveyResponses);

        // The callback receives the bare array of expanded sessions.
        callback.invoke(surveyResponses.toJSONString());
    }

    @ReactMethod
    public void deleteSurveyResponseForSession(String surveyId, String sessionId, Callback callback) {
        // Only the session id is used for the deletion. A non-numeric value throws from
        // Long.parseLong.
        GlobalDataManager.getInstance().deleteResponsesWithSessionID(Long.parseLong(sessionId));
        callback.invoke();
    }


    @ReactMethod
    public void getMediaQuestionResponsesForUpload(Callback successCallback, Callback errorCallback) {
        try {
            // Any exception while collecting or serializing media responses is reported through
            // the error callback, which gets no arguments.
            successCallback.invoke(GlobalDataManager.getInstance().getAllMediaResponses().toJSONString());
        } catch (Exception ex) {
            ex.printStackTrace();
            errorCallback.invoke();
        }
    }

    @ReactMethod
    public void deleteMediaResponsesAfterUpload(String dataString, Callback callBack) {
        try {
            // The expected payload has top-level sessionID and surveyID, and a "result" object
            // with questionID and the file name in "text". A missing "result" throws and is caught
            // below.
            JSONObject jsonObject = JSONObject.parseObject(dataString);
            String sessionID = jsonObject.getString("sessionID");
            String surveyId = jsonObject.getString("surveyID");
            String questionID = jsonObject.getJSONObject("result").getString("questionID");
            String fileName = jsonObject.getJSONObject("result").getString("text");

            // The callback fires only after a deletion that passed this check. An empty id or any
            // exception leaves JavaScript without a reply.
            if (!StringUtil.isEmpty(sessionID) && !StringUtil.isEmpty(questionID)) {
                GlobalDataManager.getInstance().deleteMediaResponse(surveyId, Long.parseLong(sessionID), questionID, fileName);
                callBack.invoke();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @ReactMethod
    public void deleteQuestionResponseForSection(int sectionId, String sessionId, Callback successCallback) {
        // The section id arrives as a number and the session id as text to be parsed, and the
        // success callback follows the deletion.
        GlobalDataManager.getInstance().deleteQuestionResponseForSection(sectionId, Long.parseLong(sessionId));
        successCallback.invoke();
    }

    @ReactMethod
    public void getLastSync(Callback successCallback) {
        successCallback.invoke(GlobalDataManager.getInstance().getLastSync());
    }


    @ReactMethod
    public void getServerSettings(Callback successCallback, Callback errorCallback) {
        // The array lists every stored offline setting first, followed by the named server
        // settings in the fixed order below. The kiosk status, base URL and API key entries come
        // from Utils and the context.
        Collection<OfflineSettings> accounts = GlobalDataManager.getInstance().getOfflineServerSetting();
        JSONArray array = new JSONArray();
        for (OfflineSettings offlineSetting : accounts) {
            JSONObject json = OfflineSettings.toJSON(offlineSetting);
            array.add(json);
        }

        array.add(ServerSetting.getServerSettingObj("textToSpeechConversion"));
        array.add(ServerSetting.getServerSettingObj("gestureRecognition"));
        array.add(ServerSetting.getServerSettingObj("enableDeviceAudit"));
        array.add(ServerSetting.getServerSettingObj("disableSettings"));
        array.add(ServerSetting.getServerSettingObj("enableKioskMode"));
        array.add(ServerSetting.getServerSettingObj("kioskPin"));
        array.add(ServerSetting.getServerSettingObj("kioskTimer"));
        array.add(ServerSetting.getServerSettingObj("privacyAndPolicy"));
        array.add(Utils.getKioskJSONSettings(reactContext, "kioskModeStatus"));
        array.add(ServerSetting.getServerSettingObj("enableFaceDetection"));
        array.add(ServerSetting.getServerSettingObj("disableInsetCameraScreen"));
        array.add(ServerSetting.getServerSettingObj("kioskBackgroundType"));
        array.add(ServerSetting.getServerSettingObj("kioskBackgroundFileURL"));
        array.add(ServerSetting.getServerSettingObj("imageDisplayInterval"));
        array.add(ServerSetting.getServerSettingObj("imageTransitionType"));
        array.add(ServerSetting.getServerSettingObj("syncIncompleteResponses"));
        array.add(Utils.getBaseURlJSONSettings(reactContext));
        array.add(Utils.getAPIKeyJSONSettings(reactContext));
        String result = array.toJSONString();
        // Removes the escaped CRLF text, as in getRequiredSurveyDetails.
        successCallback.invoke(result.replace("\\r\\n", ""));
    }

    @ReactMethod
    public void updateSettings(int offlineSetting, String keyStr, boolean key, Callback successCallback) {
        GlobalDataManager dataManager = GlobalDataManager.getInstance();

        // The flag is stored as the string "true" or "false"; keyStr is not consulted.
        String settingKey = key ? "true" : "false";

        // The requested setting is written first. The dependent settings are changed only when it
        // is being turned off, so turning it on leaves them as they were.
        dataManager.updateOfflineSettingsValue(offlineSetting, settingKey);

        // Turning off setting 601 also turns off its dependent settings 602 and 603
        if (offlineSetting == OfflineSettings.SettingIDs.RESPONSE_VIEWER && !key) {
            dataManager.updateOfflineSettingsValue(OfflineSettings.SettingIDs.REVIEW_RESPONSE, settingKey);
            dataManager.updateOfflineSettingsValue(OfflineSettings.SettingIDs.EDIT_RESPONSE, settingKey);
        }
        successCallback.invoke();
    }

    @ReactMethod
    public void getPostalAddressFromReferenceDataDBForType(String type, String languageId, Callback successCallback) {
        // Returns whatever the reference-data singleton produces for this type and language id,
        // with no JSON wrapping here.
        successCallback.invoke(ReferencePostalAddress.getInstance().getPostalAddressForReferenceType(type, languageId));
    }

    @ReactMethod
    public void getLimitFromReferenceDataDBForType(String type, Callback successCallback) {
        successCallback.invoke(ReferencePostalAddress.getInstance().getMaxLimitForReferenceType(type));
    }

    @ReactMethod
    public void getAllLanguageValidations(Callback successCallback, Callback errorCallback) {

        // Produces an object keyed by language id in text, each value holding that language's
        // validations, e.g. {"1":[...],"2":[...]}. The table is queried once per distinct id.
        JSONObject validationJSONObj = new JSONObject();
        for (Integer languageId : GlobalDataManager.getInstance().getLanguageValidationTable().getUniqueLanguageIds()) {
            JSONArray arr = new JSONArray();
            for (LanguageValidation languageValidation : GlobalDataManager.getInstance().getLanguageValidationTable().getAllLanguageValidationByLanguageId(languageId)) {
                JSONObject validationJSON = LanguageValidation.toJSON(languageValidation);
                arr.add(validationJSON);
            }
            validationJSONObj.put(languageId + "", arr);
        }
        successCallback.invoke(validationJSONObj.toJSONString());
    }

    @ReactMethod
    public void getPathLocationForCountryHTML(String countryId, String selectedState, String selectedArea, Callback callback) {
        // Country and area are parsed as integers, and non-numeric text throws. Note that the
        // manager takes the area before the state.
        String result = HTMLLocationManager.getInstance().getMapPageUrl(Integer.parseInt(countryId), Integer.parseInt(selectedArea), selectedState);
        callback.invoke(result);
    }

    @ReactMethod
    public void getPathForOpenCardSorting(Callback callback) {
        String path = "file:///android_asset/www/cardSorting/card-sorting-open.html";
        callback.invoke(path);
    }

    @ReactMethod
    public void getPathForClosedCardSorting(Callback callback) {
        String path = "file:///android_asset/www/cardSorting/card-sorting-close.html";
        callback.invoke(path);
    }

    @ReactMethod
    public void getUDID(Callback callback) {
        String udid = Utils.getUniqueDeviceId(reactContext);
        callback.invoke(udid);
    }

    @ReactMethod
    public void setKioskModeValue(String value) {
        // Boolean.parseBoolean gives true only for "true" in any letter case. Anything else,
        // including null, stores false.
        Utils.saveKioskModeInternal(Boolean.parseBoolean(value), reactContext);
    }

    @ReactMethod
    public void setLanguageNameAndID(String languageName, String languageId, int index, Callback callback) {
        // Only the index is persisted. The language name and id arguments are not stored.
        GlobalDataManager.getInstance().saveLanguageIndexPreference(index);
        callback.invoke();
    }

    @ReactMethod
    public void getLanguageNameAndID(Callback callback) {
        // The stored preference object is returned as its JSON text.
        callback.invoke(GlobalDataManager.getInstance().getLanguageIndexPreference().toJSONString());
    }


    @ReactMethod
    public void getThemeSettings(Callback successCallback, Callback errorCallback) {

        Collection<Themes> themes = GlobalDataManager.getInstance().getThemesTable().getAllThemes();

        JSONArray array = new JSONArray();
        ServerSetting themesSetting = GlobalDataManager.getInstance().getServerSettingTable().getServerSettingsByName("theme");

        // The table answers an empty setting when none is stored, so this is never null and the
        // success callback always fires ("[{}]" before the first sync).
        if (themesSetting != null) {
            // The raw setting value is passed on as a string, not parsed, so JavaScript receives
            // JSON text nested inside the first element.
            String themesJSONStr = themesSetting.value;
            JSONObject obj = new JSONObject();
            obj.put("themes", themesJSONStr);
            array.add(obj);

            for (Themes theme : themes) {
                JSONObject json = Themes.toJSON(theme);
                array.add(json);
            }

            successCallback.invoke(array.toJSONString());
        }
    }

    @ReactMethod
    public void getRequiredSurveyResponsesDetails(Callback callback) {
        // Same survey-keyed shape as getAllSurveyResponses, but with the flag false and without
        // logging.
        Collection<Survey> surveys = GlobalDataManager.getInstance().getSurveyTable().getAllSurveys();
        JSONObject surveyResponses = new JSONObject();
        for (Survey survey : surveys) {
            JSONArray surveyResponse = GlobalDataManager.getInstance().getSurveyResponses(survey.id, false);
            surveyResponses.put(survey.id + "", surveyResponse);
        }
        callback.invoke(surveyResponses.toJSONString());
    }

    @ReactMethod
    public void getSurveyResponseById(String sessionId, Callback callback) {
        JSONObject surveyResponses = new JSONObject();
        JSONArray array = new JSONArray();
        // A found session is wrapped as {surveyID: [session]}, the same shape as the all-surveys
        // methods. An unknown id yields "{}".
        JSONObject surveyResponse = GlobalDataManager.getInstance().getSurveyResponseByID(Long.parseLong(sessionId));

        if (surveyResponse != null) {
            array.add(surveyResponse);
            surveyResponses.put(surveyResponse.getString("surveyID"), array);
        }

        callback.invoke(surveyResponses.toJSONString());

    }

    @ReactMethod
    public void getDeviceVariables(Callback callback) {
        Collection<DeviceVariable> deviceVariables = GlobalDataManager.getInstance().getDeviceVariableTable().getAllDeviceVariable();
        JSONArray values = new JSONArray();
        // An empty table answers "" rather than "[]", so JavaScript must handle both a JSON array
        // and an empty string.
        if (deviceVariables.size() > 0) {
            for (DeviceVariable deviceVariable : deviceVariables) {
                JSONObject json = DeviceVariable.toJSON(deviceVariable);
                values.add(json);
            }

            callback.invoke(values.toJSONString());
        } else {

            callback.invoke("");
        }
    }


    @ReactMethod
    public void getValueForDeviceVariableLocationData(Callback callback) {
        try {
            // With location services off, the callback gets "" at once and no fix is requested.
            if (AppPermissionUtils.isLocationEnabled(reactContext)) {
                // Invoked by GeoLocationManager once a fix arrives or fails. The sessionId
                // argument is ignored here.
                GeoLocationManager.LocationResult locationResult = new GeoLocationManager.LocationResult() {
                    @Override
                    public void gotLocation(Location location, long sessionId) {
                        if (location != null) {
                            Log.d("Brindle", "Location received for Device variable....");
                            try {
                                JSONObject result = new JSONObject();
                                // The three keys start as a single space, so they are present even
                                // when reverse geocoding finds no address.
                                result.put("country", " ");
                                result.put("state", " ");
                                result.put("locality", " ");
                                Address address = reverseGeoCode(location);
                                if (address != null) {
                                    result.put("country", address.getCountryName());
                                    result.put("state", address.getAdminArea());
                                    result.put("locality", address.getLocality());
                                }

                                String data = result.toJSONString();
                                // Any exception while building the result is swallowed, and then
                                // this callback is never invoked.
                                callback.invoke(data.replace("\\r\\n", ""));
                            } catch (Exception e) {
                            }
                        } else {
                            callback.invoke("");
                        }
                    }
                };

                GeoLocationManager geoLocationManager = new GeoLocationManager();
                // Session id 0 is passed because this lookup belongs to no survey session.
                geoLocationManager.getLocation(reactContext, locationResult, 0L);
            } else {
                callback.invoke("");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getAllSurveyResponseCount(Callback callback) {
        // The count is handed straight to JavaScript with no JSON wrapping.
        callback.invoke(GlobalDataManager.getInstance().getAllSurveyResponseCount());
    }

    @ReactMethod
    public void clearAllData(Callback callback) {
        // The customer-info deletion has its own try block, so its failure does not stop
        // preferences and images from being cleared.
        try {
            GlobalDataManager.getInstance().deleteCustomerInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            GlobalDataManager.getInstance().clearPreferences(reactContext);
            Utils.deleteAllImages();
            // The wipe ends by exiting the app and removing it from recents. The callback below is
            // still invoked even if a step above threw.
            MainActivity.exitApplicationAndRemoveFromRecent(reactContext);
        } catch (Exception e) {
            e.printStackTrace();
        }

        callback.invoke();
    }

    private Address reverseGeoCode(Location location) {
        // The default locale is used, so the returned country and area names follow the device
        // language.
        Geocoder geocoder = new Geocoder(reactContext.getApplicationContext(), Locale.getDefault());

        try {
            // Asks for at most two matches but uses only the first. No match, or an IOException
            // such as a missing network or geocoder backend, yields null.
            List<Address> addressArr = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 2);
            if (addressArr != null && addressArr.size() > 0)
                return addressArr.get(0);
            else {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
    }


    @Override
    public String getName() {
        // This string is the key under which JavaScript finds the module in NativeModules.
        return "DatabaseInterfaceModule";
    }


}
