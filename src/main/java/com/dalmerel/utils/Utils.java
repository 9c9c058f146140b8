/*
 * Provides static helpers for the app: downloading images into the directory named by
 * TableHelper.imageLocation and rewriting HTML img sources to point at the saved files, pruning or
 * wiping that directory, Java-serialization to and from Base64, timestamp and date formatting,
 * soft-keyboard control, device ids and details, kiosk-mode preferences and the JSON settings
 * entries built from stored preferences, a shortened MD5 hex string, and a network check. The only
 * shared mutable state is the static imageURLs list. deleteUnwantedImages keeps only the files
 * whose names are in imageURLs, so that list must be filled before it is called; both delete
 * methods empty the list afterwards.
 */
package com.dalmerel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.dalmerel.R;
import com.dalmerel.database.TableHelper;
import com.dalmerel.interfaces.ProgressUpdater;
import com.dalmerel.model.GlobalDataCenter;
import com.dalmerel.model.SPFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    public static final String PREFERENCE_ENABLE_KIOSK_MODE_INTERNAL = "enableKioskModeInternal";
    public static final String PREFERENCE_BACKGROUND_FILE_TYPE_FOR_KIOSK = "backgroundFileTypeForKiosk";
    /**
     * File names, not paths, that deleteUnwantedImages must keep; it is static, so one list is
     * shared by every caller in the process until a delete method clears it.
     */
    public static List<String> imageURLs = new ArrayList<String>();

    /**
     * Creates the image directory if it is absent (mkdir creates only the last level), downloads
     * into it and returns the saved file's name, or "" when FileUtilities gives back null;
     * exceptions from the download propagate to the caller.
     */
    public static String downLoadImageFile(String downloadURL)
            throws Exception {
        File file = new File(TableHelper.imageLocation);

        if (!file.exists())
            file.mkdir();

        // downloadAndSaveFile takes a progress listener; this one ignores every update because
        // nobody here shows progress.
        ProgressUpdater dummyProgressUpdater = new ProgressUpdater() {

            @Override
            public void updateProgress(ProgressUnit unit) {

            }
        };
        SPFile spFile = FileUtilities.downloadAndSaveFile(dummyProgressUpdater, downloadURL,
                file.getAbsolutePath());

        if (spFile != null)
            return spFile.fileName;
        else
            return "";

    }

    /**
     * Reverses encodeObjectToBase64String: decodes NO_WRAP Base64 and reads one serialized object;
     * any failure (bad Base64, corrupt stream, unknown class) returns null, so null can also mean
     * a null object was stored.
     */
    public static Object decodeBase64StringToObject(String base64String) {
        Object obj = null;
        try {
            byte[] data = Base64.decode(base64String, Base64.NO_WRAP);
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
            obj = ois.readObject();
            ois.close();
        } catch (Exception e) {
            return null;
        }

        return obj;
    }

    public static String encodeObjectToBase64String(Object obj) {
        // Returned unchanged when serialization throws an IOException, for example a
        // NotSerializableException for an object that is not Serializable.
        String encodedString = " ";

        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(obj);
            objectOutputStream.close();
            byte[] data = byteArrayOutputStream.toByteArray();
            encodedString = new String(Base64.encode(data, Base64.NO_WRAP));
        } catch (IOException e) {

        }

        return encodedString;
    }

    /**
     * The formatted id is the survey id's digits followed by the section id's digits; as many
     * leading characters as the survey id has digits are removed. Example: 12045 with survey 12
     * gives "045", parsed as 45. The prefix is not checked against the survey id, and an id no
     * longer than the survey id's digits throws instead of returning.
     */
    public static int getDeformattedSectionId(long formatedSectionId, int surveyId) {
        String surveyIdStr = String.valueOf(surveyId);
        String sectionIdStr = String.valueOf(formatedSectionId).substring(surveyIdStr.length());

        return Integer.parseInt(sectionIdStr);
    }

    public static Timestamp getTimeStampfromTime(long millis) {
        return new Timestamp(millis);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss.SSS" in the default locale and time zone; text that does not
     * match falls back to the current time rather than failing.
     */
    public static Timestamp getTimestampfromTime(Context context, String createdAt) {
        SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        Date date;
        try {
            date = mFormatter.parse(createdAt);
            return getTimeStampfromTime(date.getTime());
        } catch (ParseException e) {
            Calendar cal;
            cal = Calendar.getInstance(Locale.getDefault());
            return getTimeStampfromTime(cal.getTimeInMillis());
        }
    }

    /**
     * Hides the keyboard for the window that the given view is attached to.
     */
    public static void hideSoftKeyboard(View view) {
        Context context = view.getContext();
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static String getUniqueDeviceId(Activity activity) {

        // Concatenating with "" turns a missing ANDROID_ID into the four-character text "null",
        // which the length test below sends to the random branch.
        String unique_id = ""
                + Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (unique_id == null
                || (unique_id != null && (unique_id
                .equals(("9774d56d682e549c")) || unique_id.length() < 15))) {
            // Fallback id: a random 64-bit value in hex, up to 16 characters and shorter when
            // leading digits are zero; it is not stored, so every call that reaches this branch
            // returns a different id.
            SecureRandom random = new SecureRandom();
            unique_id = new BigInteger(64, random).toString(16);
        }
        return unique_id;
    }

    /**
     * Forces the input method to show, then focuses the field; focus is still requested when no
     * input method manager is available.
     */
    public static void showSoftKeyboard(EditText editText) {
        Context context = editText.getContext();

        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        editText.requestFocus();
    }

    public static boolean stringIsNullOrEmpty(String string) {
        return string == null || string.length() == 0;
    }

    /**
     * Numeric codes 1 to 3 returned by getValue, which are distinct from the ordinals 0 to 2.
     */
    public enum SyncStatus {
        PARTIAL(1), COMPLETE(2), FAILED(3);

        private final int value;

        private SyncStatus(final int newValue) {
            value = newValue;
        }

        public int getValue() {
            return value;
        }
    }

    public enum EmailSyncType {
        ALL, FAILED;

        /**
         * Produces the same text as name() for both constants.
         */
        public String toString() {
            String result = null;

            switch (this) {
                case ALL:
                    result = "ALL";
                    break;
                case FAILED:
                    result = "FAILED";
                    break;
            }

            return result;
        }
    }

    /**
     * Method to retrieve the Mobile configuration details of the device.
     */
    public static JSONObject getDeviceConfigurationData(Context context) {
        // A deviceType resource of "0" is reported as "mobile" and any other value as "tablet";
        // because exceptions are caught, a partly filled object may be returned.
        JSONObject mJSONDeviceData = new JSONObject();
        try {
            String androidDeviceModel = Build.MODEL;
            String androidOSVersion = Build.VERSION.RELEASE;
            String androidDeviceManufacturer = Build.MANUFACTURER;
            String deviceType = context.getString(R.string.deviceType);
            deviceType = deviceType.equals("0") ? "mobile" : "tablet";
            mJSONDeviceData.put("deviceType", deviceType);
            mJSONDeviceData.put("model", androidDeviceModel);
            mJSONDeviceData.put("manufacturer", androidDeviceManufacturer);
            mJSONDeviceData.put("osVersion", androidOSVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mJSONDeviceData;
    }

    /**
     * Method to Format the Date for Displaying in required Formats
     */
    public static String getFormattedDateStringforDisplay(
            Date date) {

        // MEDIUM style in the default locale, so the text varies with the device language.
        DateFormat formatter = DateFormat.getDateInstance(DateFormat.MEDIUM,
                Locale.getDefault());

        return formatter.format(date);
    }

    /**
     * Same rules as the Activity overload, using any Context's content resolver.
     */
    public static String getUniqueDeviceId(Context context) {

        String unique_id = ""
                + Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (unique_id == null
                || (unique_id != null && (unique_id
                .equals(("9774d56d682e549c")) || unique_id.length() < 15))) {
            SecureRandom random = new SecureRandom();
            unique_id = new BigInteger(64, random).toString(16);
        }
        return unique_id;
    }

    public static String decodeHtmlAndReplaceSrcToLocalFile(String htmlText)
            throws Exception {
        // Group 1 captures the opening quote and the backreference \1 requires the same quote to
        // close it; group 2 is the src value, which cannot contain either quote character.
        // Matching ignores case.
        String regex = "<img\\s+[^>]*?src=(\"|')([^\"']+)\\1";

        Matcher matcher = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(htmlText);
        ArrayList<String> matchList = new ArrayList<String>();

        while (matcher.find()) {
            matchList.add(matcher.group(2));
        }

        if (matchList.size() > 0) {

            for (String realImagePath : matchList) {
                // Local files and inline data URIs (absolute, no authority) stay as they are.
                if (!realImagePath.contains("file:///") && !realImagePath.startsWith("data:")) {
                    // Spaces are encoded so that URI parsing accepts the path; the original value
                    // is still the one replaced in the HTML below.
                    String imgUrl = realImagePath.replace(" ", "%20");
                    URI uri = new URI(imgUrl);
                    String baseURL = "";
                    if (uri.isAbsolute()) {
                        baseURL = "";
                    } else {
                        baseURL = GlobalConstants.getBaseUrl();
                    }
                    String downloadURL;
                    if (!baseURL.isEmpty()) {
                        // relative path: load the compressed media through the base URL
                        downloadURL = baseURL
                                + "/a/mediaForMobile.do?mediaPath=" + imgUrl;
                    } else if (!uri.getAuthority().contains("apphost.example")
                            && !uri.getAuthority().contains("mediahost.example")) {
                        downloadURL = imgUrl;
                    } else {
                        String currentPath = uri.getScheme() + "://" +
                                uri.getAuthority();
                        downloadURL = currentPath + "/a/mediaForMobile.do?mediaPath=" +
                                imgUrl.split(currentPath)[1];
                    }

                    // Any URI or download exception propagates, so one failing image stops the
                    // rewrite of the whole text; String.replace rewrites every occurrence of that
                    // src.
                    String file = downLoadImageFile(downloadURL);
                    htmlText = htmlText.replace(realImagePath, "file://" + file);

                }

            }
        }
        return htmlText;
    }

    /**
     * commit writes the value synchronously before returning, so a following read in the same
     * process sees it.
     */
    public static void saveKioskModeInternal(boolean enableKioskModeInternalValue, Context mContext) {

        SharedPreferences settings = mContext.getSharedPreferences(
                "surveypocket", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(PREFERENCE_ENABLE_KIOSK_MODE_INTERNAL, enableKioskModeInternalValue);
        editor.commit();
    }

    public static String getKioskModeInternal(Context mContext) {

        SharedPreferences sharedPrefs = mContext.getSharedPreferences(
                "surveypocket", Context.MODE_PRIVATE);
        // Returns the text "true" or "false", with "false" when nothing has been saved.
        return "" + sharedPrefs.getBoolean(PREFERENCE_ENABLE_KIOSK_MODE_INTERNAL, false);

    }

    /**
     * Builds a settings entry in the shape shared by the methods below: id and parentId of -1, a
     * name, and value and serverValue both set to the stored URL, or to the built-in default when
     * no URL is stored.
     */
    public static JSONObject getBaseURlJSONSettings(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences(
                GlobalDataCenter.PREF_DATA_CENTER, Context.MODE_PRIVATE);

        String baseURL = prefs.getString(GlobalDataCenter.API_URL,
                "https://api.apphost.example");
        JSONObject jsonBaseUrl = new JSONObject();
        jsonBaseUrl.put("id", -1);
        jsonBaseUrl.put("value", baseURL);
        jsonBaseUrl.put("parentId", -1);
        jsonBaseUrl.put("name", "BaseUrl");
        jsonBaseUrl.put("serverValue", baseURL);
        return jsonBaseUrl;
    }

    public static JSONObject getAPIKeyJSONSettings(Context mContext) {

        SharedPreferences prefs = mContext.getSharedPreferences(
                GlobalDataCenter.PREF_DATA_CENTER, Context.MODE_PRIVATE);
        // The placeholder is used when no API key has been stored.
        String apiKey = prefs.getString(GlobalDataCenter.API_KEY,
                "YOUR_API_KEY");
        JSONObject jsonBaseUrl = new JSONObject();
        jsonBaseUrl.put("id", -1);
        jsonBaseUrl.put("value", apiKey);
        jsonBaseUrl.put("parentId", -1);
        jsonBaseUrl.put("name", "MobileApiKey");
        jsonBaseUrl.put("serverValue", apiKey);
        return jsonBaseUrl;
    }

    /**
     * Same entry shape, named by the caller, carrying the kiosk flag as "true" or "false".
     */
    public static JSONObject getKioskJSONSettings(Context mContext, String parameterName) {

        JSONObject kioskObject = new JSONObject();
        try {

            String value = getKioskModeInternal(mContext);
            kioskObject.put("id", -1);
            kioskObject.put("value", value);
            kioskObject.put("parentId", -1);
            kioskObject.put("name", parameterName);
            kioskObject.put("serverValue", value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return kioskObject;
    }

    /**
     * Method to get the MD5 String for the input String.
     */
    public static String getMD5StringForPassword(String inputString) {
        String md5StringForPassword = "";
        if (!StringUtil.isEmpty(inputString)) {
            try {
                // getBytes uses the platform default charset, so the digest depends on that
                // encoding for non-ASCII input.
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(inputString.getBytes());

                byte byteData[] = md.digest();

                //convert the bytes to hex format
                StringBuffer sb = new StringBuffer();
                for (byte aData : byteData) {
                    // The 0xff mask stops sign extension, so byte -1 gives "ff" rather than
                    // "ffffffff"; padding makes 0x0a give "0a", keeping two digits per byte.
                    String hex = Integer.toHexString(0xff & aData);
                    while (hex.length() < 2)
                        hex = "0" + hex;
                    sb.append(hex);
                }
                md5StringForPassword = sb.toString();
                md5StringForPassword = md5StringForPassword.substring(0, 5); //only the first five hex digits are used.
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return md5StringForPassword;
    }


    /**
     * Check whether Wifi or Mobile Network is Connected or Not.
     */
    public static boolean isNetWorkAvailable(Context context) {
        // True when the active network is connected or connecting, or Wi-Fi reports connected;
        // with no active network the result is false without Wi-Fi being consulted.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (connectivityManager.getActiveNetworkInfo() != null)
            if (connectivityManager.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED
                    || connectivityManager.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTING
                    || mWifi.isConnected()) {
                return true;
            }
        return false;
    }

    /**
     * Deletes each file in the image directory whose name is not in imageURLs. Example: files
     * a.png and b.png with imageURLs ["a.png"]: removeAll leaves ["b.png"], so b.png is deleted.
     * The list is cleared even when the directory is missing or empty.
     */
    public static void deleteUnwantedImages() {
        List<String> remoteImageFileName = imageURLs;

        File file = new File(TableHelper.imageLocation);
        File[] files = file.listFiles();
        if (files != null && files.length > 0) {
            List<File> allLocalFiles = Arrays.asList(files);
            List<String> localImageFileNames = new ArrayList<String>();

            if (file.exists()) {
                for (int i = 0; i < allLocalFiles.size(); i++) {
                    localImageFileNames.add(allLocalFiles.get(i).getName());
                }

                // removeAll compares names exactly, while the deletion below matches the remaining
                // names ignoring case.
                localImageFileNames.removeAll(remoteImageFileName);

                for (File eachFile : allLocalFiles) {
                    for (String str : localImageFileNames) {
                        if (str.equalsIgnoreCase(eachFile.getName())) {
                            eachFile.delete();
                        }
                    }
                }
            }
        }

        imageURLs.clear();
    }

    /**
     * Deletes every entry listFiles returns, one level deep; File.delete does not remove a
     * subdirectory that still holds files.
     */
    public static void deleteAllImages() throws Exception {
        File file = new File(TableHelper.imageLocation);

        File[] files = file.listFiles();
        if (files != null && files.length > 0) {
            List<File> listImageFiles = Arrays.asList(files);

            for (File eachFile : listImageFiles) {
                eachFile.delete();
            }
        }
        imageURLs.clear();
    }

    /**
     * Method to get the compressed size mobile image URL for the given image path.
     */
    public static String getURLForCompressedImages(String imagePath) {
        String baseURL = GlobalConstants.getBaseUrl();
        // The path is appended as given, without further encoding.
        String compressedFileURLForDownload = baseURL + "/a/mediaForMobile.do?mediaPath=" + imagePath;
        return compressedFileURLForDownload;
    }

    /**
     * Method to get the compressed logo image URL.
     */
    public static String getCompressedLogoURL(URI uri, String path) {
        String compressedURL = "";
        String authority = uri.getAuthority();
        String currentPath = uri.getScheme() + "://" +
                authority;
        compressedURL = currentPath + "/a/mediaForMobile.do?mediaPath=" +
                path.split(authority)[1];
        return compressedURL;
    }

    /**
     * Method to remove the query part when the last segment of the file path contains one.
     */
    public static String removeUserFileIdFromFilePath(String path) {
        // Cuts at the last "?" only when the final "/" segment contains one: "a/b/c.png?id=7"
        // becomes "a/b/c.png", while "a?x/b.png" stays unchanged.
        String resultString = path;
        String[] pathArray = path.split("/");
        if (pathArray[pathArray.length - 1].contains("?")) {
            resultString = path.substring(0, path.lastIndexOf("?"));
        }

        return resultString;
    }

    /**
     * Method to download all the comma separated images of the image carousel for KIOSK mode
     */
    public static String downloadImageCarouselFilesForKiosk(String thankYouImageURLS) {
        String[] imagePathsArray = thankYouImageURLS.split(",");
        List<String> imagePathList = Arrays.asList(imagePathsArray);
        StringBuilder stringBuilder = new StringBuilder();
        if (imagePathList.size() > 0) {
            for (Iterator<String> imagePathIterator = imagePathList.iterator(); imagePathIterator
                    .hasNext(); ) {
                String eachImagePath = imagePathIterator.next();
                String downloadedImagePath = downloadBackgroundFileForKiosk(eachImagePath);
                stringBuilder.append(downloadedImagePath);
                if (imagePathIterator.hasNext()) {
                    stringBuilder.append(",");
                }
            }

            return stringBuilder.toString();
        }
        return "";
    }

    /**
     * Method to download the Background image file provided in the input argument.
     */
    public static String downloadBackgroundFileForKiosk(String imagePath) {

        // The emptiness test runs before trimming; surrounding spaces are trimmed, and inner
        // spaces are encoded for URI parsing.
        if (!imagePath.isEmpty()) {
            imagePath = imagePath.trim();
            String filteredImagePath = imagePath.replaceAll(" ", "%20");
            URI uri = null;
            try {
                uri = new URI(filteredImagePath);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            String compressedURL = null;

            // Text that cannot be parsed as a URI, or any absolute URL, is downloaded as given;
            // only relative paths go through the compressed-media URL.
            if (uri == null || (uri != null && uri.isAbsolute())) {
                compressedURL = filteredImagePath;
            }//end of if.
            else {
                compressedURL = getURLForCompressedImages(filteredImagePath);
            }//end of else.

            try {
                String downloadedImagePath = Utils.downLoadImageFile(compressedURL);

                return downloadedImagePath;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }//end of if

        return "";
    }
}
