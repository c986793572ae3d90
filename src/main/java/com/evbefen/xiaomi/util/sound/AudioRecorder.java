package com.evbefen.xiaomi.util.sound;

import java.io.File;

import org.apache.http.Header;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import com.evbefen.http.HttpClient;
import com.evbefen.xiaomi.URLAddress;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.FileUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Records a voice message into a file of the voice directory (setPath), uploads it, and plays
 * voice files.
 */
public class AudioRecorder {
	/** Longest recording, in seconds; the recorder stops itself there. */
	private static final int MAX_TIME = 60;

	public interface OnRecordResult {
		/** data: the name the server stored the voice under (String). */
		void onSuccess(int statusCode, Object data);

		/** data: the reply body (String), or null. */
		void onFailure(int statusCode, Object data);
	}

	private Context context;
	private String path;
	private MediaRecorder recorder;
	private MediaPlayer player;
	private boolean recording;
	private boolean recorded;
	private boolean overMaxTime;
	private boolean noPermission;
	private long startTime;
	private long recodeTime;

	public AudioRecorder(Context context) {
		this.context = context;
	}

	/** The recording goes to FileUtil.voiceFileName(name). */
	public void setPath(String name) {
		path = FileUtil.voiceFileName(name);
	}

	public void startRecord() {
		// These flags are reset on every start, so the answers from the last recording never carry
		// over.
		recorded = false;
		overMaxTime = false;
		noPermission = false;
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			// At MAX_TIME the recorder reports MAX_DURATION_REACHED. The listener below then stops
			// it, and a later stopRecord from the caller only returns the result.
			recorder.setMaxDuration(MAX_TIME * 1000);
			recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
						overMaxTime = true;
						stopRecord();
					}
				}
			});
			recorder.prepare();
			recorder.start();
			// The clock starts after start() returns, so prepare time is not counted in
			// recodeTime.
			startTime = System.currentTimeMillis();
			// Set only when start() succeeded, so stopRecord after a failed start returns false
			// without touching the recorder.
			recording = true;
		} catch (Exception e) {
			// Without the microphone permission (or a microphone) the recorder cannot start.
			Log.e("AudioRecorder", "cannot record", e);
			// Set for any exception here, not only a refused permission.
			noPermission = true;
			releaseRecorder();
		}
	}

	/**
	 * Stops the recording; true when a recording was made (also when it had already stopped at
	 * the longest time).
	 */
	public boolean stopRecord() {
		if (!recording) {
			return recorded;
		}
		recording = false;
		// Rounds to the nearest second: 1499 ms gives 1, 1500 ms gives 2. A stop reported a little
		// after the limit can round to 61, hence the cap.
		recodeTime = (System.currentTimeMillis() - startTime + 500) / 1000;
		if (recodeTime > MAX_TIME) {
			recodeTime = MAX_TIME;
		}
		try {
			// stop() throws when no audio data was captured, for example after a very short press.
			recorder.stop();
			recorded = true;
		} catch (RuntimeException e) {
			// stop() fails when nothing was recorded.
			recorded = false;
		}
		// The recorder is always released, so every startRecord builds a new MediaRecorder.
		releaseRecorder();
		return recorded;
	}

	private void releaseRecorder() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	/** Length of the last recording, in seconds. */
	public long getRecodeTime() {
		return recodeTime;
	}

	public boolean isOverMaxTime() {
		return overMaxTime;
	}

	public void setOverMaxTime(boolean overMaxTime) {
		this.overMaxTime = overMaxTime;
	}

	public boolean isNoPermission() {
		return noPermission;
	}

	public void deleteOldFile() {
		FileUtil.deleteFilename(path);
	}

	/** Plays the file; the listener (may be null) hears when it ends or cannot be played. */
	public void playRecord(String file, final MediaPlayer.OnCompletionListener listener) {
		// Only one player at a time: the previous one is stopped and released first.
		stopPlay();
		final MediaPlayer mp = new MediaPlayer();
		player = mp;
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer p) {
				// Only stops the player if it is still the current one, so a late completion
				// cannot release a newer player.
				if (player == mp) {
					stopPlay();
				}
				if (listener != null) {
					listener.onCompletion(p);
				}
			}
		});
		try {
			mp.setDataSource(file);
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			Log.e("AudioRecorder", "cannot play " + file, e);
			// A file that cannot be played is reported to the listener as if it had finished.
			stopPlay();
			if (listener != null) {
				listener.onCompletion(mp);
			}
		}
	}

	public void stopPlay() {
		if (player != null) {
			MediaPlayer mp = player;
			// player is cleared before stop and release, so a completion callback calling stopPlay
			// again finds nothing to release twice.
			player = null;
			try {
				// stop() throws IllegalStateException on a player that never started; it is
				// ignored so release still runs.
				mp.stop();
			} catch (IllegalStateException e) {
			}
			mp.release();
		}
	}

	/** Uploads the recording (multipart) to URLAddress.Server + URLAddress.UpSound. */
	public void upLoadAudio(final OnRecordResult result) {
		// Uploads whatever file setPath chose last; call after stopRecord returned true.
		HttpClient.postImage(context, URLAddress.Server + URLAddress.UpSound, path, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The reply body is the voice name, as plain text.
				result.onSuccess(statusCode, AppUtil.bytesToString(responseBody, getCharset()));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				result.onFailure(statusCode, AppUtil.bytesToString(responseBody, getCharset()));
			}
		});
	}
}
