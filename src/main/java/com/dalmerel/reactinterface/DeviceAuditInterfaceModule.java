/*
 * Exposes device-audit features to React Native JavaScript under the name
 * DeviceAuditInterfaceModule. It lists audit definitions, lists and fetches stored audit responses
 * for each session, deletes them, and starts image, audio and location capture. Reads and deletes
 * go through the GlobalDataManager singleton, which hands JSON text back to the callback after
 * escaped line breaks are removed. The capture methods build CaptureImage, RecordAudio or
 * GeoLocationManager objects with the React context, and none of the three capture methods invokes
 * a callback in this class. A location result arrives later through a LocationResult handler,
 * which saves it as a DeviceAuditResponse record.
 */
package com.dalmerel.reactinterface;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.dalmerel.deviceaudit.CaptureImage;
import com.dalmerel.deviceaudit.GeoLocationManager;
import com.dalmerel.deviceaudit.RecordAudio;
import com.dalmerel.manager.GlobalDataManager;
import com.dalmerel.model.DeviceAudit;
import com.dalmerel.model.DeviceAuditResponse;
import com.dalmerel.utils.StringUtil;
import com.dalmerel.utils.Utils;

import java.util.Date;
import java.util.List;

public class DeviceAuditInterfaceModule extends ReactContextBaseJavaModule {

    public DeviceAuditInterfaceModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    /**
     * The same context the superclass holds; it is kept here to pass to the capture helpers and to
     * GlobalDataManager.
     */
    private ReactApplicationContext reactContext;

    //region Device Audit
    @ReactMethod
    public void getDeviceAuditList(Callback successCallBack) {

        // The table's list is copied into an array, and each entry is turned into JSON by
        // DeviceAudit.toJSON. An empty table gives the text "[]".
        DeviceAudit[] devAuditList = GlobalDataManager.getInstance().getDeviceAuditTable().getAllDeviceAudits().toArray(new DeviceAudit[0]);
        JSONArray devAuditArray = new JSONArray();
        for (int i = 0; i < devAuditList.length; i++) {
            devAuditArray.add(DeviceAudit.toJSON(devAuditList[i]));
        }
        // The Java literal "\\r\\n" is the four characters backslash, r, backslash, n. So this
        // strips escaped line breaks as they appear inside JSON string values, not real CR LF
        // characters.
        successCallBack.invoke(devAuditArray.toJSONString().replace("\\r\\n", ""));
    }

    @ReactMethod
    public void getDeviceAuditResponses(Callback successCallBack) {
        // The session ids are added as they are, so the callback gets a JSON array of strings, for
        // example ["12","15"].
        List<String> sessionIds = GlobalDataManager.getInstance().getDistinctSessionIds();
        JSONArray deviceAuditResponses = new JSONArray();
        deviceAuditResponses.addAll(sessionIds);
        successCallBack.invoke(deviceAuditResponses.toJSONString().replace("\\r\\n", ""));
    }

    @ReactMethod
    public void getDeviceAuditResponsesWithBase64Data(String sessionId, Callback successCallBack, Callback failureCallBack) {
        try {
            // A null or empty session id goes straight to the failure callback with no arguments.
            // Any exception from the lookup or from serializing also ends in the failure callback,
            // which runs before the stack trace is printed.
            if (!StringUtil.isEmpty(sessionId)) {
                com.alibaba.fastjson.JSONObject jsonObjForSession = GlobalDataManager.getInstance().getDeviceAuditResponseJson(sessionId, reactContext);

                successCallBack.invoke(jsonObjForSession.toJSONString().replace("\\r\\n", ""));
            } else {
                failureCallBack.invoke();
            }
        } catch (Exception e) {
            failureCallBack.invoke();
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void deleteDeviceAuditResponsesForSession(String sessionId, Callback callback) {

        // Long.parseLong throws NumberFormatException for an id that is not numeric. Nothing here
        // catches it, so in that case the callback is not reached.
        GlobalDataManager.getInstance().deleteDeviceAuditResponsesForSession(Long.parseLong(sessionId));
        callback.invoke();
    }

    @ReactMethod
    public void captureImageForDeviceAudit(String sessionId, int sectionID, int surveyID, int startQuestionID, int endQuestionID, Callback successCallBack, Callback failureCallBack) {

        // On API 23 and later, capture needs the display-over-other-apps permission. Without it,
        // this call opens that settings screen with request code 111 and captures nothing. Below
        // API 23, capture runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getCurrentActivity())) // do we have permission or not?
            {
                // Create intent to open screen to allow display over other apps
                Uri uri = Uri.parse("package:" + getCurrentActivity().getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        uri);
                getCurrentActivity().startActivityForResult(intent, 111);
            } else {
                // The session id string is parsed to a long here, so an id that is not numeric
                // throws before CaptureImage does anything.
                new CaptureImage(reactContext).captureImage(surveyID, Long.parseLong(sessionId), sectionID, startQuestionID, endQuestionID);
            }
        } else {
            new CaptureImage(reactContext).captureImage(surveyID, Long.parseLong(sessionId), sectionID, startQuestionID, endQuestionID);
        }
    }

    //endregion

    //region Device Audit See
    @ReactMethod
    public void captureLocationForDeviceAudit(String sessionId, final int sectionID, final int surveyID, final int startQuestionID, final int endQuestionId, final Callback successCallBack, Callback failureCallBack) {
        // Delegates to the private helper. The location found is stored through GlobalDataManager
        // rather than returned to JavaScript.
        requestCaptureCurrentLocation(sessionId, sectionID, surveyID, startQuestionID, endQuestionId, successCallBack);
    }

    @ReactMethod
    public void recordAudioForDeviceAudit(String sessionId, int sectionID, int surveyID, int startQuestionID, int endQuestionID, int duration, String action, Callback successCallBack) {

        // The duration and action values pass to RecordAudio unchanged, and their handling is
        // decided there.
        new RecordAudio(reactContext).captureAudio(surveyID, Long.parseLong(sessionId), sectionID, startQuestionID, endQuestionID, duration, action);
    }
    //endregion

    @Override
    public String getName() {
        // JavaScript looks up the module by this name among the native modules.
        return "DeviceAuditInterfaceModule";
    }

    /**
     * Save Location Details For DeviceAudit
     */
    private void requestCaptureCurrentLocation(String sessionID, final int sectionID, final int surveyID, final int startQuestionID, final int endQuestionId, final Callback successCallBack) {
        // The try only covers starting the request, which includes parsing the session id. The
        // saving in gotLocation runs later, outside this try.
        try {
            GeoLocationManager.LocationResult locationResult = new GeoLocationManager.LocationResult() {
                @Override
                public void gotLocation(Location location, long sessionId) {

                    // A null location is dropped: nothing is saved and nothing is reported.
                    if (location != null) {
                        // Got the location! let's save it now.
                        saveDeviceAuditDetailsForLocationType(surveyID, sessionId, sectionID, startQuestionID, endQuestionId, location);
                    }
                }
            };

            //Start requesting location from SDK
            GeoLocationManager geoLocationManager = new GeoLocationManager();
            // The session id passed here comes back as the second argument of gotLocation, and
            // that value is the one written to the saved record.
            geoLocationManager.getLocation(reactContext, locationResult, Long.parseLong(sessionID));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Save Location Details For DeviceAudit
     */
    private DeviceAuditResponse saveDeviceAuditDetailsForLocationType(int surveyId, long sessionId, int sectionID, int startQuestionID, int endQuestionId, Location location) {

        Log.d("LocationTag", "Location: " + location.getLatitude() + ":" + location.getLongitude());

        DeviceAuditResponse deviceAuditResponse = new DeviceAuditResponse();

        deviceAuditResponse.surveyId = surveyId;
        deviceAuditResponse.sessionID = sessionId;
        deviceAuditResponse.sectionID = sectionID;
        deviceAuditResponse.startQuestionID = startQuestionID;
        deviceAuditResponse.endQuestionID = endQuestionId;
        // Location records are saved with audit type "3". Their file name and file location stay
        // empty because no media file belongs to them.
        deviceAuditResponse.auditType = "3";

        /**
         * Timestamp
         */
        Date timestamp = new Date();
        // The timestamp is built from the current time in milliseconds by
        // Utils.getTimeStampfromTime.
        deviceAuditResponse.timestamp = Utils.getTimeStampfromTime(timestamp.getTime());
        deviceAuditResponse.fileLocation = "";

        // The coordinates are stored as decimal strings through concatenation, so a latitude of
        // 12.5 becomes "12.5".
        deviceAuditResponse.latitude = "" + location.getLatitude();
        deviceAuditResponse.longitude = "" + location.getLongitude();
        deviceAuditResponse.fileName = "";

        // The record is saved here. The returned object is not used by the caller in this class.
        GlobalDataManager.getInstance().saveDeviceAuditInfo(deviceAuditResponse);

        return deviceAuditResponse;
    }
}
