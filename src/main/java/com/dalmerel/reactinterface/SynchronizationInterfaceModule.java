/*
 * Connects JavaScript sync code to local storage. It reports the local save path, loads
 * data-center JSON and survey JSON into the database through GlobalDataManager, looks up the API
 * for a user name, encodes a file as Base64 and writes sync log entries. Incoming JSON text is
 * parsed with fastjson before it is handed on. Where there is a failure callback, a parse or
 * storage exception reaches it with the exception's message.
 */
package com.dalmerel.reactinterface;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.dalmerel.database.FileLocationContext;
import com.dalmerel.manager.GlobalDataManager;
import com.dalmerel.utils.FileUtilities;

public class SynchronizationInterfaceModule extends ReactContextBaseJavaModule {

    public SynchronizationInterfaceModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    private ReactApplicationContext reactContext;

    @ReactMethod
    public void getLocalFilePath(Callback successCallBack, Callback failureCallBack) {
        // The save path comes from FileLocationContext built on the stored React context.
        successCallBack.invoke(new FileLocationContext(reactContext).getSavePath());
    }

    @ReactMethod
    public void parseGlobalDataCenterJSONAndFillDB(String jsonString, String email, Callback successCallBack, Callback failureCallBack) {
        GlobalDataManager globalDataManager = GlobalDataManager.getInstance();
        try {
            JSONObject jsonObj = JSONObject.parseObject(jsonString);
            globalDataManager.updateDataCenterJson(jsonObj, email);
            // Success is reported only after updateDataCenterJson returns. Any exception from
            // parsing or from the update goes to the failure callback instead.
            successCallBack.invoke();
        } catch (Exception ex) {
            failureCallBack.invoke(ex.getMessage());
        }
    }

    @ReactMethod
    public void getTheURLForUserName(String email, Callback successCallBack) {
        GlobalDataManager globalDataManager = GlobalDataManager.getInstance();

        try {
            // On any exception, for example a user name shorter than two characters, the callback
            // gets an empty string.
            JSONObject responseObj = globalDataManager.getTheAPIForTheUserName(getCurrentActivity(), email);
            // Escaped line-break sequences are stripped from the JSON text before it is returned.
            successCallBack.invoke(responseObj.toJSONString().replace("\\r\\n", ""));
        } catch (Exception ex) {
            successCallBack.invoke("");
        }
    }

    @ReactMethod
    public void parseSurveyJSONAndFillDB(String jsonString, Callback successCallBack, Callback failureCallBack) {
        GlobalDataManager globalDataManager = GlobalDataManager.getInstance();
        try {
            JSONObject jsonObj = JSONObject.parseObject(jsonString);
            // The update gets getReactApplicationContext(), which is the same context stored in
            // the field.
            globalDataManager.updateLocalDataOnSuccess(jsonObj, getReactApplicationContext());
            successCallBack.invoke();
        } catch (Exception ex) {
            failureCallBack.invoke(ex.getMessage());
            ex.printStackTrace();
        }
    }

    @ReactMethod
    public void getBase64String(String fileLocation, Callback successCallBack, Callback failureCallBack) {
        try {
            // When encoding fails the failure callback gets the exception message.
            String base64String = FileUtilities.createBinaryStreamData(fileLocation, reactContext);
            successCallBack.invoke(base64String);
        } catch (Exception ex) {
            ex.printStackTrace();
            failureCallBack.invoke(ex.getMessage());
        }
    }

    @ReactMethod
    public void createSyncLog(String sessionId, String surveyId, String responseId, String message, String status, Callback successCallBack) {
        // All arguments pass through as strings. The callback runs once the save returns, and an
        // exception from the save is not caught here.
        GlobalDataManager.getInstance().saveSyncLogsInDB(sessionId, surveyId, responseId, message, status);
        successCallBack.invoke();
    }

    @Override
    public String getName() {
        return "SynchronizationInterfaceModule";
    }
}
