/*
 * Looks up the display text for a postal code in a country-specific SQLite reference file, and
 * reads the size limit configured for a reference type. A caller gets the single shared instance,
 * and getPostalAddressForReferenceType maps the reference type to a file name through the RFV file
 * table. It then opens that file from the external directory and queries its static_information
 * table by upper-cased key. The open database is kept in a field between calls, so findZipCode
 * always reads whichever file the most recent initZipDatabase call opened.
 */
package com.dalmerel.QuestionTypeModule;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalmerel.manager.GlobalDataManager;
import com.dalmerel.model.RFVFile;
import com.dalmerel.utils.FileUtilities;

import java.io.File;

public class ReferencePostalAddress {

    /**
     * Created on the first getInstance call and reused after that, so countryDb lives across
     * lookups.
     */
    private static ReferencePostalAddress instance = null;

    public static ReferencePostalAddress getInstance() {
        if (instance == null) {
            instance = new ReferencePostalAddress();
        }
        return instance;
    }

    /**
     * Holds the database opened by the last initZipDatabase call. It is null when that call found
     * no file, and it is reassigned on every address lookup.
     */
    private SQLiteDatabase countryDb;

    /**
     * Opening the database before the query matters: findZipCode reads countryDb, so skipping
     * initZipDatabase would query whatever file an earlier call left open.
     */
    public String getPostalAddressForReferenceType(String referenceType, String zipCode) {
        String fileName = getDBFileName(referenceType);
        initZipDatabase(fileName);
        String postalAddress = findZipCode(zipCode);
        // An empty result covers three cases: no database file, a query exception, or no row for
        // the key.
        return postalAddress.isEmpty() ? "Invalid zip code" : postalAddress;
    }

    public String getMaxLimitForReferenceType(String referenceType) {
        // Unlike getDBFileName, the type is parsed as an integer here, so a non-numeric
        // referenceType throws NumberFormatException.
        return GlobalDataManager.getInstance().getRfvFileTable().getRfvFileByType(Integer.parseInt(referenceType)).limit;
    }

    /**
     * The type is matched as text against each constant's decimal string, so " 3" or "03" matches
     * nothing. Every unmatched type, including the Japan one, falls through to the Japan zip file.
     */
    private String getDBFileName(String referenceType) {
        if (referenceType.equals(String.valueOf(RFVFile.REFERENCEDATA_SUBTYPE_BElGIUMZIP))) {
            return GlobalDataManager.getInstance().getRfvFileTable().getRfvFileByType(RFVFile.REFERENCEDATA_SUBTYPE_BElGIUMZIP).filename;
        } else if (referenceType.equals(String.valueOf(RFVFile.REFERENCEDATA_SUBTYPE_BRAZILZIP))) {
            return GlobalDataManager.getInstance().getRfvFileTable().getRfvFileByType(RFVFile.REFERENCEDATA_SUBTYPE_BRAZILZIP).filename;
        } else if (referenceType.equals(String.valueOf(RFVFile.REFERENCEDATA_SUBTYPE_USZIP))) {
            return GlobalDataManager.getInstance().getRfvFileTable().getRfvFileByType(RFVFile.REFERENCEDATA_SUBTYPE_USZIP).filename;
        } else if (referenceType.equals(String.valueOf(RFVFile.REFERENCEDATA_SUBTYPE_CAZIP))) {
            return GlobalDataManager.getInstance().getRfvFileTable().getRfvFileByType(RFVFile.REFERENCEDATA_SUBTYPE_CAZIP).filename;
        } else if (referenceType.equals(String.valueOf(RFVFile.REFERENCEDATA_SUBTYPE_AUZIP))) {
            return GlobalDataManager.getInstance().getRfvFileTable().getRfvFileByType(RFVFile.REFERENCEDATA_SUBTYPE_AUZIP).filename;
        } else if (referenceType.equals(String.valueOf(RFVFile.REFERENCEDATA_SUBTYPE_GERMANYZIP))) {
            return GlobalDataManager.getInstance().getRfvFileTable().getRfvFileByType(RFVFile.REFERENCEDATA_SUBTYPE_GERMANYZIP).filename;
        } else if (referenceType.equals(String.valueOf(RFVFile.REFERENCEDATA_SUBTYPE_FRANCEZIP))) {
            return GlobalDataManager.getInstance().getRfvFileTable().getRfvFileByType(RFVFile.REFERENCEDATA_SUBTYPE_FRANCEZIP).filename;
        } else if (referenceType.equals(String.valueOf(RFVFile.REFERENCEDATA_SUBTYPE_USCANADAUNIVERSITY))) {
            return GlobalDataManager.getInstance().getRfvFileTable().getRfvFileByType(RFVFile.REFERENCEDATA_SUBTYPE_USCANADAUNIVERSITY).filename;
        }
        return GlobalDataManager.getInstance().getRfvFileTable().getRfvFileByType(RFVFile.REFERENCEDATA_SUBTYPE_JAPANZIP).filename;
    }

    /**
     * If the file is missing, no database is open, so the lookup finds nothing rather than
     * querying the file an earlier call opened for another type.
     */
    private void initZipDatabase(String fileName) {
        File file = new File(FileUtilities.getExternalDirectory(GlobalDataManager.getInstance().getContext()) + File.separator + fileName);
        if (file.exists()) {
            countryDb = SQLiteDatabase.openOrCreateDatabase(file, null);
        } else {
            countryDb = null;
        }
    }

    /**
     * A null zip throws from toUpperCase before any query runs. Keys are upper-cased, so "ab1" and
     * "AB1" find the same row.
     */
    public String findZipCode(String zip) {
        String result = "";
        if (countryDb != null) {
            Cursor cursor = null;
            // A query failure is printed and swallowed; cursor stays null and the method returns
            // "".
            try {
                cursor = countryDb.rawQuery("select display_value from static_information where unique_key=?;",
                        new String[]{zip.toUpperCase()});
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only the first matching row is used, even if the key appears more than once.
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(0);
                cursor.close();
            }
        }
        return result;
    }
}
