/*
 * Exports stored survey sessions by email so they can be uploaded by hand, and sends feedback
 * email. exportDBandSendEmail collects either every session or only those whose sync failed as one
 * JSON array. createZipFile then copies both databases into an "Export" folder, writes the JSON
 * there as a text file, and turns that file into a shareable URI. sendEmail starts an email
 * chooser with a request code that tells the activity's result handler which kind of export
 * finished. zipFiles is a separate helper that packs given paths into one archive.
 */
package com.dalmerel.backupAndExport;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONArray;
import com.facebook.react.bridge.ReactApplicationContext;
import com.dalmerel.R;
import com.dalmerel.database.FileLocationContext;
import com.dalmerel.database.SurveyPocketDatabaseHelper;
import com.dalmerel.manager.GlobalDataManager;
import com.dalmerel.model.CustomerInfo;
import com.dalmerel.model.GlobalDataCenter;
import com.dalmerel.model.SurveySession;
import com.dalmerel.utils.FileUtilities;
import com.dalmerel.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ExportForManualUpload {

    private Activity mActivity;
    /**
     * Subfolder of the save path that holds the database copies and the responses text file.
     */
    private String EXPORT_FOLDER = "Export";
    /**
     * Request codes passed to startActivityForResult, so the activity's onActivityResult can tell
     * a failed-only export (1000) from a full one (1001).
     */
    public static int FAILED_ACTIVITY_RESULT = 1000;
    public static int ALL_ACTIVITY_RESULT = 1001;

    public ExportForManualUpload(Activity pActivity) {
        this.mActivity = pActivity;
    }

    /**
     * An empty array shows a toast and sends nothing; any non-empty array goes through
     * createZipFile.
     */
    public void exportDBandSendEmail(ReactApplicationContext context, String pEmailType) {
        JSONArray responses = getUnSyncedResponses(context, pEmailType);
        if (responses.size() > 0) {
            this.createZipFile(responses.toJSONString(), pEmailType);
        } else
            Toast.makeText(context,
                    mActivity.getString(R.string.no_responses_could_not_send_email), Toast.LENGTH_SHORT).show();
    }

    /**
     * Only the exact string of EmailSyncType.FAILED limits the output to sessions whose sync
     * failed. Any other value, including unknown ones, adds every stored session whatever its sync
     * state.
     */
    private JSONArray getUnSyncedResponses(ReactApplicationContext context, String pEmailType) {

        List<SurveySession> sessionList = GlobalDataManager.getInstance().getSurveySessionTable().getAll();
        JSONArray sessionArray = new JSONArray();
        for (SurveySession sessionMetaData : sessionList) {
            if (pEmailType.equals(Utils.EmailSyncType.FAILED.toString())) {
                if (GlobalDataManager.getInstance().isSyncFailedForSession(sessionMetaData.id)) {
                    // GET COMPLETE SESSION DATA
                    sessionArray.add(ResponsesBackup.getInstance().getSessionJSON(sessionMetaData, context));
                }
            } else {
                // GET COMPLETE SESSION DATA
                sessionArray.add(ResponsesBackup.getInstance().getSessionJSON(sessionMetaData, context));
            }
        }
        return sessionArray;
    }

    private String getEmailId() {
        String deviceKey = GlobalDataManager.getInstance().getDeviceKey();
        ArrayList<GlobalDataCenter> globalDataCenterArrayList = GlobalDataManager.getInstance().getGlobalDataCentersTable().getAllDataCenters();
        String emailId = "mobile";
        String middle = "";
        String end = "@m.survey-vendor.example";
        if (deviceKey.length() > 5) {
            for (GlobalDataCenter dataCenter :
                    globalDataCenterArrayList) {
                if (deviceKey.substring(0, 2).equalsIgnoreCase(dataCenter.identifier)) {
                    end = "@" + dataCenter.name.toLowerCase() + "-m.survey-vendor.example";
                    break;
                }
            }
        }
        middle = deviceKey + "+" + Utils.getUniqueDeviceId(mActivity);
        emailId += "+" + middle + end;
        return emailId;
    }

    /**
     * The database copies are made before the responses file is written, but only the responses
     * text file is attached to the email.
     */
    private void createZipFile(String responsesJson, String pType) {

        createDBBackupFiles();
        final File location = saveResponsesOnSDCard(responsesJson);
        // A responses file that could not be written is not sent, so its result clears nothing.
        if (location == null) {
            return;
        }

        // Below API 21 a plain file URI is used. From API 21 on, FileProvider needs the authority
        // to match a provider declared for this package, and a mismatch throws
        // IllegalArgumentException. The email is then still sent with a null uri.
        Uri uri = null;
        if (Build.VERSION.SDK_INT < 21) {
            uri = Uri.fromFile(location);
        } else {
            String packageName = mActivity.getApplicationContext().getPackageName();
            String authority = packageName + ".com.dalmerel.provider";
            try {
                uri = FileProvider.getUriForFile(mActivity, authority, location);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        sendEmail(uri, pType);
    }

    /**
     * Copy failures are printed and swallowed, so the export carries on without these files. The
     * responses copy uses the "_Response.sqlite" suffix, not the "_Responses.sqlite" one used by
     * DatabaseBackup.
     */
    private void createDBBackupFiles() {
        try {
            FileLocationContext location = new FileLocationContext(mActivity);
            File surveyFile = location.getDatabasePath(SurveyPocketDatabaseHelper.SURVEY_DATABASE_NAME);
            File responseFile = location.getDatabasePath(SurveyPocketDatabaseHelper.RESPONSE_DATABASE_NAME);

            File exportFolder = new File(location.getSavePath(), EXPORT_FOLDER);
            if (!exportFolder.exists()) {
                exportFolder.mkdir();
            }

            File dest = new File(exportFolder, mActivity.getString(R.string.app_name) + "_Surveys.sqlite");
            FileUtilities.copyFiles(surveyFile, dest);

            dest = new File(exportFolder, mActivity.getString(R.string.app_name) + "_Response.sqlite");
            FileUtilities.copyFiles(responseFile, dest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the JSON as "<deviceKey>_responses.txt" in the default charset. It returns null after
     * a write failure.
     */
    private File saveResponsesOnSDCard(String responsesJson) {
        File myFile = null;
        FileLocationContext location = new FileLocationContext(mActivity);
        try {
            File newFolder = new File(location.getSavePath(), EXPORT_FOLDER);
            if (!newFolder.exists()) {
                newFolder.mkdir();
            }
            // The name depends only on the device key, so each export overwrites the previous
            // responses file.
            myFile = new File(newFolder, GlobalDataManager.getInstance().getDeviceKey() + "_responses.txt");
            try (FileOutputStream fOut = new FileOutputStream(myFile)) {
                fOut.write(responsesJson.getBytes());
            }
        } catch (IOException e) {
            e.printStackTrace();
            myFile = null;
        }
        return myFile;
    }

    /**
     * This method zips the files and provides us with a saved zip file on the path specified.
     *
     * @param files  : files to be zipped
     * @param zipFileName : filepath to store zip.
     */

    public File zipFiles(ArrayList<String> files, String zipFileName) {
        // Returns null if any step throws, including a missing input file.
        File myFile = null;
        try {
            int BUFFER_SIZE = 80000;
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(zipFileName);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[BUFFER_SIZE];

            for (int i = 0; i < files.size(); i++) {
                FileInputStream fi = new FileInputStream(files.get(i));
                origin = new BufferedInputStream(fi, BUFFER_SIZE);

                // Entries are flat, named by the text after the last "/":
                // "/x/Export/App_Surveys.sqlite" becomes "App_Surveys.sqlite". Two inputs with the
                // same base name make putNextEntry throw ZipException, which returns null.
                ZipEntry entry = new ZipEntry(files.get(i).
                        substring(files.get(i).lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                // Copies in chunks of up to 80000 bytes until read returns -1 at end of stream.
                while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }
            out.close();
            myFile = new File(zipFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myFile;
    }

    private void sendEmail(Uri uri, String pType) {

        CustomerInfo customer = GlobalDataManager.getInstance().getCustomInfoTable().getCustomerInfo();
        // The body labels the key "Device Key" for the com.dalmerel package and "Username" for
        // any other package.
        String body = "Attached is the database export\n\n" + ((mActivity.getPackageName().equalsIgnoreCase("com.dalmerel"))
                ? "Device Key"
                : "Username")
                + "\t: "
                + GlobalDataManager.getInstance().getDeviceKey() + "\n Customer Id\t: "
                + customer.id + "\n Email Address\t: " + customer.emailAddress;
        // The read-URI flag lets the chosen mail app open a FileProvider content URI that it would
        // otherwise be refused.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("vnd.android.cursor.dir/email");
        String[] to = {getEmailId()};
        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getString(R.string.app_name)
                + " Android Export Service");
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        int requestCode;
        // Uses the same FAILED string test as getUnSyncedResponses, so the request code matches
        // the sessions that were exported.
        if (pType.equals(Utils.EmailSyncType.FAILED.toString())) {
            requestCode = FAILED_ACTIVITY_RESULT;
        } else {
            requestCode = ALL_ACTIVITY_RESULT;
        }
        mActivity.startActivityForResult(Intent.createChooser(emailIntent, "Export Database"), requestCode);
    }

    /**
     * Adds device model, app name and version to the message before sending to the fixed support
     * address. If the version lookup fails, the version line is left blank. Started without a
     * request code, so no result comes back.
     */
    public void sendFeedbackEmail(String pTitle, String pMessage) {
        String appVersion = "";
        try {
            appVersion = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        pMessage = pMessage + "\n\n";
        pMessage = pMessage + "Device : " + Build.MODEL + "\n";
        pMessage = pMessage + "App Name : " + mActivity.getString(R.string.app_name) + "\n";
        pMessage = pMessage + "App Version : " + appVersion + "\n\n";

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("vnd.android.cursor.dir/email");
        String[] to = {"support@survey-vendor.example"};
        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getString(R.string.app_name) + " " + pTitle);
        emailIntent.putExtra(Intent.EXTRA_TEXT, pMessage);
        mActivity.startActivity(Intent.createChooser(emailIntent, pTitle));
    }

    private void sentEmailInBackground(String pType) {
    }

}
