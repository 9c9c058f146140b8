package com.dalmerel;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalmerel.database.DeviceAuditResponseTable;
import com.dalmerel.database.FileLocationContext;
import com.dalmerel.manager.GlobalDataManager;
import com.dalmerel.model.DeviceAuditResponse;
import com.dalmerel.reactinterface.DatabaseInterfaceModule;
import com.dalmerel.reactinterface.DeviceAuditInterfaceModule;
import com.dalmerel.reactinterface.SettingsInterfaceModule;
import com.dalmerel.reactinterface.SynchronizationInterfaceModule;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Device audit jobs: photo, audio and location rows, their Base64 JSON, and the location callbacks. */
@Config(shadows = DeviceAuditJobsTest.DeviceGeocoder.class)
public class DeviceAuditJobsTest extends AppTestBase {

    /** A geocoder that answers like a device's: an ArrayList of the addresses set here. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        static final List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return new ArrayList<>(addresses.subList(0, Math.min(maxResults, addresses.size())));
        }
    }

    private DeviceAuditInterfaceModule audit;

    @Before
    public void initDatabase() {
        module(DatabaseInterfaceModule.class).initDatabase();
        audit = module(DeviceAuditInterfaceModule.class);
        DeviceGeocoder.addresses.clear();
    }

    static String syncJson() throws Exception {
        try (InputStream in = DeviceAuditJobsTest.class.getResourceAsStream("/device_audit_sync.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The session's audit rows as getDeviceAuditResponsesWithBase64Data gives them. */
    private JSONArray auditRows(String sessionId) {
        Reply ok = new Reply();
        audit.getDeviceAuditResponsesWithBase64Data(sessionId, ok, new Reply());
        JSONObject json = JSON.parseObject((String) ok.value());
        assertEquals(900, json.getIntValue("responseSetID"));
        return json.getJSONObject("result").getJSONArray("deviceAudit");
    }

    @Test
    public void deviceAuditListComesFromTheSyncedSettings() throws Exception {
        Reply synced = new Reply();
        module(SynchronizationInterfaceModule.class).parseSurveyJSONAndFillDB(syncJson(), synced, new Reply());
        assertEquals(1, synced.calls.size());
        Reply list = new Reply();
        audit.getDeviceAuditList(list);
        assertEquals(JSON.parseArray("[{\"surveyID\":7,\"maxTimePerQuestion\":30,\"auditType\":1,\"fromQuestionID\":11,"
                        + "\"toQuestionID\":12},{\"surveyID\":7,\"maxTimePerQuestion\":30,\"auditType\":2,\"fromQuestionID\":11,"
                        + "\"toQuestionID\":0},{\"surveyID\":7,\"maxTimePerQuestion\":30,\"auditType\":3,\"fromQuestionID\":0,"
                        + "\"toQuestionID\":12}]"), JSON.parseArray((String) list.value()));
    }

    @Test
    public void photoAndAudioClipsAreSavedReturnedAsBase64AndDeleted() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        audit.captureImageForDeviceAudit("5", 1, 7, 11, 12, new Reply(), new Reply());
        audit.recordAudioForDeviceAudit("5", 1, 7, 11, 12, 30, "start", new Reply());
        audit.recordAudioForDeviceAudit("5", 1, 7, 11, 12, 30, "stop", new Reply());
        Thread.sleep(5);
        audit.recordAudioForDeviceAudit("5", 1, 7, 11, 12, 30, "start", new Reply());
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS); // the time limit ends the second clip
        module(SynchronizationInterfaceModule.class).createSyncLog("5", "7", "900", "Sync", "2", new Reply());
        JSONArray rows = auditRows("5");
        assertEquals(3, rows.size());
        // The camera stand-in gives an empty JPEG and the recorder stand-in writes nothing: fill the files.
        File folder = new File(new FileLocationContext(activity).getSavePath(), "DeviceAudit");
        for (int i = 0; i < rows.size(); i++) {
            String name = rows.getJSONObject(i).getString("fileName");
            Files.write(new File(folder, name).toPath(), name.getBytes(StandardCharsets.UTF_8));
        }
        rows = auditRows("5");
        int audio = 0;
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            String name = row.getString("fileName");
            assertEquals(row.getIntValue("auditResponseType") == 2, name.endsWith(".jpg"));
            audio += name.endsWith(".m4a") ? 1 : 0;
            assertEquals(Base64.encodeToString(name.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), row.getString("binaryData"));
        }
        assertEquals(2, audio);
        Reply sessions = new Reply();
        audit.getDeviceAuditResponses(sessions);
        assertEquals("[\"5\"]", sessions.value());

        Reply deleted = new Reply();
        audit.deleteDeviceAuditResponsesForSession("5", deleted);
        assertEquals(1, deleted.calls.size());
        audit.getDeviceAuditResponses(sessions);
        assertEquals("[]", sessions.value());
        assertEquals(0, folder.listFiles().length);
    }

    /** No job stores rows this way yet: the table's array insert, with its text slots, on the running app's database. */
    @Test
    public void anAuditRowStoredFromItsArrayKeepsItsTypeTimeFileAndCoordinates() {
        new DeviceAuditResponseTable(activity).insertRecord(new Object[]{7, 5, 705, 11, 12, "3",
                "2024-01-02 10:00:00.000", "5_11.jpg", "12.5", "77.25", "/audit"});
        DeviceAuditResponse row = GlobalDataManager.getInstance().getDeviceAuditResponseTable().findBySessionId("5").get(0);
        assertEquals("3", row.auditType);
        assertEquals("5_11.jpg", row.fileName);
        assertEquals("12.5", row.latitude);
        assertEquals("77.25", row.longitude);
        assertEquals(Timestamp.valueOf("2024-01-02 10:00:00"), row.timestamp);
    }

    @Test
    public void withoutOverlayPermissionTheSettingsScreenIsAskedForWithCode111() {
        ShadowSettings.setCanDrawOverlays(false);
        audit.captureImageForDeviceAudit("5", 1, 7, 11, 12, new Reply(), new Reply());
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(111, asked.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals("package:com.dalmerel", asked.intent.getDataString());
        assertFalse(new File(new FileLocationContext(activity).getSavePath(), "DeviceAudit").exists());
    }

    @Test
    public void anEmptySessionIdFailsTheBase64Responses() {
        Reply ok = new Reply();
        Reply failed = new Reply();
        audit.getDeviceAuditResponsesWithBase64Data("", ok, failed);
        assertEquals(0, ok.calls.size());
        assertEquals(1, failed.calls.size());
    }

    @Test
    public void aLocationFixGoesToTheCallbacksWithItsAddressAndIntoAnAuditRow() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Address address = new Address(Locale.US);
        address.setCountryName("Australia");
        address.setCountryCode("AU");
        address.setAdminArea("New South Wales");
        address.setLocality("Sydney");
        DeviceGeocoder.addresses.add(address);

        Reply onStart = new Reply();
        Reply deviceVariable = new Reply();
        module(SettingsInterfaceModule.class).captureLocationOnStartSurvey("5", onStart, new Reply());
        module(DatabaseInterfaceModule.class).getValueForDeviceVariableLocationData(deviceVariable);
        audit.captureLocationForDeviceAudit("5", 1, 7, 11, 12, new Reply(), new Reply());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-33.87);
        fix.setLongitude(151.21);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        settle();

        assertEquals(JSON.parseObject("{\"latitude\":-33.87,\"longitude\":151.21,\"SessionId\":5,\"country\":\"Australia\","
                + "\"countrycode\":\"AU\",\"state\":\"New South Wales\",\"locality\":\"Sydney\"}"), JSON.parseObject((String) onStart.value()));
        assertEquals(JSON.parseObject("{\"country\":\"Australia\",\"state\":\"New South Wales\",\"locality\":\"Sydney\"}"),
                JSON.parseObject((String) deviceVariable.value()));
        module(SynchronizationInterfaceModule.class).createSyncLog("5", "7", "900", "Sync", "2", new Reply());
        JSONArray rows = auditRows("5");
        assertEquals(1, rows.size());
        assertEquals(3, rows.getJSONObject(0).getIntValue("auditResponseType"));
        assertEquals(-33.87, rows.getJSONObject(0).getDoubleValue("latitude"), 1e-9);
        assertEquals(151.21, rows.getJSONObject(0).getDoubleValue("longitude"), 1e-9);
    }

    @Test
    public void withoutALocationTheCallbacksGetEmptyTextAtOnce() {
        // Location on but no permission: no fix can come.
        Reply onStart = new Reply();
        Reply deviceVariable = new Reply();
        module(SettingsInterfaceModule.class).captureLocationOnStartSurvey("5", onStart, new Reply());
        module(DatabaseInterfaceModule.class).getValueForDeviceVariableLocationData(deviceVariable);
        assertEquals("", onStart.value());
        assertEquals("", deviceVariable.value());

        // Location off.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        module(SettingsInterfaceModule.class).captureLocationOnStartSurvey("5", onStart, new Reply());
        module(DatabaseInterfaceModule.class).getValueForDeviceVariableLocationData(deviceVariable);
        assertEquals(2, onStart.calls.size());
        assertEquals("", onStart.value());
        assertEquals(2, deviceVariable.calls.size());
        assertEquals("", deviceVariable.value());
    }
}
