package com.dalmerel;

import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalmerel.reactinterface.DatabaseInterfaceModule;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The settings, language, kiosk, device-id and card-sorting jobs of DatabaseInterfaceModule. */
public class DatabaseSettingsTest extends AppTestBase {

    private DatabaseInterfaceModule db;

    @Before
    public void init() {
        db = module(DatabaseInterfaceModule.class);
        db.initDatabase();
    }

    /** name -> value of what getServerSettings answers. */
    private String language() {
        Reply reply = new Reply();
        db.getLanguageNameAndID(reply);
        JSONObject language = JSON.parseObject((String) reply.value());
        return language.get("index") + " " + language.get("language") + " " + language.get("identifier");
    }

    private JSONObject settings() {
        Reply reply = new Reply();
        db.getServerSettings(reply, new Reply());
        JSONObject byName = new JSONObject();
        for (Object setting : JSON.parseArray((String) reply.value())) {
            byName.put(((JSONObject) setting).getString("name"), ((JSONObject) setting).getString("value"));
        }
        return byName;
    }

    @Test
    public void updateSettingsStoresTheValueAndTurningOff601TurnsOff602And603() {
        Reply reply = new Reply();
        db.updateSettings(602, "reviewResponses", true, reply);
        db.updateSettings(603, "editResponses", true, reply);
        db.updateSettings(501, "loopSurvey", true, reply);
        assertEquals(3, reply.calls.size());
        JSONObject settings = settings();
        assertEquals("true", settings.get("reviewResponses"));
        assertEquals("true", settings.get("editResponses"));
        assertEquals("true", settings.get("loopSurvey"));
        db.updateSettings(601, "responseViewer", false, reply);
        settings = settings();
        assertEquals("false", settings.get("responseViewer"));
        assertEquals("false", settings.get("reviewResponses"));
        assertEquals("false", settings.get("editResponses"));
        assertEquals("true", settings.get("loopSurvey"));
    }

    @Test
    public void setKioskModeValueIsReportedAsKioskModeStatus() {
        assertEquals("false", settings().get("kioskModeStatus"));
        db.setKioskModeValue("TRUE");
        assertEquals("true", settings().get("kioskModeStatus"));
    }

    @Test
    public void theLanguageIndexGivesTheAppLanguageAndAnUnknownOneEnglish() {
        assertEquals("0 English en", language());
        Reply reply = new Reply();
        db.setLanguageNameAndID("Hebrew", "he", 9, reply);
        assertEquals(1, reply.calls.size());
        assertEquals("9 Hebrew he", language());
        db.setLanguageNameAndID("Klingon", "tlh", 11, reply);
        assertEquals("11 English en", language());
    }

    @Test
    public void getUDIDGivesTheAndroidIdOrARandomIdWithoutOne() {
        Reply reply = new Reply();
        db.getUDID(reply);
        assertTrue((String) reply.value(), ((String) reply.value()).matches("[0-9a-f]{1,16}"));
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2a9c81d07be413");
        db.getUDID(reply);
        assertEquals("5f2a9c81d07be413", reply.value());
    }

    @Test
    public void theCardSortingPathsAreTheBundledPages() {
        Reply reply = new Reply();
        db.getPathForOpenCardSorting(reply);
        assertEquals("file:///android_asset/www/cardSorting/card-sorting-open.html", reply.value());
        db.getPathForClosedCardSorting(reply);
        assertEquals("file:///android_asset/www/cardSorting/card-sorting-close.html", reply.value());
    }
}
