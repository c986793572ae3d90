/*
 * Turns incoming push messages and taps on their notifications into app actions: system
 * notifications, opening screens, starting CoreService, or playing a voice clip. dealMessage
 * splits a raw message into a type prefix and a JSON body at the first '{'. It then branches on
 * whether the app is in the background and, in the foreground, on whether canInterrupt allows
 * replacing the current screen. onNotificationClick instead reads a JSON payload keyed by "code".
 * Both entry points call CoreData load first, and they share a notification-id counter kept in
 * SharedPreferences and a static keyguard lock.
 */
package com.evbefen.xiaomi.util;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evbefen.xiaomi.CoreData;
import com.evbefen.xiaomi.HomeActivity;
import com.evbefen.xiaomi.bid.BidActivity;
import com.evbefen.xiaomi.bid.RunningTruckActivity;
import com.evbefen.xiaomi.calltruck.WaitBidActivity;
import com.evbefen.xiaomi.calltruck.WaitDriverActivity;
import com.evbefen.xiaomi.cargoes.BidCargoListActivity;
import com.evbefen.xiaomi.cargoes.BidCargoSuccessActivity;
import com.evbefen.xiaomi.cargoes.WaitCargoBidActivity;
import com.evbefen.xiaomi.cargoes.WaitZhuanXianActivity;
import com.evbefen.xiaomi.common.WebActivity;
import com.evbefen.xiaomi.login.ReauthActivity;
import com.evbefen.xiaomi.myorder.BidRecordActivity;
import com.evbefen.xiaomi.protocol.BidCargoes;
import com.evbefen.xiaomi.protocol.BidOrders;
import com.evbefen.xiaomi.protocol.NewBid;
import com.evbefen.xiaomi.protocol.NewCargoBid;
import com.evbefen.xiaomi.service.CoreService;
import com.evbefen.xiaomi.util.sound.AudioRecorder;

public class DealPushMessageUtil {
    /**
     * Counter kept in the "cachePreferences" file: reads the last id (default 0), adds one, stores
     * it and returns it, so a fresh install yields 1, then 2, and so on. Each call uses up an id,
     * so notifications posted through it get distinct ids and don't replace one another.
     */
    private static int getNotificationId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("cachePreferences", Context.MODE_PRIVATE);
        int lastId = sp.getInt("NotificationId", 0);
        lastId++;
        // commit() writes synchronously, so a second call made right after reads the value just
        // stored rather than the old one.
        sp.edit().putInt("NotificationId", lastId).commit();
        return lastId;
    }

    /**
     * ACQUIRE_CAUSES_WAKEUP makes acquiring this lock switch the screen on; the lock is released
     * at once, so nothing keeps it held.
     */
    public static void lightScreen(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock mWakelock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "SimpleTimer");
        mWakelock.acquire();
        mWakelock.release();
    }

    /**
     * Non-null exactly while the keyguard is disabled by unlockScreen and its screen-off receiver
     * is registered.
     */
    private static KeyguardManager.KeyguardLock mKeyguardLock;

    /** The lock screen stays off only until the screen next goes off. */
    public static void unlockScreen(final Context context) {
        // The null check means only one lock and one receiver exist at a time; repeat calls before
        // the screen goes off just call disableKeyguard on the existing lock again.
        if (mKeyguardLock == null) {
            KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            mKeyguardLock = mKeyguardManager.newKeyguardLock("");
            context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    // The receiver unregisters itself, re-enables the keyguard and clears the
                    // field, so the next unlockScreen builds a fresh lock and receiver.
                    context.getApplicationContext().unregisterReceiver(this);
                    mKeyguardLock.reenableKeyguard();
                    mKeyguardLock = null;
                }
            }, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        }
        mKeyguardLock.disableKeyguard();
    }

    /**
     * Parses the "tb" body as NewBid.BidInfo and builds the notification title saying the dispatch
     * order was taken by a driver, named by bidder_name. When bidder_type is 5 the title names a
     * merchant by bidder_org instead. dealMessage calls this inside a try, so a parse or null
     * failure skips only that notification.
     */
    public static String tbNotificationTitle(String order, Context context){
        NewBid.BidInfo bid = JSON.parseObject(order, NewBid.BidInfo.class);
        if(!CoreData.sharedInstance().isInited()){
            CoreData.sharedInstance().load(context);
        }
        String title = "您的调车订单已被司机" + bid.getBidder_name() + "抢单";
        if (bid.getBidder_type() == 5){
            title = "您的调车订单已被商户" + bid.getBidder_org() + "抢单";
        }
        return title;
    }

    /**
     * Same as tbNotificationTitle for "cb" bodies parsed as NewCargoBid.CargoBidInfo; the title
     * always names the bidder_org.
     */
    public static String cbNotificationTitle(String order, Context context){
        NewCargoBid.CargoBidInfo bid = JSON.parseObject(order, NewCargoBid.CargoBidInfo.class);
        if(!CoreData.sharedInstance().isInited()){
            CoreData.sharedInstance().load(context);
        }
        String title = "您的卖货订单已被专线" + bid.getBidder_org() + "抢单";
        return title;
    }

    /**
     * Starts HomeActivity only when no instance is recorded, so a screen started right after it is
     * launched on top of the home screen. FLAG_ACTIVITY_NEW_TASK is required because context may
     * not be an Activity.
     */
    static void showMainActivity(Context context){
        if (HomeActivity.getMyHomeActivity() == null){
            Intent itm = new Intent(context, HomeActivity.class);
            itm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(itm);
        }
    }

    /**
     * True only when none of the six waiting, success or re-auth screens reports a live instance;
     * dealMessage uses this to leave those screens alone in the foreground.
     */
    static boolean canInterrupt(){
        return WaitDriverActivity.getWaitDriverActivity() == null
                && WaitZhuanXianActivity.getWaitZhuanXianActivity() == null
                && WaitCargoBidActivity.getWaitCargoBidActivity() == null
                && WaitBidActivity.getWaitBidActivity() == null
                && BidCargoSuccessActivity.getBidCargoSuccessActivity() == null
                && ReauthActivity.getReauthActivity() == null;
    }


    /**
     * Handles a tapped notification whose customContentString is JSON with a "code" and a "data"
     * object. Codes "to", "co", "cert_fail", "cert_ok" and "web" each ensure the home screen
     * exists first; any other code does nothing. Any exception from parsing or dispatch is caught
     * and printed.
     */
    public static void onNotificationClick(Context context, String title, String description, String customContentString) {
        CoreData.sharedInstance().load(context);

        if (!TextUtils.isEmpty(customContentString)) {
            try {
                JSONObject jo = JSON.parseObject(customContentString);
                String code = jo.getString("code");
                JSONObject content = jo.getJSONObject("data");

                if(code.equals("to")) {
                    // The "data" object is converted to BidOrders.BidOrder. When conversion yields
                    // null, nothing is opened and the profile is not marked invalid.
                    BidOrders.BidOrder bid = JSON.toJavaObject(content, BidOrders.BidOrder.class);
                    if (bid != null) {
                        CoreData.sharedInstance().setProfileInvalid(true);
                        showMainActivity(context);
                        Intent it = new Intent(context, RunningTruckActivity.class);
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(it);
                    }
                } else if(code.equals("co")){
                    BidCargoes.BidCargo bid = JSON.toJavaObject(content, BidCargoes.BidCargo.class);

                    if (bid != null) {
                        showMainActivity(context);
                        // BidCargoSuccessActivity.show receives the converted cargo record
                        // directly rather than the raw JSON.
                        BidCargoSuccessActivity.show(context, bid);
                    }
                } else if(code.equals("cert_fail")){
                    // Failed certification opens ReauthActivity with extra "flag" false. It then
                    // marks the cached profile invalid and sets user_status to 2 when profile data
                    // is loaded.
                    showMainActivity(context);
                    Intent intent = new Intent(context, ReauthActivity.class);
                    intent.putExtra("flag", false);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    CoreData.sharedInstance().setProfileInvalid(true);
                    if(CoreData.sharedInstance().getProfileData()!=null) {
                        CoreData.sharedInstance().getProfileData().setUser_status(2);
                    }
                } else if(code.equals("cert_ok")){
                    showMainActivity(context);
                    // Profile state is changed only if getMyHomeActivity returns an instance at
                    // this point. In that case currentDateString is cleared, the profile is marked
                    // invalid and user_status is set to 3.
                    if(HomeActivity.getMyHomeActivity()!=null){
                        HomeActivity.getMyHomeActivity().currentDateString = null;
                        CoreData.sharedInstance().setProfileInvalid(true);
                        if(CoreData.sharedInstance().getProfileData()!=null) {
                            CoreData.sharedInstance().getProfileData().setUser_status(3);
                        }
                    }
                }  else if(code.equals("web")){
                    showMainActivity(context);
                    // "url" and "share" are read from the top level of the payload, not from
                    // "data".
                    String url = jo.getString("url");
                    boolean canShare = jo.getBoolean("share");
                    WebActivity.show(context, url, canShare);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Entry point for raw push text. "poi" is handled before the call-state check, so it reaches
     * CoreService even during a call; every other message is dropped while the phone is not idle.
     */
    public static void dealMessage(final Context context, String message, String customContentString) {
        CoreData.sharedInstance().load(context);

        if (!TextUtils.isEmpty(message)) {
            if (message.equals("poi")) {
                Intent intent = new Intent(context, CoreService.class);
                intent.putExtra("push_poi", true);
                context.startService(intent);
                return;
            }

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                Log.v("xiaomi", "telephony not idle");
                return;
            }

            // Splits at the first '{': for example "tb{\"bidder_org\":\"X\"}" gives type "tb" and
            // body "{\"bidder_org\":\"X\"}". A message with no '{' is ignored.
            int pos = message.indexOf('{');

            if (pos >= 0) {
                String type = message.substring(0, pos);
                String body = message.substring(pos);

                // A coupon body must carry "message" and "title". It is posted as a notification
                // whether or not the app is in the foreground, and no later branch matches
                // "coupon".
                if(type.equals("coupon")) {
                    int notiId = getNotificationId(context);
                    JSONObject jo = JSON.parseObject(body);
                    String msg = jo.getString("message");
                    String title = jo.getString("title");

                    try {
                        NotificationUtil.notification2(context, HomeActivity.class, notiId, Intent.FLAG_ACTIVITY_NEW_TASK, msg, type, title);
                    } catch (Exception e) {
                        AppUtil.reportException(e);
                    }
                }

                // "to" is kept apart from the other types. In the background it posts a
                // notification and passes the body to CoreService as "truck_order" with "is_back".
                // In the foreground it opens BidActivity and wakes and unlocks the screen without
                // consulting canInterrupt.
                if (type.equals("to")) {
                    if(IsBackgroundUtil.isApplicationBroughtToBackground(context)) {
                        BidActivity.LocationNotificationBody lnb = new BidActivity.LocationNotificationBody();
                        lnb.body = body;
                        lnb.id = getNotificationId(context);

                        try {
                            NotificationUtil.notification(context, HomeActivity.class, lnb.id, Intent.FLAG_ACTIVITY_NEW_TASK, lnb.body, type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Intent serviceIntent = new Intent(context, CoreService.class);
                        serviceIntent.putExtra("is_back", true);
                        serviceIntent.putExtra("truck_order", body);
                        context.startService(serviceIntent);
                    } else {
                        BidActivity.showNewOrder(context.getApplicationContext(), body);

                        lightScreen(context);
                        unlockScreen(context);
                    }
                } else {
                    // Every type except "to" lands here; in the background each type gets a
                    // notification, a service start or playback, and none opens a screen directly.
                    if(IsBackgroundUtil.isApplicationBroughtToBackground(context)) {
                        if (type.equals("co")) {
                            BidCargoListActivity.NotificationBodyList lb = new BidCargoListActivity.NotificationBodyList();
                            lb.body = body;
                            lb.notificationId = getNotificationId(context);

                            try {
                                NotificationUtil.notification2(context, HomeActivity.class, lb.notificationId, Intent.FLAG_ACTIVITY_NEW_TASK, lb.body, type);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Intent serviceIntent = new Intent(context, CoreService.class);
                            serviceIntent.putExtra("is_back", true);
                            serviceIntent.putExtra("order", body);
                            context.startService(serviceIntent);
                        }

                        if (type.equals("tb")) {
                            // The body is stored under both "bidInfoJson" and "order", with
                            // "isPush" and "newBid" set, for HomeActivity to read when the
                            // notification is tapped.
                            Intent it = new Intent(context, HomeActivity.class);
                            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            it.putExtra("bidInfoJson", body);
                            it.putExtra("isPush", true);
                            it.putExtra("newBid", true);
                            it.putExtra("type", type);
                            it.putExtra("order", body);

                            try {
                                // The title is built inside the try, so a body that fails to parse
                                // skips the notification, but the order-bid sound below still
                                // plays.
                                String title = tbNotificationTitle(body, context);
                                NotificationUtil.notification(context, getNotificationId(context), it, title);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            SoundUtil.playOrderBidSound();
                        }

                        if (type.equals("cb")) {
                            Intent it = new Intent(context, HomeActivity.class);
                            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            it.putExtra("bidInfoJson", body);
                            it.putExtra("isPush", true);
                            it.putExtra("newBid", true);
                            it.putExtra("type", type);
                            it.putExtra("order", body);

                            try {
                                String title = cbNotificationTitle(body, context);
                                NotificationUtil.notification(context, getNotificationId(context), it, title);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            SoundUtil.playCargoBidSound();
                        }

                        if (type.equals("voice")) {
                            // CoreService is started with no extras here, unlike the "co" and "to"
                            // cases.
                            Intent serviceIntent = new Intent(context, CoreService.class);
                            context.startService(serviceIntent);

                            handlePushVoice(body);
                        }
                    } else {
                        //显示在前台时不中断页面
                        if (canInterrupt()) {
                            // Only reached when canInterrupt is true; while any guarded screen is
                            // open, "co", "tb", "cb" and "voice" pushes in the foreground are
                            // dropped without a notification.
                            if (type.equals("co")) {
                                BidCargoListActivity.showNewOrder(context.getApplicationContext(), body);

                                lightScreen(context);
                                unlockScreen(context);
                            } else if (type.equals("tb")) {
                                SoundUtil.playOrderBidSound();
                                BidRecordActivity.showPush(context.getApplicationContext(), body);

                                lightScreen(context);
                                unlockScreen(context);
                            } else if (type.equals("cb")) {
                                SoundUtil.playCargoBidSound();
                                WaitZhuanXianActivity.showPush(context.getApplicationContext(), body);

                                lightScreen(context);
                                unlockScreen(context);
                            } else if (type.equals("voice")) {
                                handlePushVoice(body);
                            }
                        }
                    }
                }
            }
        }
    }

    public static void handlePushVoice(String content) {
        if (content.startsWith("{")) {
            content = content.substring(1, content.lastIndexOf('}'));
        }

        if(content.startsWith("http://") || content.startsWith("ftp://")) {
            // The local file name comes from the MD5 of the address, so the same address always
            // maps to the same file.
            final String file = FileUtil.voiceFileName(AppUtil.MD5(content));
            FileDownloadManager.defaultManager().downloadFile(content, file, new FileDownloadManager.DownloadListener() {
                @Override
                public void onDownloadSuccess() {
                    // The callback has no Context of its own, so it takes the application context
                    // from CoreData.
                    AudioRecorder ar = new AudioRecorder(CoreData.sharedInstance().getApplicationContext());
                    ar.playRecord(file, null);
                }

                @Override
                public void onDownloadFailure() {

                }
            });
        } else {
            SpeakManager.defaultManager().speak(content, null);
        }
    }
}
