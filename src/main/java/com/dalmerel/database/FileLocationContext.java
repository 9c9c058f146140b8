/*
 * Redirects where the app's two SQLite databases live. As a ContextWrapper, it answers
 * getDatabasePath and openOrCreateDatabase with a content directory for the survey database and an
 * offload directory for the response database. Any other name falls back to the wrapped context.
 * Both directories are static, so setting them through any instance, including the three-argument
 * constructor, changes them for every instance. It also builds the folders used for backup files
 * and saved offload output.
 */
package com.dalmerel.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.dalmerel.R;
import com.dalmerel.utils.FileUtilities;

import java.io.File;

public class FileLocationContext extends ContextWrapper {
	private Context _context = null;
	/**
	 * Shared by all instances and null until set; a null path makes getPathFor send that database
	 * to the default location.
	 */
	private static String _contentPath, _offloadPath;

	public FileLocationContext(Context base) {
		super(base);
		_context = base;
	}

	public FileLocationContext(Context base, String contentPath, String offloadPath) {
		super(base);
		_context = base;
		_contentPath = contentPath;
		_offloadPath = offloadPath;
	}

	/**
	 * E.g. with content path "dirA", the survey database resolves to the file dirA/<name>.
	 */
	public File getDatabasePath(String name) {
		String path = getPathFor(name);
		if(path != null)
			return new File(getPathFor(name), name);
		else 
			return super.getDatabasePath(name);
	}
	

	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory) {
	// When a custom directory applies, the mode argument is not used. With content "A" and offload
	// "B", the survey database opens read-only and the response database read-write. With both set
	// to "A", both open read-write. Path comparisons ignore case.
	if(getPathFor(name) != null) {
		// content database is opened read-only when it is kept apart from the offload database
		if(getPathFor(name).equalsIgnoreCase(_contentPath) && !_contentPath.equalsIgnoreCase(_offloadPath))
			return SQLiteDatabase.openDatabase((getDatabasePath(name)).getAbsolutePath(), factory, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
		else
			return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
		
	}
	return super.openOrCreateDatabase(name, mode, factory);
	}

		/**
		 * Routes the same way as the three-argument form; for custom directories neither mode nor
		 * errorHandler is passed on.
		 */
		public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory,
			DatabaseErrorHandler errorHandler) {
		if(getPathFor(name) != null) {
			if(getPathFor(name).equalsIgnoreCase(_contentPath) 
				&& !_contentPath.equalsIgnoreCase(_offloadPath)) {
				return SQLiteDatabase.openDatabase(getDatabasePath(name).getAbsolutePath(), factory, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
			} else {
				return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
			}
		}
		return super.openOrCreateDatabase(name, mode, factory, errorHandler);
	}

	public void setContentPath(String contentPath) {
		_contentPath = contentPath;
	} 
	
	public void setOffloadPath(String offloadPath) {
		_offloadPath = offloadPath;
	}

	/**
	 * Returns null for any name other than the two known databases, which sends the callers to the
	 * wrapped context's defaults.
	 */
	public String getPathFor(String name) {
		if(SurveyPocketDatabaseHelper.SURVEY_DATABASE_NAME.equals(name))
			return _contentPath;
		else if(SurveyPocketDatabaseHelper.RESPONSE_DATABASE_NAME.equals(name))
			return _offloadPath;
		
		return null;
	}
	
	/**
	 * Creates the cache directory if it is missing before returning it.
	 */
	public File getPath() {
		File path = _context.getCacheDir();
		if(!path.exists()) {
			path.mkdirs();
		}
		return path;
	}
	
	public String getOffloadPath() {
		return _offloadPath;
	}
	
	public String getContentPath() {
		return _contentPath;
	}
	/**
	 * If external storage can't be written, or the lookup throws, backupDir stays null and the
	 * result is a File holding just the bare name, e.g. "main_responses_3.txt".
	 */
	public File getBackupFile(String fileName, int fileSuffix) {
		File backupDir = null;
        try {
            File sd = android.os.Environment.getExternalStorageDirectory();

            if (sd.canWrite()) {
            	backupDir = new File(sd, getApplicationContext().getString(R.string.app_name));
    			if(!backupDir.exists()) {
    				backupDir.mkdirs();
    			}
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return new File(backupDir, fileName + "_responses_" + fileSuffix + ".txt");
	}
	/**
	 * Prefers an offload folder under FileUtilities' external directory when external storage is
	 * mounted. Otherwise it uses the offload path, or the cache directory when that path is null.
	 * The chosen folder is created if absent.
	 */
	public String getSavePath() {
		File savePath = null;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			savePath = new File(FileUtilities.getExternalDirectory(_context) , "/offload");
		} else {
			savePath = new File(getOffloadPath() != null ? getOffloadPath() : getPath().getAbsolutePath());
		}
		if(!savePath.exists()) {
			savePath.mkdirs();
		}
		return savePath.getAbsolutePath();
	}
}
