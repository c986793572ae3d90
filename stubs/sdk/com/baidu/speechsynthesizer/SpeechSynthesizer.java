/*
 * Stand-in for the Baidu speech synthesis SDK (Baidu's TTS service). There is no speech engine, so
 * speak(text) plays no audio: it tells the listener onSpeechStart and then onSpeechFinish on the
 * main looper, in the order the texts were given. The keys and parameters are only stored.
 */
package com.baidu.speechsynthesizer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
	private final SpeechSynthesizerListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, String> params = new HashMap<String, String>();
	private String apiKey;
	private String secretKey;

	public SpeechSynthesizer(Context context, String holder, SpeechSynthesizerListener listener) {
		this.listener = listener;
	}

	public void setApiKey(String apiKey, String secretKey) {
		this.apiKey = apiKey;
		this.secretKey = secretKey;
	}

	public void setParam(String key, String value) {
		params.put(key, value);
	}

	public void speak(String text) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSpeechStart(SpeechSynthesizer.this);
			}
		});
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSpeechFinish(SpeechSynthesizer.this);
			}
		});
	}
}
