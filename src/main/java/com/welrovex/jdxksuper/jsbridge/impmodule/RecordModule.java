package com.welrovex.jdxksuper.jsbridge.impmodule;

import android.media.MediaRecorder;

import com.welrovex.jdxksuper.activity.BrowseActivity;
import com.welrovex.jdxksuper.jsbridge.module.JBCallback;
import com.welrovex.jdxksuper.jsbridge.module.JSBridgeMethod;
import com.welrovex.jdxksuper.jsbridge.module.JsModule;
import com.welrovex.jdxksuper.util.AudioFileUtils;

import java.io.File;

/**
 * The "record" module of the web pages: voice recording for the lessons, and the control of the
 * lesson's audio, which the lesson screen (BrowseActivity) carries out.
 * <p>
 * startRecord asks the lesson screen for the microphone permission; once granted it calls start(),
 * which records to a file. stopRecord ends the recording and hands the file's path to the page's
 * success function (the page then uploads it through service.uploadAudio).
 */
public class RecordModule extends JsModule {

    private MediaRecorder recorder;
    private File recordFile;
    private JBCallback successCallback;
    private JBCallback failCallback;

    @Override
    public String getModuleName() {
        return "record";
    }

    @JSBridgeMethod()
    public void startRecord(JBCallback success, JBCallback fail) {
        successCallback = success;
        failCallback = fail;
        BrowseActivity.requestPermiss(this);
    }

    /**
     * Starts recording; called by the lesson screen once the microphone may be used.
     */
    public synchronized void start() {
        if (recorder != null) {
            return;
        }
        recordFile = new File(AudioFileUtils.getCacheDir(), "record_" + System.currentTimeMillis() + ".m4a");
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
            recorder = mediaRecorder;
        } catch (Exception e) {
            e.printStackTrace();
            mediaRecorder.release();
            recordFile = null;
            if (failCallback != null) {
                failCallback.apply(-1, "录音失败");
            }
        }
    }

    /**
     * Ends the recording and reports the file to the page. Does nothing when not recording.
     */
    @JSBridgeMethod()
    public synchronized void stopRecord() {
        if (recorder == null) {
            return;
        }
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded yet.
            recorded = false;
        }
        recorder.release();
        recorder = null;
        if (recorded && recordFile != null && recordFile.exists()) {
            if (successCallback != null) {
                successCallback.apply(recordFile.getAbsolutePath());
            }
        } else if (failCallback != null) {
            failCallback.apply(-1, "录音失败");
        }
        recordFile = null;
    }

    @JSBridgeMethod()
    public void getAudioFloat(JBCallback callback) {
        BrowseActivity.getAudioFloat(callback);
    }

    @JSBridgeMethod()
    public void playAudioUrl(String url, JBCallback callback) {
        BrowseActivity.playAudioUrl(url, callback);
    }

    @JSBridgeMethod()
    public void pauseAudioUrl(JBCallback callback) {
        BrowseActivity.pauseAudioUrl(callback);
    }

    @JSBridgeMethod()
    public void audioPause(JBCallback callback) {
        BrowseActivity.audioPause(callback);
    }

    @JSBridgeMethod()
    public void audioPlay(JBCallback callback) {
        BrowseActivity.audioPlay(callback);
    }

    @JSBridgeMethod()
    public void showMini() {
        BrowseActivity.showMini();
    }
}
