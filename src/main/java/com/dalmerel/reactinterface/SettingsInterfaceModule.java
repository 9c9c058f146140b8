/*
 * Backs the settings screen in JavaScript: exporting responses by email, exporting one session as
 * a PDF, creating an SD-card backup, sending feedback email, and capturing the start-of-survey
 * location with a reverse-geocoded address. The constructor registers the module for activity
 * results. exportResponsesCallback stores its success callback in a field, and onActivityResult
 * uses that callback after the email activity returns with one of ExportForManualUpload's request
 * codes. On such a result, either every stored survey session or only the sessions whose sync
 * failed get a completed "Email Sync" log entry, and their responses and media files are deleted.
 */
package com.dalmerel.reactinterface;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.dalmerel.backupAndExport.ExportForManualUpload;
import com.dalmerel.backupAndExport.ExportResponsePdf;
import com.dalmerel.backupAndExport.ResponsesBackup;
import com.dalmerel.deviceaudit.GeoLocationManager;
import com.dalmerel.manager.GlobalDataManager;
import com.dalmerel.model.SurveySession;
import com.dalmerel.utils.AppPermissionUtils;
import com.dalmerel.utils.Utils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class SettingsInterfaceModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    /**
     * Holds the success callback from the latest export call. Each new call overwrites it, and
     * onActivityResult invokes it.
     */
    private Callback exportResponsesSuccessCallback;
    private ReactApplicationContext reactContext;

    public SettingsInterfaceModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // This registration is what routes activity results to onActivityResult. Without it, the
        // stored export callback is never called.
        reactContext.addActivityEventListener(this);
    }

    @ReactMethod
    public void exportResponsesCallback(String email, Callback successCall, Callback failureCall) {
        try {
            // Stored so onActivityResult can notify the caller after the email screen returns; if
            // the read and write permission is missing, the failure callback is called instead.
            exportResponsesSuccessCallback = successCall;
            if (AppPermissionUtils.getInstance().checkReadWritePermission(getCurrentActivity())) {
                ExportForManualUpload exportData = new ExportForManualUpload(getCurrentActivity());
                // ExportForManualUpload builds the export and starts the email. Success is
                // reported later from onActivityResult, not here.
                exportData.exportDBandSendEmail(reactContext, email);
            } else {
                failureCall.invoke();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            failureCall.invoke(ex.getMessage());
        }
    }

    @ReactMethod
    public void exportResponseAsPdfCallback(String sessionId, String surveyId, String reportLabelInfo) {
        try {
            // The label JSON is parsed before the permission check, so invalid JSON goes to the
            // catch. This method has no callback, so JavaScript gets no result in any case.
            JSONObject labelJson = JSONObject.parseObject(reportLabelInfo);
            // Without the read and write permission, nothing happens.
            if (AppPermissionUtils.getInstance().checkReadWritePermission(getCurrentActivity())) {
                // The session and survey ids are parsed from strings here. Values that are not
                // numeric throw, and the catch below handles them.
                ExportResponsePdf exportResponsePdf = new ExportResponsePdf(getCurrentActivity(), Long.parseLong(sessionId), Integer.parseInt(surveyId), labelJson);
                exportResponsePdf.generatePdf();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @ReactMethod
    public void startUploadingResponses(String email) {
        // The backup is requested in the RESPONSES_BACKUP_ON_SYNC mode, with the given email.
        ResponsesBackup.getInstance().createResponsesBackupOnSdCard(email, ResponsesBackup.RESPONSES_BACKUP_ON_SYNC, reactContext);
    }

    @ReactMethod
    public void sendFeedbackEmail(String feedback, String topic) {
        ExportForManualUpload exportData = new ExportForManualUpload(getCurrentActivity());
        // Note the argument order: topic comes first, then the feedback text.
        exportData.sendFeedbackEmail(topic, feedback);
    }

    @ReactMethod
    public void captureLocationOnStartSurvey(String sessionId, final Callback successCallBack, Callback failureCallBack){
        requestCaptureCurrentLocation(sessionId, successCallBack);
    }

    /**
     * Capture the current location and pass it, with its address, to the callback
     */
    private void requestCaptureCurrentLocation(String sessionID, final Callback successCallBack) {

        // When location services are off, the callback gets an empty string at once. A null
        // location or an exception while building the JSON also gives an empty string, so
        // JavaScript must treat "" as no location.
        if (AppPermissionUtils.isLocationEnabled(reactContext)) {
            GeoLocationManager.LocationResult locationResult = new GeoLocationManager.LocationResult() {
                @Override
                public void gotLocation(Location location, long sessionId) {

                    if (location != null) {
                        Log.d("LocationTag", "Location received....");
                        try {
                            /* Convert Location object to JSON string and pass the JSON string to the callback */
                            JSONObject locationObj = new JSONObject();
                            locationObj.put("latitude", location.getLatitude());
                            locationObj.put("longitude", location.getLongitude());
                            // The session id echoed back by GeoLocationManager, stored under the
                            // key "SessionId".
                            locationObj.put("SessionId", sessionId);
                            // The address keys start as a single space, so they are present even
                            // when geocoding finds nothing.
                            locationObj.put("country", " ");
                            locationObj.put("countrycode", " ");
                            locationObj.put("state", " ");
                            locationObj.put("locality", " ");

                            /* Add address fields if reverse geocoding succeeded */
                            Address address = reverseGeoCode(location);
                            if(address != null) {
                                locationObj.put("country", address.getCountryName());
                                locationObj.put("countrycode", address.getCountryCode());
                                locationObj.put("state", address.getAdminArea());
                                locationObj.put("locality", address.getLocality());
                            }

                            // Escaped line-break sequences are stripped from the text, as in the
                            // other modules.
                            successCallBack.invoke(locationObj.toJSONString().replace("\\r\\n", ""));
                        }catch(Exception ex) {
                            successCallBack.invoke("");
                        }
                    } else {
                        successCallBack.invoke("");
                    }
                }
            };

            //Start requesting location from SDK
            GeoLocationManager geoLocationManager = new GeoLocationManager();
            geoLocationManager.getLocation(reactContext, locationResult, Long.parseLong(sessionID));
        }else{
            successCallBack.invoke("");
        }
    }

    private Address reverseGeoCode(Location location) {
        // The Geocoder uses the device's default locale, so place names come back in that
        // language.
        Geocoder geocoder = new Geocoder(reactContext.getApplicationContext(), Locale.getDefault());

        try {
            // Up to two results are requested, but only the first is returned. An IOException,
            // such as no network or no geocoder backend, gives null.
            List<Address> listAddresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 2);
            if (null != listAddresses && listAddresses.size() > 0) {
                return listAddresses.get(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getName() {
        return "SettingsInterfaceModule";
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        GlobalDataManager globalDataManager = GlobalDataManager.getInstance();
        // All sessions are loaded. With an empty table nothing is deleted and the stored callback
        // is not called. resultCode and data are not checked, so the cleanup runs whatever the
        // email activity returned.
        List<SurveySession> surveySessions = globalDataManager.getSurveySessionTable().getAll();

        if (surveySessions.size() > 0) {
            // FAILED_ACTIVITY_RESULT handles only the sessions that isSyncFailedForSession reports
            // as failed.
            if (requestCode == ExportForManualUpload.FAILED_ACTIVITY_RESULT) {

                for(SurveySession session: surveySessions){
                    if(GlobalDataManager.getInstance().isSyncFailedForSession(session.id)){
                        // The log entry uses response id "-1", the message "Email Sync" and the
                        // value of SyncStatus.COMPLETE.
                        globalDataManager.saveSyncLogsInDB(String.valueOf(session.id), String.valueOf(session.surveyID),
                                String.valueOf(-1), "Email Sync", String.valueOf(Utils.SyncStatus.COMPLETE.getValue()));

                        // Delete responses for session
                        globalDataManager.deleteResponsesWithSessionID(session.id);

                        // Delete media files
                        globalDataManager.deleteMediaFiles(String.valueOf(session.surveyID), session.id);
                    }
                }

                // The callback is invoked even when no session had a failed sync.
                if(exportResponsesSuccessCallback != null) {
                    exportResponsesSuccessCallback.invoke();
                }
            } else if (requestCode == ExportForManualUpload.ALL_ACTIVITY_RESULT) {

                // ALL_ACTIVITY_RESULT logs and deletes every stored session, whatever its sync
                // state.
                for(SurveySession session: surveySessions){
                    // Save sync status
                    globalDataManager.saveSyncLogsInDB(String.valueOf(session.id), String.valueOf(session.surveyID),
                            String.valueOf(-1), "Email Sync", String.valueOf(Utils.SyncStatus.COMPLETE.getValue()));

                    // Delete responses
                    globalDataManager.deleteResponsesWithSessionID(session.id);

                    // Delete media files
                    globalDataManager.deleteMediaFiles(String.valueOf(session.surveyID), session.id);
                }

                if(exportResponsesSuccessCallback != null) {
                    exportResponsesSuccessCallback.invoke();
                }
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }
}
