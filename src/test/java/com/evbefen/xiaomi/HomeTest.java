/*
 * Robolectric tests that drive the shipper app's Home screen and the screens around it against the
 * backend fake from AppTestBase, asserting on started screens, shown dialogs, toasts and backend
 * records. Static helpers build the state a test needs. `home` signs in and waits for the profile,
 * `driver` seeds one truck driver with a map position, and `push` fires broadcasts the way the
 * push receivers get them. `inBackground` marks the process as backgrounded, and `fix` feeds the
 * device a location. Tests that change shared state (`backend.views`, the analytics config field)
 * put it back in finally blocks, so later tests see the defaults.
 */
package com.evbefen.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.evbefen.xiaomi.HomeActivity.HomeFragment;
import com.evbefen.xiaomi.NearByActivity.FragmentMapIndex;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.dialog.DialogCommon;
import com.evbefen.xiaomi.redbag.RedbagDialog;
import com.evbefen.xiaomi.service.CoreService;
import com.evbefen.xiaomi.util.SoundUtil;

/** Home, nearby trucks, the daily red envelope, push messages, the background service, mine. */
public class HomeTest extends AppTestBase {
    /**
     * Phone of the seeded driver. `driver()` keys `backend.users` by it, so every call after the
     * first finds the same record.
     */
    static final long DRIVER = 13900005001L;

    /** The device's geocoder, which Robolectric leaves empty: it places every point in 杭州. */
    @Implements(Geocoder.class)
    public static class ShadowCityGeocoder {
        /**
         * Says a geocoder exists, so code that checks `Geocoder.isPresent` goes on to ask it.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Answers every reverse lookup at once, on the caller's thread, with one address built
         * from the coordinates. The street line carries the latitude times 1000, rounded, so a fix
         * at 30.26 gives "…文三路30260", which lets a test tell which fix produced an upload.
         */
        @Implementation
        protected void getFromLocation(double lat, double lon, int max, Geocoder.GeocodeListener l) {
            Address a = new Address(Locale.CHINA);
            a.setAdminArea("浙江省");
            a.setLocality("杭州市");
            a.setSubLocality("西湖区");
            a.setAddressLine(0, "浙江省杭州市西湖区文三路" + Math.round(lat * 1000));
            a.setLatitude(lat);
            a.setLongitude(lon);
            l.onGeocode(Collections.singletonList(a));
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs the shipper in and opens Home as the login does; the profile has arrived. */
    static HomeActivity home(long phone) throws Exception {
        return home(phone, 1);
    }

    /**
     * Polls at most 100 times, `run(20)` each, until CoreData holds a profile. It then runs 300
     * more so the screens built on the profile settle. If the profile never arrives, the loop just
     * ends and the Home is returned anyway.
     */
    static HomeActivity home(long phone, int userType) throws Exception {
        HomeActivity a = open(signIn(phone, userType, 3));
        for (int t = 0; t < 100 && CoreData.sharedInstance().getProfileData() == null; t++) {
            run(20);
        }
        run(300);
        return a;
    }

    /**
     * Throws `ClassCastException` if the id is not a TextView, and `NullPointerException` if root
     * does not contain it.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The dialog of this class that the screen shows, waiting for it up to 5 s. */
    @SuppressWarnings("unchecked")
    static <T> T shown(FragmentActivity a, Class<T> cls) throws InterruptedException {
        // Scans the support fragment manager for the first fragment that is an instance of `cls`,
        // with `run(20)` between up to 250 scans. It returns null instead of failing, so callers
        // assert on the result themselves.
        for (int t = 0; t < 250; t++) {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (cls.isInstance(f)) {
                    return (T) f;
                }
            }
            run(20);
        }
        return null;
    }

    /**
     * Class name of the next started screen, or null when none is queued.
     */
    static String next() throws InterruptedException {
        Intent i = nextScreen();
        return i == null ? null : i.getComponent().getClassName();
    }

    /**
     * Extras come as key, value pairs. An odd count makes the last key read past the array and
     * throw `ArrayIndexOutOfBoundsException`. The broadcast goes through the Application, so
     * receivers registered for these push actions get it as a real push.
     */
    static void push(String action, String... extras) {
        Intent it = new Intent(action);
        for (int i = 0; i < extras.length; i += 2) {
            it.putExtra(extras[i], extras[i + 1]);
        }
        app().sendBroadcast(it);
    }

    /**
     * Replaces the fake ActivityManager's process list with a single entry for this package at
     * `IMPORTANCE_BACKGROUND`. Code that reads the running processes then sees the app as not in
     * the foreground.
     */
    static void inBackground() {
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
        p.processName = app().getPackageName();
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
    }

    /**
     * Creates the driver once: a `user_type` 3 record with truck, plate and scope, plus one
     * position in `backend.pois`. Later calls return the stored record and add no second position.
     */
    static JSONObject driver() {
        JSONObject d = backend.users.get(DRIVER);
        if (d == null) {
            d = backend.newUser(DRIVER);
            d.put("user_type", 3);
            d.put("user_status", 3);
            d.put("user_name", "张师傅");
            d.put("org_name", "浙A12345");
            d.put("truck_type", "高栏车");
            d.put("truck_length", "9.6米");
            d.put("biz_scope", "#160100-200100");
            JSONObject poi = new JSONObject();
            poi.put("user_id", d.get("user_id"));
            poi.put("lat", 30.30);
            poi.put("lon", 120.16);
            poi.put("time", com.evbefen.server.Backend.now());
            poi.put("address", "杭州市西湖区文三路");
            backend.pois.add(poi);
        }
        return d;
    }

    @Test
    public void homeShowsTheProfileBannersMenusAndCountsAndRefreshesTheCountsWhenAnOrderIsSent() throws Exception {
        // A third home banner that opens a screen of the app (content_type 2).
        JSONObject v = new JSONObject();
        // The banner is added before sign-in so it arrives with the profile's views. The finally
        // removes it, so other tests keep only the default banners.
        v.put("view_url", "/files/banner1.png");
        v.put("content_type", 2);
        v.put("content_link", "com.evbefen.xiaomi.settings.AboutActivity");
        v.put("container", "F1");
        backend.views.add(v);
        HomeActivity a;
        try {
            a = home(13800005001L);
        } finally {
            backend.views.remove(v);
        }
        // `fg` is Home's fragment that holds the banner flow and the order counts.
        HomeFragment f = a.fg;
        assertEquals(View.GONE, a.findViewById(R.id.user_status_tip).getVisibility());
        assertEquals(Const.MenuStringsHuoDai[0], text(a.getWindow().getDecorView(), R.id.menu1));
        assertEquals("(0)", text(f.getView(), R.id.to_use_count_view));
        // Only the home banners (F1) of the profile's views; the other containers stay out.
        assertEquals(3, f.bannerItems.size());
        // The flow starts on the first banner, a web banner. Its click opens WebActivity with the
        // banner's link resolved against the backend origin.
        f.view_flow.getSelectedView().performClick();
        Intent web = nextScreen();
        assertEquals("com.evbefen.xiaomi.common.WebActivity", web.getComponent().getClassName());
        assertEquals(backend.origin() + "/actweb/banner1", web.getStringExtra("url"));
        // Index 2 is the third banner, the one added above. Its `content_type` 2 makes the click
        // start the activity named in `content_link`.
        f.view_flow.setSelection(2);
        f.view_flow.getSelectedView().performClick();
        assertEquals("com.evbefen.xiaomi.settings.AboutActivity", next());

        // An order is sent (the radar tells Home): the counts come again from the server.
        backend.users.get(13800005001L).put("order_count_today", 2);
        backend.users.get(13800005001L).put("task_count", 1);
        // `sendBroadcastSync` delivers the local broadcast on this thread before returning.
        // `run(500)` then lets the count request reach the backend and fill the labels with 2 and
        // 1.
        LocalBroadcastManager.getInstance(a).sendBroadcastSync(new Intent(BroadcastAction.ACTION_REFRESH_ORDER_COUNT));
        run(500);
        assertEquals("(2)", text(f.getView(), R.id.to_use_count_view));
        assertEquals("(1)", text(f.getView(), R.id.on_the_way_count_view));
        // Today's count leads to the waiting-for-bids list, on-the-way to running trucks, and
        // use-truck to call truck.
        click(a, R.id.today_truck_view);
        assertEquals("com.evbefen.xiaomi.myorder.WaitOrderBidActivity", next());
        click(a, R.id.on_the_way_truck_view);
        assertEquals("com.evbefen.xiaomi.myorder.RunningTruckActivity", next());
        click(a, R.id.use_truck_view);
        assertEquals("com.evbefen.xiaomi.calltruck.CallTruckActivity", next());
    }

    @Test
    public void signedOutHomeAsksToLogInAndItsTabsSwipeAndDoubleBackLeadOn() throws Exception {
        // Opened without `signIn`, so Home runs signed out: it shows the login tip and two
        // banners, and it guards ordering with a dialog.
        HomeActivity a = open(HomeActivity.class);
        run(500);
        View tip = a.findViewById(R.id.user_status_tip);
        assertEquals("您尚未登录，点击登录", ((TextView) tip).getText().toString());
        assertEquals(2, a.fg.bannerItems.size());
        click(a, R.id.use_truck_view);
        assertNotNull(shown(a, DialogCommon.class));
        tip.performClick();
        assertEquals("com.evbefen.xiaomi.login.VerifyMobileActivity", next());
        click(a, R.id.nearby_view);
        assertEquals(NearByActivity.class.getName(), next());
        click(a, R.id.mine_view);
        assertEquals("com.evbefen.xiaomi.settings.MyInfomationActivity", next());

        // A drag to the left opens the mine tab, to the right the nearby one.
        View root = a.fg.getView();
        // Both events share one down time. The move goes 200 px left of the down point (400 to
        // 200), enough for the swipe to open the mine tab.
        long t = SystemClock.uptimeMillis();
        a.onTouch(root, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        a.onTouch(root, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 300, 0));
        assertEquals("com.evbefen.xiaomi.settings.MyInfomationActivity", next());
        // The same drag going on opens nothing more.
        a.onTouch(root, MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
        // Only the first move past the threshold starts a screen. Continuing the same drag to x
        // 100 leaves the queue empty.
        assertEquals(null, shadowOf(app()).getNextStartedActivity());

        // Back once warns, back again leaves the app and stops the service.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press only shows the toast and keeps the activity. The second, right
        // after, finishes it and stops CoreService.
        assertEquals("若要退出请再按一下", lastToast());
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        assertEquals(CoreService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theDailyRedEnvelopeOpensOnceADayAndItsMibiGoToTheAccount() throws Exception {
        // A fresh shipper has not opened today's envelope, so RedbagDialog appears once the
        // profile has arrived. The backend's balance then holds at least 5 mibi.
        HomeActivity a = home(13800005002L);
        RedbagDialog dlg = shown(a, RedbagDialog.class);
        assertNotNull(dlg);
        int mibi = backend.users.get(13800005002L).getIntValue("mibi_count");
        assertTrue(mibi >= 5);
        dlg.getView().findViewById(R.id.openred_btn).performClick();
        Intent it = nextScreen();
        // The prize screen gets the whole balance as its extra, and its text divides it by 10.0:
        // 50 mibi reads as 5.0 yuan of phone credit.
        assertEquals(mibi, it.getIntExtra("mibi_count", 0));
        Activity prize = open(it);
        assertEquals("可兑换" + mibi / 10.0 + "元话费", text(prize.getWindow().getDecorView(), R.id.mibi_award_disc));

        // The same day again: the server has nothing more, no envelope and no mibi.
        a.currentDateString = null;
        // Clearing the remembered date makes Home ask for the daily envelope again. The server has
        // nothing more, so the balance stays and no envelope fragment is added.
        a.requestActDaily();
        run(500);
        assertEquals(mibi, backend.users.get(13800005002L).getIntValue("mibi_count"));
        assertEquals(0, countShown(a, RedbagDialog.class));
    }

    /**
     * Counts without waiting, unlike `shown`, so a zero means none is attached right now.
     */
    static int countShown(FragmentActivity a, Class<?> cls) {
        int n = 0;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            n += cls.isInstance(f) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void withTheNewYearConfigTheEnvelopeOpensInTwoStepsAndLeadsToTheEventPage() throws Exception {
        // Signs in without opening Home, so the config below is in place before Home's first
        // request.
        signIn(13800005003L, 1, 3);
        // The online config says: the festive envelope (RedbagIPhone).
        Field config = com.umeng.analytics.MobclickAgent.class.getDeclaredField("config");
        // Reflection writes the analytics SDK's static config field, and the daily data's
        // `umconfig` flag is raised. The finally restores an empty config so other tests get the
        // plain envelope.
        config.setAccessible(true);
        config.set(null, new org.json.JSONObject("{\"RedbagIPhone\":\"1\"}"));
        CoreData.sharedInstance().getDailyData().umconfig = true;
        HomeActivity a;
        try {
            a = open(new Intent(app(), HomeActivity.class));
            run(800);
        } finally {
            config.set(null, new org.json.JSONObject());
        }
        // The festive envelope takes two dialogs. The unopened one's button opens the second,
        // which shows the backend's balance and a button to the event page.
        Fragment unopen = shown(a, com.evbefen.xiaomi.redbag.RedbagVersionTwoUnopenDialog.class);
        unopen.getView().findViewById(R.id.fu_btn).performClick();
        run(200);
        Fragment open = shown(a, com.evbefen.xiaomi.redbag.RedBagVersionTwoOpenDialog.class);
        assertEquals(backend.users.get(13800005003L).getString("mibi_count"), text(open.getView(), R.id.mibi_count));
        open.getView().findViewById(R.id.iphone_btn).performClick();
        assertEquals("http://live2.app.example/actweb/newyear2015", nextScreen().getStringExtra("url"));
    }

    @Test
    public void nearbyTrucksShowOnTheMapAndInTheListWithFiltersCallsAndOrders() throws Exception {
        // The driver sits at 30.30, 120.16. The shipper's org position, 30.27, 120.15, is where
        // the map must centre, and it is also set as the device location.
        JSONObject d = driver();
        JSONObject me = backend.newUser(13800005004L);
        me.put("org_lat", 30.27);
        me.put("org_lon", 120.15);
        HomeActivity h = home(13800005004L);
        Location here = new Location("network");
        here.setLatitude(30.27);
        here.setLongitude(120.15);
        CoreData.sharedInstance().setLocation(here);
        click(h, R.id.nearby_view);
        NearByActivity a = open(nextScreen());
        run(500);
        FragmentMapIndex f = a.fg;
        // The map stands on the shipper's place (the profile's org position), with the truck.
        assertEquals(30.27, f.aMap.getCameraPosition().target.latitude, 0.001);
        // A later fix keeps the zoom that the user chose.
        f.aMap.moveCamera(com.amap.api.maps2d.CameraUpdateFactory.zoomTo(10));
        // A later fix moves the camera but keeps the zoom: after `zoomTo(10)` it stays 10.
        f.showLocation(here);
        assertEquals(10, f.aMap.getCameraPosition().zoom, 0.01);
        assertEquals(1, f.markers.size());
        assertEquals(1, f.adapter.getCount());

        // The marker's window: the truck and its driving distance.
        View win = f.mInfoWindowAdapter.getInfoWindow(f.markers.get(0));
        // `run(200)` before reading lets pending work fill the info window's fields.
        run(200);
        assertEquals("浙A12345", text(win, R.id.org_name));
        assertEquals("3.5公里", text(win, R.id.distance));

        // The list: details, order this truck, the two-way call.
        click(a, R.id.title_right_img);
        // The title button switches from the map to the list.
        assertEquals(View.VISIBLE, a.findViewById(R.id.list_view).getVisibility());
        View row = f.adapter.getView(0, null, f.list_view);
        assertEquals("张师傅", text(row, R.id.siji_title_siji_name));
        row.findViewById(R.id.siji_title_view).performClick();
        Intent detail = nextScreen();
        assertEquals(d.getIntValue("user_id"), detail.getIntExtra("truckId", 0));
        row.findViewById(R.id.zhuanshu_order_him_layout).performClick();
        Intent order = nextScreen();
        assertEquals("com.evbefen.xiaomi.calltruck.CallTruckActivity", order.getComponent().getClassName());
        assertEquals(d.getIntValue("user_id"), order.getIntExtra("for_user_id", 0));
        row.findViewById(R.id.zhuanshu_phone).performClick();
        run(100);
        DialogCommon call = shown(a, DialogCommon.class);
        // Toasts are cleared so the null check below sees only what the two-way call produces: a
        // successful callback request shows none.
        ShadowToast.reset();
        call.getView().findViewById(R.id.dialog_ok).performClick();
        run(300);
        assertEquals(null, lastToast());

        // Filters: none chosen is refused; a type nobody drives finds nothing; the flow he runs to
        // finds him.
        click(a, R.id.filter_btn);
        // With neither a flow nor a truck type chosen, the filter is refused with a toast.
        assertEquals("请选择期望流向或车长车型", lastToast());
        f.truckType = "厢车";
        click(a, R.id.filter_btn);
        run(300);
        assertEquals(0, f.markers.size());
        // Any type with his length finds him.
        click(a, R.id.truck_lentype_btn);
        // Choosing any type with 9.6 m sets `truckType` to the empty string, so only the length
        // filters, and the driver matches.
        CargoTest.pick(a.findViewById(R.id.choose_truck_typeLen_view), "车型不限", "9.6米");
        assertEquals("", f.truckType);
        click(a, R.id.filter_btn);
        run(300);
        assertEquals(1, f.markers.size());
        // Two region numbers are tried in turn. The first keeps his marker. The second does not
        // appear in his `biz_scope` and empties the list.
        f.region_no = 200000;
        click(a, R.id.filter_btn);
        run(300);
        assertEquals(1, f.markers.size());
        f.region_no = 150100;
        click(a, R.id.filter_btn);
        run(300);
        assertEquals(0, f.adapter.getCount());

        // A call to someone the server does not know is refused.
        f.requestBothCallBack(99999);
        // `requestBothCallBack` takes a user id. 99999 is no user the backend has, so its
        // not-found answer comes back as a toast.
        run(300);
        assertEquals("该用户不存在", lastToast());
    }

    @Test
    public void aCouponPushBecomesANotificationThatOpensHomeAndThenTheCoupons() throws Exception {
        // A message made of the word coupon followed by JSON becomes one notification, whose tap
        // intent carries type "coupon".
        home(13800005005L);
        push(FrontiaPushMessageReceiver.ACTION_MESSAGE, FrontiaPushMessageReceiver.EXTRA_MESSAGE,
                "coupon{\"title\":\"蜜券到账\",\"message\":\"您获得一张10元蜜券\"}");
        run(200);
        List<Notification> ns = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, ns.size());
        Intent tap = shadowOf(ns.get(0).contentIntent).getSavedIntent();
        assertEquals("coupon", tap.getStringExtra("type"));
        // Opening Home with that intent makes Home go on to the coupons screen.
        open(tap);
        assertEquals("com.evbefen.xiaomi.settings.MiTicketActivity", next());

        // A truck order pushed to the open Home (a new intent) opens the order list.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app(), HomeActivity.class)).setup();
        // `setup` runs create, start and resume. The `newIntent` below therefore reaches a live
        // Home, as when a notification taps into a running one.
        run(200);
        // Type "to" with an order JSON opens the bid screen.
        c.newIntent(new Intent(app(), HomeActivity.class).putExtra("type", "to").putExtra("order", "{\"order_id\":1}"));
        assertEquals("com.evbefen.xiaomi.bid.BidActivity", next());
    }

    @Test
    public void aFailedCertificationPushToALineCompanyOpensReauthAndMarksItNotPassed() throws Exception {
        // A line company (user_type 2) has its own menus.
        HomeActivity h = home(13800005006L, 2);
        // `user_type` 2 gets the line-company menu strings, and its fourth red dot shows.
        assertEquals(Const.MenuStringsZhuangXian[0], text(h.getWindow().getDecorView(), R.id.menu1));
        assertEquals(View.VISIBLE, h.findViewById(R.id.red_dot_4).getVisibility());
        // A clicked notification with code `cert_fail` opens re-authorisation and sets the stored
        // `user_status` to 2.
        push(FrontiaPushMessageReceiver.ACTION_NOTIFICATION_CLICK, FrontiaPushMessageReceiver.EXTRA_CUSTOM_CONTENT,
                "{\"code\":\"cert_fail\"}");
        run(200);
        assertEquals("com.evbefen.xiaomi.login.ReauthActivity", next());
        assertEquals(2, CoreData.sharedInstance().getProfileData().getUser_status());
    }

    @Test
    public void aTruckOrderPushedInTheBackgroundIsNotifiedAndSpokenByTheService() throws Exception {
        home(13800005007L);
        // Drains the started-service queue left by sign-in and Home, so the next read is the start
        // caused by the push.
        while (shadowOf(app()).getNextStartedService() != null) {
        }
        // With the process backgrounded, the push yields a notification and a CoreService start
        // flagged `is_back`.
        inBackground();
        push(FrontiaPushMessageReceiver.ACTION_MESSAGE, FrontiaPushMessageReceiver.EXTRA_MESSAGE,
                "to{\"order_id\":7,\"from_no\":160100,\"to_no\":150100,\"from_name\":\"杭州-西湖区\","
                        + "\"to_name\":\"南京-鼓楼区\",\"order_type\":1,\"cargo_type\":1,\"cargo_amount\":10,\"broadcast_type\":4}");
        run(200);
        Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // The ticker turns each dash in the place names into a space and shows `cargo_amount` 10
        // as 10.0 tonnes.
        assertEquals("杭州 西湖区到南京 鼓楼区有重货10.0吨", n.tickerText.toString());
        Intent service = shadowOf(app()).getNextStartedService();
        assertTrue(service.getBooleanExtra("is_back", false));
        // Robolectric records service starts without running them, so the test builds CoreService
        // with that intent and calls `onStartCommand` itself.
        Robolectric.buildService(CoreService.class, service).create().startCommand(0, 1);
        run(200);
        // SoundUtil keeps its SoundPool in a private static field. Reflection reads it so the
        // shadow can tell whether the single-order sound was played.
        Field pool = SoundUtil.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        assertTrue(shadowOf((SoundPool) pool.get(null)).wasResourcePlayed(R.raw.single_order));
    }

    @Test
    @Config(shadows = ShadowCityGeocoder.class)
    public void theServiceLocatesTheDeviceAndUploadsItsPositionWhenSignedIn() throws Exception {
        // Signed out: a fix is located but nobody's position is uploaded.
        int before = backend.pois.size();
        // Started with no intent while signed out, the service still locates: the city comes from
        // the shadow geocoder, but `backend.pois` does not grow. `onDestroy` stops it before the
        // signed-in part.
        CoreService s = Robolectric.buildService(CoreService.class).create().startCommand(0, 1).get();
        fix(30.25, 120.17);
        assertEquals("杭州", CoreData.sharedInstance().getCity());
        assertEquals(before, backend.pois.size());
        s.onDestroy();

        // Signed in, the server asks by push ("poi") for the position.
        home(13800005008L);
        // A JPush message "poi" makes the app start CoreService with `PUSH_POI`.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, "poi");
        run(200);
        Intent it = null;
        // Reads every queued service start and keeps the last one with the `PUSH_POI` flag,
        // skipping the starts that sign-in queued.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null;) {
            it = i.getBooleanExtra(CoreService.PUSH_POI, false) ? i : it;
        }
        assertNotNull(it);
        Robolectric.buildService(CoreService.class, it).create().startCommand(0, 1);
        // The fix is uploaded. The last poi has this user's id, latitude 30.26, and the geocoded
        // line whose number is 30.26 × 1000 = 30260.
        fix(30.26, 120.18);
        JSONObject poi = backend.pois.get(backend.pois.size() - 1);
        assertEquals(backend.users.get(13800005008L).getLongValue("user_id"), poi.getLongValue("user_id"));
        assertEquals(30.26, poi.getDoubleValue("lat"), 1e-6);
        assertEquals("浙江省杭州市西湖区文三路30260.", poi.getString("address"));
        assertEquals("西湖", CoreData.sharedInstance().getDistrict());
    }

    /**
     * `setTime` gives the fix a current timestamp. `run(600)` lets the listeners, the geocoding
     * and any upload finish.
     */
    static void fix(double lat, double lon) throws InterruptedException {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        run(600);
    }

    @Test
    public void theMineTabShowsTheUserAndLeadsToItsEntries() throws Exception {
        // The mine screen shows the generated user name and, for a shipper, the bid-orders entry.
        HomeActivity h = home(13800005009L);
        click(h, R.id.mine_view);
        Activity a = open(nextScreen());
        assertEquals("用户5009", text(a.getWindow().getDecorView(), R.id.mine_name));
        assertEquals(View.VISIBLE, a.findViewById(R.id.mine_hasbid_order_layout).getVisibility());
        // `ids` and `screens` are parallel: clicking each entry must start the screen at the same
        // index, named relative to the app package.
        int[] ids = { R.id.mine_info_layout, R.id.mine_exchange_layout, R.id.mine_hasbid_order_layout,
                R.id.mine_history_order_layout, R.id.mine_identify_layout, R.id.mine_invite_friends_layout,
                R.id.mine_about_us_layout, R.id.nearby_view, R.id.home_view };
        String[] screens = { "settings.MyInfoActivity", "settings.MyMibiActivity", "bid.HasBidListActivity",
                "myorder.RunningTruckActivity", "settings.IdentificationVerifyActivity",
                "settings.InviteFriendsActivity", "settings.AboutActivity", "NearByActivity", "HomeActivity" };
        for (int i = 0; i < ids.length; i++) {
            click(a, ids[i]);
            assertEquals("com.evbefen.xiaomi." + screens[i], next());
        }
    }
}
