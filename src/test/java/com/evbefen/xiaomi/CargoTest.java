/*
 * Tests of the app's cargo screens, run under Robolectric against the in-process backend from the
 * base class. Each test writes users, cargo orders and bids straight into the backend's maps,
 * signs in through the SMS login, opens the screens whose intents the app starts, then checks both
 * the text on screen and the records the backend now holds. The backend maps and several static
 * screen handles outlive a test, so two @Before methods reset them first. Time matters to many
 * screens: `later` moves the main looper's clock forward so their polls fire, and `run` then lets
 * the backend's replies arrive.
 */
package com.evbefen.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evbefen.server.Backend;
import com.evbefen.xiaomi.cargoes.BidCargoListActivity;
import com.evbefen.xiaomi.cargoes.BidCargoSuccessActivity;
import com.evbefen.xiaomi.cargoes.BidHistoryActivity;
import com.evbefen.xiaomi.cargoes.BidSettingActivity;
import com.evbefen.xiaomi.cargoes.CargoBidListActivity;
import com.evbefen.xiaomi.cargoes.CargoListActivity;
import com.evbefen.xiaomi.cargoes.CargoesHomeActivity;
import com.evbefen.xiaomi.cargoes.NearbyZhuanXianActivity;
import com.evbefen.xiaomi.cargoes.SellCargoActivity;
import com.evbefen.xiaomi.cargoes.WaitCargoBidActivity;
import com.evbefen.xiaomi.cargoes.WaitZhuanXianActivity;
import com.evbefen.xiaomi.dialog.CommonDialog;
import com.evbefen.xiaomi.dialog.CommonDialogpriase;
import com.evbefen.xiaomi.dialog.LeaveAMessageDialog;
import com.evbefen.xiaomi.protocol.NewCargo;
import com.evbefen.xiaomi.redbag.RedbagDialog;
import com.evbefen.xiaomi.social.OrgDetailActivity;
import com.evbefen.xiaomi.util.DealPushMessageUtil;
import com.evbefen.xiaomi.util.SpeakManager;
import com.evbefen.xiaomi.view.SlidButton;

/** a merchant sells cargo to line companies; a line company grabs cargo. */
public class CargoTest extends AppTestBase {
    /**
     * Phone numbers are the keys of `backend.users`; `freshData` makes MERCHANT a type-1 user and
     * both lines type-2 users.
     */
    static final long MERCHANT = 13800000019L;
    static final long LINE = 13900000019L;
    static final long OTHER_LINE = 13900000029L;

    /**
     * The static handles of the screens that a push must not interrupt outlive a test (of any
     * class): forget them, before and after.
     */
    @Before
    @After
    public void forgetOpenScreens() throws Exception {
        // Each entry is "package.Class.field" under com.evbefen.xiaomi, split at the last dot:
        // "login.ReauthActivity.reauthActivity" gives class
        // com.evbefen.xiaomi.login.ReauthActivity and field reauthActivity.
        String[] handles = { "cargoes.BidCargoSuccessActivity.bidCargoSuccessActivity",
                "cargoes.WaitCargoBidActivity.waitCargoBidActivity", "cargoes.WaitZhuanXianActivity.waitZhuanXianActivity",
                "calltruck.WaitDriverActivity.waitDriverActivity", "calltruck.WaitBidActivity.waitBidActivity",
                "login.ReauthActivity.reauthActivity" };
        for (String h : handles) {
            int dot = h.lastIndexOf('.');
            // A renamed class or field makes `forName` or `getDeclaredField` throw here, and every
            // test of the class then fails before it starts.
            Field f = Class.forName("com.evbefen.xiaomi." + h.substring(0, dot)).getDeclaredField(h.substring(dot + 1));
            f.setAccessible(true);
            // A null receiver works only for a static field, and these handles are static.
            f.set(null, null);
        }
    }

    @Before
    public void freshData() throws Exception {
        // Users are kept rather than cleared, so a phone keeps its user record across tests; only
        // their counters are reset below.
        backend.cargoOrders.clear();
        backend.bids.clear();
        backend.friends.clear();
        ((List<?>) field(SpeakManager.defaultManager(), "dataList")).clear();
        // Tests check exact counts, such as a praise taking the merchant from 0 to 1, so the
        // counters restart at 0.
        merchant().put("praise_count", 0);
        // The line's scope 160100-150100 is the same route as `cargo()` and the sell form's picks;
        // OTHER_LINE's 200100 start does not match it.
        line(LINE, "#160100-150100", "#杭州-南京").put("praise_count", 0);
        line(OTHER_LINE, "#200100-150100", "#广州-南京");
        // Both bits are set: the settings test starts from 3, goes to 2 after the heavy switch and
        // to 0 after the bulk switch.
        backend.users.get(LINE).put("notify_status", 3);
    }

    // ---------------------------------------------------------------- helpers

    static Object field(Object o, String name) throws Exception {
        // Walks from the object's class up through its superclasses, so a private field declared
        // in a base class is still found; the first class that declares the name wins.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only when no class in the chain declares the field.
        throw new NoSuchFieldException(name);
    }

    /**
     * Reuses the existing record when there is one, so the user keeps its user_id; status 3
     * matches the status that `home` signs in with.
     */
    static JSONObject user(long phone, int type, String name, String org) {
        JSONObject u = backend.users.get(phone);
        if (u == null) {
            u = backend.newUser(phone);
        }
        u.put("user_type", type);
        u.put("user_status", 3);
        u.put("user_name", name);
        u.put("org_name", org);
        u.put("org_lat", 30.27);
        u.put("org_lon", 120.13);
        return u;
    }

    static JSONObject merchant() {
        return user(MERCHANT, 1, "张三", "张记商行");
    }

    static JSONObject line(long phone, String scope, String names) {
        JSONObject u = user(phone, 2, "李四", "顺达专线");
        u.put("biz_scope", scope);
        u.put("biz_scope_names", names);
        return u;
    }

    /**
     * fastjson's `getIntValue` returns 0 when the key is missing.
     */
    static int id(long phone) {
        return backend.users.get(phone).getIntValue("user_id");
    }

    /** A cargo order of the merchant, Hangzhou to Nanjing, as NewCargo stores it. */
    static JSONObject cargo() {
        // The `true` flag makes fastjson keep keys in insertion order.
        JSONObject o = new JSONObject(true);
        int oid = backend.nextId("cargo");
        o.put("order_id", oid);
        o.put("user_id", id(MERCHANT));
        o.put("from_no", 160100);
        o.put("to_no", 150100);
        o.put("from_name", "杭州");
        o.put("to_name", "南京");
        o.put("cargo_type", 1);
        o.put("cargo_amount", 12f);
        o.put("broadcast_type", 1);
        o.put("msg", "木箱");
        o.put("voice_name", "");
        o.put("voice_duration", 0);
        o.put("order_time", Backend.now());
        // The tests expect order_status 1 while the order is open, 2 once a bid holds it, 3 after
        // the deal and 4 after a cancel.
        o.put("order_status", 1);
        o.put("poi_district", "西湖区");
        o.put("mibi_count", 0);
        o.put("bidder_id", 0);
        backend.cargoOrders.put(oid, o);
        return o;
    }

    /** The line's bid on the order, as CargoBid stores it; the order is then held. */
    static JSONObject bid(JSONObject order, int status, String time) {
        JSONObject b = new JSONObject(true);
        int bid = backend.nextId("bid");
        b.put("bid_id", bid);
        b.put("order_kind", "cargo");
        b.put("order_id", order.getIntValue("order_id"));
        b.put("bidder_id", id(LINE));
        b.put("bid_time", time);
        // The tests see bid_status move from 0 to 1 when the waiting screen opens the bid, to 2
        // after the line calls, and to 3 when the line does not call in time.
        b.put("bid_status", status);
        b.put("is_deal", false);
        backend.bids.put(bid, b);
        // Marks the order as held so that the app treats it as taken.
        order.put("order_status", 2);
        return b;
    }

    static String ago(long millis) {
        // `ago(61000)` gives the time 61 s before now, to the millisecond, in the same text form
        // that `bid_time` holds.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(System.currentTimeMillis() - millis));
    }

    static Activity home(long phone, int type) throws Exception {
        return open(signIn(phone, type, 3));
    }

    static Intent expect(Class<?> cls) throws Exception {
        Intent i = nextScreen();
        // A missing intent is compared as null, so the assertion fails with the expected class
        // name instead of a NullPointerException.
        assertEquals(cls.getName(), i == null ? null : i.getComponent().getClassName());
        return i;
    }

    /** The screen started so far, if any, without waiting. */
    static Intent noScreen() {
        // `getNextStartedActivity` also removes the intent from Robolectric's queue, so a second
        // call returns the next one or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Lets this many seconds pass on the main looper (the screens' polls), then the replies arrive. */
    static void later(int seconds) throws InterruptedException {
        // Advancing the virtual clock runs every delayed message due within those seconds, such as
        // the screens' timed polls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // The polls' HTTP replies come back on real threads, so real time must pass while the
        // looper idles for their callbacks to run.
        run(300);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.list_view);
    }

    /** The cell that the list draws for this row. */
    static View cell(Activity a, int row) {
        // A null convertView makes the adapter build a fresh cell from its current data, so tests
        // call this again after a change instead of reusing an old cell.
        return list(a).getAdapter().getView(row, null, list(a));
    }

    static void clickRow(Activity a, int row) throws Exception {
        // The row view, position and an item id of 0 are passed as the list's click listener would
        // receive them.
        list(a).performItemClick(cell(a, row), row, 0);
        run(300);
    }

    /** Picks the named choices in turn, as a user taps them in a region or cargo-type picker. */
    static void pick(View picker, String... names) throws Exception {
        // Names are taken in order because each tap opens the next level: "浙江", "杭州", "不限" picks
        // province, then city, then district.
        for (String n : names) {
            boolean found = false;
            for (int id : new int[] { R.id.region_list0, R.id.region_list1, R.id.region_list2, R.id.param_list }) {
                ListView lv = (ListView) picker.findViewById(id);
                // Only visible lists are searched, and `found` stops the search at the first
                // match, so a name that appears twice is tapped once.
                for (int r = 0; lv != null && lv.getVisibility() == View.VISIBLE && !found
                        && r < lv.getAdapter().getCount(); r++) {
                    ViewGroup row = (ViewGroup) lv.getAdapter().getView(r, null, lv);
                    // Each row shows up to three choices side by side; a hidden text view is
                    // skipped.
                    for (int t : new int[] { R.id.region_text1, R.id.region_text2, R.id.region_text3 }) {
                        TextView tv = (TextView) row.findViewById(t);
                        if (!found && tv.getVisibility() == View.VISIBLE && n.equals(tv.getText().toString())) {
                            tv.performClick();
                            found = true;
                        }
                    }
                }
            }
            // Fails with the name that no visible list offered.
            assertTrue(n, found);
            run(50);
        }
    }

    static Fragment fragment(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.activity_content);
    }

    /** The dialog of this class that the screen (or its fragment) shows now. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T dialog(FragmentActivity a, Class<T> cls) {
        T found = null;
        for (FragmentManager fm : new FragmentManager[] { a.getSupportFragmentManager(),
                fragment(a).getChildFragmentManager() }) {
            // The support library's `getFragments` can return null when no fragment was ever
            // added, so an empty list takes its place.
            for (Fragment f : fm.getFragments() == null ? new java.util.ArrayList<Fragment>() : fm.getFragments()) {
                if (cls.isInstance(f) && f.isAdded()) {
                    // Keeps looking after a match, so the last added dialog of the class in the
                    // child manager wins over one in the activity's manager.
                    found = (T) f;
                }
            }
        }
        assertNotNull(cls.getSimpleName(), found);
        return found;
    }

    static void press(Fragment dialog, int id) throws Exception {
        dialog.getView().findViewById(id).performClick();
        run(300);
    }

    // ---------------------------------------------------------------- job 1: sell cargo

    @Test
    public void sellingCargoMatchesTheLinesOfTheRouteAndPlacesTheOrder() throws Exception {
        // Menu 3 of the merchant home starts the sell form.
        click(home(MERCHANT, 1), R.id.menu3);
        SellCargoActivity sell = open(expect(SellCargoActivity.class));
        click(sell, R.id.cell_start);
        pick(sell.findViewById(R.id.region_start), "浙江", "杭州", "不限");
        click(sell, R.id.cell_end);
        pick(sell.findViewById(R.id.region_end), "江苏", "南京", "不限");
        run(300);
        // Only the line that runs Hangzhou-Nanjing matches.
        assertEquals("(共 1 家专线符合条件)", text(sell.getWindow().getDecorView(), R.id.btn_submit_text));
        click(sell, R.id.cell_type);
        pick(sell.findViewById(R.id.param_type), "泡货");
        // Picking this cargo type changes the unit shown next to the amount.
        assertEquals("方", text(sell.getWindow().getDecorView(), R.id.count_type));
        type(sell, R.id.count_edit, "3.5");
        // The message: a typed word and a tag.
        click(sell, R.id.msg_show_dialog_btn);
        LeaveAMessageDialog msg = dialog(sell, LeaveAMessageDialog.class);
        // The tag becomes the message; `title_right` confirms the dialog, and the message cell
        // then shows the tag's text.
        press(msg, R.id.tag_three);
        msg.title_right.performClick();
        run(200);
        assertEquals("木箱", text(sell.getWindow().getDecorView(), R.id.use_truck_message_text));

        click(sell, R.id.btn_submit);
        NearbyZhuanXianActivity nearby = open(expect(NearbyZhuanXianActivity.class));
        run(300);
        // A ListView with footers wraps its adapter so that the count includes them; subtracting
        // the footers leaves one data row.
        assertEquals(1, list(nearby).getAdapter().getCount() - list(nearby).getFooterViewsCount());
        View firm = cell(nearby, 0);
        assertEquals("杭州", text(firm, R.id.zhuanxian_from_city));
        assertEquals("南京", text(firm, R.id.zhuanxian_to_city));
        assertEquals("顺达专线", text(firm, R.id.zhuanxian_org_name));
        clickRow(nearby, 0);
        assertEquals(id(LINE), expect(OrgDetailActivity.class).getIntExtra("firmId", 0));

        assertEquals("立即下单", text(nearby.getWindow().getDecorView(), R.id.btn_submit));
        click(nearby, R.id.btn_submit);
        Intent wait = expect(WaitCargoBidActivity.class);
        JSONObject o = backend.cargoOrders.get(wait.getIntExtra("orderId", 0));
        assertEquals(id(MERCHANT), o.getIntValue("user_id"));
        assertEquals(160100, o.getIntValue("from_no"));
        assertEquals(150100, o.getIntValue("to_no"));
        // Type 2 comes from the cargo type picked above; the prefill test below shows type 1 as
        // the other choice.
        assertEquals(2, o.getIntValue("cargo_type"));
        assertEquals(3.5f, o.getFloatValue("cargo_amount"), 0.001);
        assertEquals("木箱", o.getString("msg"));
        assertEquals(1, o.getIntValue("order_status"));
        // The form and the match list close behind the waiting screen.
        assertTrue(sell.isFinishing());
        assertTrue(nearby.isFinishing());
    }

    @Test
    public void theFormRefusesMissingFieldsAndPrefillsFromTheLastOrder() throws Exception {
        home(MERCHANT, 1);
        SellCargoActivity sell = open(SellCargoActivity.class);
        click(sell, R.id.btn_submit);
        // The start place is checked first, before the amount.
        assertEquals("请选择起始地", lastToast());
        // A later visit starts from the last order placed.
        NewCargo.NewCargoParam p = new NewCargo.NewCargoParam();
        p.setFrom_no(160100);
        p.setTo_no(150100);
        p.setCargo_type(1);
        p.setCargo_amount(5f);
        // The stored param is what a later visit reads: type 1 shows as heavy cargo, and 5f shows
        // as "5.0" in the amount field.
        CoreData.sharedInstance().setLastCargoParam(p);
        sell = open(SellCargoActivity.class);
        View root = sell.getWindow().getDecorView();
        assertEquals("重货", text(sell.findViewById(R.id.cell_type), R.id.detail_text));
        assertEquals("5.0", text(root, R.id.count_edit));
        type(sell, R.id.count_edit, "");
        click(sell, R.id.btn_submit);
        assertEquals("请填写货物数量", lastToast());
        type(sell, R.id.count_edit, "100.5");
        click(sell, R.id.btn_submit);
        // 100.5 is over the limit that the toast names, so the order is refused.
        assertEquals("货物数量不能大于100", lastToast());
        // Screens opened with `open(Class)` are not started through the app, so any intent here
        // could only come from one of the three submits.
        assertNull(noScreen());
    }

    @Test
    public void theWaitingScreenOpensEachNewBidOnceAndClosesOnTheDeal() throws Exception {
        home(MERCHANT, 1);
        JSONObject o = cargo();
        // Built through a controller, not with `open`, so the test can pause and resume this same
        // screen later.
        ActivityController<WaitCargoBidActivity> c = Robolectric.buildActivity(WaitCargoBidActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WaitCargoBidActivity.class)
                        .putExtra("orderId", o.getIntValue("order_id")).putExtra("pushCount", -1)).setup();
        later(10);
        // For 10 s of polls there is no bid, so the screen starts nothing.
        assertNull(noScreen());
        JSONObject b = bid(o, 0, Backend.now());
        later(10);
        Intent zx = expect(WaitZhuanXianActivity.class);
        assertEquals(b.getIntValue("bid_id"), JSON.parseObject(zx.getStringExtra("bidInfoJson")).getIntValue("bid_id"));
        // Opening the bid's screen moves it from 0 to 1 in the backend.
        assertEquals(1, b.getIntValue("bid_status"));
        // Back on the waiting screen, the same bid does not open again.
        c.pause().resume();
        later(10);
        assertNull(noScreen());
        // The sync send delivers the broadcast before returning, so the finish can be checked on
        // the next line.
        LocalBroadcastManager.getInstance(c.get()).sendBroadcastSync(new Intent("com.evbefen.xiaomi.bid_finish"));
        assertTrue(c.get().isFinishing());
    }

    // ---------------------------------------------------------------- job 2: grab cargo

    @Test
    public void grabbingCargoWinsItThenTheCallAddsTheClientAndPraises() throws Exception {
        // The order exists before sign-in so that the first load of the grab list includes it.
        JSONObject o = cargo();
        click(home(LINE, 2), R.id.menu5);
        BidCargoListActivity grab = open(expect(BidCargoListActivity.class));
        run(300);
        View row = cell(grab, 0);
        assertEquals("抢", text(row, R.id.bid_text));
        // 12f is shown without decimals, with the heavy-cargo unit.
        assertEquals("12吨", text(row, R.id.cargo_amount));
        row.findViewById(R.id.bid_circle).performClick();
        run(300);
        Intent it = expect(BidCargoSuccessActivity.class);
        assertEquals(1, backend.bids.size());
        JSONObject b = backend.bids.values().iterator().next();
        assertEquals(id(LINE), b.getIntValue("bidder_id"));
        assertEquals(2, o.getIntValue("order_status"));
        assertEquals("已抢过", text(cell(grab, 0), R.id.bid_bided));

        // Built from the captured intent through a controller, so that pause and resume below can
        // stand in for leaving for the dialer and coming back.
        ActivityController<BidCargoSuccessActivity> c = Robolectric.buildActivity(BidCargoSuccessActivity.class, it).setup();
        BidCargoSuccessActivity ok = c.get();
        run(300);
        View root = ok.getWindow().getDecorView();
        assertEquals("电话联系[张三]", text(root, R.id.dial_text));
        assertTrue(text(root, R.id.count_down).endsWith(" 秒"));
        click(ok, R.id.btn_dial);
        // The dial button starts an intent whose data is a tel: URI with the merchant's number.
        assertEquals("tel:" + MERCHANT, nextScreen().getData().toString());
        c.pause().resume();
        run(300);
        // Coming back from the call moves the bid to 2, after which the screen shows the dialogs
        // that follow.
        assertEquals(2, b.getIntValue("bid_status"));
        press(dialog(ok, CommonDialog.class), R.id.btn_ok);
        // The first dialog's OK adds the merchant as the line's contact: owner is the line, friend
        // is the merchant, type 0.
        JSONObject rel = backend.friends.get(0);
        assertEquals(id(LINE), rel.getIntValue("owner_id"));
        assertEquals(id(MERCHANT), rel.getIntValue("friend_id"));
        assertEquals(0, rel.getIntValue("type"));
        press(dialog(ok, CommonDialogpriase.class), R.id.btn_ok);
        // The praise dialog's OK raises the merchant's count from the 0 set in `freshData`.
        assertEquals(1, merchant().getIntValue("praise_count"));
        assertEquals("等待成交", text(root, R.id.count_down));
    }

    @Test
    public void aHeldOrderIsTooLateForOthersAndOpensAgainWhenTheLineDoesNotCall() throws Exception {
        JSONObject o = cargo();
        home(LINE, 2);
        BidCargoListActivity grab = open(BidCargoListActivity.class);
        run(300);
        // Another line grabbed it meanwhile.
        JSONObject other = bid(o, 0, Backend.now());
        // `bid` always names LINE as bidder, so it is changed to OTHER_LINE; the order is now held
        // by another line.
        other.put("bidder_id", id(OTHER_LINE));
        cell(grab, 0).findViewById(R.id.bid_circle).performClick();
        run(300);
        assertEquals("您慢了一步，这个订单已经被别人抢了", lastToast());
        // The refused grab adds no bid of its own.
        assertEquals(1, backend.bids.size());
        // The other line did not call in time: the order opens again, and the poll shows it.
        other.put("bid_time", ago(61000));
        later(10);
        assertEquals("抢", text(cell(grab, 0), R.id.bid_text));
        assertEquals(3, other.getIntValue("bid_status"));
        // The expired bid goes to 3, and its order goes back to open.
        assertEquals(1, o.getIntValue("order_status"));
    }

    @Test
    public void aPushedOrderCountsDownBeforeItCanBeGrabbed() throws Exception {
        home(LINE, 2);
        JSONObject o = cargo();
        // The push message is "co" followed by the order's JSON; handling it starts the grab list.
        DealPushMessageUtil.dealMessage(RuntimeEnvironment.getApplication(), "co" + JSON.toJSONString(o), null);
        BidCargoListActivity grab = open(expect(BidCargoListActivity.class));
        run(500);
        View row = cell(grab, 0);
        assertFalse(row.findViewById(R.id.bid_circle).isEnabled());
        // Right after the push the grab button is disabled, and its text is a countdown number of
        // at most 5.
        assertTrue(Integer.parseInt(text(row, R.id.bid_text)) <= 5);
        // After 5.3 s more the countdown has ended and the row offers the grab again.
        run(5300);
        assertEquals("抢", text(cell(grab, 0), R.id.bid_text));
    }

    @Test
    public void listeningSettingsKeepHeavyAndBulkAsABitMask() throws Exception {
        home(LINE, 2);
        BidSettingActivity s = open(BidSettingActivity.class);
        // Starting from 3, switching heavy off leaves 2, switching bulk off leaves 0, and with
        // both off the detail settings are hidden.
        tap(s.findViewById(R.id.zhong_switch));
        assertEquals(2, backend.users.get(LINE).getIntValue("notify_status"));
        tap(s.findViewById(R.id.pao_switch));
        assertEquals(0, backend.users.get(LINE).getIntValue("notify_status"));
        assertEquals(View.GONE, s.findViewById(R.id.detail_settings).getVisibility());
        tap(s.findViewById(R.id.voice_switch));
        // Switching the voice on with both kinds off sets both bits again, to 3, and turns the
        // bulk switch back on.
        assertEquals(3, backend.users.get(LINE).getIntValue("notify_status"));
        assertTrue(((SlidButton) s.findViewById(R.id.pao_switch)).isChecked());
    }

    static void tap(View v) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        // A down and an up event at (5, 5), 50 ms apart, are dispatched to the view instead of
        // `performClick`.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        run(300);
    }

    // ---------------------------------------------------------------- job 3: grabbed cargo

    @Test
    public void grabbedCargoListsMyBidsAndOpensTheirState() throws Exception {
        JSONObject o = cargo();
        // A bid two minutes old in state 3, with its order open again: the history shows the one
        // bid, and its screen shows the given-up tip with dialing disabled.
        bid(o, 3, ago(120000));
        o.put("order_status", 1);
        home(LINE, 2);
        BidHistoryActivity h = open(BidHistoryActivity.class);
        assertEquals("共1条", text(h.getWindow().getDecorView(), R.id.list_total));
        clickRow(h, 0);
        BidCargoSuccessActivity ok = open(expect(BidCargoSuccessActivity.class));
        run(300);
        View root = ok.getWindow().getDecorView();
        assertEquals("规定时间内未联系货主，已视为放弃。", text(root, R.id.bid_tip_text));
        assertFalse(ok.findViewById(R.id.btn_dial).isEnabled());
        assertEquals("张记商行", text(root, R.id.company_name));
    }

    // ---------------------------------------------------------------- job 4: sales records

    @Test
    public void theMerchantDealsWithTheLineFromItsSalesRecords() throws Exception {
        JSONObject o = cargo();
        // A bid in state 2 on the merchant's order; the records screen is opened with status 2 and
        // lists it.
        JSONObject b = bid(o, 2, Backend.now());
        home(MERCHANT, 1);
        CargoListActivity records = open(new Intent(RuntimeEnvironment.getApplication(), CargoListActivity.class)
                .putExtra("status", 2));
        assertEquals("共1条", text(records.getWindow().getDecorView(), R.id.list_total));
        clickRow(records, 0);
        CargoBidListActivity bids = open(expect(CargoBidListActivity.class));
        assertEquals("李四", text(cell(bids, 0), R.id.driver_name));
        clickRow(bids, 0);
        WaitZhuanXianActivity zx = open(expect(WaitZhuanXianActivity.class));
        run(300);
        assertEquals("顺达专线", text(zx.getWindow().getDecorView(), R.id.company_name));
        click(zx, R.id.title_right);
        // The confirm button marks the order as dealt (3) and the bid as `is_deal`.
        assertEquals(3, o.getIntValue("order_status"));
        assertTrue(b.getBooleanValue("is_deal"));
        // "赞他一下", then the deal's red envelope; closing it closes the waiting screens.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registers a package with this name in Robolectric's package manager before the deal's
        // dialogs are shown.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        int mibi = merchant().getIntValue("mibi_count");
        press(dialog(zx, CommonDialog.class), R.id.btn_ok);
        assertEquals(1, backend.users.get(LINE).getIntValue("praise_count"));
        // Praising the line also raises the merchant's mibi_count.
        assertTrue(merchant().getIntValue("mibi_count") > mibi);
        press(dialog(zx, RedbagDialog.class), R.id.back);
        // Closing the red envelope finishes both the waiting screen and the bid list behind it.
        assertTrue(zx.isFinishing());
        assertTrue(bids.isFinishing());
    }

    @Test
    public void cancellingAnUndealtOrderClosesIt() throws Exception {
        JSONObject o = cargo();
        home(MERCHANT, 1);
        CargoBidListActivity bids = open(new Intent(RuntimeEnvironment.getApplication(), CargoBidListActivity.class)
                .putExtra("cargoId", o.getIntValue("order_id")).putExtra("orderStatus", 1));
        // An order with no bids loads an empty list, which shows this toast.
        assertEquals("暂无记录", lastToast());
        click(bids, R.id.btn_cancel);
        press(dialog(bids, CommonDialog.class), R.id.btn_ok);
        // Confirming the cancel dialog moves the order to state 4 and closes the bid list.
        assertEquals(4, o.getIntValue("order_status"));
        assertEquals("订单已取消", lastToast());
        assertTrue(bids.isFinishing());
    }

    // ---------------------------------------------------------------- job 5: the cargo home

    @Test
    public void theCargoHomeCountsAndLeadsToTheFourJobs() throws Exception {
        // Three orders: the merchant's open one, an open one owned by LINE, and one held by LINE's
        // bid in state 2; the two counts below each expect 1.
        cargo();
        JSONObject mine = cargo();
        mine.put("user_id", id(LINE));
        bid(cargo(), 2, Backend.now());
        home(LINE, 2);
        CargoesHomeActivity h = open(CargoesHomeActivity.class);
        run(300);
        // The cargo home's own banner (container F3).
        assertEquals(1, ((List<?>) field(fragment(h), "bannerItems")).size());
        View sell = (View) h.findViewById(R.id.order_new).getParent();
        // The count is the second child of the label's parent.
        assertEquals("1", ((TextView) ((ViewGroup) sell).getChildAt(1)).getText().toString());
        View buy = (View) h.findViewById(R.id.order_in_task).getParent();
        assertEquals("1", ((TextView) ((ViewGroup) buy).getChildAt(1)).getText().toString());
        click(h, R.id.btn_order_new);
        // The new-orders button opens the records list with status 0.
        assertEquals(0, expect(CargoListActivity.class).getIntExtra("status", -1));
        click(h, R.id.btn_order_in_task);
        expect(BidHistoryActivity.class);
        click(h, R.id.btn_changtu);
        expect(SellCargoActivity.class);
        click(h, R.id.btn_tipei);
        expect(BidCargoListActivity.class);
        // The toast names the route from LINE's `biz_scope_names` and both kinds of cargo, since
        // notify_status is 3.
        assertEquals("根据您当前的经营线路和设置，将收听 杭州到南京的重货和泡货", lastToast());
        // Without line names the tip names no line.
        CoreData.sharedInstance().getProfileData().setBiz_scope_names(null);
        click(h, R.id.btn_tipei);
        expect(BidCargoListActivity.class);
        assertEquals("根据您当前的经营线路和设置，将收听的重货和泡货", lastToast());
    }
}
