/*
 * Shows the app's home screen: the activity hosts one HomeFragment, routes push-notification
 * extras to their target screens, and on each resume re-requests the shared profile when it is
 * flagged invalid and, depending on the daily config flag, the daily reward, at most once per date
 * per activity instance. The fragment draws a banner carousel, two count badges and a six-item
 * menu whose labels, icons and click targets switch on the profile's user type, and it redraws on
 * resume and on the profile broadcast. Horizontal drags on the fragment's root view are passed to
 * the activity's GestureDetector and open one of two side screens. Share results reported through
 * shareSuccess are sent to the server and answered with a toast. State shared across these parts
 * lives mostly in the CoreData and CoreApp singletons.
 */
package com.evbefen.xiaomi;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evbefen.http.HttpClient;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.base.DialogBase.DialogListener;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.base.FragmentBase.OnHttpResult;
import com.evbefen.xiaomi.bid.BidActivity;
import com.evbefen.xiaomi.calltruck.CallTruckActivity;
import com.evbefen.xiaomi.cargoes.BidCargoListActivity;
import com.evbefen.xiaomi.cargoes.SellCargoActivity;
import com.evbefen.xiaomi.cargoes.WaitZhuanXianActivity;
import com.evbefen.xiaomi.common.BannerAdapter;
import com.evbefen.xiaomi.common.WebActivity;
import com.evbefen.xiaomi.dialog.DialogCommon;
import com.evbefen.xiaomi.login.ReauthActivity;
import com.evbefen.xiaomi.login.VerifyMobileActivity;
import com.evbefen.xiaomi.myorder.BidRecordActivity;
import com.evbefen.xiaomi.myorder.RunningTruckActivity;
import com.evbefen.xiaomi.myorder.WaitOrderBidActivity;
import com.evbefen.xiaomi.mytrucks.MyTrucksActivity;
import com.evbefen.xiaomi.protocol.ActDaily;
import com.evbefen.xiaomi.protocol.Profile;
import com.evbefen.xiaomi.protocol.ShareBid;
import com.evbefen.xiaomi.protocol.ShareOrder;
import com.evbefen.xiaomi.protocol.ShareShop;
import com.evbefen.xiaomi.protocol.SysViews;
import com.evbefen.xiaomi.protocol.SysViews.SysViewsData;
import com.evbefen.xiaomi.protocol.SysViews.SysViewsItem;
import com.evbefen.xiaomi.redbag.Redbag;
import com.evbefen.xiaomi.redbag.RedbagVersionOneUnopenDialog;
import com.evbefen.xiaomi.redbag.RedbagVersionTwoUnopenDialog;
import com.evbefen.xiaomi.settings.InviteFriendsActivity;
import com.evbefen.xiaomi.settings.MiTicketActivity;
import com.evbefen.xiaomi.settings.MyInfomationActivity;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.DealPushMessageUtil;
import com.evbefen.xiaomi.util.SoundUtil;
import com.evbefen.xiaomi.util.SpeakManager;
import com.evbefen.xiaomi.view.ViewFlow;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;

public class HomeActivity extends ActivityBase implements OnTouchListener,
        OnGestureListener {
    public static String TAG = "HomeActivity";

    static HomeActivity homeActivity;
    /**
     * Threshold in pixels for the horizontal swipe test in onScroll. At 0, any nonzero horizontal
     * movement larger than the vertical movement counts as a swipe.
     */
    public static final float FLING_MIN_DISTANCE = 0.0f;

    /**
     * The single fragment this activity shows; a new activity instance starts with it null, so
     * onCreate creates the fragment that loadFragment attaches.
     */
    HomeFragment fg;
    /**
     * Built in onCreate with this activity as its listener; onTouch feeds it the events that the
     * fragment's root view delivers.
     */
    GestureDetector gd;
    /**
     * Set by requestActDaily: true only when today's formatted date differs from
     * currentDateString, and only then is the daily request sent.
     */
    boolean flag2 = false;
    /**
     * True once onScroll has opened a screen during the current gesture; onDown clears it at the
     * start of the next one.
     */
    boolean scrollHandled = false;
    /**
     * Last date, formatted yyyy-MM-dd, for which requestActDaily sent a request; null until the
     * first qualifying call, so that call always differs and sends.
     */
    public String currentDateString;

    /**
     * Starts the home screen with a plain intent that carries no notification extras, so
     * handleNotification finds no type and does nothing.
     */
    public static void show(Context ctx) {
        Intent it = new Intent(ctx, HomeActivity.class);
        ctx.startActivity(it);
    }

    /**
     * Returns the instance registered in onCreate, or null before any was created or after
     * onDestroy.
     */
    public static HomeActivity getMyHomeActivity() {
        return homeActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static handle used by getMyHomeActivity. onDestroy clears
        // it, so readers must expect null.
        homeActivity = this;
        // The fragment brings its own layout, so the base class's title group is hidden.
        titleGroup.setVisibility(View.GONE);

        if (fg == null) {
            fg = new HomeFragment();
        }
        canExit = true;

        loadFragment(fg);
        // Launch extras are handled after the fragment is loaded, so a push that opens another
        // screen opens it on top of the home screen.
        handleNotification();
        gd = new GestureDetector(this, this);
    }

    @Override
    protected void onDestroy() {
        homeActivity = null;
        super.onDestroy();
    }

    /**
     * Reads the "type" and "order" extras from the current intent and opens the screen for that
     * type; for example type "cb" passes the order body to WaitZhuanXianActivity.showPush, and
     * "voice" hands it to DealPushMessageUtil. A missing type does nothing, and an unknown type
     * matches none of the six checks. The checks are separate ifs, but each compares against a
     * different literal, so at most one fires. The "co" and "coupon" targets ignore the body; the
     * others receive it as read, which is null when the extra is absent.
     */
    private void handleNotification() {
        String type = getIntent().getStringExtra("type");
        String body = getIntent().getStringExtra("order");
        if (type != null) {
            if (type.equals("to")) {
                BidActivity.showRefresh(this, body);
            }
            if (type.equals("cb")) {
                WaitZhuanXianActivity.showPush(this, body);
            }
            if (type.equals("tb")) {
                BidRecordActivity.showPush(this, body);
            }
            if (type.equals("co")) {
                BidCargoListActivity.showRefresh(this);
            }
            if (type.equals("voice")) {
                DealPushMessageUtil.handlePushVoice(body);
            }
            if (type.equals("coupon")) {
                MiTicketActivity.show(this);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, which handleNotification reads; without
        // it the extras of the original launch intent would be handled again.
        setIntent(intent);
        handleNotification();
    }

    @Override
    public void onResume() {
        super.onResume();
        // showUpdate comes from the base class; the fragment also calls it through its activity
        // when a version_update broadcast arrives.
        showUpdate();
        requestProfile();
        // With the daily config flag set, the daily reward is requested directly; otherwise only
        // the analytics online config is refreshed, and requestActDaily runs later when an
        // umeng_update broadcast reaches onBroadcastReceiverListener.
        if (CoreData.sharedInstance().getDailyData().umconfig) {
            requestActDaily();
        } else {
            MobclickAgent.updateOnlineConfig(this);
        }
    }

    @Override
    protected void onBroadcastReceiverListener(Context context, Intent intent) {
        // Only the umeng_update action is handled here; other actions are ignored by this
        // activity.
        if (intent.getAction().equals("com.evbefen.xiaomi.umeng_update")) {
            requestActDaily();
        }
    }

    /**
     * Reports a completed share to the server: otype "shop", "bid" or "order" picks the request
     * class built from oid, and any other value sends nothing. The three branches differ only in
     * that class. The response body is parsed as an integer count of mibi earned: "5" toasts the
     * share-success text with the earned amount, marks the profile invalid and plays the mibi
     * sound, while "0" or a negative value toasts a plain share-success text.
     */
    public void shareSuccess(String otype, int oid) {

        if (otype.equals("shop")) {
            ShareShop req = new ShareShop(oid);
            req.setRequestTag(1000);

            HttpClient.get(null, req.getFullUrl(),
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                byte[] responseBody) {
                            // Decodes the body with the charset the response handler reports.
                            String content = AppUtil.bytesToString(
                                    responseBody,
                                    this.getCharset());
                            try {
                                // parseInt throws on a body that is not a whole number; the catch
                                // below drops it, so no toast appears in that case.
                                int value = Integer.parseInt(content);
                                if (value > 0) {
                                    AppUtil.toast(
                                            getApplicationContext(),
                                            "分享成功，获得" + value + "蜜币");
                                    // An invalid profile makes the next requestProfile, such as
                                    // the one in onResume, refetch it from the server so the new
                                    // balance is loaded.
                                    CoreData.sharedInstance().setProfileInvalid(
                                            true);
                                    SoundUtil.playMibiSound();
                                } else {
                                    AppUtil.toast(getApplicationContext(),
                                            "微信分享成功");
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onFailure(int statusCode,
                                Header[] headers,
                                byte[] responseBody, Throwable error) {
                            // On failure the server body, decoded the same way, is shown centered
                            // as a long toast.
                            String content = AppUtil.bytesToString(
                                    responseBody,
                                    this.getCharset());
                            // response content toast
                            Toast toast = Toast.makeText(
                                    getApplicationContext(), content,
                                    Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
        }

        // Same flow as the shop branch, built with a ShareBid request.
        if (otype.equals("bid")) {
            ShareBid req = new ShareBid(oid);
            req.setRequestTag(1000);

            HttpClient.get(null, req.getFullUrl(),
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                byte[] responseBody) {
                            String content = AppUtil.bytesToString(
                                    responseBody,
                                    this.getCharset());
                            try {
                                int value = Integer.parseInt(content);
                                if (value > 0) {
                                    AppUtil.toast(
                                            getApplicationContext(),
                                            "分享成功，获得" + value + "蜜币");
                                    CoreData.sharedInstance().setProfileInvalid(
                                            true);
                                    SoundUtil.playMibiSound();
                                } else {
                                    AppUtil.toast(getApplicationContext(),
                                            "微信分享成功");
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onFailure(int statusCode,
                                Header[] headers,
                                byte[] responseBody, Throwable error) {
                            String content = AppUtil.bytesToString(
                                    responseBody,
                                    this.getCharset());
                            // response content toast
                            Toast toast = Toast.makeText(
                                    getApplicationContext(), content,
                                    Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
        }

        // Same flow as the shop branch, built with a ShareOrder request.
        if (otype.equals("order")) {
            ShareOrder req = new ShareOrder(oid);
            req.setRequestTag(1000);

            HttpClient.get(null, req.getFullUrl(),
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                byte[] responseBody) {
                            String content = AppUtil.bytesToString(
                                    responseBody,
                                    this.getCharset());
                            try {
                                int value = Integer.parseInt(content);
                                if (value > 0) {
                                    AppUtil.toast(
                                            getApplicationContext(),
                                            "分享成功，获得" + value + "蜜币");
                                    CoreData.sharedInstance().setProfileInvalid(
                                            true);
                                    SoundUtil.playMibiSound();
                                } else {
                                    AppUtil.toast(getApplicationContext(),
                                            "微信分享成功");
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onFailure(int statusCode,
                                Header[] headers,
                                byte[] responseBody, Throwable error) {
                            String content = AppUtil.bytesToString(
                                    responseBody,
                                    this.getCharset());
                            // response content toast
                            Toast toast = Toast.makeText(
                                    getApplicationContext(), content,
                                    Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
        }
    }

    /**
     * Fetches the profile through CoreData only when it is flagged invalid, so repeated resumes do
     * not request a profile that is still valid.
     */
    public void requestProfile() {
        if (CoreData.sharedInstance().isProfileInvalid()) {
            CoreData.sharedInstance().requestProfile();
        }
    }

    /**
     * Asks for the daily reward at most once per date for this activity instance, and only when a
     * session or a profile exists. The date is formatted as yyyy-MM-dd in the China locale and
     * compared with currentDateString; on a new date it is stored before the request goes out, so
     * a failed request is not sent again that day by this instance.
     */
    void requestActDaily() {
        if (CoreData.sharedInstance().getSession() != null
                || CoreData.sharedInstance().getProfileData() != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
                    Locale.CHINA);
            Date nowDate = new Date();
            String nowDateString = sdf.format(nowDate);
            // A first call finds currentDateString null, so any formatted date differs and flag2
            // becomes true; a second call on the same day finds equal strings and sets flag2
            // false.
            if (!nowDateString.equals(currentDateString)) {
                currentDateString = nowDateString;
                flag2 = true;
            } else {
                flag2 = false;
            }
            if (flag2) {// 每天只显是请求一次
                ActDaily req = new ActDaily();
                req.setRequestTag(1);
                HttpClient.get(req.getFullUrl(),
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode,
                                    Header[] headers, byte[] responseBody) {
                                String content = AppUtil.bytesToString(
                                        responseBody,
                                        this.getCharset());

                                // A parse failure leaves data null, and then neither a red packet
                                // nor a page is shown and the balance is left alone.
                                ActDaily.ActDailyData data = null;
                                try {
                                    data = JSON.parseObject(content,
                                            ActDaily.ActDailyData.class);
                                } catch (Exception e) {

                                }
                                if (data != null) {
                                    ActDaily.ActDailyData value = (ActDaily.ActDailyData) data;
                                    if (value != null) {
                                        // An empty redbag_url shows the native red-packet
                                        // presentation; otherwise the URL opens in WebActivity
                                        // with share description, title, link and picture taken
                                        // from the same response, and the mibi sound plays.
                                        if (TextUtils.isEmpty(value
                                                .getRedbag_url())) {
                                            showRedbag(value);
                                        } else {
                                            WebViewShareData shareData = new WebViewShareData();
                                            shareData.setShareDesc(value
                                                    .getShare_desc());
                                            shareData.setShareTitle(value
                                                    .getShare_title());
                                            shareData.setShareUrl(value.getUrl());
                                            shareData.setSharePic(value
                                                    .getPic());
                                            WebActivity.show(HomeActivity.this,
                                                    value.getRedbag_url(),
                                                    shareData);
                                            SoundUtil.playMibiSound();
                                        }
                                        // In both cases the day's reward is added to the cached
                                        // profile's balance without refetching it: with 40 held
                                        // and a daily 10, the cached count becomes 50. With no
                                        // cached profile nothing is added.
                                        Profile.ProfileData pd = CoreData
                                                .sharedInstance()
                                                .getProfileData();
                                        if (pd != null) {
                                            pd.setMibi_count(value
                                                    .getMibi_count()
                                                    + pd.getMibi_count());
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode,
                                    Header[] headers,
                                    byte[] responseBody, Throwable error) {
                                // Failure toasts the raw response body.
                                String content = AppUtil.bytesToString(
                                        responseBody,
                                        this.getCharset());
                                // response content toast
                                AppUtil.toast(HomeActivity.this, content);
                            }
                        });
            }
        }
    }

    /**
     * Picks one of three red-packet presentations from XMConfig flags, checked in order:
     * RedbagIPhone shows the version-two dialog, else RedbagHistory shows the version-one dialog,
     * both given the day's mibi count; otherwise a Redbag is built from the fragment manager, the
     * whole response, this activity and 0.
     */
    protected void showRedbag(ActDaily.ActDailyData value) {
        if (XMConfig.RedbagIPhone()) {
            RedbagVersionTwoUnopenDialog dlg = new RedbagVersionTwoUnopenDialog();
            dlg.setMibi(value.getMibi_count());
            dlg.show(getSupportFragmentManager(), "");
        } else if (XMConfig.RedbagHistory()) {
            RedbagVersionOneUnopenDialog dlg = new RedbagVersionOneUnopenDialog();
            dlg.setMibi(value.getMibi_count());
            dlg.show(getSupportFragmentManager(), "");
        } else {
            new Redbag(getSupportFragmentManager(), value, this, 0);
        }
    }

    /**
     * Holds the four share fields that requestActDaily copies from the daily response and hands to
     * WebActivity.show together with the page URL. Plain getters and setters with no checks;
     * fields never set stay null.
     */
    public static class WebViewShareData {
        private String shareTitle;
        private String shareDesc;
        private String sharePic;
        private String shareUrl;

        public String getShareTitle() {
            return shareTitle;
        }

        public void setShareTitle(String shareTitle) {
            this.shareTitle = shareTitle;
        }

        public String getShareDesc() {
            return shareDesc;
        }

        public void setShareDesc(String shareDesc) {
            this.shareDesc = shareDesc;
        }

        public String getSharePic() {
            return sharePic;
        }

        public void setSharePic(String sharePic) {
            this.sharePic = sharePic;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        public void setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
        }

    }

    /**
     * Builds the home layout and keeps it in step with CoreData's profile: onProfile sets the
     * status tip, count badges, VIP icon, menu set and banners, and runs during init, on every
     * resume and on the profile broadcast. Clicks go through two listeners, listener for the fixed
     * views and menuListener for the six menu items, the latter dispatching by userType. Banners
     * come from the profile's views, or from a separate SysViews request when neither a profile
     * nor a session exists.
     */
    public static class HomeFragment extends FragmentBase {

        /**
         * Container for the banner carousel; init sizes it to the screen width and 310/640 of that
         * width in height.
         */
        View viewflow_layout;
        ViewFlow view_flow;
        LinearLayout indicator;
        BannerAdapter bannerAdapter;

        View today_truck_view;
        View on_the_way_truck_view;
        View use_truck_view;
        View nearby_view;
        ImageView mine_view;
        View home_view;
        TextView user_status_tip;

        TextView menu1;
        TextView menu2;
        TextView menu3;
        TextView menu4;
        TextView menu5;
        TextView menu6;

        int[] menuDrawable;
        /**
         * Red dots on menu items 4 and 6; once a profile exists, onProfile shows exactly one of
         * them, depending on user type.
         */
        ImageView redDot_4, redDot_6;

        /**
         * Cleared by the first onProfile that finds a profile, so the running-orders auto-open is
         * considered at most once per fragment instance.
         */
        boolean isFirstProfile = true;

        String[] menuStrings;
        TextView to_use_count;
        TextView on_the_way_count;
        /**
         * 0 until a profile is seen; menuListener treats any value other than 2, including 0, as
         * the first menu set.
         */
        int userType = 0;// 1:货代 2:转线
        /**
         * Handles the status tip, the two count tiles, the call-truck tile and the nearby and mine
         * icons; home_view and the banner container, which falls to the default case, do nothing.
         */
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.user_status_tip:
                    onStatusTip();
                    break;
                case R.id.today_truck_view:
                    WaitOrderBidActivity.show(getActivity());
                    break;
                case R.id.on_the_way_truck_view:
                    RunningTruckActivity.show(getActivity());
                    break;
                case R.id.use_truck_view:
                    // Calling a truck needs a loaded profile; a session alone is not enough here,
                    // unlike the menu checks that accept either one.
                    if (coreData.getProfileData() == null) {
                        showNeedLoginDialog(false);
                    } else {
                        CallTruckActivity.show(getActivity());
                    }
                    break;
                case R.id.nearby_view:
                    getActivity().startActivity(
                            new Intent(getActivity(), NearByActivity.class));
                    // Passing 0 for both animations opens the screen with no transition, unlike
                    // the swipe path in onScroll, which slides.
                    getActivity().overridePendingTransition(0, 0);
                    break;
                case R.id.mine_view:
                    getActivity().startActivity(
                            new Intent(getActivity(),
                                    MyInfomationActivity.class));
                    getActivity().overridePendingTransition(0, 0);
                    break;
                case R.id.home_view:
                    break;
                default:
                    break;
                }
            }

        };

        /**
         * Routes the same six menu ids to the ZhuanXian handlers when userType is 2 and to the
         * other handlers otherwise, so each slot's action follows the labels that onProfile
         * applied for that user type.
         */
        OnClickListener menuListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (userType == 2) {
                    switch (v.getId()) {
                    case R.id.menu1:
                        menu1ZhuanXianClick();
                        break;
                    case R.id.menu2:
                        menu2ZhuanXianClick();
                        break;
                    case R.id.menu3:
                        menu3ZhuanXianClick();
                        break;
                    case R.id.menu4:
                        menu4ZhuanXianClick();
                        break;
                    case R.id.menu5:
                        menu5ZhuanXianClick();
                        break;
                    case R.id.menu6:
                        menu6ZhuanXianClick();
                        break;
                    default:
                        break;
                    }
                } else {
                    switch (v.getId()) {
                    case R.id.menu1:
                        menu1Click();
                        break;
                    case R.id.menu2:
                        menu2Click();
                        break;
                    case R.id.menu3:
                        menu3Click();
                        break;
                    case R.id.menu4:
                        menu4Click();
                        break;
                    case R.id.menu5:
                        menu5Click();
                        break;
                    case R.id.menu6:
                        menu6Click();
                        break;
                    default:
                        break;
                    }
                }
            }
        };
        /**
         * Banners shown by the carousel; onBanners refills this list in place, and the adapter and
         * the onSwitched callback read the same list.
         */
        ArrayList<SysViewsItem> bannerItems = new ArrayList<SysViewsItem>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            // init relies on rootView holding the inflated layout, so it must run after
            // setContentView.
            setContentView(R.layout.activity_main_home);

            init();

            return rootView;
        }

        /**
         * Looks up every view, wires both click listeners, sizes the banner area, routes root
         * touches to the hosting activity, shows the first menu set by default and then applies
         * the current profile. Banners are requested on their own only when neither a profile nor
         * a session exists; otherwise they wait for a profile, whose views onProfile passes to
         * onBanners.
         */
        public void init() {

            viewflow_layout = rootView.findViewById(R.id.viewflow_layout);
            view_flow = (ViewFlow) rootView.findViewById(R.id.view_flow);
            indicator = (LinearLayout) rootView.findViewById(R.id.indicator);

            today_truck_view = rootView.findViewById(R.id.today_truck_view);
            on_the_way_truck_view = rootView
                    .findViewById(R.id.on_the_way_truck_view);
            use_truck_view = rootView.findViewById(R.id.use_truck_view);
            nearby_view = rootView.findViewById(R.id.nearby_view);
            mine_view = (ImageView) rootView.findViewById(R.id.mine_view);
            home_view = rootView.findViewById(R.id.home_view);
            to_use_count = (TextView) rootView
                    .findViewById(R.id.to_use_count_view);
            on_the_way_count = (TextView) rootView
                    .findViewById(R.id.on_the_way_count_view);
            redDot_4 = (ImageView) rootView.findViewById(R.id.red_dot_4);
            redDot_6 = (ImageView) rootView.findViewById(R.id.red_dot_6);
            user_status_tip = (TextView) rootView
                    .findViewById(R.id.user_status_tip);

            menu1 = (TextView) rootView.findViewById(R.id.menu1);
            menu2 = (TextView) rootView.findViewById(R.id.menu2);
            menu3 = (TextView) rootView.findViewById(R.id.menu3);
            menu4 = (TextView) rootView.findViewById(R.id.menu4);
            menu5 = (TextView) rootView.findViewById(R.id.menu5);
            menu6 = (TextView) rootView.findViewById(R.id.menu6);

            menu1.setOnClickListener(menuListener);
            menu2.setOnClickListener(menuListener);
            menu3.setOnClickListener(menuListener);
            menu4.setOnClickListener(menuListener);
            menu5.setOnClickListener(menuListener);
            menu6.setOnClickListener(menuListener);

            // On a 1080-pixel-wide display the banner is 1080 * 310 / 640 = 523 pixels high,
            // integer division dropping the fraction of 523.125.
            int w = getActivity().getWindowManager().getDefaultDisplay()
                    .getWidth();
            LayoutParams lpViewFlow = new LinearLayout.LayoutParams(w, w * 310
                    / 640);
            viewflow_layout.setLayoutParams(lpViewFlow);
            viewflow_layout.setOnClickListener(listener);
            today_truck_view.setOnClickListener(listener);
            on_the_way_truck_view.setOnClickListener(listener);
            use_truck_view.setOnClickListener(listener);
            nearby_view.setOnClickListener(listener);
            mine_view.setOnClickListener(listener);
            home_view.setOnClickListener(listener);
            user_status_tip.setOnClickListener(listener);

            user_status_tip.setVisibility(View.GONE);

            // The cast assumes the hosting activity implements OnTouchListener, as HomeActivity
            // does; another host would throw ClassCastException here. Because onDown returns
            // false, the listener does not claim ACTION_DOWN, but a long-clickable view's own
            // onTouchEvent does, so the move events that drive onScroll keep arriving.
            rootView.setOnTouchListener((OnTouchListener) this.getActivity());
            rootView.setLongClickable(true);

            // This first menu set stays until a profile with user type 2 arrives in onProfile.
            setMenuTextAndDrawable(Const.MenuStringsHuoDai,
                    Const.MenuDrawableHuodai);

            onProfile();
            if (coreData.getProfileData() == null
                    && coreData.getSession() == null) {
                requestBanner();
            }

            CoreApp.sharedInstance().threadReadPhoneBook();

        }

        /**
         * refresh_order_count refetches the profile, version_update shows the update prompt
         * through the hosting activity, and the profile action redraws from the current profile.
         * Any exception thrown while handling, such as from a null action, is caught and ignored.
         */
        @Override
        protected void onBroadcastReceiverListener(Context context,
                Intent intent) {
            try {
                if ("com.evbefen.xiaomi.refresh_order_count".equals(intent.getAction())) {
                    refresh();
                }
                if (intent.getAction().equals("com.evbefen.xiaomi.version_update")) {
                    getMyActivity().showUpdate();
                } else if (intent.getAction().equals("com.evbefen.xiaomi.profile")) {
                    onProfile();
                }
            } catch (Exception ex) {

            }
        }

        @Override
        public void onResume() {
            // Redraws from the cached profile on every resume, so changes made on other screens
            // show on return.
            super.onResume();
            onProfile();
        }

        /** The counts come with the profile, fetched again (refresh_order_count, from RadarActivity). */
        @Override
        protected void refresh() {
            coreData.requestProfile();
        }

        /**
         * Hides the tip, then shows it with one of four messages: not logged in when there is
         * neither profile nor session (tappable), status 1 under review (disabled), status 2
         * rejected (tappable) and status 0 not registered (tappable); any other status keeps it
         * hidden. A session without a profile shows no tip and zero counts.
         */
        void onProfile() {
            user_status_tip.setVisibility(View.GONE);
            Profile.ProfileData pd = coreData.getProfileData();
            if (pd == null && coreData.getSession() == null) {
                user_status_tip.setVisibility(View.VISIBLE);
                user_status_tip.setText("您尚未登录，点击登录");
                user_status_tip.setEnabled(true);
            }
            if (pd != null) {
                if (pd.getUser_status() == 1) {
                    user_status_tip.setVisibility(View.VISIBLE);
                    user_status_tip.setText("您的资料还在审核中，暂时无法使用某些功能");
                    user_status_tip.setEnabled(false);
                } else if (pd.getUser_status() == 2) {
                    user_status_tip.setVisibility(View.VISIBLE);
                    user_status_tip.setText("您的资料未能审核通过，请点此重新审核");
                    user_status_tip.setEnabled(true);
                } else if (pd.getUser_status() == 0) {
                    user_status_tip.setVisibility(View.VISIBLE);
                    user_status_tip.setText("您尚未注册物流小秘，请点此注册");
                    user_status_tip.setEnabled(true);
                }

                // User type 2 switches labels, icons and red dot to the ZhuanXian set; any other
                // type, including 1, gets the first set.
                if (pd.getUser_type() == 2) {
                    setMenuTextAndDrawable(Const.MenuStringsZhuangXian,
                            Const.MenuDrawableZhuangXian);
                    userType = 2;
                    redDot_4.setVisibility(View.VISIBLE);
                    redDot_6.setVisibility(View.GONE);
                } else {
                    redDot_4.setVisibility(View.GONE);
                    redDot_6.setVisibility(View.VISIBLE);
                    setMenuTextAndDrawable(Const.MenuStringsHuoDai,
                            Const.MenuDrawableHuodai);
                    userType = 1;
                }

                if (pd.getVip_level() != 0) {
                    mine_view.setImageResource(R.drawable.icon_home_my_vip);
                }
                // Badges show the counts in parentheses: 3 orders today gives "(3)".
                to_use_count.setText("(" + pd.getOrder_count_today() + ")");
                on_the_way_count.setText("(" + pd.getTask_count() + ")");
                // Banners are rebuilt on every profile update; a null views object leaves the
                // current carousel as it is.
                onBanners(pd.getViews());

                // Auto-opening running orders needs both a positive task count and CoreApp's
                // autoShowRunningOrders flag; the flag is cleared either way, so a new fragment's
                // first profile does not auto-open while it stays false.
                if (isFirstProfile) {
                    isFirstProfile = false;
                    if (pd.getTask_count() > 0
                            && CoreApp.sharedInstance().autoShowRunningOrders) {
                        RunningTruckActivity.show(getActivity());
                    }
                    CoreApp.sharedInstance().autoShowRunningOrders = false;
                }
            } else {
                to_use_count.setText("(" + 0 + ")");
                on_the_way_count.setText("(" + 0 + ")");
            }
        }

        /**
         * Slot 1 for user type 2 opens the truck list with no login check.
         */
        final void menu1ZhuanXianClick() {
            MyTrucksActivity.show(getActivity());
        }

        /**
         * Slot 2 for both user types shows the phone-order dialog.
         */
        final void menu2ZhuanXianClick() {
            showNoteDialog();
        }

        final void menu3ZhuanXianClick() {
            // A loaded profile or a session alone counts as logged in here.
            if(coreData.getProfileData() == null && coreData.getSession() == null){
                showNeedLoginDialog(false);
            }else{
                InviteFriendsActivity.show(getActivity());
            }
        }

        final void menu4ZhuanXianClick() {
        // 领优惠券
            if (coreData.getProfileData() != null) {
                MiTicketActivity.show(getActivity());
            } else {
                showNeedLoginDialog(false);
            }
        }

        /**
         * Opens the cargo list first and then, with a profile, builds a tip from notify_status
         * that is both spoken and toasted. Scope names have '#' turned into spaces and '-' into 到,
         * so "A-B#C-D" becomes "A到B C到D". Status 0 says listening is off, 3 covers heavy and bulky
         * cargo, 1 heavy only and 2 bulky only; any other status leaves the tip empty, which is
         * still spoken and toasted.
         */
        final void menu5ZhuanXianClick() {
            // 查看待转线货源
            BidCargoListActivity.show(getActivity());
            if (coreData.getProfileData() != null) {
                String scopes = coreData.getProfileData().getBiz_scope_names() == null ? ""
                        : coreData.getProfileData().getBiz_scope_names()
                        .replaceAll("#", " ").replaceAll("-", "到");
                String tip = "";
                if (coreData.getProfileData().getNotify_status() == 0) {
                    tip = "您当前已关闭听单功能，点击右上角的听单设置可以打开";
                } else if (coreData.getProfileData().getNotify_status() == 3) {
                    tip = "根据您当前的主营线路和设置，将收听" + scopes + "的重货和泡货";
                } else if (coreData.getProfileData().getNotify_status() == 1) {
                    tip = "根据您当前的主营线路和设置，将收听" + scopes + "的重货";
                } else if (coreData.getProfileData().getNotify_status() == 2) {
                    tip = "根据您当前的主营线路和设置，将收听" + scopes + "的泡货";
                }
                SpeakManager sm = SpeakManager.defaultManager();
                sm.speak(tip, null);
                showToast(tip);
            }
        }

        /**
         * Publishing cargo uses the same login rule as slot 3: a profile or a session suffices.
         */
        final void menu6ZhuanXianClick() {
            // 发布货源 需要登录
            if(coreData.getProfileData() == null && coreData.getSession() == null){
                showNeedLoginDialog(false);
            }else{
                SellCargoActivity.show(getActivity());
            }
        }

        /**
         * First-set slot 1 opens the bid screen with no login check.
         */
        final void menu1Click() {
            BidActivity.show(getActivity());
        }

        final void menu2Click() {
            showNoteDialog();
        }

        final void menu3Click() {
            // Same login rule as the ZhuanXian handlers: a profile or a session suffices.
            if(coreData.getProfileData() == null && coreData.getSession() == null){
                showNeedLoginDialog(false);
            }else{
            SellCargoActivity.show(getActivity());
            }
        }

        /**
         * First-set slots 4 and 5 open their screens with no login check.
         */
        final void menu4Click() {
            MyTrucksActivity.show(getActivity());
        }

        final void menu5Click() {
            // 招募推手
            InviteFriendsActivity.show(getActivity());
        }

        final void menu6Click() {
            // 领优惠券 登录
            if(coreData.getProfileData() == null && coreData.getSession() == null){
                showNeedLoginDialog(false);
            }else{
                MiTicketActivity.show(getActivity());
            }
        }

        /**
         * Applies six labels and six top icons to menu1 through menu6 by index 0 to 5; both arrays
         * need at least six entries or an ArrayIndexOutOfBoundsException follows. Each drawable
         * gets bounds from its minimum size because setCompoundDrawables, unlike the
         * WithIntrinsicBounds variant, uses the bounds already on the drawable, and one with empty
         * bounds draws nothing.
         */
        private void setMenuTextAndDrawable(String[] menuStrings,
                int[] menuDrawable) {
            Drawable drawable1 = getResources().getDrawable(menuDrawable[0]);
            Drawable drawable2 = getResources().getDrawable(menuDrawable[1]);
            Drawable drawable3 = getResources().getDrawable(menuDrawable[2]);
            Drawable drawable4 = getResources().getDrawable(menuDrawable[3]);
            Drawable drawable5 = getResources().getDrawable(menuDrawable[4]);
            Drawable drawable6 = getResources().getDrawable(menuDrawable[5]);

            drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
                    drawable1.getMinimumHeight());
            drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
                    drawable2.getMinimumHeight());
            drawable3.setBounds(0, 0, drawable3.getMinimumWidth(),
                    drawable3.getMinimumHeight());
            drawable4.setBounds(0, 0, drawable4.getMinimumWidth(),
                    drawable4.getMinimumHeight());
            drawable5.setBounds(0, 0, drawable5.getMinimumWidth(),
                    drawable5.getMinimumHeight());
            drawable6.setBounds(0, 0, drawable6.getMinimumWidth(),
                    drawable6.getMinimumHeight());

            menu1.setText(menuStrings[0]);
            menu2.setText(menuStrings[1]);
            menu3.setText(menuStrings[2]);
            menu4.setText(menuStrings[3]);
            menu5.setText(menuStrings[4]);
            menu6.setText(menuStrings[5]);

            menu1.setCompoundDrawables(null, drawable1, null, null);
            menu2.setCompoundDrawables(null, drawable2, null, null);
            menu3.setCompoundDrawables(null, drawable3, null, null);
            menu4.setCompoundDrawables(null, drawable4, null, null);
            menu5.setCompoundDrawables(null, drawable5, null, null);
            menu6.setCompoundDrawables(null, drawable6, null, null);

        }

        /**
         * Follows the tip shown by onProfile: no profile and no session opens mobile verification,
         * status 2 opens re-authentication, status 0 opens mobile verification, and status 1 or
         * any other value does nothing. A session without a profile also does nothing.
         */
        void onStatusTip() {
            Context ctx = getActivity();
            Profile.ProfileData pd = coreData.getProfileData();
            if (pd == null && coreData.getSession() == null) {
                Intent intent = new Intent(ctx, VerifyMobileActivity.class);
                ctx.startActivity(intent);
            } else if (pd != null && pd.getUser_status() != 1) {
                if (pd.getUser_status() == 2) {
                    Intent its = new Intent(ctx, ReauthActivity.class);
                    ctx.startActivity(its);
                } else if (pd.getUser_status() == 0) {
                    Intent intent = new Intent(ctx, VerifyMobileActivity.class);
                    ctx.startActivity(intent);
                }
            }
        }

        /**
         * Shows a two-button dialog with no title or tip, OK labelled as a phone order and cancel
         * as cancelling it; the result arrives in dialogListener.
         */
        protected void showNoteDialog() {
            DialogCommon dlg = new DialogCommon();
            dlg.setContent("小秘竭诚为您服务");
            dlg.setHideTitle(true);
            dlg.setHideTip(true);
            dlg.setOk_str("电话下单");
            dlg.setCancel_str("取消下单");
            dlg.setDialogListener(dialogListener);
            dlg.show(getFragmentManager(), "");
        }

        /**
         * Only the OK button acts: it starts ACTION_CALL with a fixed tel: URI, which on Android
         * places the call without a dialer step and needs the CALL_PHONE permission. Cancel does
         * nothing.
         */
        DialogListener dialogListener = new DialogListener() {
            @Override
            public void OnDialogFinish(DialogBase dialog, Object obj) {
                DialogCommon dialogCommon = (DialogCommon) dialog;
                if (dialogCommon.isOk()) {
                    // 点击拨打电话按钮
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri
                            .parse("tel:4000000000"));
                    startActivity(intent);
                }
            }
        };

        /**
         * Keeps items whose container is empty or equals "F1": containers null, "F1" and "F2" keep
         * the first two. Null data or a null item list changes nothing. A fresh adapter is created
         * on each call and handed to initViewFlow.
         */
        public void onBanners(SysViewsData data) {
            if (data != null && data.getItems() != null) {
                bannerItems.clear();
                for (SysViewsItem item : data.getItems()) {
                    if (TextUtils.isEmpty(item.getContainer())
                            || item.getContainer().equals("F1"))
                        bannerItems.add(item);
                }

                bannerAdapter = new BannerAdapter(getActivity());
                bannerAdapter.setDatas(bannerItems);
                bannerAdapter
                        .setOnBannerItemClickListener(new BannerAdapter.OnBannerItemClickListener() {

                            @Override
                            public void onBannerItemClick(SysViewsItem item,
                                    int type, int position) {
                                // content_type 1 opens the link in WebActivity, passing true only
                                // when a profile exists; type 2 treats content_link as an activity
                                // class name within this app's package and starts it, printing the
                                // stack trace if that fails; other types do nothing.
                                if (item.getContent_type() == 1) {
                                    if (CoreData.sharedInstance()
                                            .getProfileData() != null) {
                                        WebActivity.show(getActivity(),
                                                item.getContent_link(), true);
                                    } else {
                                        WebActivity.show(getActivity(),
                                                item.getContent_link(), false);
                                    }
                                } else if (item.getContent_type() == 2) {
                                    try {
                                        Intent it = new Intent();
                                        it.setClassName(getActivity(),
                                                item.getContent_link());
                                        startActivity(it);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                initViewFlow();
            }
        }

        /**
         * Binds the adapter, sets the side buffer to the item count and a 4500 ms auto-advance
         * span, selects the first banner and rebuilds one indicator dot per item with 15-pixel
         * gaps. With one item or none, no dots are drawn and the auto timer is stopped.
         */
        void initViewFlow() {
            if (bannerAdapter == null || view_flow == null)
                return;

            view_flow.setAdapter(bannerAdapter);
            view_flow.setmSideBuffer(bannerItems.size());
            view_flow.setTimeSpan(4500);
            view_flow.setSelection(0);
            view_flow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
                @Override
                public void onSwitched(View view, int position) {
                    // The switched position is reduced modulo the item count to pick the dot: with
                    // 3 banners, position 4 selects dot 1. With one banner or none there are no
                    // dots, so it returns at once, and it stops at the first dot it cannot find.
                    int size = bannerItems.size();
                    if (size <= 1)
                        return;
                    for (int i = 0; i < size; i++) {
                        ImageView imageView = (ImageView) indicator
                                .getChildAt(i);
                        if (imageView == null) {
                            return;
                        }
                        imageView.setSelected(i == (position % size));
                    }
                }
            });

            // Old dots are removed before the count check, so shrinking to one banner leaves none.
            indicator.removeAllViews();
            if (bannerItems.size() > 1) {
                view_flow.startAutoFlowTimer();

                for (int i = 0; i < bannerItems.size(); i++) {
                    ImageView imageView = new ImageView(getActivity());
                    imageView.setBackgroundResource(R.drawable.selector_indicator);
                    imageView.setSelected(i == 0);
                    LayoutParams params = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    if (i != 0)
                        params.leftMargin = 15;
                    indicator.addView(imageView, params);
                }
            } else {
                view_flow.stopAutoFlowTimer();
            }
        }

        /**
         * Fetches banners through the fragment's httpRequest when neither profile nor session
         * exists; the result is cast to SysViewsData and passed to onBanners, and a failure leaves
         * the carousel unchanged.
         */
        void requestBanner() {
            SysViews req = new SysViews();
            httpRequest(req, new OnHttpResult() {

                @Override
                public void OnHttpSuccess(int statusCode, Object data) {
                    SysViewsData svd = (SysViewsData) data;
                    onBanners(svd);
                }

                @Override
                public void OnHttpFailure(int statusCode, String content) {
                }
            });
        }

    }

    /**
     * Receives touches from the fragment's root view, wired in init, and returns whatever the
     * detector returns for them.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gd.onTouchEvent(event);
    }

    /**
     * Each gesture starts here, so clearing scrollHandled lets the next drag open a screen again.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        Log.v(TAG, "onDown");
        scrollHandled = false;
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        Log.v(TAG, "onShowPress");
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Log.v(TAG, "onSingleTapUp");
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        Log.v(TAG, "onScroll");
        Log.v(TAG, "e1" + e1.getX());
        Log.v(TAG, "e2" + e2.getX());
        // Mostly horizontal movement opens a screen, because FLING_MIN_DISTANCE is 0. onScroll
        // fires many times during one drag, so scrollHandled, reset in onDown, lets a single
        // gesture open at most one screen. Mostly vertical movement opens nothing.
        if (scrollHandled
                || Math.abs(e1.getX() - e2.getX()) <= Math.abs(e1.getY() - e2.getY())) {
            return false;
        }
        // e1 is the down event and e2 the current one: a leftward drag opens the profile screen
        // sliding right to left, a rightward drag opens the nearby screen sliding left to right.
        // With a down at x=300, now at x=220 and a vertical change of 10, 80 > 10 and 300 - 220 >
        // 0, so MyInfomationActivity opens.
        if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE) {
            scrollHandled = true;
            Intent intent = new Intent(this, MyInfomationActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.in_righttoleft,
                    R.anim.out_righttoleft);
        } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE) {
            scrollHandled = true;
            Intent intent = new Intent(this, NearByActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.in_lefttoright,
                    R.anim.out_lefttoright);
        }
        // Both branches, and a drag with no horizontal change, report the scroll as not consumed.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Log.v(TAG, "onLongPress");
    }

    /**
     * Flings open nothing; the swipe decision is made in onScroll during the move, before a fling
     * is reported when the finger lifts.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        Log.v(TAG, "onFling");
        return false;
    }

}
