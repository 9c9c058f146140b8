package com.dalmerel.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.dalmerel.database.FileLocationContext;
import com.dalmerel.database.TableHelper;
import com.dalmerel.interfaces.ProgressUpdater;
import com.dalmerel.model.SPFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * File helpers: the app's folders, copies, names taken from URLs, downloads and the clean-up of
 * response media.
 */
public class FileUtilities {

    /**
     * Folder of the save path that holds the device audit files, named "<sessionId>_...".
     */
    private static final String DEVICE_AUDIT_FOLDER = "DeviceAudit";

    /**
     * Milliseconds: 15 s to connect and 30 s for each read, not a limit on the whole download.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * The app's external files directory, or its internal files directory when there is no
     * external storage; created when missing, never null.
     */
    public static File getExternalDirectory(Context context) {
        // Null when external storage is unavailable; the internal files directory is used then.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Copies source over target, creating the target's folder when needed.
     */
    public static void copyFiles(File source, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // An existing target is overwritten; both streams are closed even when the copy throws.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            copy(in, out, null, -1);
        }
    }

    /**
     * Deletes everything in the app's cache directory; the directory itself stays.
     */
    public static void deleteCache(Context context) {
        // Null when the directory cannot be listed, and then nothing is deleted.
        File[] children = context.getCacheDir().listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
    }

    /**
     * The last path segment of the url without any query or fragment, e.g. "a.png" for
     * "https://host/img/a.png?userFileId=3" and for ".../mediaForMobile.do?mediaPath=/img/a.png";
     * "" for none.
     */
    public static String getFileNameFromURL(String url) {
        if (url == null) {
            return "";
        }
        // The fragment is cut first, so a '/' or '?' inside it cannot shape the name.
        int hash = url.indexOf('#');
        if (hash >= 0) {
            url = url.substring(0, hash);
        }
        int slash = url.lastIndexOf('/');
        int query = url.indexOf('?');
        // With no '/', lastIndexOf gives -1 and the whole url is the name.
        String name = url.substring(slash + 1);
        // the segment lies inside the query (a path given as a parameter): its own parameters end at '&'
        if (query >= 0 && query < slash) {
            // E.g. "?mediaPath=/img/a.png&id=3" leaves "a.png&id=3", cut here to "a.png".
            int amp = name.indexOf('&');
            if (amp >= 0) {
                name = name.substring(0, amp);
            }
        }
        // A query after the segment, e.g. "a.png?userFileId=3", is cut to "a.png".
        int nameQuery = name.indexOf('?');
        if (nameQuery >= 0) {
            name = name.substring(0, nameQuery);
        }
        return name;
    }

    /**
     * The file name of a local path, by the same rule as getFileNameFromURL.
     */
    public static String getFileNameFromLocalPath(String path) {
        return getFileNameFromURL(path);
    }

    /**
     * The name without its folders.
     */
    public static String stripFilename(String path) {
        // With no '/', the whole path is returned; a null path throws.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Base64 (NO_WRAP) of the file at an absolute path, or of the file of that name in the save
     * path (where response media are kept); "" when there is no such file.
     */
    public static String createBinaryStreamData(String location, Context context) {
        if (StringUtil.isEmpty(location)) {
            return "";
        }
        if (location.startsWith("file://")) {
            location = location.substring("file://".length());
        }
        File file = new File(location);
        if (!file.isAbsolute() || !file.isFile()) {
            // Only the name is kept, so a relative path or one that no longer exists is looked up
            // in the save path.
            file = new File(new FileLocationContext(context).getSavePath(), file.getName());
        }
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            // Sized to the file so the buffer does not need to grow while copying.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            copy(in, out, null, -1);
            // NO_WRAP leaves out line breaks, so the result is one line.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Downloads the url (HTTP GET, redirects followed) into dir as getFileNameFromURL(url),
     * reporting progress, and records the name in Utils.imageURLs so that the end of a sync keeps
     * the file. Returns the file with its absolute path as fileName, or null on any failure (no
     * partial file is left; an earlier copy stays).
     */
    public static SPFile downloadAndSaveFile(ProgressUpdater progressUpdater, String url, String dir) {
        String name = getFileNameFromURL(url);
        // A url with no file name would make the target the folder itself.
        if (name.isEmpty()) {
            return null;
        }
        File target = new File(dir, name);
        // A negative length means failure; the earlier file stays, since only a finished temporary
        // file is renamed over it.
        long length = download(url, target, progressUpdater);
        if (length < 0) {
            return null;
        }
        // Recorded only after a successful download.
        Utils.imageURLs.add(name);

        SPFile spFile = new SPFile();
        spFile.fileUrl = url;
        spFile.fileName = target.getAbsolutePath();
        spFile.contentLength = (int) length;
        return spFile;
    }

    /**
     * Downloads the reference-data database in the background to
     * getExternalDirectory(context)/fileName, through a temporary file renamed at the end. A
     * relative url is taken under GlobalConstants.getBaseUrl(). Null arguments do nothing.
     */
    public static void downloadDBFileTask(Context context, String url, String fileName) {
        if (context == null || url == null || fileName == null) {
            return;
        }
        String fullUrl = url;
        if (!url.matches("(?i)^[a-z][a-z0-9+.-]*://.*")) {
            String path = url;
            // getBaseUrl never ends in '/', so after this exactly one slash joins the two.
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            fullUrl = GlobalConstants.getBaseUrl() + "/" + path;
        }
        final String downloadUrl = fullUrl;
        final File target = new File(getExternalDirectory(context), fileName);
        // Runs off the calling thread; the caller gets no result, and a failure is only logged.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // No progress is reported for this download.
                download(downloadUrl, target, null);
            }
        });
    }

    /**
     * Renames the files in TableHelper.imageLocation to what getFileNameFromURL makes of their
     * names (drops a query left in old names). Running it again changes nothing.
     */
    public static void renameImageFiles() {
        if (TableHelper.imageLocation == null) {
            return;
        }
        File[] files = new File(TableHelper.imageLocation).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String newName = getFileNameFromURL(file.getName());
            // Folders and names that would end up empty are left as they are, so a second run
            // finds nothing to change.
            if (file.isFile() && !newName.isEmpty() && !newName.equals(file.getName())) {
                file.renameTo(new File(file.getParentFile(), newName));
            }
        }
    }

    /**
     * Moves the response media ("<surveyId>_<sessionId>_...") and the DeviceAudit folder's files
     * from their old place, the cache directory, into the save path. Nothing to do when the save
     * path is the cache directory itself.
     */
    public static void moveResponsesFile(Activity activity) {
        File cacheDir = activity.getCacheDir();
        File savePath = new File(new FileLocationContext(activity).getSavePath());
        // Both sides are compared as absolute files, so a relative and an absolute form of one
        // path match.
        if (savePath.getAbsoluteFile().equals(cacheDir.getAbsoluteFile())) {
            return;
        }
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Digits, underscore, digits, underscore, e.g. "12_345_photo.jpg" moves,
                // "logo.png" stays.
                if (file.isFile() && file.getName().matches("\\d+_\\d+_.*")) {
                    moveFile(file, new File(savePath, file.getName()));
                }
            }
        }
        File[] auditFiles = new File(cacheDir, DEVICE_AUDIT_FOLDER).listFiles();
        if (auditFiles != null) {
            // The folder is not made here: a rename into it fails while it is missing, and the
            // copy in moveFile creates it.
            File auditDir = new File(savePath, DEVICE_AUDIT_FOLDER);
            for (File file : auditFiles) {
                if (file.isFile()) {
                    moveFile(file, new File(auditDir, file.getName()));
                }
            }
        }
    }

    /**
     * Deletes the session's response media, the files of the save path named
     * "<surveyId>_<sessionId>_...".
     */
    public static void deleteResponseMediaFileForSession(String surveyId, long sessionId, Context context) {
        File savePath = new File(new FileLocationContext(context).getSavePath());
        // The trailing underscore keeps session 12 from also matching session 123.
        deleteFilesStartingWith(savePath, surveyId + "_" + sessionId + "_");
    }

    /**
     * Deletes the session's device audit files, those of the save path's DeviceAudit folder named
     * "<sessionId>_...".
     */
    public static void deleteDeviceAuditFiles(long sessionId, Context context) {
        File auditDir = new File(new FileLocationContext(context).getSavePath(), DEVICE_AUDIT_FOLDER);
        // The trailing underscore keeps session 12 from also matching session 123.
        deleteFilesStartingWith(auditDir, sessionId + "_");
    }

    /**
     * GETs the url into a temporary file beside target, renamed to target when complete. Returns
     * the byte count, or -1 on failure, with the temporary file removed.
     */
    private static long download(String url, File target, ProgressUpdater progressUpdater) {
        File dir = target.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        File temp = null;
        HttpURLConnection connection = null;
        try {
            // Only spaces are escaped; any other character must already be encoded in the url.
            connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            // Any status but 200, such as 206 or 304, counts as failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return -1;
            }
            // -1 when the server sends no length; it reaches the progress updater as it is.
            long total = connection.getContentLength();
            // Made in the target's folder so the rename stays on one file system; the prefix needs
            // at least three characters, which "dl_" always gives.
            temp = File.createTempFile("dl_" + target.getName(), ".tmp", dir);
            long done;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                done = copy(in, out, progressUpdater, total);
            }
            // When the rename fails, finally removes the temporary file and the target stays as it
            // was.
            if (!temp.renameTo(target)) {
                throw new IOException("cannot rename " + temp + " to " + target);
            }
            // Cleared so that finally keeps the renamed file.
            temp = null;
            return done;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (temp != null) {
                temp.delete();
            }
        }
    }

    /**
     * Copies in to out, telling the progress updater (if any) after each piece; returns the byte
     * count.
     */
    private static long copy(InputStream in, OutputStream out, ProgressUpdater progressUpdater, long total) throws IOException {
        // Progress is reported after each read, of at most 8192 bytes.
        byte[] buffer = new byte[8192];
        long done = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            done += read;
            if (progressUpdater != null) {
                progressUpdater.updateProgress(new ProgressUpdater.ProgressUnit(done, total));
            }
        }
        return done;
    }

    /**
     * Copies then deletes, since the cache directory and the save path may be on different
     * storage where a rename fails.
     */
    private static void moveFile(File source, File target) {
        try {
            // A rename first; copy and delete only when it fails. A copy that throws leaves the
            // source in place.
            if (!source.renameTo(target)) {
                copyFiles(source, target);
                source.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void deleteFilesStartingWith(File dir, String prefix) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Folders are kept, even with a matching name.
                if (file.isFile() && file.getName().startsWith(prefix)) {
                    file.delete();
                }
            }
        }
    }

    private static void deleteRecursively(File file) {
        // A plain file lists as null, which ends the recursion; children go first, as a folder
        // must be empty to be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
