/*
 * Covers sign-in and certification against the in-process test backend: SMS login, choosing a
 * role, sending certification data and photos, the operator's review, guarded replies and signing
 * out. Helpers find fragments through nested fragment managers, wait on the main looper for
 * dialogs that arrive with replies, and pick regions in the region picker the way a user taps
 * them. Most tests reach a starting point through signIn(phone, type, status), which seeds the
 * backend user and returns the intent the app would open next. They then assert on the backend's
 * user object, on CoreData's session and on the next screen's class name.
 */
package com.evbefen.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.evbefen.http.HttpRequestBase;
import com.evbefen.server.CertRoutes;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.dialog.AddBussinessCitiesDialog;
import com.evbefen.xiaomi.dialog.AddLineDialog;
import com.evbefen.xiaomi.dialog.CommonDialog;
import com.evbefen.xiaomi.dialog.DialogCommon;
import com.evbefen.xiaomi.dialog.MenuDialog;
import com.evbefen.xiaomi.login.AuthGetPhotoActivity;
import com.evbefen.xiaomi.login.AuthenticationActivity;
import com.evbefen.xiaomi.login.ReauthActivity;
import com.evbefen.xiaomi.login.ReviewingActivity;
import com.evbefen.xiaomi.login.SelectRoleActivity;
import com.evbefen.xiaomi.login.VerifyMobileActivity;
import com.evbefen.xiaomi.region.RegionView;
import com.evbefen.xiaomi.settings.MyInfoActivity;
import com.evbefen.xiaomi.settings.SettingsActivity;

/** Sign-in and certification: SMS login, role, certification data, photos, review, sign-out. */
public class SignInTest extends AppTestBase {

    /**
     * Turns a started intent into the class name it targets, or null when nothing was started, so
     * assertions can compare names directly.
     */
    static String name(Intent i) {
        return i == null ? null : i.getComponent().getClassName();
    }

    /** The first fragment of this type in the manager or in the fragments' own managers. */
    static <T extends Fragment> T find(FragmentManager fm, Class<T> c) {
        // Depth-first: each fragment is checked before its own children, and the first match in
        // list order wins. getFragments may return null or hold null slots, and both are skipped.
        List<Fragment> fs = fm.getFragments();
        for (int i = 0; fs != null && i < fs.size(); i++) {
            Fragment f = fs.get(i);
            if (f == null) {
                continue;
            }
            if (c.isInstance(f)) {
                return c.cast(f);
            }
            T t = find(f.getChildFragmentManager(), c);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    static <T extends Fragment> T find(Activity a, Class<T> c) {
        return find(((FragmentActivity) a).getSupportFragmentManager(), c);
    }

    /** Runs the main looper until the screen shows a fragment of this type (a reply's dialog), or 5 s. */
    static <T extends Fragment> T await(Activity a, Class<T> c) throws InterruptedException {
        // Polls at most 250 times at 20 ms each, stopping as soon as the fragment appears. The
        // final find returns null if it never did.
        for (int t = 0; t < 250 && find(a, c) == null; t++) {
            run(20);
        }
        return find(a, c);
    }

    /**
     * Clicks a view inside a fragment's view and gives the looper 100 ms to handle it.
     */
    static void click(Fragment f, int id) throws InterruptedException {
        f.getView().findViewById(id).performClick();
        run(100);
    }

    /** Picks regions by name in a region picker, level by level, as a user taps them. */
    static void pick(RegionView rv, String... names) throws InterruptedException {
        // Each name is searched in every visible level list and every visible cell of every row;
        // if several cells match, the last one found is clicked. A name not on screen fails with
        // the name as message. After each click the looper runs for 50 ms so the next level's list
        // is filled before the next name is searched.
        int[] lists = { R.id.region_list0, R.id.region_list1, R.id.region_list2 };
        int[] cells = { R.id.region_text1, R.id.region_text2, R.id.region_text3 };
        for (String n : names) {
            View hit = null;
            for (int l : lists) {
                ListView list = (ListView) rv.findViewById(l);
                for (int r = 0; list.getVisibility() == View.VISIBLE && r < list.getAdapter().getCount(); r++) {
                    View row = list.getAdapter().getView(r, null, list);
                    for (int c : cells) {
                        TextView t = (TextView) row.findViewById(c);
                        if (t.getVisibility() == View.VISIBLE && n.equals(t.getText().toString())) {
                            hit = t;
                        }
                    }
                }
            }
            assertNotNull(n, hit);
            hit.performClick();
            run(50);
        }
    }

    /** A new user who signed in and chose nothing yet: the role screen. */
    static Activity newUserAtRoleScreen(long phone) throws Exception {
        // Status 0 and type 0 give a session with nothing chosen, for which the app's next screen
        // must be the role screen.
        Intent next = signIn(phone, 0, 0);
        assertEquals(SelectRoleActivity.class.getName(), name(next));
        return open(next);
    }

    /** A user who sent the certification data: the photo screen, as the data screen opens it. */
    static Activity certPhotoScreen(long phone) throws Exception {
        // Writes the type and a business scope onto the backend user after signing in, matching
        // what a sent data screen leaves. It then opens the photo screen as the data screen does,
        // with the flag set to true.
        signIn(phone, 0, 0);
        JSONObject u = backend.users.get(phone);
        u.put("user_type", 2);
        u.put("biz_scope", "#150100-160100");
        Context app = RuntimeEnvironment.getApplication();
        ReauthActivity.show(app, true);
        return open(nextScreen());
    }

    /**
     * The network is turned off and on again to fire two connectivity broadcasts; the second
     * starts the push registration whose ids the receiver keeps. The SMS button is disabled once a
     * code is sent. After login, the backend user holds the same push ids and is bound. Reloading
     * CoreData after forgetLastTest still finds the session's phone, which shows the session is
     * persisted.
     */
    @Test
    public void smsLoginKeepsTheSessionBindsPushAndLeadsANewUserToTheRoleScreen() throws Exception {
        long phone = 13700000001L;
        Activity login = open(VerifyMobileActivity.class);
        // The network comes back: the screen starts push work, and the receiver keeps the ids
        // that the push service bound this device with.
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run(50);
        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run(100);
        CoreData cd = CoreData.sharedInstance();
        assertNotNull(cd.getBaiduUserId());
        type(login, R.id.edit_mobile, String.valueOf(phone));
        click(login, R.id.btn_get_code);
        // Waits up to 2 s for the backend to issue the code, because the request goes out on a
        // background reply.
        for (int t = 0; t < 100 && backend.smsCode(phone) == null; t++) {
            run(20);
        }
        assertNotNull(backend.smsCode(phone));
        assertFalse(login.findViewById(R.id.btn_get_code).isEnabled());
        type(login, R.id.edit_verify_code, backend.smsCode(phone));
        click(login, R.id.btn_submit);
        assertEquals(SelectRoleActivity.class.getName(), name(nextScreen()));
        assertTrue(login.isFinishing());

        assertEquals(phone, cd.getSession().getPhone());
        assertEquals(0, cd.getSession().getUser_status());
        JSONObject u = backend.users.get(phone);
        // Binding happens after login on its own request, so the test waits up to 5 s for the
        // backend to record the ids.
        for (int t = 0; t < 250 && u.getString("baidu_user_id") == null; t++) {
            run(20);
        }
        assertEquals(cd.getBaiduUserId(), u.getString("baidu_user_id"));
        assertEquals(cd.getBaiduChannelId(), u.getString("baidu_channel_id"));
        assertEquals(JPushInterface.getRegistrationID(app), u.getString("jpush_user_id"));
        assertFalse(u.getString("jpush_user_id").isEmpty());
        assertTrue(u.getBooleanValue("is_bind"));
        // The session is kept: a new start finds it.
        forgetLastTest();
        cd.load(RuntimeEnvironment.getApplication());
        assertEquals(phone, cd.getSession().getPhone());
    }

    /**
     * A ten-digit number starting with 2 is refused before any request, and the send button stays
     * enabled. A code differing from the issued one, e.g. "111111" when "000000" was issued, is
     * refused by the backend. No session is kept and the login screen stays open.
     */
    @Test
    public void malformedNumberAndWrongCodeAreRefused() throws Exception {
        Activity login = open(VerifyMobileActivity.class);
        type(login, R.id.edit_mobile, "2370000000");
        click(login, R.id.btn_get_code);
        assertEquals("请输入正确的手机号码", lastToast());
        assertTrue(login.findViewById(R.id.btn_get_code).isEnabled());

        long phone = 13700000002L;
        type(login, R.id.edit_mobile, String.valueOf(phone));
        click(login, R.id.btn_get_code);
        for (int t = 0; t < 100 && backend.smsCode(phone) == null; t++) {
            run(20);
        }
        // Guarantees a wrong code even in the one case where the issued code is itself the
        // fallback.
        String wrong = backend.smsCode(phone).equals("000000") ? "111111" : "000000";
        type(login, R.id.edit_verify_code, wrong);
        click(login, R.id.btn_submit);
        for (int t = 0; t < 250 && !"验证码错误".equals(lastToast()); t++) {
            run(20);
        }
        assertEquals("验证码错误", lastToast());
        assertNull(CoreData.sharedInstance().getSession());
        assertFalse(login.isFinishing());
    }

    /**
     * The next screen follows the session's status: 1 goes to reviewing. After a failed review, 2
     * goes to recertification with the refusal toast, and after a passed review, 3 goes home. A
     * status of 9 starts nothing and shows the disabled-number toast. A new user of type 1 with
     * status 0 goes to the data screen with no_biz_scope set, not to the role screen.
     */
    @Test
    public void aNewSessionGoesOnByStatusAndTheOperatorsReviewDecidesTheNext() throws Exception {
        long phone = 13700000003L;
        assertEquals(ReviewingActivity.class.getName(), name(signIn(phone, 2, 1)));
        CertRoutes.review(backend, phone, false);
        assertEquals(ReauthActivity.class.getName(), name(signIn(phone, 2, 2)));
        assertEquals("您的资料未通过审核，请重新提交验证资料！", lastToast());
        CertRoutes.review(backend, phone, true);
        assertEquals(3, backend.users.get(phone).getIntValue("user_status"));
        assertEquals(HomeActivity.class.getName(), name(signIn(phone, 2, 3)));
        // A disabled number stays on the login screen.
        assertNull(signIn(phone, 2, 9));
        assertEquals("您的号码已经被禁用，请联系小秘客服！", lastToast());
        // A type known without business scope fills in its data instead of choosing a role.
        Intent i = signIn(13700000004L, 1, 0);
        assertEquals(AuthenticationActivity.class.getName(), name(i));
        assertTrue(i.getBooleanExtra("no_biz_scope", false));
    }

    /**
     * Choosing the line role opens the data screen with userType 2 and the merchant cell hidden. A
     * one-character name is refused with the name prompt, and the next step needs at least one
     * line. One line from Nanjing to Hangzhou shows a single line cell and is stored as
     * "#150100-160100", together with the referrer phone. On submit both the data and role screens
     * finish. The same line then appears in the home screen's tip.
     */
    @Test
    public void lineCompanySendsItsNameAndLinesThenGoesToThePhotos() throws Exception {
        long phone = 13700000005L;
        Activity role = newUserAtRoleScreen(phone);
        click(role, R.id.role_zhuanxian);
        Intent next = nextScreen();
        assertEquals(2, next.getIntExtra("userType", 0));
        Activity auth = open(next);
        assertEquals(View.GONE, auth.findViewById(R.id.cell_shanghu).getVisibility());

        type(auth, R.id.name_edit, "王");
        click(auth, R.id.btn_next);
        assertEquals("请输入您的姓名", lastToast());
        type(auth, R.id.name_edit, "王师傅");
        click(auth, R.id.btn_next);
        assertEquals("请添加至少一条主营线路", lastToast());

        click(auth, R.id.add_line);
        AddLineDialog dlg = find(auth, AddLineDialog.class);
        click(dlg, R.id.cell_start);
        pick((RegionView) dlg.getView().findViewById(R.id.region_start), "江苏", "南京", "不限");
        click(dlg, R.id.cell_end);
        pick((RegionView) dlg.getView().findViewById(R.id.region_end), "浙江", "杭州", "不限");
        click(dlg, R.id.btn_add);
        // Only the first line cell becomes visible because exactly one line was added; the second
        // stays hidden.
        View cell = auth.findViewById(R.id.cell_line1);
        assertEquals(View.VISIBLE, cell.getVisibility());
        assertEquals(View.GONE, auth.findViewById(R.id.cell_line2).getVisibility());

        type(auth, R.id.recommend_mobile, "13700000099");
        click(auth, R.id.btn_next);
        next = nextScreen();
        assertEquals(ReauthActivity.class.getName(), name(next));
        assertTrue(next.getBooleanExtra("flag", false));
        assertTrue(auth.isFinishing());
        assertTrue(role.isFinishing());
        JSONObject u = backend.users.get(phone);
        assertEquals(2, u.getIntValue("user_type"));
        assertEquals("王师傅", u.getString("user_name"));
        assertEquals("#150100-160100", u.getString("biz_scope"));
        assertEquals(13700000099L, u.getLongValue("recomend_phone"));
        // Once certified, Home's grab-cargo tip names the line.
        click(CargoTest.home(phone, 2), R.id.menu5);
        assertEquals("根据您当前的主营线路和设置，将收听 南京到杭州的重货和泡货", lastToast());
    }

    /**
     * The merchant role hides the line group and opens business cities through a dialog with a
     * nested fragment instead. Picking Zhejiang then Hangzhou puts Hangzhou in the summary text.
     * The backend stores type 1 with the single code "#160100".
     */
    @Test
    public void merchantSendsItsBusinessCities() throws Exception {
        long phone = 13700000006L;
        Activity role = newUserAtRoleScreen(phone);
        click(role, R.id.role_huodai);
        Activity auth = open(nextScreen());
        assertEquals(View.GONE, auth.findViewById(R.id.add_line_group).getVisibility());
        type(auth, R.id.name_edit, "李经理");
        click(auth, R.id.cell_truck_city);
        AddBussinessCitiesDialog dlg = find(auth, AddBussinessCitiesDialog.class);
        // The cities fragment lives in the dialog's own child manager, so the search starts there
        // rather than at the activity.
        Fragment cities = find(dlg.getChildFragmentManager(), AddBussinessCitiesDialog.AddRunCitiesFragment.class);
        click(cities, R.id.cell_city1);
        pick((RegionView) cities.getView().findViewById(R.id.region_view1), "浙江", "杭州");
        click(cities, R.id.btn_submit);
        assertTrue(((TextView) auth.findViewById(R.id.detail_text)).getText().toString().contains("杭州"));
        click(auth, R.id.btn_next);
        assertEquals(ReauthActivity.class.getName(), name(nextScreen()));
        JSONObject u = backend.users.get(phone);
        assertEquals(1, u.getIntValue("user_type"));
        assertEquals("#160100", u.getString("biz_scope"));
    }

    /** Picks a photo from the gallery for one cell of the photo screen; gives the result intent. */
    static Intent upload(Activity reauth, int cell, File photo) throws Exception {
        // Opens the photo picker for the cell, asks for the gallery, and answers its
        // ACTION_GET_CONTENT with the file's Uri. It then waits up to 5 s for the picker to finish
        // with RESULT_OK. The picker's result intent is forwarded to the photo screen by hand,
        // since Robolectric delivers no results between activities.
        click(reauth, cell);
        Intent toPhoto = nextScreen();
        assertEquals(AuthGetPhotoActivity.class.getName(), name(toPhoto));
        Activity get = open(toPhoto);
        click(get, R.id.pick_photo);
        Intent gallery = nextScreen();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(get).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        for (int t = 0; t < 250 && !get.isFinishing(); t++) {
            run(20);
        }
        assertTrue(get.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(get).getResultCode());
        Intent result = shadowOf(get).getResultIntent();
        shadowOf(reauth).receiveResult(toPhoto, Activity.RESULT_OK, result);
        run(100);
        return result;
    }

    /**
     * Submitting with no photos asks for the business card first. After the right cell is
     * uploaded, its image is visible and the next refusal asks for the storefront photo. With both
     * uploaded, each certimg URL on the user serves at least one byte. Submitting then moves the
     * user and the session to status 1 and opens the reviewing screen.
     */
    @Test
    public void certificatePhotosAreUploadedStoredAndSubmittedForReview() throws Exception {
        long phone = 13700000007L;
        Activity reauth = certPhotoScreen(phone);
        click(reauth, R.id.btn_submit);
        assertEquals("请上传个人名片或营业执照", lastToast());

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.jpg");
        // A 64 × 48 blank RGB image written as JPEG in the app's cache directory, big enough for
        // the picker to read and the backend to store.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Intent card = upload(reauth, R.id.cell_right, photo);
        assertNotNull(card.getStringExtra(AuthGetPhotoActivity.KEY_PHOTO_PATH));
        assertEquals(View.VISIBLE, reauth.findViewById(R.id.auth_right_photo_img).getVisibility());
        click(reauth, R.id.btn_submit);
        assertEquals("请上传门头照片", lastToast());
        upload(reauth, R.id.cell_left, photo);

        JSONObject u = backend.users.get(phone);
        for (String k : new String[] { "certimg1", "certimg2" }) {
            // The backend serves the stored photo at the URL it keeps on the user.
            InputStream in = new URL(u.getString(k)).openStream();
            assertTrue(in.read() >= 0);
            in.close();
        }
        click(reauth, R.id.btn_submit);
        assertEquals(ReviewingActivity.class.getName(), name(nextScreen()));
        assertEquals(1, u.getIntValue("user_status"));
        assertEquals(1, CoreData.sharedInstance().getSession().getUser_status());
        assertTrue(reauth.isFinishing());
    }

    /**
     * The title's right text submits the data without photos: the user goes to status 1, and the
     * photo screen finishes and opens home.
     */
    @Test
    public void skippingThePhotosSendsTheDataForReviewAndGoesHome() throws Exception {
        long phone = 13700000008L;
        Activity reauth = certPhotoScreen(phone);
        click(reauth, R.id.title_right_text);
        assertEquals(HomeActivity.class.getName(), name(nextScreen()));
        assertEquals(1, backend.users.get(phone).getIntValue("user_status"));
        assertTrue(reauth.isFinishing());
    }

    /**
     * With no session, opening MyInfo makes a request whose unauthorized reply shows the sign-in
     * dialog. Confirming opens the login screen. Declining closes MyInfo and starts nothing.
     */
    @Test
    public void unauthorizedReplyAsksToSignInAndOpensTheLoginScreen() throws Exception {
        Activity info = open(MyInfoActivity.class);
        DialogCommon dlg = await(info, DialogCommon.class);
        assertEquals("使用此功能需要登录小秘，您要登录吗？",
                ((TextView) dlg.getView().findViewById(R.id.dialog_content_text)).getText().toString());
        click(dlg, R.id.dialog_ok);
        assertEquals(VerifyMobileActivity.class.getName(), name(nextScreen()));

        // Declined: the screen that needed the sign-in closes.
        info = open(MyInfoActivity.class);
        click(await(info, DialogCommon.class), R.id.dialog_cancel);
        assertTrue(info.isFinishing());
        assertNull(nextScreen());
    }

    /**
     * A test-only route guarded by CertRoutes.certified answers by the user's status. At status 1
     * the dialog says the data is under review and confirming opens nothing. At status 2 it offers
     * recertification, and confirming opens the recertification screen.
     */
    @Test
    public void forbiddenReplyTellsUnderReviewOrOffersRecertification() throws Exception {
        // A feature that needs certification, guarded as the backend guards such features.
        backend.route("GET", "/test/certified", c -> CertRoutes.certified(c));
        long phone = 13700000009L;
        signIn(phone, 2, 1);
        Activity screen = open(ReviewingActivity.class);
        FragmentBase fg = find(screen, FragmentBase.class);
        // Any FragmentBase on screen will do, because the request goes through its shared reply
        // handling and not through the screen's own logic.
        fg.httpRequest(new HttpRequestBase("/test/certified", null, null), null);
        DialogCommon dlg = await(screen, DialogCommon.class);
        assertEquals("使用此功能需要通过小秘认证，您的信息正在审核中！",
                ((TextView) dlg.getView().findViewById(R.id.dialog_content_text)).getText().toString());
        click(dlg, R.id.dialog_ok);
        assertNull(nextScreen());

        backend.users.get(phone).put("user_status", 2);
        fg.httpRequest(new HttpRequestBase("/test/certified", null, null), null);
        dlg = await(screen, DialogCommon.class);
        assertEquals("您的资料未能通过小秘认证，重新认证？",
                ((TextView) dlg.getView().findViewById(R.id.dialog_content_text)).getText().toString());
        click(dlg, R.id.dialog_ok);
        assertEquals(ReauthActivity.class.getName(), name(nextScreen()));
    }

    /**
     * Waits for the profile before opening MyInfo so the menu has a loaded profile. The second
     * menu entry, confirmed, clears the session, finishes both home and MyInfo, and opens login.
     * The old token then gets a 401 from /profile.
     */
    @Test
    public void signOutFromMyInfoDeletesTheSessionClosesTheScreensAndOpensLogin() throws Exception {
        long phone = 13700000010L;
        Activity home = open(signIn(phone, 2, 3));
        String token = CoreData.sharedInstance().getSession().getToken();
        for (int t = 0; t < 250 && CoreData.sharedInstance().getProfileData() == null; t++) {
            run(20);
        }
        Activity info = open(MyInfoActivity.class);
        click(info, R.id.title_right_image);
        MenuDialog menu = find(info, MenuDialog.class);
        ((android.view.ViewGroup) menu.getView().findViewById(R.id.menu_list)).getChildAt(1).performClick();
        run(100);
        click(find(info, CommonDialog.class), R.id.btn_ok);
        assertEquals(VerifyMobileActivity.class.getName(), name(nextScreen()));
        assertNull(CoreData.sharedInstance().getSession());
        assertTrue(home.isFinishing());
        assertTrue(info.isFinishing());
        // The token no longer opens the profile.
        java.net.HttpURLConnection con = (java.net.HttpURLConnection) new URL(backend.origin() + "/profile").openConnection();
        con.setRequestProperty("X-Token", token);
        assertEquals(401, con.getResponseCode());
    }

    /**
     * Signing out from settings needs no confirmation here. It clears both the session and the
     * profile, finishes home and settings, and opens the login screen.
     */
    @Test
    public void signOutFromSettingsClosesTheScreensAndOpensLogin() throws Exception {
        Activity home = open(signIn(13700000011L, 2, 3));
        Activity settings = open(SettingsActivity.class);
        click(settings, R.id.exit_login);
        assertEquals(VerifyMobileActivity.class.getName(), name(nextScreen()));
        assertNull(CoreData.sharedInstance().getSession());
        assertNull(CoreData.sharedInstance().getProfileData());
        assertTrue(home.isFinishing());
        assertTrue(settings.isFinishing());
    }
}
