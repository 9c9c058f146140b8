/*
 * Drives text-to-speech for survey questions from JavaScript through the TextToSpeechUtil
 * singleton. textToSpeech reads a message and its answer list only when the server setting
 * textToSpeechConversion has the value "true", and stopTextToSpeech releases the engine. The two
 * audio-listening methods are registered with the bridge but have empty bodies and never call
 * back.
 */
package com.dalmerel.reactinterface;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.dalmerel.model.ServerSetting;
import com.dalmerel.textToSpeech.TextToSpeechUtil;
import com.dalmerel.utils.StringUtil;

import javax.annotation.Nonnull;

import org.json.JSONArray;

public class TakeSurveyInterfaceModule extends ReactContextBaseJavaModule {

    public TakeSurveyInterfaceModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;

    }

    private ReactApplicationContext reactContext;

    @ReactMethod
    public void textToSpeech(String message, String answers, String voice, Callback successCallBack) {

        try {
            // The setting is read on every call; a missing value ends in the catch below, which
            // still calls back.
            JSONObject obj = ServerSetting.getServerSettingObj("textToSpeechConversion");
            // When the setting object is null or has no "value" key, neither branch runs and the
            // callback is not invoked.
            if (obj != null && obj.containsKey("value")) {
                String value = obj.getString("value");
                // Only the exact string "true" starts reading. Any other value, such as "TRUE",
                // skips reading, but the callback still runs.
                if (value.equals("true")) {
                    TextToSpeechUtil util = TextToSpeechUtil.getInstance();
                    // Any speech in progress is stopped first, so a new call replaces the one
                    // being read.
                    util.stopSpeaking();
                    // Empty answers give an empty array; otherwise the text must be a valid JSON
                    // array, or nothing is read.
                    if (StringUtil.isEmpty(answers)) {
                        util.startReading(reactContext, message, new JSONArray(), voice);
                    } else {
                        // This is org.json's JSONArray, not fastjson's. Text that fails to parse
                        // goes to the catch, which still calls back.
                        JSONArray answersArray = new JSONArray(answers);
                        util.startReading(reactContext, message, answersArray, voice);
                    }
                }
                // The callback runs once startReading returns, not when the speech finishes.
                successCallBack.invoke();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            successCallBack.invoke();
        }

    }

    @ReactMethod
    public void stopTextToSpeech(Callback callback) {
        // Releases the speech engine, then answers the callback.
        TextToSpeechUtil.getInstance().releaseTextToSpeech();
        callback.invoke();
    }

    @Nonnull
    @Override
    public String getName() {
        return "TakeSurveyInterfaceModule";
    }

    @ReactMethod
    public void startAudioListening(Callback callback){

    }

    @ReactMethod
    public void stopAudioListening(Callback callback){

    }
}
