/*
 * Drives the shipper's truck-calling flow end to end under Robolectric, against the in-process
 * backend that AppTestBase starts. Each test signs in through home(), then seeds drivers,
 * positions, friendships and coupons straight into the backend's collections. It then works the
 * screens by clicking views and catching the intents they start, and checks both the text on
 * screen and the order records the backend holds. Orders are placed either through the form or by
 * order(), which sends the app's own NewOrder request through HttpClient. DeviceGeocoder takes the
 * platform geocoder's place, so address searches and map picks have places to find.
 */
package com.evbefen.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evbefen.http.HttpClient;
import com.evbefen.server.Backend;
import com.evbefen.xiaomi.calltruck.CallTruckActivity;
import com.evbefen.xiaomi.calltruck.RadarActivity;
import com.evbefen.xiaomi.myorder.BidRecordActivity;
import com.evbefen.xiaomi.myorder.CancelOrderActivity;
import com.evbefen.xiaomi.myorder.WaitDriverBidActivity;
import com.evbefen.xiaomi.myorder.WaitOrderBidActivity;
import com.evbefen.xiaomi.mytrucks.MyTruckDetailActivity;
import com.evbefen.xiaomi.protocol.NewOrder;
import com.evbefen.xiaomi.search.AddressEntity;
import com.evbefen.xiaomi.search.DBManager;
import com.evbefen.xiaomi.search.DetailAddressActivity;
import com.evbefen.xiaomi.settings.MiTicketActivity;
import com.evbefen.xiaomi.settings.MiTicketExChangeSuccessActivity;
import com.evbefen.xiaomi.util.FileUtil;
import com.evbefen.xiaomi.view.chooseTimeView.WheelView;
import com.loopj.android.http.AsyncHttpResponseHandler;

/** A shipper calls a truck: the form, addresses, radar, waiting for drivers, today's orders. */
@Config(shadows = CallTruckTest.DeviceGeocoder.class)
public class CallTruckTest extends AppTestBase {
    /**
     * The shipper's phone, which is also the key of its record in backend.users; every test that
     * signs in does so with it, as user type 1 and status 3.
     */
    static final long SHIPPER = 13900000001L;

    /** The device's geocoder, knowing a few places (the platform's has no data under test). */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Filled once by the static block and only read afterwards, so only these two places can
         * ever be found.
         */
        static final List<Address> PLACES = new ArrayList<Address>();

        static {
            // Each row holds feature name, city, district, latitude and longitude; the province is
            // the same for both.
            String[][] places = { { "新街口", "南京市", "玄武区", "32.041", "118.784" }, { "观前街", "苏州市", "姑苏区", "31.311", "120.617" } };
            for (String[] p : places) {
                Address a = new Address(Locale.CHINA);
                a.setFeatureName(p[0]);
                a.setAdminArea("江苏省");
                a.setLocality(p[1]);
                a.setSubLocality(p[2]);
                // The address line joins province, city, district and feature name with no
                // separators between them.
                a.setAddressLine(0, "江苏省" + p[1] + p[2] + p[0]);
                a.setLatitude(Double.parseDouble(p[3]));
                a.setLongitude(Double.parseDouble(p[4]));
                PLACES.add(a);
            }
        }

        /**
         * Returning true lets code that checks Geocoder.isPresent() go on to use the lookups
         * below.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Matches by substring: a query that contains a feature name yields that place, so a
         * longer text holding 新街口 still finds it. max is ignored, and an unmatched name gives an
         * empty list.
         */
        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener l) {
            List<Address> out = new ArrayList<Address>();
            for (Address a : PLACES) {
                if (name.contains(a.getFeatureName())) {
                    out.add(a);
                }
            }
            // The listener is called on the caller's thread before this method returns, so no
            // looper run is needed for the result.
            l.onGeocode(out);
        }

        @Implementation
        protected void getFromLocation(double lat, double lon, int max, Geocoder.GeocodeListener l) {
            // Nearest place by plain distance in degrees, so the result is never empty. For a
            // point at 31.3, 120.6 the first place is about 1.96 away and the second about 0.02,
            // so the second wins. The strict < keeps the earlier place on a tie.
            Address best = PLACES.get(0);
            for (Address a : PLACES) {
                best = Math.hypot(a.getLatitude() - lat, a.getLongitude() - lon)
                        < Math.hypot(best.getLatitude() - lat, best.getLongitude() - lon) ? a : best;
            }
            l.onGeocode(java.util.Collections.singletonList(best));
        }
    }

    /** The backend lives for the class: each test starts from no orders, trucks or coupons. */
    @Before
    public void forgetOrdersTrucksAndCoupons() {
        // Clears what earlier tests of the class added; the shipper's own user record is kept.
        backend.truckOrders.clear();
        backend.coupons.clear();
        backend.bids.clear();
        backend.friends.clear();
        backend.pois.clear();
        // Drops only users of type 3, the type driver() gives. The shipper, type 1, stays, and
        // signIn reuses its record when one is present.
        backend.users.values().removeIf(u -> u.getIntValue("user_type") == 3);
    }

    /** Signs the shipper in through the app's login and waits on Home for the profile. */
    static Activity home() throws Exception {
        // If the login starts no screen within its wait, signIn gives null and open() fails on it.
        Activity h = open(signIn(SHIPPER, 1, 3));
        // Waits up to 100 × 20 ms, about 2 s, for the profile to load, but returns the screen even
        // if it never does.
        for (int t = 0; t < 100 && CoreData.sharedInstance().getProfileData() == null; t++) {
            run(20);
        }
        return h;
    }

    static JSONObject driver(long phone, String type, String length, double lat, double lon) {
        // The driver's name ends with the last two digits of its phone: a phone ending 21 becomes
        // 司机21, which the waiting test looks for.
        JSONObject u = backend.newUser(phone).fluentPut("user_type", 3).fluentPut("user_status", 3)
                .fluentPut("user_name", "司机" + phone % 100).fluentPut("truck_type", type).fluentPut("truck_length", length);
        // A position record for the driver, stamped with the backend's current time; the tests
        // choose coordinates near to or far from the start they order from.
        backend.pois.add(new JSONObject().fluentPut("user_id", u.get("user_id")).fluentPut("lat", lat).fluentPut("lon", lon)
                .fluentPut("time", Backend.now()).fluentPut("address", "北京市东城区"));
        return u;
    }

    static Object me() {
        // Fails with a NullPointerException until signIn has created the shipper's record.
        return backend.users.get(SHIPPER).get("user_id");
    }

    static void familiar(JSONObject truck) {
        // Records the driver as a contact of the shipper. The first test expects such a matching
        // driver to be counted in match_friends_count.
        backend.friends.add(new JSONObject().fluentPut("owner_id", me()).fluentPut("friend_id", truck.get("user_id"))
                .fluentPut("type", 3).fluentPut("tag", "熟"));
    }

    static JSONObject coupon(String code, int mibi, int limit) {
        // Status 0 is the state the cancel test expects the coupon to return to, and 1 the state
        // the first test expects after ordering. A limit_broadcast of 1 is used by the
        // single-truck test, where the form shows no coupon.
        JSONObject k = new JSONObject().fluentPut("coupon_code", code).fluentPut("coupon_type_name", "叫车券")
                .fluentPut("mibi_count", mibi).fluentPut("limit_broadcast", limit).fluentPut("end_time", "2099-01-01 00:00:00.000")
                .fluentPut("coupon_note", "成交后返" + mibi + "蜜币").fluentPut("coupon_status", 0).fluentPut("user_id", me());
        // The returned object is the one stored, so tests can read its coupon_status later without
        // looking it up again.
        backend.coupons.put(backend.nextId("coupon"), k);
        return k;
    }

    static NewOrder.NewOrderParam param(int from, int to, String type, String length) {
        // Uses fastjson's lenient syntax, with bare keys and single-quoted strings. For example,
        // param(120000, 150100, "厢车", "4.2米") yields
        // {from_no:120000,to_no:150100,truck_type:'厢车',truck_length:'4.2米',order_type:3,broadcast_type:1}.
        // A quote inside type or length would break the text.
        return JSON.parseObject(String.format("{from_no:%d,to_no:%d,truck_type:'%s',truck_length:'%s',order_type:3,broadcast_type:1}",
                from, to, type, length), NewOrder.NewOrderParam.class);
    }

    /** Places the order through the app's request and client, as the form does; gives the reply. */
    static String order(NewOrder.NewOrderParam p) throws Exception {
        // A one-element array lets the anonymous handler hand its result back to this method.
        final String[] reply = new String[1];
        NewOrder req = new NewOrder(p);
        // Runs with no context; the handler's callbacks arrive on the main looper, which the loop
        // below drives.
        HttpClient.post(null, req.getFullUrl(), req.getPostData(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int code, org.apache.http.Header[] h, byte[] body) {
                // Decodes with the platform's default charset.
                reply[0] = new String(body);
            }

            @Override
            public void onFailure(int code, org.apache.http.Header[] h, byte[] body, Throwable e) {
                // A failure comes back as text such as "failed 500" instead of an exception, so
                // callers see it only if they compare the reply.
                reply[0] = "failed " + code;
            }
        });
        // Waits up to 250 × 20 ms, about 5 s, and returns null if neither callback has fired by
        // then.
        for (int t = 0; t < 250 && reply[0] == null; t++) {
            run(20);
        }
        return reply[0];
    }

    /** The next screen started of this class, skipping others (bounded). */
    static Intent next(Class<?> cls) throws Exception {
        // Tries at most 10 screens, each waited for up to 5 s. Intents of other classes are
        // consumed and lost. It stops with null as soon as nothing more starts.
        for (int i = 0; i < 10; i++) {
            Intent it = nextScreen();
            if (it == null || it.getComponent().getClassName().equals(cls.getName())) {
                return it;
            }
        }
        return null;
    }

    static String str(Object root, int id) {
        // The root must be an Activity or a View; anything else throws ClassCastException.
        View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    static TextView text(View root, String s) {
        // Matches exact text only on a view that isShown(), which also needs every ancestor
        // visible, so hidden copies of a label are skipped.
        if (root instanceof TextView && s.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return (TextView) root;
        }
        TextView t = null;
        // Depth-first over the children, stopping at the first match; views that are not groups
        // end the search there.
        for (int i = 0; root instanceof ViewGroup && t == null && i < ((ViewGroup) root).getChildCount(); i++) {
            t = text(((ViewGroup) root).getChildAt(i), s);
        }
        return t;
    }

    static void tap(View root, String s) throws Exception {
        // Runs the looper first so views filled in by a pending reply exist before the search.
        run(100);
        TextView t = text(root, s);
        assertNotNull("no " + s, t);
        t.performClick();
        run(100);
    }

    static View dialog(Activity a, String tag) throws Exception {
        run(100);
        // Running the looper first commits the pending fragment transaction. A missing tag gives a
        // NullPointerException, and a screen that is not a FragmentActivity gives a
        // ClassCastException.
        return ((DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    static View latestDialog() {
        // The most recent Dialog shown anywhere in the app, not only on one screen.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static JSONObject lastOrder() {
        // Copies the values into a list and takes the last one in the map's iteration order;
        // throws when the backend holds no orders.
        return new ArrayList<JSONObject>(backend.truckOrders.values()).get(backend.truckOrders.size() - 1);
    }

    @Test
    public void callTruckFromHomeWithRegionsTypeTimeMessageAddressAndCoupon() throws Exception {
        // Three drivers: two share the 厢车 4.2米 type the form later picks, and one of them is a
        // contact. So the form is expected to show 2 matching trucks and the order 1 friend and 1
        // other user.
        Activity h = home();
        familiar(driver(13900000011L, "厢车", "4.2米", 39.92, 116.42));
        driver(13900000012L, "厢车", "4.2米", 39.93, 116.43);
        driver(13900000013L, "平板车", "9.6米", 39.93, 116.43);
        JSONObject coupon = coupon("C100", 50, 0);
        click(h, R.id.use_truck_view);
        Activity a = open(next(CallTruckActivity.class));
        run(300);

        // Picks the destination through the region picker; the district tap sets to_no, which the
        // stored order is expected to hold as 150101.
        click(a, R.id.filter_view_to);
        View regions = a.findViewById(R.id.region_view_end);
        tap(regions, "江苏");
        tap(regions, "南京");
        tap(regions, "玄武区");
        run(300);
        // The distance tip is checked only for its shape, any number of kilometres.
        assertTrue(str(a, R.id.call_truck_tv_distance_tip).matches("里程约 [\\d.]+ 公里"));

        click(a, R.id.call_truck_v_typelen_item);
        View typeLen = a.findViewById(R.id.choose_truck_typeLen_view);
        tap(typeLen, "厢车");
        tap(typeLen, "4.2米");
        assertEquals("厢车 4.2米", str(a, R.id.call_truck_tv_typelen));
        run(300);
        assertEquals("(2辆符合条件)", str(a, R.id.call_truck_tv_note));

        click(a, R.id.call_truck_v_time_item);
        // Choosing day index 1 on the wheel is expected to put a text containing 明 in the time
        // field.
        View time = dialog(a, "showTimeChooseDialog");
        ((WheelView) time.findViewById(R.id.day)).setCurrentItem(1);
        time.findViewById(R.id.dialog_ensure_button_sure).performClick();
        run(100);
        assertTrue(str(a, R.id.call_truck_tv_time).contains("明"));

        click(a, R.id.msg_show_dialog_btn);
        View msg = dialog(a, "message");
        ((TextView) msg.findViewById(R.id.title_edittext)).append("轻拿轻放");
        // The tag's text is appended after the typed text, giving the expected 轻拿轻放零担.
        msg.findViewById(R.id.tag_one).performClick();
        msg.findViewById(R.id.title_right).performClick();
        run(100);
        assertEquals("轻拿轻放零担", str(a, R.id.use_truck_message_text));

        // The unused coupon is filled in before the shipper chooses any.
        assertEquals("50蜜币 叫车券", str(a, R.id.call_truck_tv_mi_ticket_content));
        click(a, R.id.call_truck_v_mi_ticket_item);
        // The coupon chooser receives the list of coupons as text, so the code C100 appears in it.
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MiTicketActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertTrue(pick.intent.getStringExtra("miTicketInfos").contains("C100"));

        click(a, R.id.call_truck_v_start_item);
        IntentForResult detail = shadowOf(a).getNextStartedActivityForResult();
        // The start picker receives region 120000, the same from_no the stored order ends up with.
        assertEquals(120000, detail.intent.getIntExtra("regionNo", 0));
        String start = "{\"title\":\"天安门\",\"no\":120000,\"lat\":39.908,\"lon\":116.397}";
        // Sends back the JSON text in "content", the same form in which the detail-address test
        // sees that screen return a pick.
        shadowOf(a).receiveResult(detail.intent, Activity.RESULT_OK, new Intent().putExtra("content", start));
        assertEquals("天安门", str(a, R.id.call_truck_tv_start));

        click(a, R.id.call_truck_v_order_truck);
        Intent radar = next(RadarActivity.class);
        JSONObject o = lastOrder();
        assertEquals("120000 150101 天安门 厢车 轻拿轻放零担 C100", o.get("from_no") + " " + o.get("to_no") + " "
                + o.get("from_name") + " " + o.get("truck_type") + " " + o.get("msg") + " " + o.get("coupon_code"));
        // Placing the order is expected to mark the coupon used.
        assertEquals(1, coupon.getIntValue("coupon_status"));
        JSONObject data = JSON.parseObject(radar.getStringExtra("data"));
        assertEquals(o.get("order_id") + " 1 1", data.get("order_id") + " " + data.get("match_friends_count") + " " + data.get("match_users_count"));
        // The chosen start goes into the local address history, which DetailAddressActivity later
        // lists.
        assertEquals("天安门", DBManager.getDbManager().getAddressFromDB().get(0).getTitle());
        assertEquals(1, backend.users.get(SHIPPER).getIntValue("order_count_today"));
    }

    @Test
    public void voiceMessageIsRecordedAndUploadedWithTheOrder() throws Exception {
        Activity h = home();
        // Prefills regions, type and length from a last order, so ordering passes the form's
        // checks with no taps.
        CoreData.sharedInstance().setLastChangtuParam(param(120000, 150100, "厢车", "4.2米"));
        CallTruckActivity.show(h);
        Activity a = open(next(CallTruckActivity.class));
        run(300);
        View talk = a.findViewById(R.id.record_action_down);
        // Both events share a down time; the release comes 2000 ms of event time later.
        long t = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        byte[] voice = "#!AMR\n recorded".getBytes("UTF-8");
        // The bytes are written to the recording's path between press and release, so the upload
        // carries known content that the last check compares.
        FileOutputStream out = new FileOutputStream(FileUtil.voiceFileName("voice"));
        out.write(voice);
        out.close();
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 10, 0));
        // After release the recorded-voice view is expected to be visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.record_action_up).getVisibility());
        click(a, R.id.call_truck_v_order_truck);
        assertNotNull(next(RadarActivity.class));
        String name = lastOrder().getString("voice_name");
        assertTrue(name, name.endsWith(".amr"));
        // Served to anyone, without a session, as the drivers' apps fetch it.
        java.io.InputStream in = new java.net.URL(backend.origin() + "/soundrecord/" + name).openStream();
        // The \A delimiter makes the Scanner read the whole stream as one token.
        assertEquals(new String(voice, "UTF-8"), new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next());
    }

    /**
     * Opens the address picker as the form does for the start, limited to the given region.
     */
    static Activity detailAddress(int regionNo) throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), DetailAddressActivity.class)
                .putExtra("requestCode", DetailAddressActivity.FROM_START).putExtra("regionNo", regionNo));
    }

    static void search(Activity a, String text) throws Exception {
        type(a, R.id.fg_detail_edit_input, text);
        // Waits up to 2 s for a shown row whose text equals the query exactly.
        for (int t = 0; t < 100 && text(a.findViewById(R.id.fg_detail_list_view), text) == null; t++) {
            run(20);
        }
    }

    @Test
    public void detailAddressShowsTheRegionsHistoryAndReturnsAPickedPlace() throws Exception {
        // No sign-in happens here, so CoreData is loaded by hand before the screen needs it.
        CoreData.sharedInstance().load(RuntimeEnvironment.getApplication());
        // Two history entries in different regions; only the one in 150100 is expected to be
        // listed.
        DBManager.getDbManager().insertAddressToDb(JSON.parseObject("{title:'南京南站',no:150100}", AddressEntity.class));
        DBManager.getDbManager().insertAddressToDb(JSON.parseObject("{title:'西湖',no:160100}", AddressEntity.class));
        Activity a = detailAddress(150100);
        ListView list = (ListView) a.findViewById(R.id.fg_detail_list_view);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("南京南站", ((AddressEntity) list.getAdapter().getItem(0)).getTitle());

        search(a, "新街口");
        assertEquals("使用地址：新街口", str(a, R.id.address_detail));
        // Clicks row 0 with no view; the result is expected to carry the geocoder's hit, keeping
        // region 150100 and taking its district from the sub-locality.
        list.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        AddressEntity e = JSON.parseObject(shadowOf(a).getResultIntent().getStringExtra("content"), AddressEntity.class);
        assertEquals("新街口 150100 32.041 玄武区", e.getTitle() + " " + e.getNo() + " " + e.getLat() + " " + e.getDistrict());
    }

    @Test
    public void mapPickOutsideTheRegionIsRefused() throws Exception {
        // 观前街 lies in the second place's city, while region 150100 is expected to be 南京, so the
        // refusal names 南京 and the screen stays open.
        Activity a = detailAddress(150100);
        type(a, R.id.fg_detail_edit_input, "观前街");
        click(a, R.id.fg_detail_view_to_edit);
        run(500);
        assertEquals(View.VISIBLE, a.findViewById(R.id.fg_detail_view_map_layout).getVisibility());
        click(a, R.id.fg_detail_text_submit);
        run(500);
        assertTrue(str(latestDialog(), R.id.dialog_content_text).contains("不在  “南京” 的范围内"));
        assertTrue(!a.isFinishing());
    }

    @Test
    public void radarAnnouncesTheOrderThenOpensTheWait() throws Exception {
        // Drawn frame by frame as on a device (the host's shortcut runs a whole animation at once).
        ShadowView.setUseRealViewAnimations(true);
        // The finally clause resets the static flag, so later tests get the host's shortcut again.
        try {
            Activity h = home();
            final int[] counts = new int[1];
            // Counts refresh broadcasts; opening the radar is expected to send exactly one.
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent i) {
                    counts[0]++;
                }
            }, new IntentFilter("com.evbefen.xiaomi.refresh_order_count"));
            NewOrder.NewOrderParam p = param(120000, 150100, "厢车", "4.2米");
            String data = order(p);
            RadarActivity.show(h, data, p);
            Activity radar = open(next(RadarActivity.class));
            assertEquals(1, counts[0]);
            // The radar is given focus and the looper runs 700 ms. The screen should still be open
            // and animating, then start the wait with the same data and finish.
            radar.onWindowFocusChanged(true);
            run(700);
            assertTrue(!radar.isFinishing());
            assertNotNull(radar.findViewById(R.id.radar_search).getAnimation());
            Intent wait = next(WaitDriverBidActivity.class);
            assertEquals(data, wait.getStringExtra("data"));
            assertTrue(radar.isFinishing());
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    @Test
    public void waitingShowsCountsAndNearbyTrucksToOpenOrCallBack() throws Exception {
        Activity h = home();
        // One driver near the start, one a little farther, one far away. The test expects 2 in the
        // count and 2 rows, the first being the contact.
        JSONObject near = driver(13900000021L, "厢车", "4.2米", 39.91, 116.41);
        driver(13900000022L, "厢车", "4.2米", 39.99, 116.50);
        driver(13900000023L, "厢车", "4.2米", 23.13, 113.26);
        familiar(near);
        coupon("C200", 30, 0);
        NewOrder.NewOrderParam p = param(120000, 150100, "厢车", "4.2米");
        p.setCoupon_code("C200");
        String data = order(p);
        WaitDriverBidActivity.show(h, data, p);
        Activity a = open(next(WaitDriverBidActivity.class));
        run(300);
        // An order made with a coupon is expected to start the coupon success screen.
        assertNotNull(next(MiTicketExChangeSuccessActivity.class));
        assertEquals("1", str(a, R.id.fg_wait_bid_shuche_count));
        // Every truck of the type counts; only those within reach of the start are recommended.
        assertEquals("2", str(a, R.id.fg_wait_bid_xiaomi_count));
        ListView list = (ListView) a.findViewById(R.id.fragment_nearby_truck_list);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("司机21", str(row, R.id.siji_title_siji_name));
        assertEquals(View.VISIBLE, row.findViewById(R.id.siji_title_is_friends_img).getVisibility());

        row.findViewById(R.id.siji_title_view).performClick();
        Intent truck = next(MyTruckDetailActivity.class);
        assertEquals(near.getIntValue("user_id"), truck.getIntExtra("truckId", -1));
        row.findViewById(R.id.nearby_phone_img).performClick();
        run(100);
        // The toast count is taken before confirming the call, so any refusal shown afterwards
        // would raise it.
        int toasts = ShadowToast.shownToastCount();
        latestDialog().findViewById(R.id.dialog_ok_lay).performClick();
        run(500);
        assertEquals("no refusal shown", toasts, ShadowToast.shownToastCount());
    }

    static Activity waiting(Activity h, NewOrder.NewOrderParam p, String reason) throws Exception {
        WaitDriverBidActivity.show(h, order(p), p);
        Activity a = open(next(WaitDriverBidActivity.class));
        // The title's right text opens the cancel-reason dialog.
        click(a, R.id.title_right_text);
        ListView reasons = (ListView) latestDialog().findViewById(R.id.view_container);
        int i = 0;
        // Linear search with no bound: a reason not in the list throws IndexOutOfBoundsException.
        for (; !reason.equals(reasons.getAdapter().getItem(i)); i++) {
        }
        reasons.performItemClick(null, i, 0);
        latestDialog().findViewById(R.id.dialog_ok_lay).performClick();
        run(300);
        return a;
    }

    @Test
    public void cancellingClosesTheOrderToOrderAgainOrToChangeItsTime() throws Exception {
        Activity h = home();
        JSONObject coupon = coupon("C300", 20, 0);
        NewOrder.NewOrderParam p = param(120000, 150100, "厢车", "4.2米");
        p.setCoupon_code("C300");
        Activity a = waiting(h, p, "不需要了");
        assertEquals("订单已取消", lastToast());
        // Status 4 is what a cancelled order is expected to hold; the coupon and the day's count
        // are expected to return to their earlier values.
        assertEquals(4, lastOrder().getIntValue("order_status"));
        assertEquals(0, coupon.getIntValue("coupon_status"));
        assertEquals(0, backend.users.get(SHIPPER).getIntValue("order_count_today"));
        assertTrue(a.isFinishing());
        // The cancel screen then offers to order again, which opens the form.
        Activity cancel = open(next(CancelOrderActivity.class));
        click(cancel, R.id.running_track_truck);
        assertNotNull(next(CallTruckActivity.class));

        a = waiting(h, param(120000, 150100, "厢车", "4.2米"), "用车时间要改");
        assertEquals(4, lastOrder().getIntValue("order_status"));
        assertTrue(a.isFinishing());
        Intent form = next(CallTruckActivity.class);
        JSONObject kept = JSON.parseObject(form.getStringExtra("newOrderStr"));
        // Changing the time keeps the destination but drops order_time, so the form opens with no
        // time set.
        assertEquals("150100 null", kept.get("to_no") + " " + kept.get("order_time"));
        assertEquals("厢车 4.2米", str(open(form), R.id.call_truck_tv_typelen));
    }

    @Test
    public void todaysOrdersOpenTheirBidsOrTheWaitAndPlayTheVoice() throws Exception {
        Activity h = home();
        // The stored file is what the play button is expected to download to the voice path.
        backend.storeFile("v9.amr", "#!AMR\n".getBytes("UTF-8"));
        NewOrder.NewOrderParam quiet = param(120000, 150100, "厢车", "4.2米");
        quiet.setVoice_name("v9.amr");
        quiet.setVoice_duration(3);
        order(quiet);
        int waited = lastOrder().getIntValue("order_id");
        order(param(120000, 160100, "平板车", "9.6米"));
        // A bid on the second order only, so that order is expected to show first with 1 bidder,
        // and the first order second with no bids.
        backend.bids.put(backend.nextId("bid"), new JSONObject().fluentPut("order_kind", "truck").fluentPut("order_id", lastOrder().get("order_id")));
        click(h, R.id.today_truck_view);
        Activity a = open(next(WaitOrderBidActivity.class));
        run(300);
        ListView list = (ListView) a.findViewById(R.id.fragment_wait_order_bid_list);
        View bidRow = list.getAdapter().getView(0, null, list);
        View waitRow = list.getAdapter().getView(1, null, list);
        assertEquals("1人抢单，点击查看详情", str(bidRow, R.id.wait_bid_for_more_detail_btn));
        bidRow.findViewById(R.id.wait_bid_for_more_detail_btn).performClick();
        assertNotNull(next(BidRecordActivity.class));
        waitRow.findViewById(R.id.wait_bid_for_more_detail_btn).performClick();
        Intent wait = next(WaitDriverBidActivity.class);
        assertEquals(waited, JSON.parseObject(wait.getStringExtra("data")).getIntValue("order_id"));

        waitRow.findViewById(R.id.play_voice).performClick();
        java.io.File f = new java.io.File(FileUtil.voiceFileName("v9.amr"));
        // Waits up to 2 s for the download to appear.
        for (int t = 0; t < 100 && !f.exists(); t++) {
            run(20);
        }
        assertTrue(f.exists());

        // More than a page: the footer brings the rest after the first ten.
        for (int i = 0; i < 9; i++) {
            // Nine copies under fresh ids bring the total to 2 + 9 = 11, so one page of 10 leaves
            // 1 for the footer.
            JSONObject more = (JSONObject) lastOrder().clone();
            more.put("order_id", backend.nextId("truckorder"));
            backend.truckOrders.put(more.getIntValue("order_id"), more);
        }
        a = open(WaitOrderBidActivity.class);
        run(300);
        list = (ListView) a.findViewById(R.id.fragment_wait_order_bid_list);
        // Footer rows are subtracted so that only order rows are counted.
        assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
        list.getAdapter().getView(10, null, list).performClick();
        run(300);
        assertEquals(11, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    @Test
    public void theFormRefusesMissingFieldsAPastTimeAndTooCloseAddresses() throws Exception {
        Activity h = home();
        CallTruckActivity.show(h);
        Activity a = open(next(CallTruckActivity.class));
        // The checks run in order: the destination is asked for first, then type and length.
        click(a, R.id.call_truck_v_order_truck);
        assertEquals("请选择目的地", lastToast());
        click(a, R.id.filter_view_to);
        View regions = a.findViewById(R.id.region_view_end);
        tap(regions, "江苏");
        tap(regions, "南京");
        tap(regions, "玄武区");
        click(a, R.id.call_truck_v_order_truck);
        assertEquals("请选择车长车型", lastToast());

        click(a, R.id.call_truck_v_time_item);
        View time = dialog(a, "showTimeChooseDialog");
        ((WheelView) time.findViewById(R.id.day)).setCurrentItem(0);
        ((WheelView) time.findViewById(R.id.hour)).setCurrentItem(0);
        ((WheelView) time.findViewById(R.id.minute)).setCurrentItem(0);
        // Day, hour and minute all at index 0 are expected to give a time already past.
        time.findViewById(R.id.dialog_ensure_button_sure).performClick();
        assertEquals("装货时间不能早于当前时间", lastToast());
        // Cancel closes the time dialog so the form can be shown again.
        time.findViewById(R.id.dialog_ensure_button_cancel).performClick();

        // The last order's regions come back; both ends in one district, with no street given.
        CoreData.sharedInstance().setLastChangtuParam(param(150101, 150101, "厢车", "4.2米"));
        // Start and destination are both 150101 with no street, so the form refuses them as too
        // close before sending anything.
        CallTruckActivity.show(h);
        click(open(next(CallTruckActivity.class)), R.id.call_truck_v_order_truck);
        run(300);
        assertEquals("装货地和目的地太近了", lastToast());
        assertTrue(backend.truckOrders.isEmpty());
    }

    @Test
    public void aTruckFromNearbyGetsTheOrderAloneWithItsOwnTypeAndLength() throws Exception {
        Activity h = home();
        JSONObject truck = driver(13900000031L, "平板车", "9.6米", 39.91, 116.41);
        // A coupon limited to 1, which the single-truck form is expected not to offer.
        coupon("C400", 10, 1);
        // Opens the form for one truck with its type and length; the final true marks the order as
        // meant for that truck alone.
        CallTruckActivity.show(h, truck.getIntValue("user_id"), "平板车", "9.6米", true);
        Activity a = open(next(CallTruckActivity.class));
        run(300);
        click(a, R.id.call_truck_v_typelen_item);
        assertEquals("单播订单车长车型不可改", lastToast());
        assertEquals("", str(a, R.id.call_truck_tv_mi_ticket_content));
        click(a, R.id.filter_view_to);
        View regions = a.findViewById(R.id.region_view_end);
        tap(regions, "浙江");
        tap(regions, "杭州");
        tap(regions, "西湖区");
        click(a, R.id.call_truck_v_order_truck);
        Intent radar = next(RadarActivity.class);
        JSONObject o = lastOrder();
        // Broadcast type 4 with for_user_id set to the truck is what the backend is expected to
        // store for such an order.
        assertEquals(4, o.getIntValue("broadcast_type"));
        assertEquals(truck.getIntValue("user_id"), o.getIntValue("for_user_id"));
        assertEquals("平板车", o.getString("truck_type"));
        assertEquals(1, JSON.parseObject(radar.getStringExtra("data")).getIntValue("match_users_count"));
    }
}
