/*
 * Voice message button that plays a recording while animating an icon and counting the seconds
 * down in a label. playVoice plays a local file, and downLoad2Play fetches a named file first,
 * showing a progress bar in place of the icon until the download ends. Both toggle on isAnimaling,
 * so a call made while playing stops instead. stopStatus is the shared end point for completion,
 * failure and manual stop, and resets the icon, animation, playback and timer text.
 */
package com.evbefen.xiaomi.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.util.FileDownloadManager;
import com.evbefen.xiaomi.util.FileUtil;
import com.evbefen.xiaomi.util.sound.AudioRecorder;

public class PlayVoiceView extends FrameLayout{

	 ImageView  play_animal;
	 ProgressBar  progress_bar;
	 TextView  voice_text;
	 int   voice_duration;
	 int  countDown;
	 
	 AudioRecorder recorder ;
	 
	 AnimationDrawable animationDrawable;
	 boolean  isAnimaling = false;
	 /**
	  * Created on the constructing thread's looper, so the runnable's label updates run on that
	  * thread.
	  */
	 Handler  handler  = new Handler();
	 // Ticks once per second, counting the remaining seconds down
	 Runnable   runnable = new Runnable() {
		 public void run() {
			  // Reschedules itself before the check, so ticking goes on until initTimeText removes
			  // the pending post; with voice_duration 3 the label shows 3s, 2s, 1s, 0s, then
			  // resets to 3s on the fifth tick.
			  handler.postDelayed(runnable, 1000);
			  if(countDown>=0){
				  voice_text.setText(countDown+"s");
				  countDown --;
			  }else{
				
				  initTimeText();
			  }
			}
};
	 
	 public PlayVoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
			initView(context);
		}

		public PlayVoiceView(Context context, AttributeSet attrs) {
			super(context, attrs);
			initView(context);
		}

		public PlayVoiceView(Context context) {
			super(context);
			initView(context);
		}

		public int getVoice_duration() {
			return voice_duration;
		}

		public void setVoice_duration(int voice_duration) {
			this.voice_duration = voice_duration;
			voice_text.setText(voice_duration+"s");
		}

		void initView(Context context){
			    View  convertView =LayoutInflater.from(context).inflate(R.layout.play_voice_btn,this);
				play_animal = (ImageView) convertView.findViewById(R.id.animal_play);
				progress_bar  = (ProgressBar) convertView.findViewById(R.id.progress_bar);
				voice_text  = (TextView) convertView.findViewById(R.id.voice_duration);
				recorder = new AudioRecorder(context);
		}
		
		private void initTimeText(){
			 voice_text.setText(voice_duration+"s");
			 handler.removeCallbacks(runnable);
		}
		
		/**
		 * countDown and the drawable are reset on every call, before the toggle decision.
		 */
		public void playVoice(){
			 countDown = voice_duration;
			 play_animal.setImageResource(R.drawable.play_audio);
			 animationDrawable = (AnimationDrawable)   play_animal.getDrawable(); 
			 if(isAnimaling){
				 stopStatus();
			 }
			 else{
				 recorder.playRecord(FileUtil.voiceFileName("voice"), new  MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						stopStatus();
					}
				});
			animationDrawable.start();
			handler.post(runnable);
			isAnimaling = true;
			}
		}
		
		public void downLoad2Play(String voice_name){
			countDown = voice_duration;
			play_animal.setImageResource(R.drawable.play_audio);
			// This local drawable shadows the field and is captured by the download callback,
			// which starts it once the file is ready.
			final AnimationDrawable animationDrawable = (AnimationDrawable)   play_animal.getDrawable(); 
			if(isAnimaling){
				stopStatus();
				hideloading();
			}else{
				String url = "http://files.example/soundrecord/"
						+ voice_name;
				final String file = FileUtil.voiceFileName(voice_name);
				showLoading();
				FileDownloadManager.defaultManager().downloadFile(url, file,
						new FileDownloadManager.DownloadListener() {
							@Override
							public void onDownloadSuccess() {
								hideloading();
								recorder.playRecord(file, new  MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										stopStatus();
										hideloading();
									}
								});
								animationDrawable.start();
								handler.post(runnable);
								isAnimaling = true;
							}
							@Override
							public void onDownloadFailure() {
								stopStatus();
								hideloading();
							}
						});
			}
		}
		
		protected void hideloading() {
			progress_bar.setVisibility(View.GONE);
			play_animal.setVisibility(View.VISIBLE);
		}

		private void showLoading() {
			progress_bar.setVisibility(View.VISIBLE);
			play_animal.setVisibility(View.GONE);
		}
		
		/**
		 * Clears the playing flag first so the next toggle call starts playback; initTimeText then
		 * restores the full duration and cancels the tick.
		 */
		private  void stopStatus(){
			isAnimaling = false;
			if(animationDrawable != null)
				animationDrawable.stop();
			if(recorder != null)
			recorder.stopPlay();
			play_animal.setImageResource(R.drawable.icon_audio3);
			initTimeText();
		}
}
