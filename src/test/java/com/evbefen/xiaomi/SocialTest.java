/*
 * Tests the merchant's truck screens under Robolectric against an in-memory backend that the tests
 * seed and then inspect: trucks, truck and firm details, locating, tracking and complaints. Static
 * helpers put users, location fixes and relations into the backend's collections, sign in, open a
 * screen and then drive its views or dialogs. Screen work finishes asynchronously, so each step
 * polls the main looper with until before it asserts. Each test uses its own phone numbers, and a
 * test's helpers must seed data before the screen that loads it is opened.
 */
package com.evbefen.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evbefen.xiaomi.calltruck.CallTruckActivity;
import com.evbefen.xiaomi.common.ComplaintActivity;
import com.evbefen.xiaomi.mytrucks.AddZhuanShuActivity;
import com.evbefen.xiaomi.mytrucks.MyTruckDetailActivity;
import com.evbefen.xiaomi.mytrucks.MyTrucksActivity;
import com.evbefen.xiaomi.mytrucks.TaskTrackActivity;
import com.evbefen.xiaomi.mytrucks.TruckDetailActivity;
import com.evbefen.xiaomi.mytrucks.TruckLocateActivity;
import com.evbefen.xiaomi.settings.MyCheduiActivity;
import com.evbefen.xiaomi.settings.MyInfomationActivity;
import com.evbefen.xiaomi.social.FirmDetailActivity;
import com.evbefen.xiaomi.social.OrgDetailActivity;

/** My trucks, truck and firm details, locating and tracking, and complaints. */
public class SocialTest extends AppTestBase {

    /**
     * Formats the moment ms milliseconds before now with the default time zone, in the format the
     * backend records use, so ago(60000) is one minute back.
     */
    static String ago(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(System.currentTimeMillis() - ms));
    }

    /** A driver known to the backend. */
    static JSONObject driver(long phone, String name) {
        // Takes the record the backend returns and sets its fields in place; the org name uses the
        // last four digits as a number, so 13700000102 % 10000 = 102 gives 浙A102.
        JSONObject u = backend.newUser(phone);
        u.put("user_type", 3);
        u.put("user_status", 3);
        u.put("user_name", name);
        u.put("org_name", "浙A" + phone % 10000);
        u.put("truck_type", "厢式");
        u.put("truck_length", "9.6米");
        u.put("biz_scope_names", "#杭州#上海");
        return u;
    }

    /**
     * Adds one location fix for user u, stamped agoMs in the past; the latitude grows with age so
     * fixes differ, e.g. 5 days = 432000000 ms gives 30.2 + 0.432 = 30.632, while 600000 ms gives
     * 30.2006.
     */
    static void poi(JSONObject u, String address, long agoMs) {
        JSONObject p = new JSONObject();
        p.put("user_id", u.getIntValue("user_id"));
        p.put("lat", 30.2 + agoMs / 1e9);
        p.put("lon", 120.1);
        p.put("speed", 10);
        p.put("address", address);
        p.put("city", "杭州");
        p.put("time", ago(agoMs));
        backend.pois.add(p);
    }

    /**
     * Adds an owner-to-friend relation straight to the backend; these tests use type 3 or 4 for
     * trucks and 5 for a fleet.
     */
    static void friend(JSONObject owner, JSONObject u, int type) {
        JSONObject r = new JSONObject();
        r.put("owner_id", owner.getIntValue("user_id"));
        r.put("friend_id", u.getIntValue("user_id"));
        r.put("type", type);
        backend.friends.add(r);
    }

    /** Signs in and opens the screen that the login leads to (Home). */
    static Activity home(long phone, int type) throws Exception {
        return open(signIn(phone, type, 3));
    }

    /** Runs the main looper until this holds, or 10 s. */
    static void until(BooleanSupplier ok) throws InterruptedException {
        // 100 rounds of run(100) give the 10 s limit; on timeout it returns without failing, so
        // callers assert the same condition afterwards to get a readable failure.
        for (int t = 0; t < 100 && !ok.getAsBoolean(); t++) {
            run(100);
        }
    }

    /**
     * Waits for the exact toast text, then asserts it, so a wrong or missing toast fails with the
     * last toast shown.
     */
    static void toast(String text) throws InterruptedException {
        until(() -> text.equals(lastToast()));
        assertEquals(text, lastToast());
    }

    /**
     * Waits until the TextView id shows any text, which is the sign the screen's data has loaded;
     * the helper fails if the view is missing or is not a TextView.
     */
    static void waitFor(Activity a, int id) throws InterruptedException {
        until(() -> !text(a, id).isEmpty());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Builds one row of the screen's list as the list does, and clicks a view in it. */
    static void clickRow(Activity a, int list, int row, int id) throws InterruptedException {
        // The row comes from getView with no recycled view and is not attached to the list, so
        // only listeners that the adapter sets on the row's own views fire.
        ListView lv = (ListView) a.findViewById(list);
        View v = lv.getAdapter().getView(row, null, lv);
        v.findViewById(id).performClick();
        run(100);
    }

    /**
     * Always acts on the most recent dialog, so a test that opens a second dialog must click the
     * first one before that.
     */
    static void clickDialog(int id) throws InterruptedException {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(id).performClick();
        run(300);
    }

    /**
     * Sends a down and an up touch at (5,5), 50 ms apart in event time, instead of performClick,
     * so handlers that watch touch events see them.
     */
    static void tap(View v) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        run(300);
    }

    /**
     * Returns the target class name of an explicit intent, or null when no screen was started.
     */
    static String screen(Intent i) {
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void myTrucksFromHomeAddsATruckThenReloadsAndOrdersIt() throws Exception {
        Activity home = home(13900000101L, 1);
        click(home, R.id.menu4);
        // The merchant's list is empty before the add because no relation exists yet.
        Activity trucks = open(nextScreen());
        assertTrue(trucks instanceof MyTrucksActivity);
        ListView list = (ListView) trucks.findViewById(R.id.fragment_my_trucks_list);
        assertEquals(0, list.getAdapter().getCount());

        click(trucks, R.id.add_zhuanshu);
        Intent i = nextScreen();
        assertEquals(AddZhuanShuActivity.class.getName(), screen(i));
        Activity add = open(i);
        type(add, R.id.siji_phone, "13700000101");
        type(add, R.id.siji_name, "王师傅");
        click(add, R.id.btn_add_truck);
        toast("添加成功");
        // The phone had no account: the backend made one from the name and keeps the relation.
        JSONObject u = backend.users.get(13700000101L);
        assertEquals("王师傅", u.getString("user_name"));
        assertEquals(3, u.getIntValue("user_type"));
        assertTrue(add.isFinishing());
        // The list screen reloads after the add screen finishes; it must show the new truck before
        // its row can be clicked.
        until(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("王师傅", name(list));

        clickRow(trucks, R.id.fragment_my_trucks_list, 0, R.id.zhuanshu_order_him_layout);
        i = nextScreen();
        // The order action must pass the truck's user id; the -1 default makes a missing extra
        // fail the check.
        assertEquals(CallTruckActivity.class.getName(), screen(i));
        assertEquals(u.getIntValue("user_id"), i.getIntExtra("for_user_id", -1));
    }

    /** Signs in as a merchant and opens 专属车 as Home's menu does. */
    static Activity myTrucks(long phone) throws Exception {
        // Opens the screen directly rather than through Home. The wait needs at least one row, so
        // callers must seed a relation first or it idles for the full 10 s.
        signIn(phone, 1, 3);
        Activity a = open(new Intent(RuntimeEnvironment.getApplication(), MyTrucksActivity.class));
        ListView list = (ListView) a.findViewById(R.id.fragment_my_trucks_list);
        until(() -> list.getAdapter().getCount() > 0);
        return a;
    }

    @Test
    public void theFilterKeepsTheTrucksWhoseNameOrPhoneMatch() throws Exception {
        JSONObject me = backend.newUser(13900000102L);
        friend(me, driver(13700000102L, "李师傅"), 3);
        friend(me, driver(13700000202L, "赵师傅"), 4);
        Activity trucks = myTrucks(13900000102L);
        ListView list = (ListView) trucks.findViewById(R.id.fragment_my_trucks_list);
        until(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());
        // The filter matches by substring: 0202 occurs in 13700000202 but not in 13700000102, so
        // only 赵师傅 stays.
        click(trucks, R.id.search);
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.name_phone)).setText("0202");
        clickDialog(R.id.btn_filter);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("赵师傅", name(list));
    }

    @Test
    public void addingARegisteredDriverOnlyRelatesHimAndOneselfIsRefused() throws Exception {
        JSONObject me = backend.newUser(13900000103L);
        JSONObject u = driver(13700000103L, "周师傅");
        signIn(13900000103L, 1, 3);
        // The first add uses the signed-in merchant's own phone and must be refused.
        Activity add = open(AddZhuanShuActivity.class);
        type(add, R.id.siji_phone, "13900000103");
        type(add, R.id.siji_name, "我");
        click(add, R.id.btn_add_truck);
        toast("不能添加自己");
        // Only the phone changes here, so the name field still says 我; the registered driver keeps
        // his name, which shows an existing user is only related and not renamed.
        type(add, R.id.siji_phone, "13700000103");
        click(add, R.id.btn_add_truck);
        toast("添加成功");
        assertEquals("周师傅", u.getString("user_name"));
        assertEquals(1, backend.friends.stream().filter(r -> r.getIntValue("owner_id") == me.getIntValue("user_id")
                && r.getIntValue("friend_id") == u.getIntValue("user_id")).count());
    }

    @Test
    public void myTruckDetailInvitesToSmsLocatingAndDeletesTheTruck() throws Exception {
        JSONObject me = backend.newUser(13900000104L);
        JSONObject u = driver(13700000104L, "孙师傅");
        friend(me, u, 3);
        Activity trucks = myTrucks(13900000104L);
        clickRow(trucks, R.id.fragment_my_trucks_list, 0, R.id.siji_title_view);
        Activity detail = open(nextScreen());
        assertTrue(detail instanceof MyTruckDetailActivity);
        waitFor(detail, R.id.fragment_trucks_detail_siji_name);
        assertEquals("孙师傅", text(detail, R.id.fragment_trucks_detail_siji_name));
        assertEquals("杭州 上海", text(detail, R.id.fragment_trucks_detail_runCities));
        assertEquals("尚未开通,马上开通？", text(detail, R.id.fragment_trucks_detail_msgLoc_status));

        // Confirming the invite marks the driver's cell state as 1, and the status text follows
        // it.
        click(detail, R.id.loc_layout);
        clickDialog(R.id.dialog_ok);
        until(() -> u.getIntValue("cell_state") == 1);
        assertEquals(1, u.getIntValue("cell_state"));
        assertEquals("等待司机回复Y", text(detail, R.id.fragment_trucks_detail_msgLoc_status));

        // The title's right button deletes the truck; the detail screen finishes and the list
        // screen, still open beneath it, reloads to empty.
        click(detail, R.id.title_right_text);
        clickDialog(R.id.dialog_ok);
        toast("删除成功");
        assertTrue(detail.isFinishing());
        ListView list = (ListView) trucks.findViewById(R.id.fragment_my_trucks_list);
        until(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void truckDetailAddsTheTruckAndItsTaskSwitchAddsAndDeletesATask() throws Exception {
        JSONObject me = backend.newUser(13900000105L);
        JSONObject u = driver(13700000105L, "吴师傅");
        // A fix from one minute ago makes the detail report the truck as 在线.
        poi(u, "杭州西湖", 60000);
        signIn(13900000105L, 1, 3);
        // No relation exists yet, so the detail screen offers add_truck and the task switch must
        // refuse.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TruckDetailActivity.class);
        i.putExtra("truckId", u.getIntValue("user_id"));
        i.putExtra("truck_type", 3);
        Activity detail = open(i);
        waitFor(detail, R.id.truck_status);
        assertEquals("在线", text(detail, R.id.truck_status));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.add_truck).getVisibility());
        // Not yet his truck: the switch only says so.
        tap(detail.findViewById(R.id.task_switch));
        toast("他还不是您的专属车，不能添加任务");
        assertTrue(backend.tasks.isEmpty());

        click(detail, R.id.add_truck);
        until(() -> detail.findViewById(R.id.call_truck).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.call_truck).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.add_truck).getVisibility());
        // Adding from the detail stores the relation as type 3, the newest entry in the backend's
        // list.
        assertEquals(3, backend.friends.get(backend.friends.size() - 1).getIntValue("type"));

        // Now that he is her truck, the switch creates a task with her as user and him as bidder;
        // the cell_start row appears once it exists.
        tap(detail.findViewById(R.id.task_switch));
        until(() -> detail.findViewById(R.id.cell_start).getVisibility() == View.VISIBLE);
        JSONObject task = backend.tasks.values().iterator().next();
        assertEquals(u.getIntValue("user_id"), task.getIntValue("bidder_id"));
        assertEquals(me.getIntValue("user_id"), task.getIntValue("user_id"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cell_start).getVisibility());

        // Turning the switch off asks first; confirming cancels the task and hides cell_start
        // again.
        tap(detail.findViewById(R.id.task_switch));
        clickDialog(R.id.btn_ok);
        until(() -> detail.findViewById(R.id.cell_start).getVisibility() == View.GONE);
        assertTrue(task.getBooleanValue("canceled"));
        assertEquals(View.GONE, detail.findViewById(R.id.cell_start).getVisibility());

        click(detail, R.id.cell_trace);
        i = nextScreen();
        assertEquals(TaskTrackActivity.class.getName(), screen(i));
        click(detail, R.id.btn_tousu);
        i = nextScreen();
        assertEquals(ComplaintActivity.class.getName(), screen(i));
        // The complaint screen gets the truck's user id under userId; 0 is the default when the
        // extra is absent.
        assertEquals(u.getIntValue("user_id"), i.getIntExtra("userId", 0));
    }

    @Test
    public void locatingShowsTheLastFixBuysAnSmsFixAndShowsTheLastThreeDays() throws Exception {
        JSONObject me = backend.newUser(13900000106L);
        // Ten mibi covers one fix at 2 mibi, leaving 8.
        me.put("mibi_count", 10);
        JSONObject u = driver(13700000106L, "郑师傅");
        u.put("cell_state", 2);
        friend(me, u, 3);
        // Fixes from 5 days, 2 days and 10 minutes ago; the newest, 西湖, is what the locate screen
        // shows first.
        poi(u, "萧山", 5 * 86400000L);
        poi(u, "滨江", 2 * 86400000L);
        poi(u, "西湖", 600000);
        Activity trucks = myTrucks(13900000106L);
        clickRow(trucks, R.id.fragment_my_trucks_list, 0, R.id.zhuanshu_map_track_layout);
        Activity locate = open(nextScreen());
        assertTrue(locate instanceof TruckLocateActivity);
        waitFor(locate, R.id.loc_location);
        assertEquals("西湖", text(locate, R.id.loc_location));
        assertEquals("手机定位", text(locate, R.id.loc_search_type));

        // Refresh opens a chooser whose first action states the price of one fix.
        click(locate, R.id.btn_refresh);
        TextView first = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.action1);
        assertEquals("立即定位车辆(2蜜币/次)", first.getText().toString());
        clickDialog(R.id.action1);
        // The bought fix is stored with poi_type 3 and the screen switches its source label to
        // 短信定位.
        until(() -> "短信定位".equals(text(locate, R.id.loc_search_type)));
        assertEquals(8, me.getIntValue("mibi_count"));
        assertEquals(3, backend.pois.get(backend.pois.size() - 1).getIntValue("poi_type"));
        assertEquals("短信定位", text(locate, R.id.loc_search_type));

        click(locate, R.id.btn_track);
        Activity track = open(nextScreen());
        assertTrue(track instanceof TaskTrackActivity);
        // The fixes of the last three days, newest first: the SMS fix, 西湖 and 滨江.
        ListView list = (ListView) track.findViewById(R.id.track_list);
        until(() -> list.getAdapter().getCount() > 0);
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void anSmsFixWithoutEnoughMibiIsRefusedAndCostsNothing() throws Exception {
        JSONObject me = backend.newUser(13900000107L);
        // One mibi is below the 2 a fix costs, so the purchase must be refused.
        me.put("mibi_count", 1);
        JSONObject u = driver(13700000107L, "冯师傅");
        u.put("cell_state", 2);
        poi(u, "西湖", 600000);
        signIn(13900000107L, 1, 3);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TruckLocateActivity.class);
        i.putExtra("truckId", u.getIntValue("user_id"));
        i.putExtra("truckType", 3);
        // Opened directly with the same extras the list would pass, including cell state 2 as sms.
        i.putExtra("sms", 2);
        Activity locate = open(i);
        waitFor(locate, R.id.loc_location);
        click(locate, R.id.btn_refresh);
        clickDialog(R.id.action1);
        toast("蜜币不足");
        assertEquals(1, me.getIntValue("mibi_count"));
        // The balance is unchanged and the driver still has only the one seeded fix.
        assertEquals(1, backend.pois.stream().filter(p -> p.getIntValue("user_id") == u.getIntValue("user_id")).count());
    }

    @Test
    public void fleetsFromMinePageOpenTheirDetailWhichDeletesThePartner() throws Exception {
        JSONObject me = backend.newUser(13900000108L);
        JSONObject fleet = driver(13700000108L, "陈经理");
        // A fleet is a user of type 5 linked by a type 5 relation, and it appears under the Mine
        // page's fleet list.
        fleet.put("user_type", 5);
        fleet.put("org_name", "顺达车队");
        friend(me, fleet, 5);
        signIn(13900000108L, 1, 3);
        Activity mine = open(MyInfomationActivity.class);
        click(mine, R.id.mine_cor_chedui_layout);
        Activity list = open(nextScreen());
        assertTrue(list instanceof MyCheduiActivity);
        waitFor(list, R.id.list_total);
        // The total text only has to contain the count, so 1 and later 0 are checked with
        // contains.
        assertTrue(text(list, R.id.list_total).contains("1"));
        ListView lv = (ListView) list.findViewById(R.id.list_view);
        // Clicks the first item through the list's item listener; the null view and id 0 rely on
        // the listener not needing them.
        lv.performItemClick(null, 0, 0);
        Intent i = nextScreen();
        assertEquals(FirmDetailActivity.class.getName(), screen(i));
        Activity firm = open(i);
        waitFor(firm, R.id.company_name);
        assertEquals("顺达车队", text(firm, R.id.company_name));
        assertEquals("货主详情", text(firm, R.id.title_text));
        click(firm, R.id.title_right_text);
        clickDialog(R.id.btn_ok);
        toast("删除成功");
        // Deleting from the firm detail removes every relation owned by this merchant, the only
        // one seeded here.
        assertTrue(backend.friends.stream().noneMatch(r -> r.getIntValue("owner_id") == me.getIntValue("user_id")));
        until(() -> text(list, R.id.list_total).contains("0"));
        assertTrue(text(list, R.id.list_total).contains("0"));
    }

    @Test
    public void complaintNeedsAReasonAndWordsThenIsStored() throws Exception {
        backend.newUser(13900000109L);
        JSONObject u = driver(13700000109L, "褚师傅");
        signIn(13900000109L, 1, 3);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ComplaintActivity.class);
        i.putExtra("userId", u.getIntValue("user_id"));
        i.putExtra("userName", "褚师傅");
        Activity a = open(i);
        // The count is taken before any submit so the checks can show that refused submits store
        // nothing.
        int before = backend.complaints.size();
        assertEquals("褚师傅", text(a, R.id.complaint_name));
        click(a, R.id.btn_submit);
        toast("请选择投诉原因！");

        click(a, R.id.cell_reason);
        ListView reasons = (ListView) a.findViewById(R.id.param_list);
        // The reason is picked by clicking the first row of the reasons list, and the detail line
        // must then show that reason.
        String reason = Const.ComplainReason[0];
        reasons.getAdapter().getView(0, null, reasons).findViewById(R.id.region_text1).performClick();
        assertEquals(reason, text(a, R.id.detail_text));
        click(a, R.id.btn_submit);
        toast("请填写描述信息！");
        assertEquals(before, backend.complaints.size());

        type(a, R.id.complaint_edit, "电话打不通");
        click(a, R.id.btn_submit);
        // With reason and words the complaint is stored against the driver and the screen
        // finishes.
        until(() -> backend.complaints.size() > before);
        JSONObject c = backend.complaints.get(before);
        assertEquals(u.getIntValue("user_id"), c.getIntValue("bad_user_id"));
        assertEquals(reason, c.getString("reasion_type"));
        assertEquals("电话打不通", c.getString("reasion_msg"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void lineDetailShowsItsRoutesAndTakesAComplaintFromTheDialog() throws Exception {
        backend.newUser(13900000110L);
        JSONObject line = driver(13700000110L, "蒋经理");
        line.put("user_type", 2);
        // Two routes give two filled line cells; the end city of the second is 宁波 and the third
        // cell stays hidden.
        line.put("biz_scope_names", "#杭州-上海#杭州-宁波");
        signIn(13900000110L, 1, 3);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OrgDetailActivity.class);
        i.putExtra("firmId", line.getIntValue("user_id"));
        Activity a = open(i);
        waitFor(a, R.id.detail_user_name);
        assertEquals("蒋经理", text(a, R.id.detail_user_name));
        View second = a.findViewById(R.id.cell_line2);
        assertEquals("宁波", ((TextView) second.findViewById(R.id.end_city)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.cell_line3).getVisibility());

        int before = backend.complaints.size();
        click(a, R.id.detail_tousu_btn);
        // The dialog is kept so that its reasons list can still be reached after the refused
        // confirm.
        Dialog d = ShadowDialog.getLatestDialog();
        clickDialog(R.id.dialog_ok_lay);
        toast("请选择原因");
        ListView reasons = (ListView) d.findViewById(R.id.view_container);
        // Picks the second reason, position 1, which must be stored as 虚假线路 against the line's
        // user.
        reasons.performItemClick(null, 1, 1);
        clickDialog(R.id.dialog_ok_lay);
        until(() -> backend.complaints.size() > before);
        JSONObject c = backend.complaints.get(before);
        assertEquals("虚假线路", c.getString("reasion_type"));
        assertEquals(line.getIntValue("user_id"), c.getIntValue("bad_user_id"));
    }

    /**
     * Reads the first row only, and relies on the list's adapter items being TruckInfo.
     */
    static String name(ListView list) {
        return ((com.evbefen.xiaomi.protocol.MyTrucks.TruckInfo) list.getAdapter().getItem(0)).getName();
    }
}
