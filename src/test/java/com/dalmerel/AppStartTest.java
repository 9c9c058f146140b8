package com.dalmerel;

import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.dalmerel.database.FileLocationContext;
import com.dalmerel.database.SurveyPocketDatabaseHelper;
import com.dalmerel.reactinterface.DatabaseInterfaceModule;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModule;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends AppTestBase {
    private static final String SURVEY = SurveyPocketDatabaseHelper.SURVEY_DATABASE_NAME;

    @Test
    public void mainActivityStartsWithRootViewAndTheSevenModules() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof ReactRootView);
        assertEquals(activity, reactContext.getCurrentActivity());
        List<String> names = new ArrayList<>();
        for (NativeModule module : reactContext.getNativeModules()) {
            names.add(module.getName());
        }
        assertEquals(Arrays.asList("DatabaseInterfaceModule", "SynchronizationInterfaceModule",
                "SettingsInterfaceModule", "DeviceAuditInterfaceModule", "DeviceInfoInterfaceModule",
                "LocationPermissionInterfaceModule", "TakeSurveyInterfaceModule"), names);
    }

    /** A database of the given name and old version, with the given tables of one column, in a folder of its own. */
    private SurveyPocketDatabaseHelper oldDatabase(String name, int version, String... tables) {
        File dir = new File(activity.getFilesDir(), "old");
        dir.mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(dir, name), null);
        for (String table : tables) {
            old.execSQL("create table " + table + " (_id integer primary key autoincrement, id integer)");
        }
        old.setVersion(version);
        old.close();
        SurveyPocketDatabaseHelper helper = new SurveyPocketDatabaseHelper(new FileLocationContext(new ContextWrapper(activity) {
            @Override
            public File getDatabasePath(String file) {
                return new File(dir, file);
            }
        }), name);
        helper.getWritableDatabase().close();
        return helper;
    }

    /** A survey database more than ten versions old (45, the app's is 56) gets the columns of the later versions. */
    @Test
    public void aDatabaseMoreThanTenVersionsOldGetsTheNewColumns() {
        SurveyPocketDatabaseHelper helper = oldDatabase(SURVEY, 45, "survey", "section", "question", "answer");
        assertTrue(Arrays.asList(helper.getColumnNames("survey")).contains("surveyHeaderText"));
        assertTrue(Arrays.asList(helper.getColumnNames("section")).contains("enableRanking"));
    }

    /** An install from before version 45 upgrades both databases, and the app's language index moves down once. */
    @Test
    public void anInstallFromBeforeVersion45MovesTheLanguageIndexOnce() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        preferences.edit().putInt("appLanguage_index", 3).commit();
        module(DatabaseInterfaceModule.class).initDatabase();
        try {
            oldDatabase(SURVEY, 44, "survey", "section", "question", "answer");
            oldDatabase(SurveyPocketDatabaseHelper.RESPONSE_DATABASE_NAME, 44, "question_response");
        } finally {
            SurveyPocketDatabaseHelper.isMigrateInReactApp = false;
        }
        assertEquals(2, preferences.getInt("appLanguage_index", 0));
    }
}
