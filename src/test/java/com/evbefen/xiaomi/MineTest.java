/*
 * Robolectric tests for the "mine" and settings screens of the shipper app, run against the
 * backend fake from AppTestBase. `home` seeds a user with company, address, scope and mibi, signs
 * in and opens Home. `mine` clicks the mine tab and then one entry, and `next` opens each started
 * screen after asserting its class, so tests walk the app as a user would. Other helpers read the
 * latest dialog, build list rows through their adapters and pick regions in the picker. Tests
 * check what the screens show and what the backend and CoreData record.
 */
package com.evbefen.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evbefen.xiaomi.calltruck.CallTruckActivity;
import com.evbefen.xiaomi.common.WebActivity;
import com.evbefen.xiaomi.common.WebActivity4Chedui;
import com.evbefen.xiaomi.search.DBManager;
import com.evbefen.xiaomi.settings.AboutActivity;
import com.evbefen.xiaomi.settings.AddFrequentAddressActivity;
import com.evbefen.xiaomi.settings.AddressLocateActivity;
import com.evbefen.xiaomi.settings.FrequentAddressActivity;
import com.evbefen.xiaomi.settings.GoodsDetailsActivity;
import com.evbefen.xiaomi.settings.IdentificationVerifyActivity;
import com.evbefen.xiaomi.settings.InviteFriendsActivity;
import com.evbefen.xiaomi.settings.MiTicketActivity;
import com.evbefen.xiaomi.settings.MyInfoActivity;
import com.evbefen.xiaomi.settings.MyInfomationActivity;
import com.evbefen.xiaomi.settings.MyLinesActivity;
import com.evbefen.xiaomi.settings.MyMibiActivity;
import com.evbefen.xiaomi.settings.QAActivity;
import com.evbefen.xiaomi.settings.SettingsActivity;
import com.evbefen.xiaomi.wxapi.WXEntryActivity;

/** Me and settings: my info and lines, the mibi shop, coupons, the ID check, frequent addresses, invitations, web pages and sharing. */
public class MineTest extends AppTestBase {

    /** Signs in a registered user of this type and gives Home with its profile loaded. */
    static Activity home(long phone, int type, String scope, int mibi) throws Exception {
        // `newUser` creates the record before `signIn`, so the fields put here are what the app
        // loads. `org_name` ends in the type number: type 1 gives "小秘物流1", which later opens the
        // SMS invitation.
        JSONObject u = backend.newUser(phone);
        u.put("org_name", "小秘物流" + type);
        u.put("org_address", "杭州市文三路1号");
        u.put("biz_scope", scope);
        u.put("mibi_count", mibi);
        Activity h = open(signIn(phone, type, 3));
        run(500);
        return h;
    }

    /**
     * Fails with a message naming `cls` when no screen was started. Otherwise it opens the intent
     * and runs 300 so the screen's first requests finish.
     */
    static Activity next(Class<?> cls) throws Exception {
        Intent i = nextScreen();
        assertNotNull("no " + cls.getSimpleName(), i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        Activity a = open(i);
        run(300);
        return a;
    }

    /** From Home's "mine" tab to one of its entries. */
    static Activity mine(Activity home, int entry, Class<?> cls) throws Exception {
        // Both steps go through `next`, so a missing or wrong screen fails at the step where it
        // happened.
        click(home, R.id.mine_view);
        click(next(MyInfomationActivity.class), entry);
        return next(cls);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Picks a region (its name, or the name without 省/市) in the picker inside root, building its rows as its lists do. */
    static void pick(View root, String name) throws Exception {
        // Scans the lists in order, and only while each is shown, so a hidden level is skipped.
        // Within a row the three cells are tried left to right. A cell matches when `name` starts
        // with its text, so "江苏省" picks a cell reading "江苏". Empty cells are excluded because an
        // empty text is a prefix of every name. The first match is clicked; if none matches, the
        // test fails.
        for (int id : new int[] { R.id.region_list0, R.id.region_list1, R.id.region_list2 }) {
            ListView lv = (ListView) root.findViewById(id);
            for (int r = 0; lv.isShown() && r < lv.getAdapter().getCount(); r++) {
                View row = lv.getAdapter().getView(r, null, lv);
                for (int c : new int[] { R.id.region_text1, R.id.region_text2, R.id.region_text3 }) {
                    TextView t = (TextView) row.findViewById(c);
                    String n = t.getText().toString();
                    if (t.getVisibility() == View.VISIBLE && n.length() > 0 && name.startsWith(n)) {
                        t.performClick();
                        run(200);
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no region " + name);
    }

    /** A finger's tap, for the switches. */
    static void touch(View v) throws Exception {
        // Goes through `dispatchTouchEvent` rather than `performClick`, so the switch's own touch
        // handling sees a press and release at (5, 5), 50 ms apart.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        run(300);
    }

    /**
     * Reads from the most recent dialog, so it must follow the step that opened that dialog.
     */
    static String shown(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * The run before the click lets a dialog opened by the previous step appear. The run after
     * lets its action reach the backend.
     */
    static void clickDialog(int id) throws Exception {
        run(100);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        run(300);
    }

    /**
     * Builds the row with the adapter and passes `row` as both position and id.
     */
    static void clickRow(ListView lv, int row) throws Exception {
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        run(300);
    }

    /**
     * Seeds an unused coupon worth 20 mibi into `backend.coupons` and returns the stored object,
     * so tests can change its status or end time afterwards. The picker refuses a coupon whose
     * `limit_broadcast` equals the `invalid_broadcast_type` it was opened with. The rule text
     * holds a backslash and an n, which the list shows as a line break.
     */
    static JSONObject coupon(long phone, String code, int limit) {
        JSONObject k = new JSONObject();
        k.put("user_id", backend.users.get(phone).getIntValue("user_id"));
        k.put("coupon_code", code);
        k.put("coupon_type_name", "叫车券" + code);
        k.put("mibi_count", 20);
        k.put("limit_broadcast", limit);
        k.put("end_time", "2099-01-01 00:00:00.000");
        k.put("coupon_rule", "每单一张\\n不找零");
        k.put("coupon_note", "成交返20蜜币");
        k.put("coupon_color", "8287CB");
        k.put("coupon_status", 0);
        backend.coupons.put(backend.nextId("coupon"), k);
        return k;
    }

    @Test
    public void myInfoShowsTheProfileAndSendsTheSwitchTheCitiesAndTheEditTip() throws Exception {
        // With `biz_scope_names` removed, the app has only the scope's codes, and the detail line
        // must still name the city.
        Activity home = home(13911110001L, 1, "#160100", 0);
        // A profile without line names still shows its cities.
        backend.users.get(13911110001L).remove("biz_scope_names");
        Activity info = mine(home, R.id.mine_info_layout, MyInfoActivity.class);
        assertEquals("小秘物流1", text(info, R.id.company_name));
        assertEquals("杭州市文三路1号", text(info, R.id.address_text));
        assertTrue(text(info, R.id.detail_text).contains("杭州"));
        assertEquals("尚未验证，马上验证？", text(info, R.id.idcard_status));
        JSONObject u = backend.users.get(13911110001L);

        // A tap on the listen-bid switch sets `biz_scope_incity` on the backend user.
        touch(info.findViewById(R.id.listen_bid_setting_switch));
        assertTrue(u.getBooleanValue("biz_scope_incity"));

        // The business cities: Hangzhou out, Nanjing in.
        click(info, R.id.run_city_cell);
        // In the cities dialog, deleting the first cell and picking province then city in the
        // second leaves the scope holding only the new city, on the backend and in CoreData's
        // profile alike.
        View cities = dialog();
        cities.findViewById(R.id.cell_city1).findViewById(R.id.del_city).performClick();
        View cell2 = cities.findViewById(R.id.cell_city2);
        cell2.performClick();
        pick(cell2, "江苏省");
        pick(cell2, "南京市");
        cities.findViewById(R.id.btn_submit).performClick();
        run(500);
        assertEquals("#150100", u.getString("biz_scope"));
        assertTrue(text(info, R.id.detail_text).contains("南京"));
        assertEquals("#150100", CoreData.sharedInstance().getProfileData().getBiz_scope());

        // The title menu: its first item tells how to change registered data.
        info.findViewById(R.id.title_right_image).performClick();
        // The title menu's first item opens a dialog with the contact message. Its OK starts a
        // dial intent whose `tel:` URI is that number.
        run(300);
        ((ViewGroup) dialog().findViewById(R.id.menu_list)).getChildAt(0).performClick();
        run(300);
        assertEquals("您已通过认证，若需变更 请联系 400-555-0100", shown(R.id.content_view));
        clickDialog(R.id.btn_ok);
        assertEquals("tel:400-555-0100", shadowOf(info).getNextStartedActivity().getDataString());
    }

    @Test
    public void myLinesSavesTheAddressAndMyInfoReloads() throws Exception {
        // Type 2 is a line company with a two-city scope. It gets the voice switch and a first
        // line running from the first city to the second.
        Activity home = home(13911110002L, 2, "#160100-150100", 0);
        Activity info = mine(home, R.id.mine_info_layout, MyInfoActivity.class);
        JSONObject u = backend.users.get(13911110002L);
        // A line sees its voice switch: off goes to the backend as notify status 0.
        touch(info.findViewById(R.id.voice_switch));
        // Turning the voice switch off is saved as `notify_status` 0.
        run(300);
        assertEquals(0, u.getIntValue("notify_status"));

        click(info, R.id.cell_address);
        Activity lines = next(MyLinesActivity.class);
        assertEquals("我的线路", text(lines, R.id.title_text));
        View line1 = lines.findViewById(R.id.cell_line1);
        assertTrue(text(line1, R.id.start_city).contains("杭州"));
        assertTrue(text(line1, R.id.end_city).contains("南京"));

        // An address of only spaces counts as empty: the save is refused with a toast.
        type(lines, R.id.company_address, "  ");
        click(lines, R.id.btn_save);
        assertEquals("请填写公司地址", lastToast());

        type(lines, R.id.company_address, "南京市江宁区物流园5号");
        // A real address is saved on the backend and the screen finishes. The info screen behind
        // it reloads on the change and shows the new address.
        click(lines, R.id.btn_save);
        run(300);
        assertEquals("保存成功", lastToast());
        assertTrue(lines.isFinishing());
        assertEquals("南京市江宁区物流园5号", u.getString("org_address"));
        // profile_changed: the info screen behind reloads the profile.
        run(500);
        assertEquals("南京市江宁区物流园5号", text(info, R.id.address_text));
    }

    static void installWeChat() {
        // Registers a package under WeChat's name with the package manager shadow, so checks for
        // an installed WeChat succeed.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.applicationInfo = new android.content.pm.ApplicationInfo();
        wx.applicationInfo.packageName = wx.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
    }

    /** WeChat comes back to the app after a share. */
    static void wechatReplies(String transaction) throws Exception {
        // Replays WeChat's reply: errcode 0 is success, and the transaction names what was shared.
        // WXEntryActivity must handle it and finish at once; the run lets any reward request
        // complete.
        Intent back = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        back.putExtra("wx_resp_errcode", 0);
        back.putExtra("wx_resp_transaction", transaction);
        assertTrue(open(back).isFinishing());
        run(500);
    }

    @Test
    public void shopExchangesARealGoodsAtAPlaceAndTheShareEarnsMibi() throws Exception {
        // 300 mibi covers the 200-mibi goods. `had` is read later from the backend, so any extra
        // balance is taken into account.
        Activity home = home(13911110003L, 1, "", 300);
        installWeChat();
        Activity mibi = mine(home, R.id.mine_exchange_layout, MyMibiActivity.class);
        // Home's daily red envelope may have added some.
        JSONObject u = backend.users.get(13911110003L);
        int had = u.getIntValue("mibi_count");
        assertEquals(String.valueOf(CoreData.sharedInstance().getProfileData().getMibi_count()), text(mibi, R.id.mibi_count));
        ListView goods = (ListView) mibi.findViewById(R.id.list_view_exchange);
        // The shop lists three goods. Row 1 is the 200-mibi one.
        assertEquals(3, goods.getAdapter().getCount());
        clickRow(goods, 1);
        Activity details = next(GoodsDetailsActivity.class);
        assertEquals("保温杯", text(details, R.id.title_text));
        assertEquals("200", text(details, R.id.fg_goods_detail_price));

        click(details, R.id.fg_goods_detail_exchange_btn);
        run(300);
        View sites = dialog();
        // Confirming with no service point chosen is refused. After choosing row 1, confirming
        // leads to the price question.
        sites.findViewById(R.id.dialog_ok_lay).performClick();
        assertEquals("请选择您要兑换奖品的服务点", lastToast());
        clickRow((ListView) sites.findViewById(R.id.list_view), 1);
        sites.findViewById(R.id.dialog_ok_lay).performClick();
        run(300);
        assertEquals("是否花费200蜜币来兑换保温杯呢？", shown(R.id.dialog_content_text));
        clickDialog(R.id.dialog_ok);
        run(500);

        // The exchange costs exactly its price: `had` − 200 on the backend and in the app's
        // profile alike.
        assertEquals(had - 200, u.getIntValue("mibi_count"));
        assertEquals(had - 200, CoreData.sharedInstance().getProfileData().getMibi_count());
        // Shared to WeChat's timeline; WeChat comes back, and the first share of it earns mibi.
        String shop = "shop:" + (backend.nextId("exchange") - 1);
        wechatReplies(shop);
        assertEquals("分享成功，获得5蜜币", lastToast());
        assertEquals(had - 195, u.getIntValue("mibi_count"));
        wechatReplies(shop);
        assertEquals("微信分享成功", lastToast());
        assertEquals(had - 195, u.getIntValue("mibi_count"));

        // Reopening the details shows the exchange in the scrolling feed, with the middle of the
        // phone number starred. Row 1 of the ledger records −200 for the goods.
        Activity again = open(details.getIntent());
        assertTrue(text(again, R.id.fg_goods_detail_auto_scroll_text).contains("139****0003 兑换了保温杯"));
        View row = row(open(MyMibiActivity.class), R.id.list_view_detail, 1);
        assertEquals("兑换保温杯", text(row, R.id.desc_text));
        assertEquals("-200", text(row, R.id.mibi_count));
    }

    @Test
    public void shopRulesCountdownTooFewMibiAServerRefusalAndAVirtualGoodsCoupon() throws Exception {
        // 60 mibi is below row 1's 200 but covers the 50 of the voucher in row 0.
        Activity home = home(13911110004L, 1, "", 60);
        Activity mibi = mine(home, R.id.mine_exchange_layout, MyMibiActivity.class);
        ListView goods = (ListView) mibi.findViewById(R.id.list_view_exchange);
        // Row 2 is not open yet: instead of the exchange button there is a countdown. After
        // `run(1100)` it reads a time from 01:50:00 to 01:59:59.
        clickRow(goods, 2);
        Activity later = next(GoodsDetailsActivity.class);
        assertEquals(View.GONE, later.findViewById(R.id.fg_goods_detail_exchange_btn).getVisibility());
        assertEquals(View.VISIBLE, later.findViewById(R.id.desc_count_layout).getVisibility());
        run(1100);
        assertTrue(text(later, R.id.fg_goods_detail_desc_count).matches("01:5\\d:\\d\\d"));

        // Refused on the app's own count with a toast, before any dialog.
        clickRow(goods, 1);
        click(next(GoodsDetailsActivity.class), R.id.fg_goods_detail_exchange_btn);
        assertEquals("您没有足够的蜜币兑换该商品", lastToast());

        // The app still counts 60 mibi, the backend only 10: it refuses and the app takes its count.
        JSONObject u = backend.users.get(13911110004L);
        u.put("mibi_count", 10);
        clickRow(goods, 0);
        Activity ticket = next(GoodsDetailsActivity.class);
        click(ticket, R.id.fg_goods_detail_exchange_btn);
        // The app still holds 60, so it asks. The backend has only 10 and refuses, and the app
        // replaces its profile count with the backend's 10.
        clickDialog(R.id.dialog_ok);
        run(300);
        assertEquals("您的蜜币不足", shown(R.id.dialog_content_text));
        assertEquals(10, CoreData.sharedInstance().getProfileData().getMibi_count());

        // With both counts back at 60, the exchange succeeds: 60 − 50 = 10 remain, and a voucher
        // coupon for this user is added to `backend.coupons`.
        u.put("mibi_count", 60);
        CoreData.sharedInstance().getProfileData().setMibi_count(60);
        click(ticket, R.id.fg_goods_detail_exchange_btn);
        clickDialog(R.id.dialog_ok);
        run(300);
        assertEquals("兑换成功，用车券已放入您的蜜券", shown(R.id.dialog_content_text));
        assertEquals(10, u.getIntValue("mibi_count"));
        JSONObject k = null;
        // Keeps whichever coupon the iteration yields last.
        for (JSONObject c : backend.coupons.values()) {
            k = c;
        }
        assertEquals(u.getIntValue("user_id"), k.getIntValue("user_id"));
        assertEquals("用车券", k.getString("coupon_type_name"));
    }

    /**
     * Builds the row fresh through the adapter, so it reflects the adapter's current data rather
     * than a view on screen.
     */
    static View row(Activity a, int list, int row) {
        ListView lv = (ListView) a.findViewById(list);
        return lv.getAdapter().getView(row, null, lv);
    }

    @Test
    public void couponsFromHomesMenuOpenAndUseAndCallTruckPicksOne() throws Exception {
        Activity home = home(13911110005L, 1, "", 0);
        // C2's end time is in the past, so the list shows it as expired. C2 and C1 make the two
        // rows.
        JSONObject c1k = coupon(13911110005L, "C1", 0);
        JSONObject gone = coupon(13911110005L, "C2", 0);
        gone.put("end_time", "2000-01-01 00:00:00.000");
        click(home, R.id.menu6);
        Activity tickets = next(MiTicketActivity.class);
        assertEquals(2, ((ListView) tickets.findViewById(R.id.list_view)).getAdapter().getCount());
        View expired = row(tickets, R.id.list_view, 0);
        assertEquals("已过期", text(expired, R.id.cell_ticket_tv_use_status));
        View c1 = row(tickets, R.id.list_view, 1);
        assertEquals("每单一张\n不找零", text(c1, R.id.cell_ticket_tv_rules));
        // Tapping the title expands the detail. The use button starts call truck with the coupon's
        // JSON as an extra.
        c1.findViewById(R.id.cell_ticket_v_title).performClick();
        assertEquals(View.VISIBLE, c1.findViewById(R.id.cell_ticket_v_detail).getVisibility());
        c1.findViewById(R.id.cell_ticket_tv_btn_use).performClick();
        Intent use = shadowOf(tickets).getNextStartedActivity();
        assertEquals(CallTruckActivity.class.getName(), use.getComponent().getClassName());
        assertTrue(use.getStringExtra("miTicketInfoItemStr").contains("C1"));

        // An order took the coupon: the list behind reloads on the broadcast.
        c1k.put("coupon_status", 1);
        // After C1 is marked with status 1, the refresh broadcast makes the list reload and show
        // it as in use.
        android.support.v4.content.LocalBroadcastManager.getInstance(tickets).sendBroadcastSync(new Intent(BroadcastAction.ACTION_REFRESH_MI_TICKET));
        run(500);
        assertEquals("使用中", text(row(tickets, R.id.list_view, 1), R.id.cell_ticket_tv_use_status));

        // Call truck's coupon picker: the list it hands over, the chosen coupon back.
        coupon(13911110005L, "C3", 0);
        coupon(13911110005L, "C4", 1);
        click(home, R.id.use_truck_view);
        Activity call = next(CallTruckActivity.class);
        click(call, R.id.call_truck_v_mi_ticket_item);
        // The call screen starts the picker for a result. The test pauses it, runs the picker
        // itself and hands the result back before resuming it, in the order the system uses.
        IntentForResult pick = shadowOf(call).getNextStartedActivityForResult();
        new android.app.Instrumentation().callActivityOnPause(call);
        Activity picker = open(pick.intent);
        assertEquals(2, ((ListView) picker.findViewById(R.id.list_view)).getAdapter().getCount());
        row(picker, R.id.list_view, 1).findViewById(R.id.cell_ticket_v_title).performClick();
        assertTrue(picker.isFinishing());
        Intent chosen = shadowOf(picker).getResultIntent();
        assertEquals("C4", JSON.parseObject(chosen.getStringExtra("miTicketItem")).getString("coupon_code"));
        shadowOf(call).receiveResult(pick.intent, Activity.RESULT_OK, chosen);
        new android.app.Instrumentation().callActivityOnResume(call);
        run(100);
        assertEquals("20蜜币 叫车券C4", text(call, R.id.call_truck_tv_mi_ticket_content));

        // For an order to a chosen truck, a coupon limited to other orders is refused.
        pick.intent.putExtra("invalid_broadcast_type", 1);
        // With `invalid_broadcast_type` 1, C4's limit of 1 matches, so the tap is refused with a
        // toast and the picker stays open.
        picker = open(pick.intent);
        row(picker, R.id.list_view, 1).findViewById(R.id.cell_ticket_v_title).performClick();
        assertEquals("给熟车下单不可使用叫车券C4哦~", lastToast());
        assertFalse(picker.isFinishing());

        // A "coupon" push opens the coupons too.
        open(new Intent(home, HomeActivity.class).putExtra("type", "coupon"));
        // Several screens may have started. The loop reads them until it meets the coupons screen
        // or the queue runs out.
        boolean opened = false;
        for (Intent i = nextScreen(); i != null && !opened; i = nextScreen()) {
            opened = i.getComponent().getClassName().equals(MiTicketActivity.class.getName());
        }
        assertTrue(opened);
    }

    @Test
    public void idCheckFromMyInfoPaysAndMyInfoShowsTheNumber() throws Exception {
        // 100 mibi covers the 40 that the check costs.
        Activity home = home(13911110006L, 1, "", 100);
        Activity info = mine(home, R.id.mine_info_layout, MyInfoActivity.class);
        click(info, R.id.fragment_idcardVerifty);
        Activity check = next(IdentificationVerifyActivity.class);
        assertEquals("用户6", text(check, R.id.identify_name));
        // The name is filled from the profile, and the field is disabled.
        assertFalse(check.findViewById(R.id.identify_name).isEnabled());
        // A 13-digit number is refused locally, before any charge.
        type(check, R.id.identify_numb, "1101051949123");
        click(check, R.id.identify_ok);
        assertEquals("身份证号码不合法", lastToast());

        JSONObject u = backend.users.get(13911110006L);
        int had = u.getIntValue("mibi_count");
        // An 18-character number asks to confirm the 40-mibi cost. On OK the backend charges `had`
        // − 40 and sets `id_card_status` 1, and the info screen later shows the number.
        type(check, R.id.identify_numb, "11010519491231002X");
        click(check, R.id.identify_ok);
        assertTrue(shown(R.id.content_view).endsWith("本次验证需要花费40蜜币"));
        clickDialog(R.id.btn_ok);
        run(300);
        assertEquals("验证通过：用户6 11010519491231002X", shown(R.id.content_view));
        clickDialog(R.id.btn_ok);
        assertTrue(check.isFinishing());
        assertEquals(had - 40, u.getIntValue("mibi_count"));
        assertEquals(1, u.getIntValue("id_card_status"));
        run(500);
        assertEquals("11010519491231002X", text(info, R.id.idcard_status));
    }

    @Test
    public void idCheckRefusesAWrongCheckDigitAndTooFewMibi() throws Exception {
        Activity home = home(13911110007L, 1, "", 0);
        JSONObject u = backend.users.get(13911110007L);
        // The balance is set on the backend after sign-in; the backend charges from it.
        u.put("mibi_count", 50);
        Activity check = mine(home, R.id.mine_identify_layout, IdentificationVerifyActivity.class);
        type(check, R.id.identify_name, "张三");
        // This number differs from the accepted one only in its last character. The backend still
        // charges, leaving 50 − 40 = 10, and sets status 2.
        type(check, R.id.identify_numb, "110105194912310021");
        click(check, R.id.identify_ok);
        clickDialog(R.id.btn_ok);
        run(300);
        assertEquals("验证未通过：身份证号码110105194912310021无效", shown(R.id.content_view));
        assertEquals(2, u.getIntValue("id_card_status"));
        assertEquals(10, u.getIntValue("mibi_count"));

        // A retry with a valid number is refused with a toast since 10 < 40, and the status stays
        // 2.
        check = open(check.getIntent());
        type(check, R.id.identify_name, "张三");
        type(check, R.id.identify_numb, "11010519491231002X");
        click(check, R.id.identify_ok);
        clickDialog(R.id.btn_ok);
        run(300);
        assertEquals("蜜币不足，验证需要40蜜币", lastToast());
        assertEquals(2, u.getIntValue("id_card_status"));
    }

    /** The device's geocoder (the platform's has no data under test): it knows the places given. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static, mutable list that every lookup returns. Tests fill or clear it before searching,
         * and an empty list makes the lookup find nothing.
         */
        static final List<Address> PLACES = new ArrayList<Address>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener l) {
            // Ignores the name and answers at once with a copy, so later changes to `PLACES` don't
            // alter a result already handed over.
            l.onGeocode(new ArrayList<Address>(PLACES));
        }
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void frequentAddressesAreAddedPickedAndDeletedInTheAppsDatabase() throws Exception {
        // `STATUS` is a static field of the activity; the test sets it to `EDIT` before and after
        // its steps.
        FrequentAddressActivity.STATUS = FrequentAddressActivity.EDIT;
        Activity list = open(FrequentAddressActivity.class);
        click(list, R.id.btn_submit);
        Activity add = next(AddFrequentAddressActivity.class);
        // Submitting before a city is chosen is refused.
        click(add, R.id.btn_submit);
        assertEquals("请选择城市", lastToast());
        click(add, R.id.cell_start);
        View picker = add.findViewById(R.id.start_container);
        pick(picker, "浙江省");
        pick(picker, "杭州市");
        // Province, city, then "不限" for the district closes the picker.
        pick(picker, "不限");
        assertEquals(View.GONE, picker.getVisibility());
        type(add, R.id.city_detail, "文三路100号");
        // With `PLACES` empty, the address search finds nothing: a toast, and no locate screen.
        DeviceGeocoder.PLACES.clear();
        click(add, R.id.btn_submit);
        run(500);
        assertEquals("老板，这个地址小秘找不到呀，您再换个试试", lastToast());

        Address a = new Address(java.util.Locale.CHINA);
        a.setAdminArea("浙江省");
        a.setLocality("杭州市");
        a.setLatitude(30.28);
        a.setLongitude(120.13);
        // With one place, submit opens the locate screen. Its OK finishes both screens and saves
        // the address in DBManager's database with the picked city's number.
        DeviceGeocoder.PLACES.add(a);
        click(add, R.id.btn_submit);
        run(500);
        Activity locate = next(AddressLocateActivity.class);
        click(locate, R.id.btn_ok);
        assertTrue(locate.isFinishing());
        assertTrue(add.isFinishing());
        List<FrequentAddressActivity.FrequentAddress> saved = DBManager.getDbManager().getFrequentAddress();
        assertEquals(1, saved.size());
        assertEquals("文三路100号", saved.get(0).getAddress());
        assertEquals(160100, saved.get(0).getCityNo());

        // A tap in the list gives the address back to the caller.
        list = open(FrequentAddressActivity.class);
        // In the plain list, a tap returns `RESULTCODE` with the address JSON in "entity".
        row(list, R.id.listView, 0).findViewById(R.id.textview).performClick();
        assertEquals(FrequentAddressActivity.RESULTCODE, shadowOf(list).getResultCode());
        assertEquals("文三路100号", JSON.parseObject(shadowOf(list).getResultIntent().getStringExtra("entity")).getString("address"));

        // Edit mode: the tap opens the address, whose title deletes it.
        list = open(FrequentAddressActivity.class);
        // The title toggles editing, and a tap then opens the address in the edit screen.
        list.findViewById(R.id.title_right_text).performClick();
        row(list, R.id.listView, 0).findViewById(R.id.textview).performClick();
        Activity edit = next(AddFrequentAddressActivity.class);
        assertTrue(text(edit, R.id.city_name).contains("杭州"));
        // Saved unchanged, it keeps its place without a new search.
        DeviceGeocoder.PLACES.clear();
        // The locate screen gets the stored latitude, 30.28, even though `PLACES` is empty.
        click(edit, R.id.btn_submit);
        assertEquals(30.28, JSON.parseObject(next(AddressLocateActivity.class).getIntent().getStringExtra("address")).getDoubleValue("lat"), 0.001);
        // The edit screen's title deletes the address after the dialog's OK, leaving the database
        // empty.
        edit.findViewById(R.id.title_right_text).performClick();
        clickDialog(R.id.dialog_ok);
        assertTrue(edit.isFinishing());
        assertEquals(0, DBManager.getDbManager().getFrequentAddress().size());
        FrequentAddressActivity.STATUS = FrequentAddressActivity.EDIT;
    }

    @Test
    public void inviteFriendsFromThePhoneBookBySmsAndEarnWhenTheyJoin() throws Exception {
        Activity home = home(13911110008L, 1, "", 0);
        backend.newUser(13911119999L);
        // The contacts are put straight into CoreApp, and the invite list is built from them.
        ArrayList<CoreApp.Contact> book = new ArrayList<CoreApp.Contact>();
        book.add(new CoreApp.Contact("张三", "13700008888", -3));
        book.add(new CoreApp.Contact("李四", "13911119999", -3));
        CoreApp.sharedInstance().contacts = book;
        click(home, R.id.menu5);
        Activity invite = next(InviteFriendsActivity.class);
        assertEquals("已成功邀请0位好友，获得0蜜币", text(invite, R.id.friend_count));
        assertEquals(2, ((ListView) invite.findViewById(R.id.list_to_invite)).getAdapter().getCount());

        // Row 1 is already a user, so the invite is refused with a toast. Row 0 starts an SMS to
        // its number whose body begins with the inviter's company, and its button then reads as
        // invited.
        row(invite, R.id.list_to_invite, 1).findViewById(R.id.invite_btn).performClick();
        run(300);
        assertEquals("TA已经是物流小秘用户了", lastToast());
        row(invite, R.id.list_to_invite, 0).findViewById(R.id.invite_btn).performClick();
        run(300);
        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13700008888", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("[小秘物流1]"));
        assertEquals("已邀请", text(row(invite, R.id.list_to_invite, 0), R.id.invite_btn));

        // The friend signs in and is certified: both stages pay the inviter.
        JSONObject me = backend.users.get(13911110008L);
        int had = me.getIntValue("mibi_count");
        // The friend registers with `user_status` 3. Reopening the screen shows one friend and 30
        // mibi, and the backend balance has grown by the same 30.
        backend.newUser(13700008888L).put("user_status", 3);
        invite = open(invite.getIntent());
        run(300);
        assertEquals("已成功邀请1位好友，获得30蜜币", text(invite, R.id.friend_count));
        assertEquals("已认证 +30蜜币", text(row(invite, R.id.list_invite_success, 0), R.id.invite_btn));
        assertEquals(had + 30, me.getIntValue("mibi_count"));
    }

    @Test
    public void aboutQaAndSettings() throws Exception {
        Activity home = home(13911110009L, 1, "", 0);
        // About shows the app name and a version. Its dial button and QA's service button start
        // the same `tel:` URI.
        Activity about = mine(home, R.id.mine_about_us_layout, AboutActivity.class);
        assertEquals("物流小秘(货主版)", text(about, R.id.app_name));
        assertTrue(text(about, R.id.app_version).startsWith("版本: V"));
        click(about, R.id.dial_btn);
        assertEquals("tel:4006315151", shadowOf(about).getNextStartedActivity().getDataString());

        Activity qa = open(QAActivity.class);
        click(qa, R.id.btn_kefu);
        assertEquals("tel:4006315151", shadowOf(qa).getNextStartedActivity().getDataString());

        Activity settings = open(SettingsActivity.class);
        // Asserts nothing; the test only requires that the rebind click does not throw.
        click(settings, R.id.baidu_rebind);
    }

    /**
     * `getResult` is not public, so reflection reads whether the page's dialog was confirmed.
     */
    static boolean answered(JsResult r) throws Exception {
        java.lang.reflect.Method m = JsResult.class.getDeclaredMethod("getResult");
        m.setAccessible(true);
        return (Boolean) m.invoke(r);
    }

    static JsResult jsResult() throws Exception {
        // JsResult's constructor takes a hidden ResultReceiver interface. A dynamic proxy that
        // returns null for every call supplies it, so confirm and cancel work without a WebView
        // behind them.
        Class<?> rr = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object receiver = java.lang.reflect.Proxy.newProxyInstance(rr.getClassLoader(), new Class<?>[] { rr }, (p, m, args) -> null);
        java.lang.reflect.Constructor<JsResult> c = JsResult.class.getDeclaredConstructor(rr);
        c.setAccessible(true);
        return c.newInstance(receiver);
    }

    @Test
    public void webPagesTakeTheUserIdShareAndAnswerThePagesDialogs() throws Exception {
        Activity home = home(13911110010L, 1, "", 0);
        int id = backend.users.get(13911110010L).getIntValue("user_id");
        Activity mibi = mine(home, R.id.mine_exchange_layout, MyMibiActivity.class);
        click(mibi, R.id.btn_exchange);
        // The help page's URL gets `user_id` added after "?".
        Activity web = next(WebActivity.class);
        WebView view = (WebView) web.findViewById(R.id.web_view);
        assertEquals("http://live2.app.example/actweb/getmibihelp?user_id=" + id, shadowOf(view).getLastLoadedUrl());
        // The page's meta tag reaches the JS handler, which JavaScript may call.
        shadowOf(view).getWebViewClient().onPageFinished(view, "x");
        // Finishing the page injects a `javascript:` call to `window.handler.show`. The handler's
        // `show` method carries `@JavascriptInterface`, so page scripts may call it.
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("javascript:window.handler.show("));
        Object handler = shadowOf(view).getJavascriptInterface("handler");
        assertNotNull(handler.getClass().getMethod("show", String.class).getAnnotation(android.webkit.JavascriptInterface.class));
        // The page asks to share to WeChat, which is not installed.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "xmapp://share_wx");
        assertEquals("哎呀，您好像没有安装微信呐，安装微信才能分享给朋友哦 ^_^", lastToast());

        // `show` starts WebActivity4Chedui with the URL, title and page title. Because the URL
        // already has "?", `user_id` is added with "&".
        WebActivity4Chedui.show(web, "http://live2.app.example/actweb/navi?a=1", "导航", "前方路况");
        Activity chedui = next(WebActivity4Chedui.class);
        assertEquals("导航", text(chedui, R.id.title_text));
        assertEquals("前方路况", text(chedui, R.id.web_title));
        view = (WebView) chedui.findViewById(R.id.web_view);
        assertEquals("http://live2.app.example/actweb/navi?a=1&user_id=" + id, shadowOf(view).getLastLoadedUrl());
        JsResult alert = jsResult();
        // `onJsAlert` returns true and shows the app's own dialog. Its OK confirms the result.
        assertTrue(shadowOf(view).getWebChromeClient().onJsAlert(view, "x", "已到达", alert));
        run(300);
        assertEquals("已到达", shown(R.id.dialog_content_text));
        clickDialog(R.id.dialog_ok);
        assertTrue(answered(alert));
        JsResult confirm = jsResult();
        // Cancelling the confirm dialog leaves the result cancelled, so `getResult` is false.
        shadowOf(view).getWebChromeClient().onJsConfirm(view, "x", "取消导航？", confirm);
        clickDialog(R.id.dialog_cancel);
        assertFalse(answered(confirm));
    }
}
