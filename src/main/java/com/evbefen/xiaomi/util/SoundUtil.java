/*
 * Preloads a fixed set of raw sound resources into one static SoundPool and plays each on request
 * at full volume on both channels. init must run before any play method, because every id field
 * stays 0 until it does. SoundPool loads asynchronously, so a sound played immediately after init
 * may not be ready yet.
 */
package com.evbefen.xiaomi.util;

import android.media.AudioManager;
import android.media.SoundPool;

import com.evbefen.xiaomi.CoreData;
import com.evbefen.xiaomi.R;

public class SoundUtil {
	/**
	 * Up to six sounds can play at once, on the system audio stream.
	 */
	private static SoundPool soundPool = new SoundPool(6, AudioManager.STREAM_SYSTEM, 0);
	/**
	 * Each field holds the id that soundPool.load returned for one resource. ring3SoundId is
	 * loaded from radar_hold.
	 */
	private static  int app_start,invite_mibi,order_bid,mibiSoundId,ring1SoundId,ring2SoundId,ring3SoundId,closePushSoundId,openPushSoundId,singleOrderSoundId,bidSuccessSoundId;
	
	public static void init(){
		app_start = soundPool.load(CoreData.sharedInstance().getApplicationContext(), R.raw.firm_start, 1);
		invite_mibi = soundPool.load(CoreData.sharedInstance().getApplicationContext(), R.raw.invite_mibi, 1);
		order_bid = soundPool.load(CoreData.sharedInstance().getApplicationContext(), R.raw.order_bid, 1);
		mibiSoundId = soundPool.load(CoreData.sharedInstance().getApplicationContext(), R.raw.mibi, 1);
		ring1SoundId = soundPool.load(CoreData.sharedInstance().getApplicationContext(), R.raw.ring1, 1);
		ring2SoundId = soundPool.load(CoreData.sharedInstance().getApplicationContext(), R.raw.ring2, 1);
		ring3SoundId = soundPool.load(CoreData.sharedInstance().getApplicationContext(), R.raw.radar_hold, 1);
		closePushSoundId = soundPool.load(CoreData.sharedInstance().getApplicationContext(), R.raw.close_push, 1);
		openPushSoundId = soundPool.load(CoreData.sharedInstance().getApplicationContext(), R.raw.open_push, 1);
		singleOrderSoundId = soundPool.load(CoreData.sharedInstance().getApplicationContext(), R.raw.single_order, 1);
		bidSuccessSoundId = soundPool.load(CoreData.sharedInstance().getApplicationContext(), R.raw.bid_success, 1);
	}
	
	public static void playAppStartSound(){
		soundPool.play(app_start, 1, 1, 0, 0, 1);
	}
	
	public static void playOrderBidSound(){
		soundPool.play(order_bid, 1, 1, 0, 0, 1);
	}
	
	public static void playMibiSound(){
		soundPool.play(mibiSoundId, 1, 1, 0, 0, 1);
	}
	
	public static void playNewOrderSound(){
		soundPool.play(ring1SoundId, 1, 1, 0, 0, 1);
	}
	
	public static void playCargoBidSound(){
		soundPool.play(ring2SoundId, 1, 1, 0, 0, 1);
	}
	
	public static void playRadarSound(){
		// A loop value of 1 repeats the sound once, so the radar sound plays twice; every other
		// method plays its sound once.
		soundPool.play(ring3SoundId, 1, 1, 0, 1, 1);
	}
	
	public static void playClosePushSound(){
		soundPool.play(closePushSoundId, 1, 1, 0, 0, 1);
	}
	
	public static void playOpenPushSound(){
		soundPool.play(openPushSoundId, 1, 1, 0, 0, 1);
	}
	
	public static void playSingleOrderSound(){
		soundPool.play(singleOrderSoundId, 1, 1, 0, 0, 1);
	}
	
	public static void playBidSuccessSound(){
		soundPool.play(bidSuccessSoundId, 1, 1, 0, 0, 1);
	}
	public static void playInviteMibi(){
		soundPool.play(invite_mibi, 1, 1, 0, 0, 1);
	}
}
