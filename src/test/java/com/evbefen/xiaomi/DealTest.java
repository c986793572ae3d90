/*
 * Drives the shipper's side of a truck order end to end in Robolectric against the in-process test
 * backend, from seeing the drivers' bids through the deal to tracking, cancelling and rating the
 * resulting task. Static builders write users, position fixes, orders with their bids, and tasks
 * straight into the backend's maps. Each test signs in, opens screens through the intents the app
 * starts, and taps rows and dialogs. It then asserts on the same JSON objects, which the backend
 * changes in place when the app's requests reach it. Helpers that click run the main looper
 * afterwards, so replies and dialogs land before the next assertion.
 */
package com.evbefen.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evbefen.server.Backend;
import com.evbefen.xiaomi.calltruck.BidListActivity;
import com.evbefen.xiaomi.calltruck.OrderListActivity;
import com.evbefen.xiaomi.calltruck.WaitDriverActivity;
import com.evbefen.xiaomi.dialog.ActionDialog;
import com.evbefen.xiaomi.dialog.CommonDialog;
import com.evbefen.xiaomi.dialog.DealDialog;
import com.evbefen.xiaomi.dialog.DialogCancelRunningTruck;
import com.evbefen.xiaomi.dialog.DialogComment;
import com.evbefen.xiaomi.mytrucks.TaskTrackActivity;
import com.evbefen.xiaomi.mytrucks.TruckDetailActivity;
import com.evbefen.xiaomi.myorder.BidDealActivity;
import com.evbefen.xiaomi.myorder.BidRecordActivity;
import com.evbefen.xiaomi.myorder.RunningTruckActivity;
import com.evbefen.xiaomi.myorder.WaitOrderBidActivity;
import com.evbefen.xiaomi.protocol.NewBid;
import com.evbefen.xiaomi.redbag.RedbagActivity;
import com.evbefen.xiaomi.redbag.RedbagDialog;
import com.evbefen.xiaomi.settings.MiTicketExChangeSuccessActivity;
import com.umeng.analytics.MobclickAgent;

/** a shipper takes a bid: bid records, the deal, trucks on the way, tracking and rating. */
public class DealTest extends AppTestBase {
    /**
     * One hour in milliseconds, used to place order times, task start times and position fixes
     * relative to the current clock.
     */
    static final long HOUR = 3600 * 1000L;

    /**
     * Formats with millisecond precision in the default time zone, e.g. the epoch instant in a UTC
     * zone gives "1970-01-01 00:00:00.000".
     */
    static String at(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(millis));
    }

    /**
     * Registers a user in the backend and fills in a profile derived from the phone number. For
     * 13900000702 the name is "老" + 702 % 100 = "老2" and the org name is "苏A" + 702 = "苏A702". The
     * status is fixed at 3, the value the reviewed-user path in SignInTest ends at.
     */
    static JSONObject user(long phone, int type) {
        JSONObject u = backend.newUser(phone);
        u.put("user_type", type);
        u.put("user_status", 3);
        u.put("user_name", "老" + phone % 100);
        u.put("org_name", "苏A" + phone % 1000);
        u.put("truck_type", "厢式");
        u.put("truck_length", "9.6米");
        return u;
    }

    /**
     * Appends one position fix for the user to the backend's fix list, always at longitude 118.78
     * with speed 10, so tests vary only the time, latitude and address. The later of two calls is
     * the last element of backend.pois.
     */
    static void poi(JSONObject u, long time, double lat, String address) {
        JSONObject p = new JSONObject();
        p.put("user_id", u.get("user_id"));
        p.put("phone", u.get("phone"));
        p.put("lat", lat);
        p.put("lon", 118.78);
        p.put("speed", 10f);
        p.put("time", at(time));
        p.put("address", address);
        p.put("city", "南京市");
        backend.pois.add(p);
    }

    /** A truck order of the shipper, taken by a bid of the driver (as GrabRoutes stores them). */
    static JSONObject bid(JSONObject shipper, JSONObject driver, boolean addresses) {
        // The order is inserted with status 2, and the bid with status 0 and is_deal false; the
        // tests then watch these fields change as the app talks to the backend. When addresses is
        // false the from/to names are empty strings. The order time is two hours ahead of now.
        int id = backend.nextId("truckorder");
        JSONObject o = new JSONObject(true);
        o.put("order_id", id);
        o.put("user_id", shipper.get("user_id"));
        o.put("order_type", 3);
        o.put("broadcast_type", 1);
        o.put("order_status", 2);
        o.put("from_no", 150101);
        o.put("to_no", 150201);
        o.put("from_name", addresses ? "新街口" : "");
        o.put("to_name", addresses ? "观前街" : "");
        o.put("from_lat", 32.04);
        o.put("from_lon", 118.78);
        o.put("truck_type", "厢式");
        o.put("truck_length", "9.6米");
        o.put("order_time", at(System.currentTimeMillis() + 2 * HOUR));
        o.put("create_time", Backend.now());
        o.put("helps", JSON.parseObject("{\"count\":0,\"items\":[]}"));
        backend.truckOrders.put(id, o);
        JSONObject b = new JSONObject(true);
        b.put("bid_id", backend.nextId("bid"));
        b.put("order_kind", "truck");
        b.put("order_id", id);
        b.put("bidder_id", driver.get("user_id"));
        b.put("bid_time", Backend.now());
        b.put("bid_status", 0);
        b.put("is_deal", false);
        b.put("quote_price", 320.5f);
        backend.bids.put(b.getIntValue("bid_id"), b);
        return b;
    }

    /** A running task of the shipper with the driver, as a deal leaves it. */
    static JSONObject task(JSONObject shipper, JSONObject driver, int status) {
        // Builds a fresh order and bid through bid() with addresses, then copies every order field
        // into the task. As a result, from_name and order_id match the order, and destination
        // coordinates and a start four hours ago are added on top.
        JSONObject o = backend.truckOrders.get(bid(shipper, driver, true).getIntValue("order_id"));
        int id = backend.nextId("task");
        JSONObject t = new JSONObject(true);
        t.putAll(o);
        t.put("task_id", id);
        t.put("task_status", status);
        t.put("user_id", shipper.get("user_id"));
        t.put("bidder_id", driver.get("user_id"));
        t.put("bidder_type", 3);
        t.put("bidder_name", driver.getString("user_name"));
        t.put("bidder_org_name", driver.getString("org_name"));
        t.put("bidder_phone", driver.get("phone"));
        t.put("bidder_address", "");
        t.put("to_lat", 31.31);
        t.put("to_lon", 120.61);
        t.put("date_time", at(System.currentTimeMillis() - 4 * HOUR));
        backend.tasks.put(id, t);
        return t;
    }

    /**
     * Runs the looper 100 ms so a just-requested dialog is attached. It then returns the last
     * added instance of the class, so a dialog opened a second time on the same screen is the one
     * returned. The assertion, labelled with the class name, fails if none is showing.
     */
    @SuppressWarnings("unchecked")
    static <T extends DialogFragment> T dialog(Activity a, Class<T> cls) throws Exception {
        run(100);
        T last = null;
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.isAdded()) {
                last = (T) f;
            }
        }
        assertNotNull(cls.getSimpleName(), last);
        return last;
    }

    /**
     * Clicks a view inside the dialog and runs the looper 300 ms so the request the click starts
     * can answer.
     */
    static void tap(DialogFragment d, int id) throws Exception {
        d.getView().findViewById(id).performClick();
        run(300);
    }

    /**
     * Builds the row through the adapter rather than taking a laid-out child, so rows can be read
     * without a measure and layout pass. The position therefore counts any header or footer rows
     * the adapter wraps.
     */
    static View row(Activity a, int list, int position) {
        ListView lv = (ListView) a.findViewById(list);
        return lv.getAdapter().getView(position, null, lv);
    }

    /**
     * Clicks a view inside a freshly built row; the click handlers work on that view's tag and
     * position, and the looper then runs for 300 ms.
     */
    static void tapRow(Activity a, int list, int position, int id) throws Exception {
        row(a, list, position).findViewById(id).performClick();
        run(300);
    }

    /**
     * Registers the package named com.tencent.mm with the shadow package manager, so code that
     * checks whether that app is installed finds it.
     */
    static void installWeChat() {
        PackageInfo p = new PackageInfo();
        p.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    /**
     * First deal of the day: the driver's fix at latitude 32.1 against the order's 32.04 on the
     * same longitude is 0.06° ≈ 6.67 km, shown as "6.7公里". The 320.5 quote shows as "￥320", and
     * the middle of the phone number is masked. Viewing the records moves the bid from status 0 to
     * 1. Dealing with no earlier red-envelope day gives the envelope, whose prize of 10 is both
     * passed to the prize screen and credited to the shipper.
     */
    @Test
    public void todaysOrderBidRecordsDealDialogThenRedEnvelope() throws Exception {
        JSONObject shipper = user(13900000701L, 1);
        JSONObject driver = user(13900000702L, 3);
        poi(driver, System.currentTimeMillis(), 32.1, "南京市玄武区中山路。");
        JSONObject b = bid(shipper, driver, true);
        signIn(13900000701L, 1, 3);

        Activity today = open(WaitOrderBidActivity.class);
        tapRow(today, R.id.fragment_wait_order_bid_list, 0, R.id.wait_bid_for_more_detail_btn);
        Activity records = open(nextScreen());
        assertTrue(records instanceof BidRecordActivity);
        View r = row(records, R.id.fragment_bid_record_list, 0);
        assertEquals("老2", ((TextView) r.findViewById(R.id.siji_title_siji_name)).getText().toString());
        assertEquals("1390***0702", ((TextView) r.findViewById(R.id.iphone_number)).getText().toString());
        assertEquals("￥320", ((TextView) r.findViewById(R.id.quote_price)).getText().toString());
        assertEquals("6.7公里", ((TextView) r.findViewById(R.id.bid_record_distance)).getText().toString());
        assertEquals(1, b.getIntValue("bid_status"));

        // Both addresses are known: the deal dialog only confirms the time.
        r.findViewById(R.id.bid_record_choose_him).performClick();
        tap(dialog(records, DealDialog.class), R.id.dialog_ok);
        run(500);
        JSONObject order = backend.truckOrders.get(b.getIntValue("order_id"));
        assertEquals(3, order.getIntValue("order_status"));
        assertTrue(b.getBooleanValue("is_deal"));
        assertEquals(1, shipper.getIntValue("task_count"));
        assertEquals("driver invited to SMS locate", 1, driver.getIntValue("cell_state"));

        // The first deal of the day brings a red envelope; opening it shows the prize.
        tap(dialog(records, RedbagDialog.class), R.id.openred_btn);
        Intent prize = nextScreen();
        assertEquals(RedbagActivity.class.getName(), prize.getComponent().getClassName());
        assertEquals(10, prize.getIntExtra("mibi_count", 0));
        assertEquals(10, shipper.getIntValue("mibi_count"));
        assertTrue(records.isFinishing());
    }

    /**
     * Setting deal_redbag_day to today keeps the red envelope out of this deal. The driver's
     * cell_state of 2 must survive the deal untouched. The bid enters BidRecordActivity as a push
     * built from the bid list's own item, and the deal screen creates a task with status 1
     * carrying the order's from_name.
     */
    @Test
    public void pushedBidGoesThroughBidDealToRunningTrucks() throws Exception {
        JSONObject shipper = user(13900000711L, 1);
        shipper.put("deal_redbag_day", Backend.now().substring(0, 10));
        JSONObject driver = user(13900000712L, 4);
        driver.put("cell_state", 2);
        JSONObject b = bid(shipper, driver, true);
        signIn(13900000711L, 1, 3);

        // The push "tb" carries a bid as the bid list gives it; BidRecord reads its order back.
        Activity list = open(new Intent(RuntimeEnvironment.getApplication(), BidListActivity.class)
                .putExtra("orderId", b.getIntValue("order_id")).putExtra("orderStatus", 2));
        // Reads the adapter's item rather than building a BidInfo by hand, so the push carries
        // exactly the fields the bid list parsed from the backend.
        NewBid.BidInfo info = (NewBid.BidInfo) ((ListView) list.findViewById(R.id.list_view)).getAdapter().getItem(0);
        BidRecordActivity.showPush(RuntimeEnvironment.getApplication(), JSON.toJSONString(info));
        Activity records = open(nextScreen());
        tapRow(records, R.id.fragment_bid_record_list, 0, R.id.bid_record_choose_him);

        Activity deal = open(nextScreen());
        assertTrue(deal instanceof BidDealActivity);
        assertEquals("新街口", ((TextView) deal.findViewById(R.id.fg_deal_load_address)).getText().toString());
        click(deal, R.id.fg_deal_view_submit);
        run(300);
        Intent next = nextScreen();
        assertEquals(RunningTruckActivity.class.getName(), next.getComponent().getClassName());
        JSONObject t = null;
        // Scans every task and keeps the one whose bid_id matches; with one deal in this test
        // there is exactly one.
        for (JSONObject k : backend.tasks.values()) {
            t = k.getIntValue("bid_id") == b.getIntValue("bid_id") ? k : t;
        }
        assertEquals(1, t.getIntValue("task_status"));
        assertEquals("新街口", t.getString("from_name"));
        assertEquals("the driver has SMS locate already", 2, driver.getIntValue("cell_state"));

        // A second deal on the order is refused.
        click(deal, R.id.fg_deal_view_submit);
        run(300);
        assertEquals("订单已成交", lastToast());
    }

    /**
     * From the order list through the bid list to the waiting-for-driver screen. The org name
     * "苏A722" comes from phone % 1000 in user(). The title's right button makes the deal, which
     * puts the order at status 3. With today's red envelope already used, confirming the praise
     * dialog records it on the bid and on the driver. The screen then finishes and opens the
     * truck's detail.
     */
    @Test
    public void orderListBidListWaitDriverDealPraiseAndShare() throws Exception {
        JSONObject shipper = user(13900000721L, 1);
        shipper.put("deal_redbag_day", Backend.now().substring(0, 10));
        JSONObject driver = user(13900000722L, 3);
        poi(driver, System.currentTimeMillis(), 32.1, "南京市玄武区中山路。");
        JSONObject b = bid(shipper, driver, true);
        signIn(13900000721L, 1, 3);
        installWeChat();

        Activity orders = open(new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class));
        assertEquals("共1条", ((TextView) orders.findViewById(R.id.list_total)).getText().toString());
        ListView ol = (ListView) orders.findViewById(R.id.list_view);
        // A null view and id 0 are enough because the list's item click listener uses only the
        // position.
        ol.performItemClick(null, 0, 0);
        Activity bids = open(nextScreen());
        assertTrue(bids instanceof BidListActivity);
        ((ListView) bids.findViewById(R.id.list_view)).performItemClick(null, 0, 0);
        Activity wait = open(nextScreen());
        assertTrue(wait instanceof WaitDriverActivity);
        // Gives the screen's own requests time to fill in the truck number and call button before
        // they are read.
        run(300);
        assertEquals("苏A722", ((TextView) wait.findViewById(R.id.truck_number)).getText().toString());
        assertEquals("拨打电话", ((TextView) wait.findViewById(R.id.call_truck_text)).getText().toString());

        click(wait, R.id.title_right);
        run(300);
        assertEquals(3, backend.truckOrders.get(b.getIntValue("order_id")).getIntValue("order_status"));
        // "赞他一下": a praise, no red envelope today, so the deal is shared; then the truck.
        tap(dialog(wait, CommonDialog.class), R.id.btn_ok);
        run(500);
        assertTrue(b.getBooleanValue("praised"));
        assertEquals(1, driver.getIntValue("praise_count"));
        Intent next = nextScreen();
        assertEquals(TruckDetailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(wait.isFinishing());
    }

    /**
     * Sets the bid to status 2 before the push. With phoneCallTimeout configured short, the call
     * button starts disabled and is enabled again once 1500 ms of looper time pass. The dialog
     * that follows is the one tagged 1, and confirming it marks the bid dealt.
     */
    @Test
    public void waitingForTheBidderCallTimesOutThenAsksWhetherTheyDealt() throws Exception {
        JSONObject shipper = user(13900000731L, 1);
        JSONObject driver = user(13900000732L, 3);
        JSONObject b = bid(shipper, driver, true);
        b.put("bid_status", 2); // the driver called
        signIn(13900000731L, 1, 3);
        // The config is a private static on MobclickAgent, replaced by reflection with a JSON
        // object holding only the timeout. The finally block puts an empty object back, so later
        // tests in the same JVM do not run with the short timeout.
        Field config = MobclickAgent.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(null, new org.json.JSONObject().put("phoneCallTimeout", "1"));
        try {
            // Round-trips the stored bid through fastjson into BidInfo and back to a string, so
            // the push payload has BidInfo's field set rather than the raw map's.
            NewBid.BidInfo info = JSON.parseObject(b.toJSONString(), NewBid.BidInfo.class);
            WaitDriverActivity.showPush(RuntimeEnvironment.getApplication(), JSON.toJSONString(info));
            Activity wait = open(nextScreen());
            assertFalse(wait.findViewById(R.id.call_truck).isEnabled());
            run(1500);
            assertTrue(wait.findViewById(R.id.call_truck).isEnabled());
            // He called, so: "是否达成成交意向？" → 成交.
            CommonDialog ask = dialog(wait, CommonDialog.class);
            assertEquals(1, ask.getIntTag());
            tap(ask, R.id.btn_ok);
            assertTrue(b.getBooleanValue("is_deal"));
        } finally {
            config.set(null, new org.json.JSONObject());
        }
    }

    /**
     * Cancelling from the bid list: after the confirm dialog, the toast is "订单已取消" and the backend
     * moves the order from 2 to 4.
     */
    @Test
    public void cancellingAnOrderFromItsBids() throws Exception {
        JSONObject shipper = user(13900000741L, 1);
        JSONObject b = bid(shipper, user(13900000742L, 3), true);
        signIn(13900000741L, 1, 3);
        Activity bids = open(new Intent(RuntimeEnvironment.getApplication(), BidListActivity.class)
                .putExtra("orderId", b.getIntValue("order_id")).putExtra("orderStatus", 2));
        click(bids, R.id.btn_cancel);
        tap(dialog(bids, CommonDialog.class), R.id.btn_ok);
        assertEquals("订单已取消", lastToast());
        assertEquals(4, backend.truckOrders.get(b.getIntValue("order_id")).getIntValue("order_status"));
    }

    /**
     * The driver's only fix is three hours old, so the running list offers locating instead of
     * tracking for that truck. With cell_state 0 the menu offers the free SMS invitation, and
     * choosing it sets cell_state to 1. Once cell_state is 2, the same button offers a paid fix at
     * 2 mibi. Choosing it takes 5 down to 3 and appends a fix of poi_type 3, while the task stays
     * at status 1.
     */
    @Test
    public void runningTrucksFromHomeLocateALostTruckBySms() throws Exception {
        JSONObject shipper = user(13900000751L, 1);
        shipper.put("mibi_count", 5);
        JSONObject driver = user(13900000752L, 3);
        poi(driver, System.currentTimeMillis() - 3 * HOUR, 32.2, "南京市栖霞区。");
        JSONObject t = task(shipper, driver, 1);
        // The task count is set by hand because task() writes only the task; the home screen reads
        // the count from the shipper's profile.
        shipper.put("task_count", 1);
        Activity home = open(signIn(13900000751L, 1, 3));
        // Waits up to 100 × 20 ms for the profile to load, since the home screen's on-the-way
        // entry depends on it.
        for (int i = 0; i < 100 && CoreData.sharedInstance().getProfileData() == null; i++) {
            run(20);
        }
        click(home, R.id.on_the_way_truck_view);
        Activity running = open(nextScreen());
        assertTrue(running instanceof RunningTruckActivity);

        // No fix for three hours: the truck is lost and offers locating instead of tracking.
        int list = R.id.fragment_running_truck_list;
        View r = row(running, list, 1);
        assertEquals(View.VISIBLE, r.findViewById(R.id.btn_locate_truck).getVisibility());
        r.findViewById(R.id.btn_locate_truck).performClick();
        ActionDialog menu = dialog(running, ActionDialog.class);
        assertEquals("邀请开通短信定位(免费)", ((TextView) menu.getView().findViewById(R.id.action1)).getText());
        tap(menu, R.id.action1);
        assertEquals(1, driver.getIntValue("cell_state"));

        driver.put("cell_state", 2); // he replied "Y"; the shipper comes back later
        // Reopens the screen so its list is rebuilt from the backend with the new cell_state; the
        // old rows still carry the old state.
        running = open(RunningTruckActivity.class);
        tapRow(running, list, 1, R.id.btn_locate_truck);
        menu = dialog(running, ActionDialog.class);
        assertEquals("立即定位车辆(2蜜币/次)", ((TextView) menu.getView().findViewById(R.id.action1)).getText());
        int mibi = shipper.getIntValue("mibi_count");
        tap(menu, R.id.action1);
        assertEquals(mibi - 2, shipper.getIntValue("mibi_count"));
        assertEquals(3, backend.pois.get(backend.pois.size() - 1).getIntValue("poi_type"));
        assertEquals(1, t.getIntValue("task_status"));
    }

    /**
     * Two fixes one and two minutes old give a track list of two rows, newest first. The newest
     * row shows the speed of 10 that poi() stores as 10 × 3.6 = 36 km. Tapping the drag button
     * sets the list frame's height to -1, the value of ViewGroup.LayoutParams.MATCH_PARENT.
     */
    @Test
    public void trackingATruckOnTheMapAndAsAList() throws Exception {
        JSONObject shipper = user(13900000761L, 1);
        JSONObject driver = user(13900000762L, 3);
        long now = System.currentTimeMillis();
        poi(driver, now - 2 * 60000, 32.05, "南京市玄武区中山路。");
        poi(driver, now - 60000, 32.10, "南京市栖霞区尧化门.");
        task(shipper, driver, 3);
        signIn(13900000761L, 1, 3);
        Activity running = open(RunningTruckActivity.class);
        tapRow(running, R.id.fragment_running_truck_list, 1, R.id.running_track_truck);
        Activity track = open(nextScreen());
        assertTrue(track instanceof TaskTrackActivity);
        run(500);
        ListView fixes = (ListView) track.findViewById(R.id.track_list);
        assertEquals(2, fixes.getAdapter().getCount());
        View newest = fixes.getAdapter().getView(0, null, fixes);
        assertEquals("时速:36km(估测)", ((TextView) newest.findViewById(R.id.loc_speed)).getText().toString());
        assertEquals("手机定位", ((TextView) newest.findViewById(R.id.loc_search_type)).getText().toString());
        click(track, R.id.dragView_btn);
        assertEquals(-1, track.findViewById(R.id.list_frame).getLayoutParams().height);
    }

    /**
     * Eleven finished tasks, while the history's first page holds 10. The footer is clicked twice
     * before the looper runs, yet the wrapped adapter grows by exactly one row, to 11. So the
     * second click must not start a second load while the first is in flight.
     */
    @Test
    public void historyLoadsItsNextPageOnceFromTheFooter() throws Exception {
        JSONObject shipper = user(13900000781L, 1);
        JSONObject driver = user(13900000782L, 3);
        for (int i = 0; i < 11; i++) {
            task(shipper, driver, 5);
        }
        signIn(13900000781L, 1, 3);
        Activity history = open(new Intent(RuntimeEnvironment.getApplication(), RunningTruckActivity.class)
                .putExtra("ordersType", 1).putExtra("truckId", 0));
        ListView list = (ListView) history.findViewById(R.id.fragment_running_truck_list);
        // In history mode the list is wrapped with a footer, so its last position is the footer
        // row and the wrapped adapter counts tasks only.
        HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
        assertEquals(10, rows.getWrappedAdapter().getCount());
        View footer = rows.getView(rows.getCount() - 1, null, list);
        footer.performClick();
        footer.performClick();
        run(300);
        assertEquals(11, rows.getWrappedAdapter().getCount());
    }

    /**
     * Cancelling the task at status 1 moves it to 6. Rating the one at status 4 with four stars
     * and no text is refused and leaves it at 4. With text it goes to 5 with rating 4, and the
     * reward screen shows 5 mibi. The history then lists both, the rated task first.
     */
    @Test
    public void cancellingOneTruckAndRatingAnother() throws Exception {
        JSONObject shipper = user(13900000771L, 1);
        JSONObject driver = user(13900000772L, 3);
        JSONObject going = task(shipper, driver, 1);
        JSONObject arrived = task(shipper, driver, 4);
        signIn(13900000771L, 1, 3);
        Activity running = open(RunningTruckActivity.class);
        int list = R.id.fragment_running_truck_list;

        tapRow(running, list, 1, R.id.cancel_running_truck);
        tap(dialog(running, DialogCancelRunningTruck.class), R.id.btn_ok);
        assertEquals("取消成功", lastToast());
        assertEquals(6, going.getIntValue("task_status"));

        tapRow(running, list, 1, R.id.running_comment_btn);
        DialogComment rate = dialog(running, DialogComment.class);
        rate.getView().findViewById(R.id.rating4).performClick();
        tap(rate, R.id.dialog_ok);
        assertEquals("老板请说点什么吧~", lastToast());
        // The refused rating must not reach the backend, so the status stays at 4 until a comment
        // is typed.
        assertEquals(4, arrived.getIntValue("task_status"));
        ((TextView) rate.getView().findViewById(R.id.comment_content)).setText("准时到达");
        tap(rate, R.id.dialog_ok);
        assertEquals(5, arrived.getIntValue("task_status"));
        assertEquals(4f, arrived.getFloatValue("rating"), 0.01);
        Intent reward = nextScreen();
        assertEquals(MiTicketExChangeSuccessActivity.class.getName(), reward.getComponent().getClassName());
        Activity r = open(reward);
        assertEquals("5", ((TextView) r.findViewById(R.id.mibi_count)).getText().toString());

        // History, from "mine": the rated task, then the cancelled one.
        Activity history = open(new Intent(RuntimeEnvironment.getApplication(), RunningTruckActivity.class)
                .putExtra("ordersType", 1).putExtra("truckId", 0));
        assertEquals(2, ((HeaderViewListAdapter) ((ListView) history.findViewById(list)).getAdapter())
                .getWrappedAdapter().getCount());
        assertEquals("用车已完成", ((TextView) row(history, list, 0).findViewById(R.id.tip1)).getText().toString());
        assertEquals("用车已取消", ((TextView) row(history, list, 1).findViewById(R.id.tip2)).getText().toString());
    }
}
