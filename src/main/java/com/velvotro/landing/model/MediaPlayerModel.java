/*
 * Plays short voice clips into an ImageButton and animates that button while a clip plays, keeping
 * one MediaPlayer, one active button and the audio-focus state shared across all calls. A remote
 * http(s) address is first downloaded to a local .amr file on a worker thread, and the Handler
 * then brings playback back to the thread that built this object. A local path goes straight to
 * playVoiceByLocalUrl, which acts as a toggle: tapping the playing button stops it, and tapping
 * another button switches to it. pause, stop and release end playback, reset the icon and give up
 * audio focus.
 */
package com.velvotro.landing.model;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.ImageButton;

import com.velvotro.landing.R;
import com.velvotro.landing.common.Constants;
import com.velvotro.landing.utils.FileUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.SecurityUtils;

import java.io.File;

public class MediaPlayerModel {

	private String TAG = "MediaPlayerModel";
	private MediaPlayer mediaPlayer;

	private boolean isPlaying;
	private AnimationDrawable animationDrawable;
	private ImageButton playingImageButton;

	private Handler handler;

	public MediaPlayerModel() {
		mediaPlayer = new MediaPlayer();
		// A Handler made with no Looper binds to the constructing thread, so posted playback runs
		// on that thread.
		handler = new Handler();
	}

	/**
	 * The Context constructor is the one that fetches the AudioManager used by requestAudioFocus
	 * and abandonAudioFocus.
	 */
	public MediaPlayerModel(Context context) {
		this();
		mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * 播放音频
	 * 
	 * @param context
	 */
	public void playVoiceByUrl(final Context context, String url,
			final ImageButton imageButton) {
		if (Validators.isEmpty(url)) {
			return;
		}
		// The prefix test also accepts https addresses; any other string is treated as a local
		// file path.
		if (url.startsWith("http")) {
			// The cache name is derived from the URL, so a later call with the same URL finds the
			// file and skips the download.
			final String localUrl = Constants.VOICE_PATH_CLASS
					+ SecurityUtils.encodeByMD5(url)+".amr";
			File file = new File(localUrl);
			if (!file.exists()) {
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						// The download blocks this worker thread. If it leaves no file, the posted
						// call returns at its exists check and nothing plays.
						FileUtils.loadVoiceUrl(url, localUrl);
						handler.post(new Runnable() {

							@Override
							public void run() {
								playVoiceByLocalUrl(context, localUrl,
										imageButton);
							}
						});
					}
				});
				thread.setName("mediaDownload");
				thread.start();
			} else {
				playVoiceByLocalUrl(context, localUrl, imageButton);
			}
		} else {
			playVoiceByLocalUrl(context, url, imageButton);
		}
	}

	public void playVoiceByLocalUrl(final Context context, String url,
			final ImageButton imageButton) {
		if (Validators.isEmpty(url)) {
			return;
		}
		if (imageButton == null) {
			return;
		}
		File localFile = new File(url);
		if (!localFile.exists()) {
			return;
		}

		requestAudioFocus();
		try {
			// setDataSource only works on an idle player, so stop and reset return a busy player
			// to that state. If the state query throws, a fresh player replaces the broken one.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.reset();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mediaPlayer = null;
			mediaPlayer = new MediaPlayer();
		}
		// Switching buttons: with A playing and B tapped, A's icon is restored and isPlaying is
		// cleared, so the else branch below starts B.
		if ((playingImageButton != null)
				&& (imageButton != playingImageButton)) {
			isPlaying = false;
			if (animationDrawable != null) {
				animationDrawable.stop();
			}
			playingImageButton.clearAnimation();
			playingImageButton.setImageResource(R.drawable.icon_voice_playing_three);
		}
		// The same button tapped again while playing acts as a stop. The player was already
		// stopped above, so only the icon and focus remain to undo.
		if (isPlaying) {
			isPlaying = false;
			if (animationDrawable != null) {
				animationDrawable.stop();
			}
			if (playingImageButton != null) {
				playingImageButton.clearAnimation();
				playingImageButton.setImageResource(R.drawable.icon_voice_playing_three);
			}

			abandonAudioFocus();
		} else {
			requestAudioFocus();

			imageButton.setImageResource(R.drawable.voice_playing_animlist);
			// The cast holds only while voice_playing_animlist is an animation-list drawable.
			animationDrawable = (AnimationDrawable) imageButton.getDrawable();
			animationDrawable.start();
			isPlaying = true;
			playingImageButton = imageButton;
			try {
				mediaPlayer.setDataSource(url);
				mediaPlayer.prepare();
				mediaPlayer.start();
				// On natural end the player is reset to idle for reuse and the button goes back to
				// its still icon.
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.reset();
								isPlaying = false;
								if (animationDrawable != null) {
									animationDrawable.stop();
								}
								playingImageButton.clearAnimation();
								playingImageButton
										.setImageResource(R.drawable.icon_voice_playing_three);
								playingImageButton = null;

								imageButton.setImageResource(R.drawable.icon_voice_playing_three);
								
								abandonAudioFocus();
							}
						});
			} catch (Exception e) {
				LogUtils.error("error.out", e.getMessage(), e);
				mediaPlayer.reset();
				ToastUtils.displayTextShort(context,
						"播放似乎有点问题，请稍后再试！");
				isPlaying = false;
				if (animationDrawable != null) {
					animationDrawable.stop();
				}
				playingImageButton.clearAnimation();
				playingImageButton
						.setImageResource(R.drawable.icon_voice_playing_three);
				playingImageButton = null;
				imageButton.setImageResource(R.drawable.icon_voice_playing_three);
				
				abandonAudioFocus();
			}
		}
	}

	/**
	 * 释放资源
	 */
	public void release() {
		try {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.reset();
			}
			// After release this player cannot be used again. If the state query throws, the
			// reference is dropped instead.
			mediaPlayer.release();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mediaPlayer = null;
		}
		abandonAudioFocus();
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	/**
	 * 暂停播放
	 */
	public void pause() {
		// This stops and resets rather than pausing, so the next play of the same button starts
		// the clip from the beginning. playingImageButton is kept.
		try {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.reset();
				isPlaying = false;
				if (animationDrawable != null) {
					animationDrawable.stop();
				}
				playingImageButton.clearAnimation();
				playingImageButton
						.setImageResource(R.drawable.icon_voice_playing_three);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			isPlaying = false;
			if (animationDrawable != null) {
				animationDrawable.stop();
			}
			playingImageButton.clearAnimation();
			playingImageButton
					.setImageResource(R.drawable.icon_voice_playing_three);
			mediaPlayer = null;
			mediaPlayer = new MediaPlayer();
		}
		abandonAudioFocus();
	}

	public void stop() {
		// Without an active button there is nothing to stop, and the player is left untouched.
		if (playingImageButton != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			isPlaying = false;
			if (animationDrawable != null) {
				animationDrawable.stop();
			}
			playingImageButton.clearAnimation();
			playingImageButton
					.setImageResource(R.drawable.icon_voice_playing_three);
			abandonAudioFocus();
		}
	}

	// -------------------------------AudioFocus----------------------------------//

	/**
	 * 音频焦点改变监听接口
	 */
	AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			// Only the mAudioFocus flag is tracked. Playback itself is not paused or ducked on a
			// loss.
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN");
				mAudioFocus = true;
				break;
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
				LogUtils.debug(TAG,
						"AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT");
				mAudioFocus = true;
				break;
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
				LogUtils.debug(TAG,
						"AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
				mAudioFocus = true;
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS");
				mAudioFocus = false;
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT");
				mAudioFocus = false;
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				// 我们获得短暂失去焦点，有可能在很短的时间内获得焦点
				LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
				mAudioFocus = false;
				break;
			default:
				LogUtils.debug(TAG, "AudioFocusChange focus = " + focusChange);
				break;
			}
		}
	};

	private AudioManager mAudioManager;
	private boolean mAudioFocus;

	private void requestAudioFocus() {
		LogUtils.debug(TAG, "requestAudioFocus mAudioFocus = " + mAudioFocus);
		// The flag prevents repeat requests, since playVoiceByLocalUrl calls this twice per start.
		// Transient focus is asked for on the music stream.
		if(!mAudioFocus){
			int result = mAudioManager.requestAudioFocus(afChangeListener,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				mAudioFocus = true;
			} else {
				LogUtils.error(TAG, "AudioManager request Audio Focus result = "
						+ result);
			}
		}
		
	}

	private void abandonAudioFocus() {
		LogUtils.debug(TAG, "abandonAudioFocus mAudioFocus = " + mAudioFocus);
		// The flag is cleared only after a real abandon, so a later request is made again.
		if(mAudioFocus){
			mAudioManager.abandonAudioFocus(afChangeListener);
			mAudioFocus = false;
		}
	}

}
