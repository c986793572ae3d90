/*
 * UI tests of a carrier's screens, driven against the in-process backend from AppTestBase, whose
 * users, orders, bids, tasks and complaints are JSON rows kept in maps and lists. The helpers put
 * a shipper, truck orders and tasks straight into those collections. They sign the carrier in
 * through the app's login and follow the intents that nextScreen hands back. Each test then taps
 * views and checks both the screens and the backend rows the taps changed. The @Before method
 * empties the backend's collections and the speech queue, so each test builds its own data; ids
 * come from backend.nextId.
 */
package com.evbefen.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evbefen.server.Backend;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.bid.BidActivity;
import com.evbefen.xiaomi.bid.BidDetailActivity;
import com.evbefen.xiaomi.bid.BidSettingActivity;
import com.evbefen.xiaomi.bid.HasBidListActivity;
import com.evbefen.xiaomi.bid.ReceiveOrderSettingsActivity;
import com.evbefen.xiaomi.bid.RunningTruckActivity;
import com.evbefen.xiaomi.common.WebActivity4Chedui;
import com.evbefen.xiaomi.dialog.BidPriceDialog;
import com.evbefen.xiaomi.dialog.CommonDialog;
import com.evbefen.xiaomi.dialog.CommonDialogpriase;
import com.evbefen.xiaomi.dialog.DialogComplain;
import com.evbefen.xiaomi.dialog.ForMeOrderDialog;
import com.evbefen.xiaomi.dialog.ImagePagerDialog;
import com.evbefen.xiaomi.dialog.QuitBidDialog;
import com.evbefen.xiaomi.protocol.BidOrders.BidOrder;
import com.evbefen.xiaomi.region.RegionView;
import com.evbefen.xiaomi.service.CoreService;
import com.evbefen.xiaomi.util.DealPushMessageUtil;
import com.evbefen.xiaomi.util.SpeakManager;

/** a driver or line company grabs truck orders, bids, keeps its settings and runs its tasks. */
public class GrabTest extends AppTestBase {
    /**
     * The two phone numbers key the users in backend.users and are used to sign in. The shipper's
     * number is also the one the detail screen dials.
     */
    static final long SHIPPER = 13800000008L;
    static final long CARRIER = 13900000008L;

    /**
     * Runs before each test. It empties the order, bid, task and complaint collections and removes
     * only the carrier's user. The shipper's row stays, so shipper() reuses it, and
     * signedInCarrier recreates the carrier.
     */
    @Before
    public void freshData() throws Exception {
        backend.truckOrders.clear();
        backend.bids.clear();
        backend.tasks.clear();
        backend.complaints.clear();
        backend.users.remove(CARRIER);
        ((List<?>) field(SpeakManager.defaultManager(), "dataList")).clear();
    }

    // ---------------------------------------------------------------- helpers

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField on the runtime class finds only fields declared by that exact class, so
        // an inherited field throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Creates the shipper on first use and returns the same JSONObject afterwards, so changes the
     * backend makes to it, such as praise_count, show up in later reads.
     */
    static JSONObject shipper() {
        JSONObject u = backend.users.get(SHIPPER);
        if (u == null) {
            u = backend.newUser(SHIPPER);
            // fastjson accepts unquoted keys and single-quoted strings, so this compact text
            // parses as an object.
            u.putAll(JSON.parseObject("{user_type:1,user_status:3,user_name:'张三',org_name:'张记物流'}"));
            // The shipper gets two certificate images, which is why the image pager in the detail
            // test must show two pages.
            u.put("certimg1", backend.origin() + "/files/banner1.png");
            u.put("certimg2", backend.origin() + "/files/banner2.png");
        }
        return u;
    }

    /**
     * ROUTE is left unclosed on purpose, so callers can append their own fields and then the
     * closing brace.
     */
    static final String ROUTE = "{from_no:160100,to_no:150100,from_name:'西湖区文三路',to_name:'鼓楼区中山路',"
            + "from_lat:30.27,from_lon:120.13,to_lat:32.06,to_lon:118.78,km:280";

    /** A truck order of the shipper, Hangzhou to Nanjing, as CallTruckActivity stores it. */
    static JSONObject order(int broadcast, int forUser) {
        JSONObject o = JSON.parseObject(ROUTE + ",order_type:3,cargo_type:1,cargo_amount:12,truck_length:'9.6米',"
                + "truck_type:'厢式',msg:'急走'}");
        // The id comes from the backend's own counter, so it never clashes with ids the app
        // creates through requests.
        o.put("order_id", backend.nextId("truckorder"));
        o.put("user_id", shipper().getIntValue("user_id"));
        // broadcast_type and for_user_id come from the caller. The tests pass (1, 0) for an order
        // open to all and (4, me()) for an order aimed at the carrier.
        o.put("broadcast_type", broadcast);
        o.put("for_user_id", forUser);
        // Each order starts at status 1. A successful grab raises the backend's copy to 2 in the
        // tests below.
        o.put("order_status", 1);
        o.put("order_time", Backend.now());
        // The stored object is the one returned, so a test changes an order on the server by
        // putting into it, as the "too late" and refresh tests do.
        backend.truckOrders.put(o.getIntValue("order_id"), o);
        return o;
    }

    /** Signs the carrier (listening to Hangzhou) in through the app's login; gives the Home it lands on. */
    static Activity signedInCarrier() throws Exception {
        // The carrier listens to one line: code 160100 named 杭州. The grab list's route filter
        // starts from the first of these names.
        backend.newUser(CARRIER).putAll(JSON.parseObject("{biz_scope:'#160100',biz_scope_names:'#杭州'}"));
        return open(signIn(CARRIER, 1, 3));
    }

    /**
     * Only valid after signedInCarrier has created the carrier. Until then the lookup returns
     * null, and getIntValue throws.
     */
    static int me() {
        return backend.users.get(CARRIER).getIntValue("user_id");
    }

    /** The grab list, reached from Home's "接活". */
    static BidActivity grabList() throws Exception {
        Activity home = signedInCarrier();
        click(home, R.id.menu1);
        Intent it = nextScreen();
        assertEquals(BidActivity.class.getName(), it.getComponent().getClassName());
        BidActivity a = open(it);
        // Lets the list's first load finish before callers read its rows.
        run(300);
        return a;
    }

    static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    static BidOrder row(Activity a, int position) {
        ListView lv = list(a, R.id.list_view);
        // Adapter positions count header views, so the header count is added to turn a data
        // position into an adapter position; position 0 is the first order.
        return (BidOrder) lv.getAdapter().getItem(position + lv.getHeaderViewsCount());
    }

    /** The cell that the list draws for this row. */
    static View cell(Activity a, int listId, int position) {
        ListView lv = list(a, listId);
        // Builds a fresh cell with no convertView, so it reflects the adapter's current data.
        // Clicks on it run the listeners the adapter binds for that row.
        return lv.getAdapter().getView(position + lv.getHeaderViewsCount(), null, lv);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static Fragment fragment(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.activity_content);
    }

    @SuppressWarnings("unchecked")
    static <T extends DialogBase> T dialog(Fragment owner, Class<T> cls) {
        for (android.support.v4.app.FragmentManager fm : new android.support.v4.app.FragmentManager[] {
                owner.getFragmentManager(), owner.getChildFragmentManager() }) {
            Fragment f = fm.findFragmentByTag("");
            if (cls.isInstance(f) && f.isAdded()) {
                return (T) f;
            }
        }
        return null;
    }

    static void tap(View v) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        // A down and an up at (5, 5) in the view, 50 ms apart, so the view receives a real touch
        // gesture instead of a performClick call.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        run(300);
    }

    static JSONObject myBid() {
        // Returns the first bid whose bidder_id is the carrier's id, or null. Each test clears the
        // bids first, so in practice this is the carrier's only bid.
        for (JSONObject b : backend.bids.values()) {
            if (b.getIntValue("bidder_id") == me()) {
                return b;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- job 1: grab orders

    @Test
    public void grabbingAnOpenOrderOfTheRouteWinsItAndOpensItsDetail() throws Exception {
        // The order is stored before the list opens, so it arrives in the list's first load as row
        // 0.
        JSONObject o = order(1, 0);
        BidActivity a = grabList();
        // The route filter starts at the carrier's first line, Hangzhou, to the whole country.
        assertEquals("杭州", text(a.findViewById(R.id.filter_title_view), R.id.filter_view_from_city));
        assertEquals(o.getIntValue("order_id"), row(a, 0).getOrder_id());
        assertEquals("抢", text(cell(a, R.id.list_view, 0), R.id.bid_text));

        // Clicking the round button grabs the order; the win then opens the detail screen.
        cell(a, R.id.list_view, 0).findViewById(R.id.bid_circle).performClick();
        run(300);
        Intent detail = nextScreen();
        assertEquals(BidDetailActivity.class.getName(), detail.getComponent().getClassName());
        JSONObject bid = myBid();
        assertEquals("truck", bid.getString("order_kind"));
        assertEquals(o.getIntValue("order_id"), bid.getIntValue("order_id"));
        // The server's order moves to status 2, while the row the app holds turns to -1 and its
        // cell shows 已抢过 in place of the button text.
        assertEquals(2, o.getIntValue("order_status"));
        assertEquals(-1, row(a, 0).getOrder_status());
        assertEquals("已抢过", text(cell(a, R.id.list_view, 0), R.id.bid_bided));
        // The detail shows the shipper whom the bid reached.
        assertEquals("张记物流", JSON.parseObject(detail.getStringExtra("firmInfo")).getString("org_name"));
    }

    @Test
    public void aLineWithoutItsNamesStartsTheListAtTheDefaultCity() throws Exception {
        // The carrier has a line code but no names, so the filter cannot name the city and falls
        // back to 北京.
        backend.newUser(CARRIER).fluentPut("biz_scope", "#160100").remove("biz_scope_names");
        click(open(signIn(CARRIER, 1, 3)), R.id.menu1);
        BidActivity a = open(nextScreen());
        assertEquals("北京", text(a.findViewById(R.id.filter_title_view), R.id.filter_view_from_city));
    }

    @Test
    public void anOrderSomeoneElseTookAnswersTooLate() throws Exception {
        JSONObject o = order(1, 0);
        BidActivity a = grabList();
        // The order is changed only on the server after the list has loaded. The app still shows
        // it as open, so the click reaches the server and is refused.
        o.put("order_status", 2);
        cell(a, R.id.list_view, 0).findViewById(R.id.bid_circle).performClick();
        run(300);
        assertEquals("您慢了一步，这个订单已经被别人抢了", lastToast());
        // The refusal also updates the row in the list to the server's status 2, and no bid is
        // recorded.
        assertEquals(2, row(a, 0).getOrder_status());
        assertNull(myBid());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pushedOrdersCountDownFiveSecondsAndAreSpokenOneAfterAnother() throws Exception {
        signedInCarrier();
        // A push message is the code "to" followed straight by the order's JSON. Handling it
        // starts the grab list with the order in the intent.
        DealPushMessageUtil.dealMessage(RuntimeEnvironment.getApplication(), "to" + JSON.toJSONString(order(1, 0)), null);
        Intent it = nextScreen();
        // The lock screen is put aside for the order until the screen next goes off.
        Field lockField = DealPushMessageUtil.class.getDeclaredField("mKeyguardLock");
        lockField.setAccessible(true);
        // The lock is a static field, so it is read with get(null).
        KeyguardManager.KeyguardLock lock = (KeyguardManager.KeyguardLock) lockField.get(null);
        assertFalse(shadowOf(lock).isEnabled());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        run(40);
        assertTrue(shadowOf(lock).isEnabled());
        // The activity is built through a controller so that the later pushes can be delivered to
        // the same instance as new intents.
        ActivityController<BidActivity> c = Robolectric.buildActivity(BidActivity.class, it).setup();
        BidActivity a = c.get();
        // The fragment is kept so its private speech fields can be read after each new intent.
        Object fg = fragment(a);
        run(300);
        // Two more pushes while the list is open come in as new intents: the first of them is
        // read aloud at once, the other waits its turn.
        JSONObject second = order(1, 0), third = order(1, 0);
        third.put("to_no", 200100);
        c.newIntent(new Intent(it).putExtra("order", JSON.toJSONString(second)));
        c.newIntent(new Intent(it).putExtra("order", JSON.toJSONString(third)));
        // Right after the two intents, the second order is being spoken and the third waits first
        // in the queue.
        assertEquals(second.getIntValue("order_id"), ((BidOrder) field(fg, "speakOrder")).getOrder_id());
        assertEquals(third.getIntValue("order_id"), ((List<BidOrder>) field(fg, "speakOrders")).get(0).getOrder_id());
        run(300);
        // After run(300) the speaking order and the queue are both empty, so every pushed order
        // has been spoken.
        assertNull(field(fg, "speakOrder"));
        assertTrue(((List<?>) field(fg, "speakOrders")).isEmpty());
        // The newest push sits at the top of the list.
        assertEquals(third.getIntValue("order_id"), row(a, 0).getOrder_id());
        View top = cell(a, R.id.list_view, 0);
        // A pushed order cannot be grabbed at once: the button is disabled and its text counts
        // down from at most 5.
        assertFalse(top.findViewById(R.id.bid_circle).isEnabled());
        assertTrue(Integer.parseInt(text(top, R.id.bid_text)) <= 5);
        // 5200 passes the five-second countdown, after which the button reads 抢 and is enabled
        // again.
        run(5200);
        top = cell(a, R.id.list_view, 0);
        assertEquals("抢", text(top, R.id.bid_text));
        assertTrue(top.findViewById(R.id.bid_circle).isEnabled());
    }

    @Test
    public void anOrderMeantForMeCanBeAcceptedOrDeclined() throws Exception {
        signedInCarrier();
        // Both orders are aimed at the carrier through broadcast_type 4 and its user id, so each
        // push opens ForMeOrderDialog instead of a plain row.
        JSONObject accepted = order(4, me());
        JSONObject declined = order(4, me());
        ActivityController<BidActivity> c = null;
        for (JSONObject o : new JSONObject[] { accepted, declined }) {
            DealPushMessageUtil.dealMessage(RuntimeEnvironment.getApplication(), "to" + JSON.toJSONString(o), null);
            Intent it = nextScreen();
            // The first push builds the activity; the second is delivered to it as a new intent,
            // so one screen shows both dialogs in turn.
            if (c == null) {
                c = Robolectric.buildActivity(BidActivity.class, it).setup();
            } else {
                c.newIntent(it);
            }
            BidActivity a = c.get();
            run(300);
            ForMeOrderDialog d = dialog(fragment(a), ForMeOrderDialog.class);
            assertEquals(o.getIntValue("order_id"), d.order.getOrder_id());
            // The first order is accepted with OK and the second declined with cancel; only the
            // accept opens the detail screen.
            d.getView().findViewById(o == accepted ? R.id.btn_ok : R.id.btn_cancel).performClick();
            run(300);
            if (o == accepted) {
                assertEquals(BidDetailActivity.class.getName(), nextScreen().getComponent().getClassName());
            }
        }
        assertEquals(accepted.getIntValue("order_id"), myBid().getIntValue("order_id"));
        // Declining sets the order to status 4 on the server and adds the carrier's id to its
        // rejects array.
        assertEquals(4, declined.getIntValue("order_status"));
        assertTrue(declined.getJSONArray("rejects").contains(me()));
    }

    @Test
    public void theListRefreshesOrderStatusEveryTenSeconds() throws Exception {
        JSONObject o = order(1, 0);
        BidActivity a = grabList();
        assertEquals(1, row(a, 0).getOrder_status());
        o.put("order_status", 3);
        // Moving the main looper's clock forward 10 seconds fires the list's periodic refresh,
        // which picks up the status set on the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        run(300);
        assertEquals(3, row(a, 0).getOrder_status());
        assertEquals("已成交", text(cell(a, R.id.list_view, 0), R.id.bid_bided));
    }

    @Test
    public void theFloatingButtonTurnsListeningOffAndOn() throws Exception {
        BidActivity a = grabList();
        View button = a.findViewById(R.id.listen_order);
        // Each tap flips listening. The first sets notify_status to 0 and shows the 开启听单 label;
        // the second sets it to 3 and shows 关闭听单.
        tap(button);
        assertEquals(0, backend.users.get(CARRIER).getIntValue("notify_status"));
        assertEquals("已关闭听单", lastToast());
        assertEquals("开启听单", ((TextView) a.findViewById(R.id.listen_order_text)).getText().toString());
        tap(button);
        assertEquals(3, backend.users.get(CARRIER).getIntValue("notify_status"));
        assertEquals("关闭听单", ((TextView) a.findViewById(R.id.listen_order_text)).getText().toString());
    }

    // ---------------------------------------------------------------- job 2: the bid detail

    /** Grabs an order from the list and opens the detail that the win starts. */
    static ActivityController<BidDetailActivity> wonDetail() throws Exception {
        order(1, 0);
        BidActivity a = grabList();
        cell(a, R.id.list_view, 0).findViewById(R.id.bid_circle).performClick();
        run(300);
        // The detail is built through a controller so tests can pause, resume, recreate or destroy
        // it.
        ActivityController<BidDetailActivity> c = Robolectric.buildActivity(BidDetailActivity.class, nextScreen()).setup();
        run(300);
        return c;
    }

    @Test
    public void theDetailKeepsItsOrderWhenTheScreenIsRecreated() throws Exception {
        ActivityController<BidDetailActivity> c = wonDetail();
        // Recreating the activity rebuilds it from its intent, so the firm and contact names must
        // still show afterwards.
        c.recreate();
        run(300);
        assertEquals("张记物流 张三", ((TextView) c.get().findViewById(R.id.fg_bid_detail_text_org_name)).getText().toString());
    }

    @Test
    public void reopeningTheSameOrderLeavesTheNewDetailWorking() throws Exception {
        ActivityController<BidDetailActivity> first = wonDetail();
        // Opens a second detail of the same order while the first still exists. The first is
        // destroyed only after the second is set up, and the second must still react to the call
        // and to resume.
        BidDetailActivity.show(RuntimeEnvironment.getApplication(),
                JSON.parseObject(first.get().getIntent().getStringExtra("bidOrder"), BidOrder.class));
        ActivityController<BidDetailActivity> c = Robolectric.buildActivity(BidDetailActivity.class, nextScreen()).setup();
        run(300);
        first.destroy();
        BidDetailActivity d = c.get();
        d.findViewById(R.id.fg_bid_detail_text_make_call).performClick();
        nextScreen();
        // Pausing and resuming stands for coming back from the dialer.
        c.pause().resume();
        run(300);
        assertEquals("抢单详情(等待成交)", ((TextView) d.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void afterTheCallTheBidIsMarkedCalledAndTheShipperCanBePraisedAndQuoted() throws Exception {
        ActivityController<BidDetailActivity> c = wonDetail();
        BidDetailActivity d = c.get();
        TextView call = (TextView) d.findViewById(R.id.fg_bid_detail_text_make_call);
        // The call button counts down from 60 seconds; run(300) may already have taken one tick,
        // so 59 is accepted too.
        assertTrue(call.getText().toString(), call.getText().toString().matches("电话联系\\((60|59)秒\\)"));
        call.performClick();
        Intent dial = nextScreen();
        assertEquals("tel:" + SHIPPER, dial.getData().toString());
        // Coming back from the dialer marks the bid as called: bid_status becomes 2 and the title
        // shows the waiting state.
        c.pause().resume(); // back from the dialer
        run(300);
        assertEquals(2, myBid().getIntValue("bid_status"));
        assertEquals("抢单详情(等待成交)", ((TextView) d.findViewById(R.id.title_text)).getText().toString());

        Fragment fg = fragment(d);
        // After the return the praise dialog is showing; its OK adds one to the shipper's
        // praise_count.
        dialog(fg, CommonDialogpriase.class).getView().findViewById(R.id.btn_ok).performClick();
        run(300);
        assertEquals("已赞", lastToast());
        assertEquals(1, shipper().getIntValue("praise_count"));

        d.findViewById(R.id.fg_bid_detail_text_bid_price).performClick();
        run(100);
        View price = dialog(fg, BidPriceDialog.class).getView();
        ((TextView) price.findViewById(R.id.dialog_bid_price_edit_price)).setText("350");
        price.findViewById(R.id.dialog_ok_lay).performClick();
        run(300);
        assertEquals(350f, myBid().getFloatValue("quote_price"), 0.01);
        assertEquals("报价金额:350元", ((TextView) d.findViewById(R.id.fg_bid_detail_text_price)).getText().toString());

        d.findViewById(R.id.fg_bid_detail_img_cert1).performClick();
        run(100);
        ImagePagerDialog pager = dialog(fg, ImagePagerDialog.class);
        // The pager shows one page for each of the shipper's two certificate images.
        assertEquals(2, ((android.support.v4.view.ViewPager) pager.getView().findViewById(R.id.view_content)).getAdapter().getCount());
    }

    @Test
    public void anEmptyPriceIsRefusedAndNothingIsQuoted() throws Exception {
        BidDetailActivity d = wonDetail().get();
        d.findViewById(R.id.fg_bid_detail_text_bid_price).performClick();
        run(100);
        BidPriceDialog price = dialog(fragment(d), BidPriceDialog.class);
        // OK with the price field left empty shows a toast and keeps the dialog open. quote_price
        // stays absent, which fastjson's getFloatValue reads as 0.
        price.getView().findViewById(R.id.dialog_ok_lay).performClick();
        run(300);
        assertTrue(ShadowToast.showedToast("请输入报价金额"));
        assertTrue(price.isAdded());
        assertEquals(0f, myBid().getFloatValue("quote_price"), 0.01);
    }

    @Test
    public void aStampOnTheShipperFilesAComplaintOnTheOrder() throws Exception {
        ActivityController<BidDetailActivity> c = wonDetail();
        c.get().findViewById(R.id.fg_bid_detail_text_make_call).performClick();
        nextScreen();
        c.pause().resume();
        run(300);
        Fragment fg = fragment(c.get());
        // The stamp button in the praise dialog opens the complaint dialog instead of praising.
        dialog(fg, CommonDialogpriase.class).getView().findViewById(R.id.btn_stamp).performClick();
        run(100);
        View complain = dialog(fg, DialogComplain.class).getView();
        ListView reasons = (ListView) complain.findViewById(R.id.view_container);
        // The first reason in the list is chosen; it is stored as the complaint's reasion_type
        // 不接电话.
        reasons.performItemClick(reasons.getAdapter().getView(0, null, reasons), 0, 0);
        complain.findViewById(R.id.dialog_ok_lay).performClick();
        run(300);
        assertEquals("您的投诉我们已经收到，小秘平台定会严肃处理", lastToast());
        // The complaints were cleared before the test, so index 0 is the one just filed, and it
        // names the shipper and the won order.
        JSONObject row = backend.complaints.get(0);
        assertEquals("不接电话", row.getString("reasion_type"));
        assertEquals(shipper().getIntValue("user_id"), row.getIntValue("bad_user_id"));
        assertEquals(myBid().getIntValue("order_id"), row.getIntValue("order_id"));
    }

    @Test
    public void backBeforeTheCallWindowEndsOffersToQuitTheBid() throws Exception {
        BidDetailActivity d = wonDetail().get();
        // Back is pressed while the call countdown is still running, which opens the quit dialog
        // with its phone option shown.
        d.onBackPressed();
        run(100);
        QuitBidDialog quit = dialog(fragment(d), QuitBidDialog.class);
        assertEquals(View.VISIBLE, quit.getView().findViewById(R.id.dlg_v_phone).getVisibility());
        quit.getView().findViewById(R.id.dlg_v_quit).performClick();
        run(100);
        assertTrue(d.isFinishing());
    }

    // ---------------------------------------------------------------- job 3: grabbed orders

    @Test
    public void grabbedOrdersFromMineArePagedAndOpenTheirDetail() throws Exception {
        Activity home = signedInCarrier();
        // Twelve won orders with bids at bid_status 2 and quote 200 give more rows than fit on one
        // page.
        for (int i = 0; i < 12; i++) {
            JSONObject o = order(1, 0);
            o.put("order_status", 2);
            JSONObject bid = new JSONObject();
            bid.put("bid_id", backend.nextId("bid"));
            bid.put("order_kind", "truck");
            bid.put("order_id", o.getIntValue("order_id"));
            bid.put("bidder_id", me());
            bid.put("bid_time", Backend.now());
            bid.put("bid_status", 2);
            bid.put("quote_price", 200f);
            backend.bids.put(bid.getIntValue("bid_id"), bid);
        }
        click(home, R.id.mine_view);
        Activity mine = open(nextScreen());
        click(mine, R.id.mine_hasbid_order_layout);
        Intent it = nextScreen();
        assertEquals(HasBidListActivity.class.getName(), it.getComponent().getClassName());
        HasBidListActivity a = open(it);
        run(300);
        ListView lv = list(a, R.id.fragment_hasbid_list);
        assertEquals("共12条", ((TextView) a.findViewById(R.id.list_total)).getText().toString());
        // The first page holds 10 of the 12 rows; the footer view is not counted.
        assertEquals(10, lv.getCount() - lv.getFooterViewsCount());
        assertEquals("已抢过", text(cell(a, R.id.fragment_hasbid_list, 0), R.id.bid_bided));
        View more = (View) field(fragment(a), "loadMore");
        // loadMore is the fragment's private footer. Clicking it loads the last 2 rows, and the
        // footer is removed because nothing is left to load.
        more.performClick();
        run(300);
        assertEquals(12, lv.getAdapter().getCount());
        assertEquals(0, lv.getFooterViewsCount());

        // Item clicks go through the list's listener, so a null view is enough to open row 0.
        lv.performItemClick(null, 0, 0);
        BidDetailActivity d = open(nextScreen());
        run(300);
        assertEquals("抢单详情(等待成交)", ((TextView) d.findViewById(R.id.title_text)).getText().toString());
        assertEquals("报价金额:200元", ((TextView) d.findViewById(R.id.fg_bid_detail_text_price)).getText().toString());
        assertEquals("张记物流 张三", ((TextView) d.findViewById(R.id.fg_bid_detail_text_org_name)).getText().toString());
    }

    // ---------------------------------------------------------------- job 4: listening settings

    /** Picks a province, then its city, in a region picker as a user taps them. */
    static void pick(RegionView rv, String... names) throws InterruptedException {
        // For each name, scans both region lists and the three text cells of every row, and clicks
        // each cell whose text matches. Visibility is checked at each cell, so a name is clicked
        // only in a list shown at that moment. Rows are built fresh with no convertView, and
        // run(50) lets each click take effect before the next check.
        for (String name : names) {
            for (int id : new int[] { R.id.region_list0, R.id.region_list1 }) {
                ListView lv = (ListView) rv.findViewById(id);
                for (int row = 0; row < lv.getAdapter().getCount(); row++) {
                    View cells = lv.getAdapter().getView(row, null, lv);
                    for (int t : new int[] { R.id.region_text1, R.id.region_text2, R.id.region_text3 }) {
                        TextView tv = (TextView) cells.findViewById(t);
                        if (lv.getVisibility() == View.VISIBLE && name.equals(tv.getText().toString())) {
                            tv.performClick();
                            run(50);
                        }
                    }
                }
            }
        }
    }

    @Test
    public void theListeningSettingsSaveTheSwitchesAndTheCities() throws Exception {
        BidActivity bids = grabList();
        // The title's right button on the grab list opens the listening settings.
        bids.findViewById(R.id.title_right).performClick();
        Intent it = nextScreen();
        assertEquals(ReceiveOrderSettingsActivity.class.getName(), it.getComponent().getClassName());
        Activity a = open(it);
        View slot1 = a.findViewById(R.id.cell_city1), slot2 = a.findViewById(R.id.cell_city2);
        // The first slot shows the carrier's existing line, filled from biz_scope_names.
        assertEquals("杭州", text(slot1, R.id.city_text));
        // Each switch saves straight away: incity and bulk cargo are already true on the server
        // before submit.
        tap(a.findViewById(R.id.peisong_switch));
        tap(a.findViewById(R.id.listen_cargo_switch));
        JSONObject u = backend.users.get(CARRIER);
        assertTrue(u.getBooleanValue("biz_scope_incity"));
        assertTrue(u.getBooleanValue("biz_scope_bulkcargo"));

        // A city already listened to is refused; another one takes the slot.
        slot2.performClick();
        // Picking 杭州 again for the second slot is refused, because the first slot already holds
        // it.
        pick((RegionView) a.findViewById(R.id.region_view2), "浙江", "杭州");
        assertEquals("杭州已存在！", lastToast());
        // The picker's back button returns to the province list, so a new province can be picked.
        a.findViewById(R.id.region_view2).findViewById(R.id.btn_back).performClick();
        pick((RegionView) a.findViewById(R.id.region_view2), "江苏", "南京");
        assertEquals("南京", text(slot2, R.id.city_text));
        click(a, R.id.btn_submit);
        // Submit joins the two slots' codes, each led by '#', in slot order: 160100 then 150100.
        assertEquals("#160100#150100", u.getString("biz_scope"));
        assertEquals("保存成功", lastToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void theVoiceSwitchTurnsListeningOff() throws Exception {
        signedInCarrier();
        // Nothing in the app opens this screen; it is opened as Android would.
        Activity a = open(BidSettingActivity.class);
        tap(a.findViewById(R.id.voice_switch));
        run(300);
        assertEquals(0, backend.users.get(CARRIER).getIntValue("notify_status"));
    }

    // ---------------------------------------------------------------- job 5: the carrier's tasks

    /** A task of the shipper's order, carried by the carrier, as a deal starts it. */
    static JSONObject task() {
        // A task starts at task_status 1 on the same route as the orders, with the carrier as
        // bidder and the shipper's number as phone.
        JSONObject t = JSON.parseObject(ROUTE + ",task_status:1,user_name:'张三',org_name:'张记物流',"
                + "bidder_name:'用户0008',bidder_org_name:''}");
        t.put("task_id", backend.nextId("task"));
        t.put("user_id", shipper().getIntValue("user_id"));
        t.put("phone", SHIPPER);
        t.put("bidder_id", me());
        t.put("date_time", Backend.now());
        t.put("order_time", Backend.now());
        backend.tasks.put(t.getIntValue("task_id"), t);
        return t;
    }

    /** The carrier's tasks, opened from the "to" notification. */
    static RunningTruckActivity tasks() throws Exception {
        // Tapping a "to" notification starts several screens. The loop skips them until it finds
        // the task list and fails if nextScreen runs out with null first.
        DealPushMessageUtil.onNotificationClick(RuntimeEnvironment.getApplication(), "", "",
                "{\"code\":\"to\",\"data\":" + JSON.toJSONString(order(1, 0)) + "}");
        for (Intent it; (it = nextScreen()) != null;) {
            if (it.getComponent().getClassName().equals(RunningTruckActivity.class.getName())) {
                RunningTruckActivity a = open(it);
                run(300);
                return a;
            }
        }
        throw new AssertionError("no task list");
    }

    /** The device finds itself here, as the network provider reports it. */
    static void locateAt(double lat, double lon) throws InterruptedException {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The fix is stamped with the current time and comes from the network provider; run(500)
        // then lets listeners receive it.
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
        run(500);
    }

    @Test
    public void arrivingAtTheLoadingPointIsUploadedWithThePosition() throws Exception {
        signedInCarrier();
        JSONObject t = task();
        RunningTruckActivity a = tasks();
        assertEquals("按时装货送达，好评多得蜜币", text(a.findViewById(R.id.header), R.id.note_text));
        int list = R.id.fragment_running_truck_list;
        assertEquals("已到装货地", text(cell(a, list, 0), R.id.running_call_400));
        // The service is created before the tap, and the position is reported only after the tap.
        Robolectric.buildService(CoreService.class).create();
        cell(a, list, 0).findViewById(R.id.running_call_400).performClick();
        // 30.28, 120.14 lies 0.01° from the loading point 30.27, 120.13, so the arrival is
        // accepted: the task goes to status 2 and the reported latitude is stored.
        locateAt(30.28, 120.14);
        run(300);
        assertEquals(2, t.getIntValue("task_status"));
        assertEquals(30.28, t.getDoubleValue("bidder_lat"), 1e-6);
        assertEquals("小秘检测到车辆已到装货地附近", text(cell(a, list, 0), R.id.tip1));

        // Navigation goes on to the destination now.
        cell(a, list, 0).findViewById(R.id.running_track_truck).performClick();
        Intent navi = nextScreen();
        assertEquals(WebActivity4Chedui.class.getName(), navi.getComponent().getClassName());
        String url = navi.getStringExtra("url");
        // The destination is given as lon,lat from ROUTE's to_lon and to_lat, followed by its
        // name.
        assertTrue(url, url.contains("dest=118.78,32.06&destName=鼓楼区中山路"));

        // The title's right text dials the service line, so the next intent is a tel: URI.
        a.findViewById(R.id.title_right_text).performClick();
        assertEquals("tel:4006315151", nextScreen().getData().toString());
    }

    @Test
    public void arrivingFarFromTheLoadingPointIsRefused() throws Exception {
        signedInCarrier();
        JSONObject t = task();
        RunningTruckActivity a = tasks();
        Robolectric.buildService(CoreService.class).create();
        cell(a, R.id.fragment_running_truck_list, 0).findViewById(R.id.running_call_400).performClick();
        // 31.30 lies 1.03° of latitude north of the loading point, over 100 km away, so the
        // arrival is refused and the task stays at status 1.
        locateAt(31.30, 120.60);
        run(300);
        assertEquals("您离装货地还远，到了再点吧", lastToast());
        assertEquals(1, t.getIntValue("task_status"));
    }

    @Test
    public void aConfirmedCancelEndsTheTask() throws Exception {
        signedInCarrier();
        JSONObject t = task();
        RunningTruckActivity a = tasks();
        // Cancel asks for confirmation first. OK sets the task to status 6, and the task then
        // leaves the list, so only header views remain.
        cell(a, R.id.fragment_running_truck_list, 0).findViewById(R.id.cancel_running_truck).performClick();
        run(100);
        dialog(fragment(a), CommonDialog.class).getView().findViewById(R.id.btn_ok).performClick();
        run(300);
        assertEquals("取消成功", lastToast());
        assertEquals(6, t.getIntValue("task_status"));
        ListView lv = list(a, R.id.fragment_running_truck_list);
        assertEquals(0, lv.getCount() - lv.getHeaderViewsCount());
    }
}
