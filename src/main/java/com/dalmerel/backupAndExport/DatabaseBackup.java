/*
 * Copies the survey and response SQLite files into a "DbBackup" folder under the app's save path,
 * and copies the survey backup back over the live database. Backup file names are the app_name
 * string plus a fixed suffix, and the restore and delete methods rebuild the same survey name, so
 * the suffixes must stay in step. Every method takes its paths from a new FileLocationContext
 * built on the stored activity. The backup and restore methods print and swallow exceptions, so
 * callers get no signal that a copy failed.
 */
package com.dalmerel.backupAndExport;

import android.app.Activity;

import com.dalmerel.R;
import com.dalmerel.database.FileLocationContext;
import com.dalmerel.database.SurveyPocketDatabaseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class DatabaseBackup {
    /**
     * Folder name under the save path, shared by all four methods, so changing it orphans existing
     * backups.
     */
    private String backUpDirectory = "DbBackup";
    private Activity mActivity;

    public DatabaseBackup(Activity pActivity) {
        mActivity = pActivity;
    }

    /**
     * Opening the destination with FileOutputStream truncates it, so each call replaces the
     * previous survey backup.
     */
    public void createSurveyDbBackup() {
        try {
            FileLocationContext location = new FileLocationContext(mActivity);
            File surveyFile = location
                    .getDatabasePath(SurveyPocketDatabaseHelper.SURVEY_DATABASE_NAME);
            File backUpFolder = new File(location.getSavePath(), backUpDirectory);
            // mkdir creates only the last folder level, so the save path itself must already exist
            // for the copy to succeed.
            if (!backUpFolder.exists()) {
                backUpFolder.mkdir();
            }

            FileChannel source = new FileInputStream(surveyFile)
                    .getChannel();
            File dest = new File(backUpFolder, mActivity.getString(R.string.app_name)
                    + "_Surveys.sqlite");
            FileChannel destination = new FileOutputStream(dest)
                    .getChannel();
            // The whole file is copied in one transfer, from position 0 for source.size() bytes.
            destination.transferFrom(source, 0, source.size());
            source.close();
            destination.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same copy as the survey backup, written under the "_Responses.sqlite" suffix, which
     * restoreSurveyDbBackup never reads back.
     */
    public void createResponsesDbBackup() {
        try {
            FileLocationContext location = new FileLocationContext(mActivity);
            File dbFile = location
                    .getDatabasePath(SurveyPocketDatabaseHelper.RESPONSE_DATABASE_NAME);
            File backUpFolder = new File(location.getSavePath(), backUpDirectory);
            if (!backUpFolder.exists()) {
                backUpFolder.mkdir();
            }

            FileChannel source = new FileInputStream(dbFile)
                    .getChannel();
            File dest = new File(backUpFolder, mActivity.getString(R.string.app_name)
                    + "_Responses.sqlite");
            FileChannel destination = new FileOutputStream(dest)
                    .getChannel();
            destination.transferFrom(source, 0, source.size());
            source.close();
            destination.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the survey database is restored. The live file is deleted only once the backup is open,
     * so a missing or unreadable backup leaves the survey database as it was.
     */
    public void restoreSurveyDbBackup() {
        try {
            FileLocationContext location = new FileLocationContext(mActivity);
            File surveyDb = location.getDatabasePath(SurveyPocketDatabaseHelper.SURVEY_DATABASE_NAME);
            File backUpFolder = new File(location.getSavePath(), backUpDirectory);
            File backUpFile = new File(backUpFolder, mActivity.getString(R.string.app_name) + "_Surveys.sqlite");
            // Opening the backup first makes a missing backup throw FileNotFoundException before
            // anything is deleted.
            FileChannel backUpChannel = new FileInputStream(backUpFile).getChannel();
            if (surveyDb.exists()) {
                surveyDb.delete();
            }
            // FileOutputStream creates the database file fresh, and the backup's bytes are then
            // written from offset 0.
            FileChannel destination = new FileOutputStream(surveyDb).getChannel();
            destination.transferFrom(backUpChannel, 0, backUpChannel.size());
            backUpChannel.close();
            destination.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the survey backup is removed; the responses backup and the folder itself stay in place.
     */
    public void deleteBackUpFile() {
        FileLocationContext location = new FileLocationContext(mActivity);
        File backUpFolder = new File(location.getSavePath(), backUpDirectory);
        if (backUpFolder.exists()) {
            File backUpFile = new File(backUpFolder, mActivity.getString(R.string.app_name) + "_Surveys.sqlite");
            if (backUpFile.exists()) {
                backUpFile.delete();
            }
        }
    }
}
