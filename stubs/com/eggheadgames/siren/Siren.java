// Small replacement for the Siren update-check library (not served by any registry). Off the main
// thread it reads a JSON file of the form {"<package name>": {"minVersionCode": N}} at the given
// URL; when N is above the installed version code it shows an update alert on the activity.
// Any failure (no network, a bad file, an unknown package) shows nothing.
package com.eggheadgames.siren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Siren {
    private static Siren instance;
    private final Context context;
    private SirenAlertType versionCodeUpdateAlertType = SirenAlertType.FORCE;

    private Siren(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Siren getInstance(Context context) {
        if (instance == null) {
            instance = new Siren(context);
        }
        return instance;
    }

    public void setVersionCodeUpdateAlertType(SirenAlertType alertType) {
        versionCodeUpdateAlertType = alertType;
    }

    /**
     * checkType is ignored: every call checks at once, unlike Siren, which uses it to check at
     * most daily or weekly.
     */
    public void checkVersion(final Activity activity, SirenVersionCheckType checkType, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String packageName = context.getPackageName();
                    JSONObject versions = new JSONObject(read(url));
                    int minVersionCode = versions.getJSONObject(packageName).getInt("minVersionCode");
                    int installed = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
                    if (minVersionCode > installed) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAlert(activity);
                            }
                        });
                    }
                } catch (Exception e) {
                    // no check possible: nothing is shown
                }
            }
        }).start();
    }

    private void showAlert(final Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Update available")
                .setMessage("A new version of this app is available. Please update to continue.")
                .setPositiveButton("Update", (dialog, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName()))));
        builder.setCancelable(versionCodeUpdateAlertType != SirenAlertType.FORCE);
        builder.show();
    }

    private static String read(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
