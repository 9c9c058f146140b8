package com.dalmerel.deviceaudit;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.dalmerel.database.FileLocationContext;
import com.dalmerel.manager.GlobalDataManager;
import com.dalmerel.model.DeviceAuditResponse;
import com.dalmerel.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Takes a device-audit photo without showing a preview and records it as an image audit
 * (type "2") of the session.
 */
public class CaptureImage {

    /**
     * Folder of the save path that holds the device-audit files.
     */
    static final String DEVICE_AUDIT_FOLDER = "DeviceAudit";

    private final Context context;

    public CaptureImage(Context context) {
        this.context = context;
    }

    /**
     * Opens the first camera, takes one picture and, when the JPEG arrives, writes it to
     * DeviceAudit/&lt;sessionId&gt;_&lt;startQuestionId&gt;_&lt;time&gt;.jpg and saves the audit row. A camera
     * that cannot be opened (no camera, no permission, in use) is only logged.
     */
    public void captureImage(final int surveyId, final long sessionId, final int sectionId, final int startQuestionId, final int endQuestionId) {
        Camera camera = null;
        try {
            camera = Camera.open(0);
            // The camera needs a preview surface before it takes a picture; an off-screen texture
            // keeps it invisible.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera taken) {
                    taken.stopPreview();
                    taken.release();
                    saveImage(data, surveyId, sessionId, sectionId, startQuestionId, endQuestionId);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            if (camera != null) {
                camera.release();
            }
        }
    }

    private void saveImage(byte[] data, int surveyId, long sessionId, int sectionId, int startQuestionId, int endQuestionId) {
        if (data == null) {
            return;
        }
        long now = new Date().getTime();
        File file = auditFile(context, sessionId, startQuestionId, now, ".jpg");

        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // Audit type "2" marks an image entry.
        GlobalDataManager.getInstance().saveDeviceAuditInfo(
                auditResponse("2", surveyId, sessionId, sectionId, startQuestionId, endQuestionId, now, file));
    }

    /**
     * The file DeviceAudit/&lt;sessionId&gt;_&lt;startQuestionId&gt;_&lt;time&gt;&lt;extension&gt; of the save path,
     * its folder created.
     */
    static File auditFile(Context context, long sessionId, int startQuestionId, long time, String extension) {
        File folder = new File(new FileLocationContext(context).getSavePath(), DEVICE_AUDIT_FOLDER);
        folder.mkdirs();
        return new File(folder, sessionId + "_" + startQuestionId + "_" + time + extension);
    }

    /**
     * The audit row of a media file (no latitude or longitude).
     */
    static DeviceAuditResponse auditResponse(String auditType, int surveyId, long sessionId, int sectionId,
                                             int startQuestionId, int endQuestionId, long time, File file) {
        DeviceAuditResponse deviceAuditResponse = new DeviceAuditResponse();
        deviceAuditResponse.surveyId = surveyId;
        deviceAuditResponse.sessionID = sessionId;
        deviceAuditResponse.sectionID = sectionId;
        deviceAuditResponse.startQuestionID = startQuestionId;
        deviceAuditResponse.endQuestionID = endQuestionId;
        deviceAuditResponse.auditType = auditType;
        deviceAuditResponse.timestamp = Utils.getTimeStampfromTime(time);
        deviceAuditResponse.fileName = file.getName();
        deviceAuditResponse.fileLocation = file.getAbsolutePath();
        deviceAuditResponse.latitude = "";
        deviceAuditResponse.longitude = "";
        return deviceAuditResponse;
    }
}
