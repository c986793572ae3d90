/*
 * Shows one freight bid order and handles the driver's reply to it. There are two paths. In the
 * immediate-bid path, firm info arrives with the intent, so the data is rendered at once and a
 * phone-call countdown starts. In the existing-bid path, the order, the firm and the driver's own
 * quote record are fetched from the server, and their callbacks render them. The activity keeps a
 * static reference to its latest instance. The nested fragment uses it to set the nav title and
 * the doNothing and hasQuote flags, which onBackPressed then reads together with the fragment's
 * countdown state. Every dialog reports back through one shared listener, keyed by integer tag: 1
 * is price, 2 is praise, 3 is quit.
 */
package com.evbefen.xiaomi.bid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.XMConfig;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.dialog.BidPriceDialog;
import com.evbefen.xiaomi.dialog.CommonDialogpriase;
import com.evbefen.xiaomi.dialog.DialogComplain;
import com.evbefen.xiaomi.dialog.ImagePagerDialog;
import com.evbefen.xiaomi.dialog.QuitBidDialog;
import com.evbefen.xiaomi.protocol.BidCalled;
import com.evbefen.xiaomi.protocol.BidOrders;
import com.evbefen.xiaomi.protocol.BidRecords;
import com.evbefen.xiaomi.protocol.Complaint;
import com.evbefen.xiaomi.protocol.FirmInfo;
import com.evbefen.xiaomi.protocol.OrderPraise;
import com.evbefen.xiaomi.protocol.Quote;
import com.evbefen.xiaomi.protocol.RequestBidByOrderId;
import com.evbefen.xiaomi.protocol.TruckOrderInfo;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi.util.DateUtil;
import com.evbefen.xiaomi.view.PlayVoiceView;

import java.util.ArrayList;
import java.util.Date;

/**
 * 抢单详情
 */
public class BidDetailActivity extends ActivityBase {


    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the same instance, so
     * a newer instance's reference survives an older one being destroyed. The fragment
     * dereferences it with no null check.
     */
    static BidDetailActivity bidDetailActivity;

    /**
     * Returns the static instance, or null once no instance is alive.
     */
    public static BidDetailActivity getBidSuccessActivity() {
        return bidDetailActivity;
    }

    /**
     * True while the driver has not yet acted on a new bid. Quoting, a titled price prompt or
     * dialing clears it, and expiry of the countdown sets it back to true. onBackPressed combines
     * it with isFinish and hasQuote to decide whether to prompt for a price.
     */
    boolean doNothing = true;

    /**
     * Set by setQuotePriceBtn when a positive quote is known; from then on, back press on a new
     * bid leaves without any dialog.
     */
    boolean hasQuote;//是否已经报过价

    View titleView;
    ImageView backView;
    TextView textView;

    /**
     * If the live instance already shows the same order id, it is finished first, so a fresh
     * instance with the new data replaces it. FLAG_ACTIVITY_NEW_TASK lets ctx be a non-activity
     * context. Without a firmInfo extra, onCreate sets newBid false and the fragment fetches
     * everything itself.
     */
    public static void show(Context ctx, BidOrders.BidOrder bidOrder) {
        if (bidDetailActivity != null && bidDetailActivity.fg != null
                && bidDetailActivity.fg.bidOrder.getOrder_id() == bidOrder.getOrder_id()) {
            bidDetailActivity.finish();
        }
        Intent it = new Intent(ctx, BidDetailActivity.class);
        it.putExtra("bidOrder", JSON.toJSONString(bidOrder));
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(it);
    }

    /**
     * 立即抢单
     *
     * @param ctx
     * @param bidOrder
     * @param firmInfo
     */
    public static void show(Context ctx, BidOrders.BidOrder bidOrder, FirmInfo.FirmInfoData firmInfo) {
        // Passing firmInfo makes onCreate set newBid true, which selects the countdown path. This
        // overload sets no NEW_TASK flag and finishes no existing instance, so ctx must be a
        // context that can start an activity without that flag, such as an Activity.
        Intent it = new Intent(ctx, BidDetailActivity.class);
        it.putExtra("bidOrder", JSON.toJSONString(bidOrder));
        it.putExtra("firmInfo", JSON.toJSONString(firmInfo));
        ctx.startActivity(it);
    }

    /**
     * Assigned in onCreate and nulled in onDestroy; when it is null, onBackPressed falls back to
     * the default behaviour.
     */
    BidSuccessFragment fg;


    /**
     * 拨电话抢单fragment
     */
    public static class BidSuccessFragment extends FragmentBase {

        /**
         * Container for the pickup distance row; it is shown only when a device location exists
         * and the order has a positive from_lon.
         */
        View load_distance_view;
        View destination_distance_view;
        TextView load_distance;
        TextView from_city;
        TextView to_city;
        TextView from_detail_address;
        TextView to_detail_address;
        TextView destination_distance;
        TextView time;
        TextView org_name;
        TextView org_address;
        PlayVoiceView message_voice;
        TextView zan;
        TextView truck_type;
        TextView truck_length;
        TextView bid_price;
        TextView message;
        TextView make_call;
        TextView _price;

        EditText editText;
        ImageView cert1;
        ImageView cert2;

        /**
         * Filled by the activity from the intent before the fragment's view is created. The
         * server's copy replaces it in requestOrderInfo.
         */
        BidOrders.BidOrder bidOrder;
        FirmInfo.FirmInfoData firmInfo;

        /**
         * Set by the activity when a firmInfo extra was parsed. It chooses direct rendering plus
         * countdown in init, which phone number is dialed, whether handleOrderStatus runs, and the
         * back-press rules.
         */
        boolean newBid;//是否立即抢单

        /**
         * Start time of the countdown. Because cdRun measures from here rather than counting
         * ticks, time spent paused still counts toward the timeout.
         */
        Date lastDate;

        float price;


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            // The layout must be set before init, because init looks up every view in rootView.
            setContentView(R.layout.fragment_bid_detail);
            init(savedInstanceState);
            return rootView;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        protected void onBroadcastReceiverListener(Context context, Intent intent) {
            super.onBroadcastReceiverListener(context, intent);
            // A deal broadcast closes the screen. getActivity() can be null if the fragment is
            // already detached, so it is checked first.
            if (intent != null && "ACTION_BID_DEAL".equals(intent.getAction())) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }

        @Override
        public void init(Bundle savedInstanceState) {
            super.init(savedInstanceState);
            cert1 = (ImageView) rootView.findViewById(R.id.fg_bid_detail_img_cert1);
            cert2 = (ImageView) rootView.findViewById(R.id.fg_bid_detail_img_cert2);
            message_voice = (PlayVoiceView) rootView.findViewById(R.id.fg_bid_detail_playvoice_message_voice);
            bid_price = (TextView) rootView.findViewById(R.id.fg_bid_detail_text_bid_price);
            _price = (TextView) rootView.findViewById(R.id.fg_bid_detail_text_price);
            destination_distance = (TextView) rootView.findViewById(R.id.fg_bid_detail_text_destination_distance);
            from_city = (TextView) rootView.findViewById(R.id.fg_bid_detail_text_from_city);
            from_detail_address = (TextView) rootView.findViewById(R.id.fg_bid_detail_text_from_detail_address);
            load_distance = (TextView) rootView.findViewById(R.id.fg_bid_detail_text_load_distance);
            make_call = (TextView) rootView.findViewById(R.id.fg_bid_detail_text_make_call);
            message = (TextView) rootView.findViewById(R.id.fg_bid_detail_text_message);
            org_address = (TextView) rootView.findViewById(R.id.fg_bid_detail_text_org_address);
            zan = (TextView) rootView.findViewById(R.id.fg_bid_detail_text_zan);
            truck_type = (TextView) rootView.findViewById(R.id.fg_bid_detail_text_truck_type);
            truck_length = (TextView) rootView.findViewById(R.id.fg_bid_detail_text_truck_length);
            to_detail_address = (TextView) rootView.findViewById(R.id.fg_bid_detail_text_to_detail_address);
            to_city = (TextView) rootView.findViewById(R.id.fg_bid_detail_text_to_city);
            time = (TextView) rootView.findViewById(R.id.fg_bid_detail_text_time);
            org_name = (TextView) rootView.findViewById(R.id.fg_bid_detail_text_org_name);
            load_distance_view = rootView.findViewById(R.id.fg_bid_detail_layout_load_distance);//起点距离
            destination_distance_view = rootView.findViewById(R.id.fg_bid_detail_layout_destination_distance);//终点距离view

            // Without an order, the views stay empty and no request or countdown is started.
            if (bidOrder == null) {
                showToast("获取订单数据失败");
                return;
            }

            // Immediate bid: the passed order and firm are rendered directly, and the button
            // starts at the full timeout until the first tick replaces the number.
            if (newBid) {
                if (firmInfo == null || bidOrder == null) {
                    showToast("数据错误");
                    return;
                }
                onOrderInfo();
                onFirmInfo();
                make_call.setText("电话联系(" + XMConfig.phoneCallTimeout() + "秒)");
                if (firmInfo != null) {
                    make_call.setText("电话联系(" + XMConfig.phoneCallTimeout() + "秒)");
                } else {
                    make_call.setText("电话联系(" + XMConfig.phoneCallTimeout() + "秒)");
                }
                lastDate = new Date();
                // The first tick comes after 200 ms. isCountDown lets onResume repost cdRun after
                // onPause has removed it.
                handler.postDelayed(cdRun, 200);
                isCountDown = true;
                isFinish = false;

            } else {

                if (bidOrder == null) {
                    showToast("数据错误");
                    return;
                }
                // Existing bid: hideMe keeps the content hidden until firm info arrives or a
                // positive quote record is found, since both callbacks call showMe.
                requestOrderInfo();
                requestFirmInfo();
                hideMe();
                requestBidItemByOrderId();

            }
        }

        /**
         * Maps order_status and bid_status to the title and the call button. A status of -1 with
         * bid_status 2 means waiting. A status of -1 with any other bid_status means abandoned,
         * and the button is grayed and disabled. Status 3 means success and 4 means closed
         * (disabled). Any other status, such as 1, keeps the title set in onCreate. Example:
         * order_status 4 with bid_status 2 skips the first chain and shows the closed title with
         * the button disabled. Nothing here re-enables the button.
         */
        void handleOrderStatus() {

            if (bidOrder.getOrder_status() == -1 && (bidOrder.getBid_status() == 2)) {
                bidDetailActivity.addNavTitle("抢单详情(等待成交)");
                make_call.setText("联系货主");
            } else if (bidOrder.getOrder_status() == -1 && (bidOrder.getBid_status() != 2)) {
                bidDetailActivity.addNavTitle("抢单详情(已放弃)");
                make_call.setText("联系货主");
                make_call.setBackgroundResource(R.color.color_btn_gray);
                make_call.setEnabled(false);
            }

            if (bidOrder.getOrder_status() == 3) {
                bidDetailActivity.addNavTitle("抢单详情(交易成功)");
                make_call.setText("联系货主");
            } else if (bidOrder.getOrder_status() == 4) {
                bidDetailActivity.addNavTitle("抢单详情(已关闭)");
                make_call.setText("联系货主");
                make_call.setEnabled(false);
                make_call.setBackgroundResource(R.color.color_btn_gray);
            }


        }

        /**
         * Set by makePhoneCall only when the call should count as a bid. onResume consumes it
         * once, after the user returns from the dialer.
         */
        boolean dialed;

        /**
         * Fetches this driver's bid record for the order. A positive quote_price is shown and the
         * content revealed. The cast truncates, so 1500.9 is shown as 1500.
         */
        void requestBidItemByOrderId() {
            RequestBidByOrderId req = new RequestBidByOrderId(bidOrder.getOrder_id());
            httpRequest(req, new OnHttpResult() {
                @Override
                public void OnHttpSuccess(int statusCode, Object data) {
                    BidRecords.RecordItem item = (BidRecords.RecordItem) data;
                    if (item != null) {
                        setQuotePriceBtn((int) item.getQuote_price());
                        showMe();
                    }
                }

                @Override
                public void OnHttpFailure(int statusCode, String content) {
                    showToast(content);
                }
            });
        }

        /**
         * A zero or negative price leaves the quote button as it is. Example: 800 hides bid_price,
         * so no second quote can start from it, and shows "报价金额:800元". Both flags are written on
         * the static activity instance.
         */
        final void setQuotePriceBtn(int quote_price) {
            if (quote_price > 0) {
                bidDetailActivity.hasQuote = true;
                bidDetailActivity.doNothing = false;
                String s = "报价金额:" + quote_price + "元";
                bid_price.setVisibility(View.GONE);
                _price.setVisibility(View.VISIBLE);
                _price.setText(s);
            }
        }


        @Override
        public void onResume() {
            super.onResume();
            // After a counted call: the title switches to waiting, the praise dialog opens and the
            // call is reported to the server. makePhoneCall already cleared isCountDown, so the
            // countdown branch cannot also run.
            if (dialed) {
                dialed = false;
                bidDetailActivity.addNavTitle("抢单详情(等待成交)");
                make_call.setText("联系货主");
                showPraiseDialog();
                setBidCalled();
            } else if (isCountDown) {
                // Reposting with no delay refreshes the label at once. The remaining time is
                // recomputed from lastDate, so it reflects the time spent away.
                handler.postDelayed(cdRun, 0);
            }
        }

        /**
         * isCountDown is true while ticks should run. isFinish becomes true once the countdown
         * expires or a call is made, and stays true.
         */
        boolean isCountDown;
        boolean isFinish;

        /**
         * The no-argument Handler binds to the creating thread's Looper, which is the main thread
         * here, so cdRun may touch views.
         */
        Handler handler = new Handler();

        /**
         * Tag 3 routes the choice back to dialogListener. Once the countdown is over or a call was
         * made, the phone option is hidden.
         */
        protected void showQuitBidDialog() {
            QuitBidDialog dialog = new QuitBidDialog();
            dialog.setIntTag(3);
            dialog.setDialogListener(dialogListener);
            dialog.setHidePhone(isFinish);
            dialog.show(getFragmentManager(), "");
        }

        /**
         * Tag 1 sends the entered price to requestQuotePrice. Only onBackPressed passes a
         * non-empty title, and clearing doNothing there makes the next back press leave instead of
         * prompting again.
         */
        protected void showBidPriceDialog(String title) {
            BidPriceDialog dialog = new BidPriceDialog();
            dialog.setIntTag(1);
            dialog.setTitle(title);
            if (!TextUtils.isEmpty(title)) {
                bidDetailActivity.doNothing = false;
            }
            dialog.setDialogListener(dialogListener);
            dialog.show(getFragmentManager(), "");
        }

        /**
         * Remaining time is the timeout minus whole elapsed seconds. Example: a timeout of 60 with
         * 12.7 s elapsed gives elapse 12 and remain 48, shown as "电话联系(48秒)". At zero or below,
         * the order is marked abandoned, the button is disabled, ticking stops and doNothing is
         * set true, so back press will prompt for a price. Polling every 200 ms keeps the shown
         * second within 200 ms of the real one.
         */
        Runnable cdRun = new Runnable() {
            @Override
            public void run() {
                Date dt = new Date();
                long elapse = ((dt.getTime() - lastDate.getTime()) / 1000);
                int remain = XMConfig.phoneCallTimeout() - (int) elapse;//剩余秒数
                if (remain <= 0) {
                    bidDetailActivity.addNavTitle("抢单详情(已放弃)");
                    make_call.setText("联系货主");
                    make_call.setBackgroundResource(R.color.color_btn_gray);
                    make_call.setEnabled(false);
                    isCountDown = false;
                    isFinish = true;

                    bidDetailActivity.doNothing = true;
                } else {
                    make_call.setText("电话联系(" + remain + "秒)");
                    handler.postDelayed(cdRun, 200);
                }
            }
        };

        @Override
        public void onPause() {
            // Pending ticks are removed so no view updates happen off-screen; isCountDown stays
            // set, so onResume restarts the ticks.
            handler.removeCallbacks(cdRun);
            super.onPause();
        }

        /**
         * 弹出是否点赞的对话框
         */
        private void showPraiseDialog() {
            // Tag 2 routes the choice back. This dialog uses the child fragment manager, unlike
            // the other dialogs here.
            if (bidOrder != null) {
                String tip = " 如果信息不实，请一定要猛戳“踩一下”投诉他哦";
                CommonDialogpriase dlg = new CommonDialogpriase();
                dlg.setIntTag(2);
                dlg.setContent(tip);
                dlg.setDialogListener(dialogListener);
                dlg.show(getChildFragmentManager(), "");
            }
        }

        /**
         * A new bid dials the firm's order phone; an existing bid dials the phone on the order. On
         * the new-bid path, firmInfo is non-null here, because the click listener is attached only
         * in onOrderInfo, after init's null check.
         */
        void makePhoneCall() {
            if (newBid) {
                dialPhone(firmInfo.getOrder_phone());
            } else {
                dialPhone(bidOrder.getPhone());
            }
            handler.removeCallbacks(cdRun);
            isCountDown = false;
            isFinish = true;
            bidDetailActivity.doNothing = false;

            // Only an open (1) or abandoned (-1) order with bid_status other than 2 counts as a
            // bid call. Example: with bid_status 2, the number is dialed but nothing is reported
            // or rated on return.
            if (bidOrder.getBid_status() != 2 && (bidOrder.getOrder_status() == 1 || bidOrder.getOrder_status() == -1)) {
                dialed = true;
            }
        }

        /**
         * Reasons are a fixed list. A request is sent only when the dialog ends with OK, and it
         * carries the chosen reason.
         */
        final void showComplainDialog() {
            DialogComplain dialogComplain = new DialogComplain();
            ArrayList<String> reasons = new ArrayList<>();
            reasons.add("不接电话");
            reasons.add("电话关停机");
            reasons.add("态度不好");
            reasons.add("货已订完");
            reasons.add("虚假信息");
            dialogComplain.setReasons(reasons);
            dialogComplain.setDialogListener(new DialogBase.DialogListener() {

                @Override
                public void OnDialogFinish(DialogBase dialog, Object obj) {
                    DialogComplain dlg = (DialogComplain) dialog;
                    if (dlg.isOk()) {
                        String reason = dlg.getComplainReason();
                        requestCompaint(reason);
                    }
                }
            });
            dialogComplain.show(getFragmentManager(), "");
        }

        /**
         * A price of zero or below is dropped without a request. On success, the call button is
         * re-enabled and turned green, because countdown expiry may have grayed it, and the
         * countdown stops. isFinish is left unchanged.
         */
        protected void requestQuotePrice(final float quotePrice) {
            if (quotePrice <= 0) {
                return;
            }
            Quote req = new Quote(bidOrder.getOrder_id(), quotePrice);
            httpRequest(req, new OnHttpResult() {
                @Override
                public void OnHttpSuccess(int statusCode, Object data) {
                    showToast("报价成功");
                    setQuotePriceBtn((int) quotePrice);

                    bidDetailActivity.addNavTitle("抢单详情(等待成交)");
                    make_call.setText("联系货主");
                    make_call.setEnabled(true);
                    make_call.setBackgroundResource(R.color.green_btn_color);
                    handler.removeCallbacks(cdRun);
                    isCountDown = false;
                }

                @Override
                public void OnHttpFailure(int statusCode, String content) {
                    showToast(content);
                }
            });

        }

        /**
         * Looks up the firm by the order's user id; on failure, the network-error state and the
         * server message are shown.
         */
        private void requestFirmInfo() {
            FirmInfo req = new FirmInfo(bidOrder.getUser_id());
            req.setRequestTag(3);
            httpRequest(req, new OnHttpResult() {
                @Override
                public void OnHttpSuccess(int statusCode, Object data) {
                    firmInfo = (FirmInfo.FirmInfoData) data;
                    onFirmInfo();
                }

                @Override
                public void OnHttpFailure(int statusCode, String content) {
                    showNetDataError();
                    showToast(content);
                }
            });
        }

        /**
         * Both this and onOrderInfo write zan, so whichever runs last decides the praise count
         * shown. It also reveals the content and loads both certificate images.
         */
        void onFirmInfo() {
            if (firmInfo != null) {
                zan.setText(Integer.toString(firmInfo.getPraise_count()));
                showMe();
                ImageLoader.getInstance().displayImage(firmInfo.getCertimg1(), cert1);
                ImageLoader.getInstance().displayImage(firmInfo.getCertimg2(), cert2);
            }
        }

        /**
         * Replaces bidOrder with the server's copy. The loading indicator is hidden in both
         * callbacks.
         */
        void requestOrderInfo() {
            showLoading();
            TruckOrderInfo req = new TruckOrderInfo(bidOrder.getOrder_id());
            httpRequest(req, new OnHttpResult() {
                @Override
                public void OnHttpSuccess(int statusCode, Object data) {
                    bidOrder = (BidOrders.BidOrder) data;
                    hideLoading();
                    onOrderInfo();
                }

                @Override
                public void OnHttpFailure(int statusCode, String content) {
                    showNetDataError();
                    showToast(content);
                    hideLoading();
                }
            });
        }

        /**
         * Fills the views from bidOrder. Region names come from RegionDb by from_no and to_no. The
         * order time is shown as hour and minute for today, and with the date otherwise. A text
         * message takes priority over a voice message; with neither, an empty text view is shown.
         * Click listeners are attached only here, so taps do nothing until order data has been
         * rendered.
         */
        void onOrderInfo() {
            if (bidOrder == null) {
                return;
            }
            int from_regionNo = bidOrder.getFrom_no();
            int to_regionNo = bidOrder.getTo_no();
            Region startRegion = RegionDb.getSingleton().getRegion(from_regionNo);
            Region endRegion = RegionDb.getSingleton().getRegion(to_regionNo);
            String from_city_name = startRegion.getDisplayString();
            String to_city_name = endRegion.getDisplayString();
            from_city.setText(from_city_name);
            to_city.setText(to_city_name);
            if (DateUtil.isToday(bidOrder.getOrder_time())) {
                time.setText(DateUtil.HMFromUTC(bidOrder.getOrder_time()));
            } else {
                time.setText(DateUtil.MDHMFromUTC(bidOrder.getOrder_time()));
            }
            org_name.setText(bidOrder.getOrg_name() + " " + bidOrder.getUser_name());
            org_address.setText(bidOrder.getOrg_address());
            zan.setText(Integer.toString(bidOrder.getPraise_count()));
            from_detail_address.setText(bidOrder.getFrom_name());
            to_detail_address.setText(bidOrder.getTo_name());
            if (!TextUtils.isEmpty(bidOrder.getMsg())) {
                message.setText(bidOrder.getMsg());
                message.setVisibility(View.VISIBLE);
                message_voice.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(bidOrder.getVoice_name())) {
                message_voice.setVisibility(View.VISIBLE);
                message.setVisibility(View.GONE);
                message_voice.setVoice_duration(bidOrder.getVoice_duration());
                message_voice.setOnClickListener(clickListener);
            } else {
                message_voice.setVisibility(View.GONE);
                message.setVisibility(View.VISIBLE);
                message.setText("");
            }

            make_call.setOnClickListener(clickListener);
            cert1.setOnClickListener(clickListener);
            cert2.setOnClickListener(clickListener);
            truck_type.setText(bidOrder.getTruck_type() + "");
            truck_length.setText(bidOrder.getTruck_length() + "");
            bid_price.setOnClickListener(clickListener);
            // A zero or negative from_lon is treated as no pickup coordinates.
            if (coreData.getLocation() != null && bidOrder.getFrom_lon() > 0) {//起点距离
                Location locStart = new Location("gps");
                locStart.setLatitude(bidOrder.getFrom_lat());
                locStart.setLongitude(bidOrder.getFrom_lon());
                // distanceTo gives a straight-line distance in metres, so 12345 m appears as
                // "12.3公里".
                float dist = locStart.distanceTo(coreData.getLocation()) / 1000;
                load_distance.setText(String.format("%.1f", dist) + "公里 ");
                load_distance_view.setVisibility(View.VISIBLE);
            } else {
                load_distance_view.setVisibility(View.GONE);
            }

            // km comes from the order itself and is not computed here; zero or less hides the row.
            if (bidOrder.getKm() > 0) {
                destination_distance.setText(String.format("%.1f", bidOrder.getKm()) + "公里");
                destination_distance_view.setVisibility(View.VISIBLE);
            } else {
                destination_distance_view.setVisibility(View.GONE);
            }

            /**
             *  更新订单状态
             */
            if (!newBid) {
                handleOrderStatus();
            }

        }

        /**
         * Dispatches on view id. Tapping either certificate opens the pager with both URLs. The
         * bid_price tap passes a null title, so doNothing stays as it is.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.fg_bid_detail_text_make_call) {
                    makePhoneCall();
                }
                if (v.getId() == R.id.fg_bid_detail_img_cert1 || v.getId() == R.id.fg_bid_detail_img_cert2) {
                    if (firmInfo != null) {//大图预览
                        ImagePagerDialog dlg = new ImagePagerDialog();
                        ArrayList<String> urls = new ArrayList<String>();
                        urls.add(firmInfo.getCertimg1());//图片URL
                        urls.add(firmInfo.getCertimg2());//图片URL
                        dlg.setImageUrls(urls);
                        dlg.show(getFragmentManager(), "");
                    }
                }

                if (v.getId() == R.id.fg_bid_detail_playvoice_message_voice) {
                    message_voice.downLoad2Play(bidOrder.getVoice_name());
                }
                if (v.getId() == R.id.fg_bid_detail_text_bid_price) {
                    showBidPriceDialog(null);
                }

            }
        };

        /**
         * Reports the call to the server. On success, bid_status becomes 2 locally, so a later
         * makePhoneCall no longer sets dialed, and a broadcast carries the order id to other
         * listeners.
         */
        void setBidCalled() {
            BidCalled req = new BidCalled(bidOrder.getOrder_id());
            req.setRequestTag(4);
            httpRequest(req, new OnHttpResult() {
                @Override
                public void OnHttpSuccess(int statusCode, Object data) {
                    bidOrder.setBid_status(2);
                    Intent action = new Intent("com.evbefen.xiaomi.bid_called");
                    action.putExtra("order_id", bidOrder.getOrder_id());
                    sendBroadcast(action);
                }

                @Override
                public void OnHttpFailure(int statusCode, String content) {
                    showToast(content);
                }

            });

        }

        /**
         * Sends a praise for the order and shows a toast with the result.
         */
        final void praise() {
            OrderPraise req = new OrderPraise(bidOrder.getOrder_id());
            req.setRequestTag(2);
            httpRequest(req, new OnHttpResult() {
                @Override
                public void OnHttpSuccess(int statusCode, Object data) {
                    showToast("已赞");
                }

                @Override
                public void OnHttpFailure(int statusCode, String content) {
                    showToast(content);
                }

            });
        }

        /**
         * Sends the order's user id, the order id, the chosen reason and a single-space
         * description.
         */
        final void requestCompaint(String reason) {
            Complaint req = new Complaint(bidOrder.getUser_id(), bidOrder.getOrder_id(), reason, " ");
            httpRequest(req, new OnHttpResult() {
                @Override
                public void OnHttpSuccess(int statusCode, Object data) {
                    showToast("您的投诉我们已经收到，小秘平台定会严肃处理");
                }

                @Override
                public void OnHttpFailure(int statusCode, String content) {
                    showToast(content);
                }
            });
        }

        String reason = null;
        String desc = null;
        AlertDialog dialog_judge = null;

        /**
         * Tag 2 branches on yourPoint: 1 sends a praise, 0 only shows a toast with no request, -1
         * opens the complaint list, and anything else just dismisses. Tag 3 branches on getWhich:
         * 0 dials, 1 opens the untitled price dialog and 3 finishes the activity; other values do
         * nothing.
         */
        DialogBase.DialogListener dialogListener = new DialogBase.DialogListener() {

            @Override
            public void OnDialogFinish(DialogBase dialog, Object obj) {
                if (dialog.getIntTag() == 1) {
                    BidPriceDialog dlg = (BidPriceDialog) dialog;
                    requestQuotePrice(dlg.getPrice());
                } else if (dialog.getIntTag() == 2) {
                    CommonDialogpriase dlg = (CommonDialogpriase) dialog;
                    if (dlg.yourPoint() == 1) {//点赞
                        dlg.dismiss();
                        praise();
                    } else if (dlg.yourPoint() == 0) {//点踩
                        dlg.dismiss();
                        showToast("评价成功");
                    } else if (dlg.yourPoint() == -1) {//投诉
                        dlg.dismiss();
                        showComplainDialog();
                    } else {//不评价
                        dlg.dismiss();
                    }

                } else if (dialog.getIntTag() == 3) {
                    QuitBidDialog dlg = (QuitBidDialog) dialog;
                    if (dlg.getWhich() == 0) {
                        makePhoneCall();
                    }
                    if (dlg.getWhich() == 1) {
                        showBidPriceDialog(null);
                    }
                    if (dlg.getWhich() == 3) {
                        getActivity().finish();
                    }
                }
            }
        };

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static reference is set before any fragment code can run, because the fragment uses
        // it for titles and flags.
        bidDetailActivity = this;
        // The title bar must exist before addNavTitle, which writes into textView.
        init();
        addNavTitle("抢单详情");
        // On recreation the system restores the old fragment without its fields, so they are set
        // again from the intent.
        fg = savedInstanceState == null ? new BidSuccessFragment() : (BidSuccessFragment) getSupportFragmentManager()
                .findFragmentByTag(BidSuccessFragment.class.getSimpleName());
        // The extras are parsed again on every creation, including recreation. Without a firmInfo
        // extra the result is null, which gives newBid false.
        fg.bidOrder = JSON.parseObject(getIntent().getStringExtra("bidOrder"), BidOrders.BidOrder.class);
        fg.firmInfo = JSON.parseObject(getIntent().getStringExtra("firmInfo"), FirmInfo.FirmInfoData.class);
        if (fg.firmInfo != null) {
            fg.newBid = true;
        } else {
            fg.newBid = false;
        }
        // On recreation, the restored fragment is already attached, so only a new fragment is
        // loaded.
        if (savedInstanceState == null) {
            loadFragment(fg);
        }
    }

    private void init() {
        // Inflates the shared title layout into the base class's titleGroup, keeping the back
        // arrow and title text for addNavTitle.
        titleView = (ViewGroup) getLayoutInflater().inflate(R.layout.title_normal, null);
        backView = (ImageView) titleView.findViewById(R.id.title_left);
        textView = (TextView) titleView.findViewById(R.id.title_text);
        titleGroup.addView(titleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }


    @Override
    public void addNavTitle(String title) {
        textView.setText(title);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Guards against clearing a newer instance that may have replaced this one.
        if (bidDetailActivity == this) {
            bidDetailActivity = null;
        }
        fg = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (fg == null) {
            super.onBackPressed();
        } else {
            if (fg.newBid) {
                if (doNothing && fg.isFinish && !hasQuote) {
                    fg.showBidPriceDialog("别放弃每次机会哦！");
                } else if (hasQuote) {
                    super.onBackPressed();
                } else {
                    if (fg.isFinish) {
                        super.onBackPressed();
                    } else {
                        fg.showQuitBidDialog();
                    }
                }

            } else {
                super.onBackPressed();
            }
        }

    }
}
