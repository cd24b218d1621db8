/*
 * Drives one shared MediaPlayer for voice clips. playVoiceByUrl stops any current clip and turns
 * it off when the same url is asked again. Otherwise it plays the saved file, or downloads it on a
 * background thread and plays it on the main thread. playingUrl marks the clip in progress and is
 * cleared by stop or by any failure. play swaps the icon and starts a countdown, and stop undoes
 * both.
 */
package com.selmelia.jyt.tool.model;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.jyt.tool.R;
import com.selmelia.jyt.tool.utils.FileUtils;
import com.selmelia.jyt.tool.utils.LogUtils;
import com.selmelia.jyt.tool.utils.ThreadUtils;
import com.selmelia.jyt.tool.utils.VoiceCountDownTimer;

import java.io.File;

/**
 * Plays one voice at a time. A voice is downloaded once to its save path and played from there;
 * playing it again while it plays stops it. The time text counts down while it plays.
 */
public class MediaPlayerModel {

    private static final String TAG = MediaPlayerModel.class.getSimpleName();

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String playingUrl;
    private ImageView playingIv;
    private VoiceCountDownTimer countDownTimer;

    public void playVoiceByUrl(final Context context, final String url, final long timeLength, final ImageView beforeIv,
                               ImageView afterIv, final TextView timeTv, final String savePath) {
        // Compared before stop clears playingUrl, so a second tap on the playing url only stops
        // it.
        boolean same = url.equals(playingUrl);
        stop();
        if (same) {
            return;
        }
        playingUrl = url;
        if (new File(savePath).exists()) {
            play(savePath, timeLength, beforeIv, timeTv);
            return;
        }
        // The file is not on disk, so it is downloaded off the main thread, and the work then
        // returns to the main looper to touch the player and the views.
        ThreadUtils.schedule(new Runnable() {
            @Override
            public void run() {
                final boolean loaded = FileUtils.loadVoiceUrl(url, savePath);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Plays only if this url is still the one wanted. If another url was
                        // tapped in the meantime, the finished download is kept but not played. A
                        // failed download clears playingUrl, so the next tap tries again.
                        if (loaded && url.equals(playingUrl)) {
                            play(savePath, timeLength, beforeIv, timeTv);
                        } else if (!loaded) {
                            playingUrl = null;
                        }
                    }
                });
            }
        });
    }

    private void play(String path, long timeLength, ImageView beforeIv, TextView timeTv) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            LogUtils.error(TAG, "播放失败：" + path, e);
            playingUrl = null;
            return;
        }
        playingIv = beforeIv;
        beforeIv.setImageResource(R.mipmap.jyt_icon_edit_voice_pause);
        // A 5000 ms clip gives a 6000 ms timer that ticks every 1000 ms.
        countDownTimer = new VoiceCountDownTimer(timeLength + 1000, 1000);
        countDownTimer.setInitTimeLength(timeLength);
        countDownTimer.setTimeTv(timeTv);
        countDownTimer.start();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });
    }

    /** Stops what plays and puts its views back. */
    public void stop() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // cancel does not call onFinish, so it is called here to run the end-of-timer work on
            // an early stop too.
            countDownTimer.onFinish();
            countDownTimer = null;
        }
        if (playingIv != null) {
            playingIv.setImageResource(R.mipmap.jyt_icon_edit_voice_play);
            playingIv = null;
        }
        playingUrl = null;
    }
}
