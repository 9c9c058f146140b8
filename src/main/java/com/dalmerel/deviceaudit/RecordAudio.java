package com.dalmerel.deviceaudit;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.dalmerel.manager.GlobalDataManager;
import com.dalmerel.model.DeviceAuditResponse;

import java.io.File;
import java.util.Date;

/**
 * Records device-audit audio from the microphone and saves it as an audio audit (type "1") of the
 * session. Every call makes a new RecordAudio, so the running recording is kept in static fields.
 */
public class RecordAudio {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static MediaRecorder recorder;
    private static File outputFile;
    /**
     * The row to save when the running recording ends.
     */
    private static DeviceAuditResponse pendingResponse;

    private static final Runnable timeLimit = new Runnable() {
        @Override
        public void run() {
            stopRecording();
        }
    };

    private final Context context;

    public RecordAudio(Context context) {
        this.context = context;
    }

    /**
     * "start" begins a recording to DeviceAudit/&lt;sessionId&gt;_&lt;startQuestionId&gt;_&lt;time&gt;.m4a
     * (ending and saving any running one first) that stops by itself after duration seconds
     * (none when duration is 0 or less); "stop" ends the running recording and saves its row.
     * Stop with nothing recording does nothing.
     */
    public void captureAudio(int surveyId, long sessionId, int sectionId, int startQuestionId, int endQuestionId, int duration, String action) {
        // The time limit runs on the main thread, so start and stop share one lock with it.
        synchronized (RecordAudio.class) {
            if ("start".equals(action)) {
                stopRecording();
                startRecording(surveyId, sessionId, sectionId, startQuestionId, endQuestionId, duration);
            } else if ("stop".equals(action)) {
                stopRecording();
            }
        }
    }

    private void startRecording(int surveyId, long sessionId, int sectionId, int startQuestionId, int endQuestionId, int duration) {
        long now = new Date().getTime();
        File file = CaptureImage.auditFile(context, sessionId, startQuestionId, now, ".m4a");

        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception ex) {
            // No microphone permission or the microphone is busy: nothing is recorded.
            ex.printStackTrace();
            mediaRecorder.release();
            file.delete();
            return;
        }

        // Audit type "1" marks an audio entry; the timestamp is when recording began.
        DeviceAuditResponse deviceAuditResponse = CaptureImage.auditResponse("1", surveyId, sessionId, sectionId,
                startQuestionId, endQuestionId, now, file);

        recorder = mediaRecorder;
        outputFile = file;
        pendingResponse = deviceAuditResponse;
        if (duration > 0) {
            handler.postDelayed(timeLimit, duration * 1000L);
        }
    }

    /**
     * Ends the running recording, if any, and saves its row. A recording that stops too early to
     * hold any audio fails in MediaRecorder.stop; its file is then deleted and no row is saved.
     */
    private static synchronized void stopRecording() {
        handler.removeCallbacks(timeLimit);
        if (recorder == null) {
            return;
        }
        MediaRecorder mediaRecorder = recorder;
        File file = outputFile;
        DeviceAuditResponse deviceAuditResponse = pendingResponse;
        recorder = null;
        outputFile = null;
        pendingResponse = null;

        boolean recorded = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            recorded = false;
        }
        mediaRecorder.release();

        if (recorded) {
            GlobalDataManager.getInstance().saveDeviceAuditInfo(deviceAuditResponse);
        } else {
            file.delete();
        }
    }
}
