/*
 * Stand-in for the Baidu speech synthesis SDK (Baidu's TTS service): the synthesizer's listener.
 * This stand-in calls onSpeechStart and onSpeechFinish.
 */
package com.baidu.speechsynthesizer;

import com.baidu.speechsynthesizer.publicutility.SpeechError;

public interface SpeechSynthesizerListener {
	void onStartWorking(SpeechSynthesizer synthesizer);

	void onSpeechStart(SpeechSynthesizer synthesizer);

	void onSpeechResume(SpeechSynthesizer synthesizer);

	void onSpeechProgressChanged(SpeechSynthesizer synthesizer, int progress);

	void onSpeechPause(SpeechSynthesizer synthesizer);

	void onSpeechFinish(SpeechSynthesizer synthesizer);

	void onNewDataArrive(SpeechSynthesizer synthesizer, byte[] data, int length);

	void onError(SpeechSynthesizer synthesizer, SpeechError error);

	void onCancel(SpeechSynthesizer synthesizer);

	void onBufferProgressChanged(SpeechSynthesizer synthesizer, int progress);
}
