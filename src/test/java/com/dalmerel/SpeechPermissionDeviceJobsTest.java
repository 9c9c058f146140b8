package com.dalmerel;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.dalmerel.reactinterface.DatabaseInterfaceModule;
import com.dalmerel.reactinterface.DeviceInfoInterfaceModule;
import com.dalmerel.reactinterface.LocationPermissionInterfaceModule;
import com.dalmerel.reactinterface.SynchronizationInterfaceModule;
import com.dalmerel.reactinterface.TakeSurveyInterfaceModule;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Text-to-speech, the device name and the location permission, as JavaScript asks for them. */
public class SpeechPermissionDeviceJobsTest extends AppTestBase {

    private TakeSurveyInterfaceModule takeSurvey;

    /**
     * Runs before each test: the sync and survey jobs below read and write the survey database.
     */
    @Before
    public void initDatabase() {
        module(DatabaseInterfaceModule.class).initDatabase();
        takeSurvey = module(TakeSurveyInterfaceModule.class);
    }

    /** Syncs the fixture with the given textToSpeechConversion setting. */
    private void syncWithSpeechSetting(String value) throws Exception {
        Reply synced = new Reply();
        // The replace only changes anything if the fixture holds exactly "textToSpeechConversion":
        // "true" with one space. Otherwise the setting stays "true" and the "false" test no longer
        // tests it.
        String json = DeviceAuditJobsTest.syncJson()
                .replace("\"textToSpeechConversion\": \"true\"", "\"textToSpeechConversion\": \"" + value + "\"");
        module(SynchronizationInterfaceModule.class).parseSurveyJSONAndFillDB(json, synced, new Reply());
        // One success call shows that the edited JSON still synced.
        assertEquals(1, synced.calls.size());
    }

    @Test
    public void textToSpeechReadsTheQuestionAndAnswersInTheVoiceAndStops() throws Exception {
        syncWithSpeechSetting("true");
        // Marks French as available in the shadow engine, which the getCurrentLanguage check below
        // relies on.
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        Reply done = new Reply();
        takeSurvey.textToSpeech("Comment était-ce ?", "[\"Bien\",\"Mal\"]", "fr-FR", done);
        // The job answers before anything is spoken. Speech waits for the engine's init, which the
        // test fires by hand.
        assertEquals(1, done.calls.size());

        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The shadow engine never initializes on its own. Text is spoken only once the test
        // reports SUCCESS.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The question comes first, then each entry of the answers array in order.
        assertEquals(Arrays.asList("Comment était-ce ?", "Bien", "Mal"), engine.getSpokenTextList());
        assertEquals(Locale.FRANCE, engine.getCurrentLanguage());

        Reply stopped = new Reply();
        takeSurvey.stopTextToSpeech(stopped);
        // Stopping shuts the engine down rather than only silencing it, so a later textToSpeech
        // needs a new engine.
        assertTrue(engine.isShutdown());
        assertEquals(1, stopped.calls.size());
    }

    @Test
    public void textToSpeechSaysNothingWhenTheSettingIsNotTrue() throws Exception {
        syncWithSpeechSetting("false");
        Reply done = new Reply();
        takeSurvey.textToSpeech("How was it?", "", "", done);
        assertEquals(1, done.calls.size());
        // With the setting not "true", no engine is ever created, yet the callback still answers
        // once.
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void deviceSerialNumberAnswersTheImeiOrElseTheAndroidId() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2a9c81d07be413");
        Reply serial = new Reply();
        module(DeviceInfoInterfaceModule.class).getDeviceSerialNumber(serial, new Reply());
        // The permission alone gives no IMEI while none is set, so the Android id is answered.
        assertEquals("5f2a9c81d07be413", serial.value());
        // Once an IMEI exists it is preferred over the Android id. The same Reply collects both
        // answers, and value() reads the newer one.
        shadowOf(activity.getApplication().getSystemService(TelephonyManager.class)).setImei("356938035643809");
        module(DeviceInfoInterfaceModule.class).getDeviceSerialNumber(serial, new Reply());
        assertEquals("356938035643809", serial.value());
    }

    /** Answers the open permission request as Android does when the user closes its dialog. */
    private ShadowActivity.PermissionsRequest answerPermissionRequest(int result) {
        // Delivers the result through Activity's "@android:requestPermissions:" channel with
        // Android's own extra names, so onRequestPermissionsResult runs as on a device.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        // Every requested permission gets the same result.
        Arrays.fill(results, result);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode,
                Activity.RESULT_OK, answer);
        return asked;
    }

    @Test
    public void locationPermissionIsAskedWithCode110AndAnsweredThroughTheCallback() {
        // The request made at startup (code 101) is answered first, so the request read below is
        // the module's own.
        assertEquals(101, answerPermissionRequest(PackageManager.PERMISSION_DENIED).requestCode); // the start's request
        Reply answer = new Reply();
        module(LocationPermissionInterfaceModule.class).checkLocationPermission(answer);
        // Nothing is answered until the user answers the dialog.
        assertEquals(0, answer.calls.size());

        ShadowActivity.PermissionsRequest asked = answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
        assertEquals(110, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertEquals(1, answer.calls.size());
        assertEquals(true, answer.value());
    }
}
