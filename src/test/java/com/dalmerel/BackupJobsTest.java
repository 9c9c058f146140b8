package com.dalmerel;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.dalmerel.database.FileLocationContext;
import com.dalmerel.reactinterface.DatabaseInterfaceModule;
import com.dalmerel.reactinterface.SettingsInterfaceModule;
import com.dalmerel.reactinterface.SynchronizationInterfaceModule;
import com.dalmerel.utils.FileUtilities;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The response backups (on upload and on a later start), the survey database backup and the image migration. */
public class BackupJobsTest extends AppTestBase {

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void uploadBackupWritesTheResponsesInTodaysFolder() throws Exception {
        ExportJobsTest.saveTwoSessionsOneFailed(this);
        Calendar c = Calendar.getInstance();
        module(SettingsInterfaceModule.class).startUploadingResponses("DK12345");

        File day = new File(FileUtilities.getExternalDirectory(activity), "DalmeRel/" + c.get(Calendar.YEAR) + "-"
                + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH));
        File[] files = day.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().matches("DK12345_\\d\\d-\\w+-\\d{4}_\\d+hrs_\\d+min_0\\.txt"));
        String text = read(files[0]);
        assertTrue(text.contains("Answer of 101") && text.contains("Answer of 102"));
    }

    /** A conjoint answer (type 36) goes out with its own id, 3, without the digits of its question 7. */
    @Test
    public void uploadBackupGivesAConjointAnswerItsOwnId() throws Exception {
        ExportJobsTest.saveTwoSessionsOneFailed(this);
        module(DatabaseInterfaceModule.class).saveSession(ExportJobsTest.session(103),
                "{\"7\":[{\"qType\":36,\"questionID\":7,\"answerID\":37,\"answer\":\"\"}]}", new Reply());
        Calendar c = Calendar.getInstance();
        module(SettingsInterfaceModule.class).startUploadingResponses("DK12345");

        File day = new File(FileUtilities.getExternalDirectory(activity), "DalmeRel/" + c.get(Calendar.YEAR) + "-"
                + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH));
        String text = read(day.listFiles()[0]);
        assertTrue(text, text.matches("(?s).*\"answerID\":3[,}].*"));
    }

    @Test
    public void laterStartBacksUpTheResponsesAndCopiesTheResponseDatabase() throws Exception {
        ExportJobsTest.saveTwoSessionsOneFailed(this);
        File backup = new File(Environment.getExternalStorageDirectory(), "DalmeRel/DK12345_responses_0.txt");
        File copy = new File(FileUtilities.getExternalDirectory(activity), "DalmeRel/DalmeRel_Response.sqlite");
        assertFalse(backup.exists());

        controller.pause().stop().restart();
        String text = read(backup);
        assertTrue(text.contains("Answer of 101") && text.contains("Answer of 102"));
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            assertEquals(2, db.rawQuery("select * from survey_response", null).getCount());
        }
    }

    @Test
    public void startMovesResponseImagesFromTheCacheOnce() throws Exception {
        File savePath = new File(new FileLocationContext(activity).getSavePath());
        File oldImage = new File(activity.getCacheDir(), "42_101_photo.jpg");
        Files.write(oldImage.toPath(), new byte[]{1, 2, 3});
        // An install from before the migration: images in the cache and no migration flag.
        activity.getSharedPreferences("ImagesMigrate", 0).edit().clear().commit();

        controller.pause().stop().restart();
        assertFalse(oldImage.exists());
        assertEquals(3, new File(savePath, "42_101_photo.jpg").length());

        File laterImage = new File(activity.getCacheDir(), "42_102_photo.jpg");
        Files.write(laterImage.toPath(), new byte[]{1});
        controller.pause().stop().restart();
        assertTrue(laterImage.exists());
    }

    /** An old image cache that cannot be copied in full is kept, so no image is lost before the next try. */
    @Test
    public void anImageCacheThatFailsToCopyIsKept() throws Exception {
        File oldImages = new File(activity.getCacheDir(), "ImageList");
        new File(oldImages, "thumbs").mkdirs();
        File image = new File(oldImages, "logo.png");
        Files.write(image.toPath(), new byte[]{1, 2});
        module(DatabaseInterfaceModule.class).initDatabase();
        assertTrue(image.exists());
    }

    @Test
    public void restoreBringsBackTheSurveyDatabaseThatBackupSaved() throws Exception {
        ExportJobsTest.saveTwoSessionsOneFailed(this);
        DatabaseInterfaceModule database = module(DatabaseInterfaceModule.class);
        database.createDatabaseBackup();
        assertTrue(new File(new FileLocationContext(activity).getSavePath(), "DbBackup/DalmeRel_Surveys.sqlite").isFile());

        module(SynchronizationInterfaceModule.class).parseSurveyJSONAndFillDB(
                ExportJobsTest.resource("sync.json").replace("Hotel Stay", "Other"), new Reply(), new Reply());
        Reply survey = new Reply();
        database.getSurveyById(42, survey);
        assertTrue(survey.value().toString().contains("\"Other\""));

        database.restoreDatabaseBackup();
        // The open tables still read the replaced file: the app is restarted and JavaScript opens the databases anew.
        database.initDatabase();
        database.getSurveyById(42, survey);
        assertTrue(survey.value().toString().contains("\"Hotel Stay\""));
    }

    @Test
    public void restoreWithNoBackupKeepsTheSurveyDatabase() throws Exception {
        ExportJobsTest.saveTwoSessionsOneFailed(this);
        DatabaseInterfaceModule database = module(DatabaseInterfaceModule.class);
        database.restoreDatabaseBackup();
        database.initDatabase();
        Reply survey = new Reply();
        database.getSurveyById(42, survey);
        assertTrue(survey.value().toString().contains("\"Hotel Stay\""));
    }
}
