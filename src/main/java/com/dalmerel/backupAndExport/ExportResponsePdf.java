/*
 * Builds a PDF of one survey response on a background thread and then offers it by email.
 * generatePdf starts a CreatePdfAsynch task, which shows a non-cancelable progress dialog, calls
 * GeneratePdf.writePDF with a file name taken from the response's surveyName, and dismisses the
 * dialog. A non-null returned path is turned into a file or FileProvider URI and passed to an
 * ACTION_SEND_MULTIPLE chooser. The activity and response JSON are stored at construction and
 * shared by the task and the email step.
 */
package com.dalmerel.backupAndExport;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.dalmerel.R;

import java.io.File;
import java.util.ArrayList;

public class ExportResponsePdf {

    private Activity mActivity;
    private JSONObject responseJson;
    private int tabOne = 30;
    private int tabTwo = 50;
    private int tabThree = 70;
    private int imageDimen = 150;

    public ExportResponsePdf(Activity pActivity, long sessionId, int pSurveyId, JSONObject pResponse) {
        mActivity = pActivity;
        responseJson = pResponse;
    }

    /**
     * Each call starts a new task, so calling it twice produces two dialogs and two PDFs.
     */
    public void generatePdf() {
        new CreatePdfAsynch().execute();
    }

    private class CreatePdfAsynch extends AsyncTask<Void, Void, String> {

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // With no activity no dialog is shown; onPostExecute then skips the dismissal because
            // dialog stays null.
            if (mActivity != null) {
                dialog = new ProgressDialog(mActivity);
                dialog.setMessage(mActivity.getString(R.string.generating_response));
                dialog.setCancelable(false);
                dialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... pV) {
            // Runs off the UI thread, while AsyncTask runs onPreExecute and onPostExecute on it.
            // The returned string is treated as the written file's path.
            return new GeneratePdf(mActivity, responseJson).writePDF(getPdfName());
        }

        @Override
        protected void onPostExecute(String pResult) {
            super.onPostExecute(pResult);
            if (dialog != null) {
                dialog.cancel();
            }
            // A null result means no PDF path, so no email is offered; the dialog is still
            // dismissed.
            if (pResult != null) {
                ArrayList<Uri> uris = new ArrayList<>();
                Uri uri = null;
                File myFile = new File(pResult);
                // Same URI choice as the database export: a file URI below API 21, otherwise a
                // FileProvider URI. If that throws, the list holds a single null element.
                if (Build.VERSION.SDK_INT < 21) {
                    uri = Uri.fromFile(myFile);
                } else {
                    String packageName = mActivity.getApplicationContext().getPackageName();
                    String authority = packageName + ".com.dalmerel.provider";
                    try {
                        uri = FileProvider.getUriForFile(mActivity, authority, myFile);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                uris.add(uri);
                sendEmail(uris);
            }
        }
    }

    /**
     * Attachments are added only when the list is non-empty. Request code 9999 is what the
     * activity's result handler receives after the chooser closes.
     */
    private void sendEmail(ArrayList<Uri> pUris) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("message/rfc822");
        if (pUris != null && !pUris.isEmpty()) {
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, pUris);
        }
        mActivity.startActivityForResult(Intent.createChooser(emailIntent, ""), 9999);
    }

    private String getPdfName() {
        return responseJson.getString("surveyName") + "_Response.pdf";
    }
}
