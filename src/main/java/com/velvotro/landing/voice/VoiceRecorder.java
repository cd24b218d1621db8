/*
 * Records microphone audio as AMR-NB into a file named by a fresh id on each start, and keeps that
 * id, the start time and, after stop, the length. Calls go start, then getAmplitude while
 * recording, then stop; the id and length stay readable after stop, and deleteVoiceFile removes
 * that last file.
 */
package com.velvotro.landing.voice;

import android.media.MediaRecorder;
import android.os.SystemClock;

import com.velvotro.landing.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * 录音：AMR格式，存到FileUtils.getVoiceFileName(文件编号)
 */
public class VoiceRecorder {

    private MediaRecorder recorder;
    private String voiceFileName;
    private long startTime;
    private long length;

    public void start() throws IOException {
        // A random UUID with its dashes removed gives a 32-character hex id, so each recording
        // gets a new file.
        voiceFileName = UUID.randomUUID().toString().replace("-", "");
        File file = new File(FileUtils.getVoiceFileName(voiceFileName));
        file.getParentFile().mkdirs();
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: source, output format, encoder, file, prepare, start;
        // another order throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(file.getAbsolutePath());
        recorder.prepare();
        recorder.start();
        startTime = SystemClock.elapsedRealtime();
        length = 0;
    }

    public void stop() {
        if (recorder != null) {
            // Length is measured from start to stop in elapsedRealtime, which does not jump when
            // the wall clock changes.
            length = SystemClock.elapsedRealtime() - startTime;
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // 录音时间过短时没有数据
                length = 0;
            }
            // Released whether or not stop succeeded, so a failed stop still frees the recorder.
            recorder.release();
            recorder = null;
        }
    }

    /**
     * 当前音量，0到1
     */
    public float getAmplitude() {
        // getMaxAmplitude returns the peak since the previous call in 0..32767, so 16384 gives
        // about 0.5; after stop this gives 0.
        return recorder == null ? 0 : recorder.getMaxAmplitude() / 32767f;
    }

    public void deleteVoiceFile() {
        if (voiceFileName != null) {
            FileUtils.deleteFile(FileUtils.getVoiceFileName(voiceFileName));
        }
    }

    /**
     * 录音时长(毫秒)
     */
    public long getVoiceFileLength() {
        return length;
    }

    /**
     * 文件编号，用FileUtils.getVoiceFileName转为路径
     */
    public String getVoiceFileName() {
        return voiceFileName;
    }
}
