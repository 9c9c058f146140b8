package com.dalmerel;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalmerel.database.SyncLogsTable;
import com.dalmerel.manager.GlobalDataManager;
import com.dalmerel.model.SyncLogs;
import com.dalmerel.reactinterface.DatabaseInterfaceModule;
import com.dalmerel.reactinterface.SynchronizationInterfaceModule;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The data-center, file and sync-log jobs of SynchronizationInterfaceModule. */
public class SynchronizationModuleTest extends AppTestBase {

    private static final String DATA_CENTERS = "{\"response\":{\"globalDataCenters\":["
            + "{\"identifier\":\"US\",\"mobileApiKey\":\"key-us\",\"mobileApiUrl\":\"https://us.api.example\","
            + "\"baseUrl\":\"https://us.example\",\"name\":\"United States\",\"ID\":1},"
            + "{\"identifier\":\"EU\",\"mobileApiKey\":\"key-eu\",\"mobileApiUrl\":\"https://eu.api.example\","
            + "\"baseUrl\":\"https://eu.example\",\"name\":\"Europe\",\"ID\":2}]}}";

    private SynchronizationInterfaceModule sync;
    private DatabaseInterfaceModule db;

    @Before
    public void init() {
        db = module(DatabaseInterfaceModule.class);
        db.initDatabase();
        sync = module(SynchronizationInterfaceModule.class);
    }

    /**
     * Only for user names that are answered with JSON: a one-letter name gets "", which does not
     * parse.
     */
    private JSONObject urlFor(String userName) {
        Reply reply = new Reply();
        sync.getTheURLForUserName(userName, reply);
        return JSON.parseObject((String) reply.value());
    }

    /** The BaseUrl and MobileApiKey rows that getServerSettings reads from the stored data center. */
    private String storedDataCenter() {
        Reply reply = new Reply();
        db.getServerSettings(reply, new Reply());
        StringBuilder stored = new StringBuilder();
        for (Object setting : JSON.parseArray((String) reply.value())) {
            String name = ((JSONObject) setting).getString("name");
            if (name.equals("BaseUrl") || name.equals("MobileApiKey")) {
                stored.append(((JSONObject) setting).getString("value")).append(' ');
            }
        }
        return stored.toString().trim();
    }

    @Test
    public void theDataCenterIsChosenByTheUserNamesFirstTwoLetters() {
        Reply ok = new Reply();
        Reply failed = new Reply();
        sync.parseGlobalDataCenterJSONAndFillDB(DATA_CENTERS, "eu.anna@shop.example", ok, failed);
        assertEquals(1, ok.calls.size());
        assertEquals(0, failed.calls.size());
        // The first two letters match case-insensitively: "eU" finds EU.
        JSONObject europe = urlFor("eU.anna@shop.example");
        assertEquals("EU", europe.getString("identifier"));
        assertEquals("https://eu.example", europe.getString("baseUrl"));
        assertEquals("key-eu", europe.getString("mobileApiKey"));
        // The stored BaseUrl row holds the center's mobileApiUrl, not its baseUrl.
        assertEquals("https://eu.api.example key-eu", storedDataCenter());
        assertEquals("us.api.example", urlFor("usbob").getString("mobileApiUrl").substring(8));
    }

    @Test
    public void aUserNameThatMatchesNoDataCenterGetsTheDefault() {
        sync.parseGlobalDataCenterJSONAndFillDB(DATA_CENTERS, "x", new Reply(), new Reply());
        // Each lookup overwrites the stored data center. After "eu" matched, "zo" matches nothing
        // and the default replaces it.
        urlFor("eu.anna@shop.example");
        JSONObject other = urlFor("zoe@shop.example");
        assertEquals("{\"mobileApiKey\":\"YOUR_MOBILE_API_KEY\",\"mobileApiUrl\":\"https://api.surveyhost.example\","
                + "\"baseUrl\":\"https://api.surveyhost.example\"}", other.toJSONString());
        assertEquals("https://api.surveyhost.example YOUR_MOBILE_API_KEY", storedDataCenter());
    }

    @Test
    public void aOneLetterUserNameIsAnsweredWithAnEmptyString() {
        sync.parseGlobalDataCenterJSONAndFillDB(DATA_CENTERS, "x", new Reply(), new Reply());
        Reply reply = new Reply();
        sync.getTheURLForUserName("e", reply);
        // An empty string, not JSON.
        assertEquals("", reply.value());
    }

    @Test
    public void invalidDataCenterJsonGoesToTheFailureCallback() {
        Reply ok = new Reply();
        Reply failed = new Reply();
        // Without globalDataCenters only the failure callback is called, once.
        sync.parseGlobalDataCenterJSONAndFillDB("{\"response\":{}}", "eu.anna", ok, failed);
        assertEquals(0, ok.calls.size());
        assertEquals(1, failed.calls.size());
    }

    @Test
    public void getLocalFilePathAndGetBase64StringReadTheSavedFile() throws Exception {
        Reply path = new Reply();
        sync.getLocalFilePath(path, new Reply());
        File dir = new File((String) path.value());
        assertTrue(dir.isDirectory());
        Files.write(new File(dir, "42_5_photo.jpg").toPath(), "photo".getBytes(StandardCharsets.UTF_8));
        Reply byName = new Reply();
        sync.getBase64String("42_5_photo.jpg", byName, new Reply());
        assertEquals(Base64.encodeToString("photo".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), byName.value());
        Reply byPath = new Reply();
        sync.getBase64String("file://" + new File(dir, "42_5_photo.jpg").getAbsolutePath(), byPath, new Reply());
        assertEquals(byName.value(), byPath.value());
    }

    @Test
    public void createSyncLogStoresTheSessionsSyncStatus() {
        Reply reply = new Reply();
        // Session 5, with a message and status 3, counts as failed. Session 6, with no message and
        // status 2, does not.
        sync.createSyncLog("5", "42", "900", "timed out", "3", reply);
        sync.createSyncLog("6", "42", "901", "", "2", reply);
        assertEquals(2, reply.calls.size());
        assertTrue(GlobalDataManager.getInstance().isSyncFailedForSession(5));
        assertFalse(GlobalDataManager.getInstance().isSyncFailedForSession(6));
    }

    /** What a table writes between beginTransaction and endTransaction is committed at the end, in one go. */
    @Test
    public void rowsWrittenInATransactionAreCommittedAtItsEnd() {
        SyncLogsTable logs = new SyncLogsTable(activity);
        logs.open();
        logs.beginTransaction();
        logs.insert(new SyncLogs());
        // Another table object sees no row before endTransaction.
        assertEquals(0, new SyncLogsTable(activity).count());
        logs.endTransaction();
        logs.close();
        assertEquals(1, new SyncLogsTable(activity).count());
    }
}
