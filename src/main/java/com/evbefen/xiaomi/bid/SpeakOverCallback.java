/*
 * speakEnd reads the fragment's current speakOrder, may download its voice file and play it
 * through fragment.audioRecorder, and each branch that has an order ends in one call to speakOver,
 * which moves the queue on.
 */
package com.evbefen.xiaomi.bid;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.evbefen.xiaomi.bid.BidActivity.BidListFragment;
import com.evbefen.xiaomi.util.FileDownloadManager;
import com.evbefen.xiaomi.util.FileUtil;
import com.evbefen.xiaomi.util.SpeakManager;

/**
 * After an order has been read aloud, plays the shipper's voice message if it has one, then moves
 * on to the next queued order.
 */
class SpeakOverCallback implements SpeakManager.SpeakDelegate {
	SpeakOverCallback(BidListFragment fragment){
		this.fragment = fragment;
	}
	
	final BidListFragment fragment;
	
	@Override
	public void speakStart() {
	}
	
	@Override
	public void speakEnd() {
		// With no current order nothing is called, so speakOver is not reached from here.
		if (fragment.speakOrder != null) {
			if (!TextUtils.isEmpty(fragment.speakOrder.getVoice_name())) {
				String url = "http://m.freight.example/soundrecord/" + fragment.speakOrder.getVoice_name();
				
				// Final so the anonymous listeners below can use it; the URL and the local path
				// come from the same voice name.
				final String file = FileUtil.voiceFileName(fragment.speakOrder.getVoice_name());
				
				FileDownloadManager.defaultManager().downloadFile(url, file, new FileDownloadManager.DownloadListener() {
					
					@Override
					public void onDownloadSuccess() {
						fragment.audioRecorder.playRecord(file, new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								fragment.speakOver();
							}
						});
					}
					
					// A failed download skips the voice message but still moves the queue on.
					@Override
					public void onDownloadFailure() {
						fragment.speakOver();
					}
				});
			} else {
				fragment.speakOver();
			}
		}
	}
}
