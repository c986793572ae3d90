/*
 * Queues text for the speech synthesizer and plays the entries one after another. speak appends to
 * dataList and starts synthesis only when the new entry is the sole one. The synthesizer callbacks
 * then drive the queue. A speech start notifies the head entry's delegate. A finish, error or
 * cancel notifies its end, removes the head and, if entries remain, posts run 50 ms later to speak
 * the next head. The head of dataList is therefore the entry being spoken, and an entry leaves the
 * queue only through speakEnded.
 */
package com.evbefen.xiaomi.util;

import android.os.Handler;

import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.baidu.speechsynthesizer.SpeechSynthesizerListener;
import com.baidu.speechsynthesizer.publicutility.SpeechError;
import com.evbefen.xiaomi.CoreData;

import java.util.ArrayList;

public class SpeakManager {
    /**
     * Created when the class is first loaded, so the CoreData application context must be ready
     * before any code touches SpeakManager.
     */
    private static SpeakManager speakManager = new SpeakManager();
    private ArrayList<SpeakItem> dataList = new ArrayList<SpeakItem>();

    public static interface SpeakDelegate {
        public void speakStart();
        public void speakEnd();
    }

    /**
     * One queued request: the text to speak and an optional delegate that may be null.
     */
    private class SpeakItem {
        public String content;
        public SpeakDelegate delegate;
    }

    public static SpeakManager defaultManager() {
        return speakManager;
    }

    /**
     * Built as an instance field, before the constructor body applies the key and playback
     * parameters. Its listener forwards only speech start, finish, error and cancel to this
     * manager.
     */
    private SpeechSynthesizer speechSynthesizer =
            new SpeechSynthesizer(CoreData.sharedInstance().getApplicationContext(), "holder", new SpeechSynthesizerListener() {
                @Override
                public void onStartWorking(SpeechSynthesizer speechSynthesizer) {

                }

                @Override
                public void onSpeechStart(SpeechSynthesizer speechSynthesizer) {
                    speakStarted();
                }

                @Override
                public void onSpeechResume(SpeechSynthesizer speechSynthesizer) {

                }

                @Override
                public void onSpeechProgressChanged(SpeechSynthesizer speechSynthesizer, int i) {

                }

                @Override
                public void onSpeechPause(SpeechSynthesizer speechSynthesizer) {

                }

                @Override
                public void onSpeechFinish(SpeechSynthesizer speechSynthesizer) {
                    speakEnded();
                }

                @Override
                public void onNewDataArrive(SpeechSynthesizer speechSynthesizer, byte[] bytes, int i) {

                }

                @Override
                public void onError(SpeechSynthesizer speechSynthesizer, SpeechError speechError) {
                    speakEnded();
                }

                @Override
                public void onCancel(SpeechSynthesizer speechSynthesizer) {
                    speakEnded();
                }

                @Override
                public void onBufferProgressChanged(SpeechSynthesizer speechSynthesizer, int i) {

                }
            });

    public SpeakManager() {
        // 设置apiKey/secretKey
        speechSynthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");
        // 设置TTS播放参数
        speechSynthesizer.setParam("per", "0"); // 发音人
        speechSynthesizer.setParam("vol", "9"); // 音量
        speechSynthesizer.setParam("spd", "5"); // 播放速度
        speechSynthesizer.setParam("pit", "5"); // 音调
        speechSynthesizer.setParam("aue", "1"); // 音频格式
        speechSynthesizer.setParam("rate", "4"); // 音频采样率
    }

    public void speak(String content, SpeakDelegate delegate) {
        SpeakItem item = new SpeakItem();
        item.content = content;
        item.delegate = delegate;
        dataList.add(item);
        // A size of 1 means the queue was empty, so nothing is playing and synthesis starts now.
        // Example: speak(A) then speak(B) plays A at once, and B waits until A's finish callback
        // chains to it.
        if (dataList.size() == 1) {
            //播放
            baiduSpeak(item.content);
        }
    }

    private void baiduSpeak(String content) {
        speechSynthesizer.speak(content);
    }
    /**
     * Reports the start against dataList.get(0), because the head is the entry the synthesizer is
     * speaking.
     */
    private void speakStarted() {
        if (dataList.size() > 0) {
            SpeakItem item = dataList.get(0);
            if (item.delegate != null) {
                item.delegate.speakStart();
            }
        }
    }

    /**
     * Runs on finish, error and cancel alike, so a failed entry is dropped and the queue keeps
     * moving. The empty check lets a stray callback pass without throwing.
     */
    private void speakEnded() {
        if (dataList.size() > 0) {
            SpeakItem item = dataList.get(0);
            if (item.delegate != null) {
                item.delegate.speakEnd();
            }
            dataList.remove(0);
        }

        if (dataList.size() > 0) {
            handler.postDelayed(run, 50);
        }
    }

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * SpeakManager, and that thread must have one.
     */
    Handler handler = new Handler();

    Runnable run = new Runnable() {

        @Override
        public void run() {
            // Speaks the head without removing it; the removal happens in speakEnded when this
            // item's end callback arrives.
            if (dataList.size() > 0) {
                SpeakItem item = dataList.get(0);
                //播放
               baiduSpeak(item.content);
            }

        }
    };

}
