/*
 * Shows a list of bid orders for a chosen origin and destination region, lets the user bid on or
 * reject them, and takes in orders pushed by intents. The activity hosts one BidListFragment.
 * Intents carry an "order" extra holding BidOrders.BidOrder as JSON, which is parsed and handed to
 * that fragment. While the fragment has no activity, it holds these orders in speakOrders,
 * singleOrders and newCDOrders. The first page result, marked by count still being -1, flushes
 * them into the list, speech and countdowns. Paging relies on before_order_id and count, and
 * network results go to callback objects that receive the fragment.
 */
package com.evbefen.xiaomi.bid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evbefen.http.HttpClient;
import com.evbefen.xiaomi.Const;
import com.evbefen.xiaomi.CoreData;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.AdapterBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.dialog.ForMeOrderDialog;
import com.evbefen.xiaomi.protocol.Bid;
import com.evbefen.xiaomi.protocol.BidOrders;
import com.evbefen.xiaomi.protocol.FirmInfo;
import com.evbefen.xiaomi.protocol.ProfileNotifyStatus;
import com.evbefen.xiaomi.protocol.QueryTruckOrder;
import com.evbefen.xiaomi.protocol.RefreshOrderStatus;
import com.evbefen.xiaomi.protocol.RejectOrder;
import com.evbefen.xiaomi.protocol.SysViews;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi.util.SoundUtil;
import com.evbefen.xiaomi.util.SpeakManager;
import com.evbefen.xiaomi.util.StartAnimatorUtils;
import com.evbefen.xiaomi.util.sound.AudioRecorder;
import com.evbefen.xiaomi.view.FilterTitleView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class BidActivity extends ActivityBase {
    /**
     * Starts the screen with no extras, so onCreate takes the handleNewOrder path, which returns
     * at once because there is no "order" string.
     */
    public static void show(Context ctx) {
        Intent it = new Intent(ctx, BidActivity.class);
        ctx.startActivity(it);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity. The order
     * JSON is parsed later in handleNewOrder.
     */
    public static void showNewOrder(Context ctx, String order) {
        Intent it = new Intent(ctx, BidActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra("order", order);
        ctx.startActivity(it);
    }

    /**
     * Same as showNewOrder, plus the "refresh" flag. In onCreate that flag routes to
     * handleSigleOrderForRefresh; in onNewIntent it also reloads the list first.
     */
    public static void showRefresh(Context ctx, String order) {
        Intent it = new Intent(ctx, BidActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra("refresh", true);
        it.putExtra("order", order);
        ctx.startActivity(it);
    }

    /**
     * The single hosted fragment. onNewIntent, the title button and both intent handlers
     * dereference it, so it must be assigned before any of them run.
     */
    BidListFragment fg = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addMyTitle();
        if (fg == null) {
            fg = new BidListFragment();
        }
        // The fragment is loaded before the intent is handled because both handlers call into fg.
        // If fg has no activity yet, its methods queue the order rather than showing it.
        loadFragment(fg);

        if (CoreData.sharedInstance().getLnbs() != null)
            CoreData.sharedInstance().getLnbs().clear();
        boolean refresh = getIntent().getBooleanExtra("refresh", false);
        if (refresh) {
            handleSigleOrderForRefresh();

        } else {
            handleNewOrder();
        }

    }

    @Override
    public void onDestroy() {
        fg = null;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        boolean refresh = intent.getBooleanExtra("refresh", false);
        if (refresh) {
            // count is 0 or more only after a page has arrived. Resetting it to 0, not -1, keeps
            // handleNewOrders from running again on the reload. Incoming orders are then inserted
            // into the list directly.
            if (fg.count >= 0) {
                fg.count = 0;
                fg.adapter.clear();
                fg.requestFilteredBidOrder();
            }
            handleSigleOrderForRefresh();

        } else {
            handleNewOrder();
        }
    }


    /**
     * Only orders with broadcast_type 4 lead anywhere: they reach handleSingleOrder, which shows
     * the dialog or queues the order. Here no new-order speech or countdown is started.
     */
    void handleSigleOrderForRefresh() {
        String content = getIntent().getStringExtra("order");
        if (!TextUtils.isEmpty(content)) {
            BidOrders.BidOrder order = JSON.parseObject(content, BidOrders.BidOrder.class);
            if (order != null) {
                if (order.getBroadcast_type() == 4) {
                    fg.handleSingleOrder(order);
                }
            }

        }
    }

    /**
     * A parse exception is printed and leaves order null, so nothing happens. Every parsed order
     * goes through fg.handleNewOrder for speech, list insertion and countdown. Type 4 orders also
     * play the single-order sound and open the dialog.
     */
    void handleNewOrder() {
        String content = getIntent().getStringExtra("order");
        if (!TextUtils.isEmpty(content)) {
            BidOrders.BidOrder order = null;
            try {
                order = JSON.parseObject(content, BidOrders.BidOrder.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (order != null) {
                fg.handleNewOrder(order);
                if (order.getBroadcast_type() == 4) {
                    SoundUtil.playSingleOrderSound();
                    fg.handleSingleOrder(order);
                }

            }
        }
    }

    /**
     * Builds the title bar: the left icon closes the screen. The right text opens the listen
     * settings screen, but only when profile data exists; otherwise it asks the fragment to show
     * its login prompt.
     */
    public void addMyTitle() {
        View titleView = (ViewGroup) getLayoutInflater().inflate(R.layout.title_text_text, null);

        ImageView backView = (ImageView) titleView.findViewById(R.id.title_left);
        TextView textView = (TextView) titleView.findViewById(R.id.title_text);
        TextView title_right = (TextView) titleView.findViewById(R.id.title_right);
        textView.setText("接活");
        title_right.setText("听单设置");
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(CoreData.sharedInstance().getProfileData() == null){
                    fg.showNeedLoginDialog(false);
                }else{
                    Intent it = new Intent(BidActivity.this, ReceiveOrderSettingsActivity.class);
                    startActivity(it);
                }
            }
        });
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the title view fills titleGroup in both
        // directions.
        titleGroup.addView(titleView, -1, -1);

    }

    /**
     * Holds the order list and all order state. Pushed orders arrive through handleNewOrder and
     * handleSingleOrder. Pages arrive through onBidList, bid results through onBid, and status
     * updates through onOrderStatus.
     */
    public static class BidListFragment extends FragmentBase {
        ListView list_view;
        AdapterBase<BidOrders.BidOrder> adapter = new OrderAdapter(this);
        boolean isClick = false;

        FilterTitleView titleView;

        /**
         * One instance is reused for every request and stored in CoreData each time. CoreData
         * therefore holds the same object this fragment changes.
         */
        CoreData.FiltedData lastFlitedData = new CoreData.FiltedData();

        /**
         * -1 until the first page result arrives; after that it holds data.getCount() from the
         * server. A positive value keeps the load-more footer. Several methods use count >= 0 as
         * the test for "first page loaded".
         */
        int count = -1;
        /**
         * Region codes of the current filter. When from_no and to_no are both 0, no region is
         * chosen, and both request methods return without sending.
         */
        int from_no;
        int to_no;

        View head_view;
        View loadMore;
        View listen_order;
        /**
         * Posts refreshRun once, 10 seconds after init. onDestroy removes it and sets the handler
         * to null.
         */
        Handler handler = new Handler();
        Runnable refreshRun = new RefreshRunnable(this);
        /**
         * Posted on cdhandler, not on handler. cdhandler is created lazily when the first
         * countdown starts.
         */
        Runnable cdRun = new CountdownRunnable(this);

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setContentView(R.layout.fragment_bid_truck_list);
            init(savedInstanceState);
            return rootView;
        }

        /**
         * On older platform versions, ListView requires header and footer views to be added before
         * setAdapter. That is why the footer and header go in first.
         */
        @Override
        public void init(Bundle savedInstanceState) {
            super.init(savedInstanceState);
            audioRecorder = new AudioRecorder(getActivity());
            // 初始化view
            titleView = (FilterTitleView) rootView.findViewById(R.id.filter_title_view);
            list_view = (ListView) rootView.findViewById(R.id.list_view);
            loadMore = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.list_footer_loadmore, null);
            list_view.addFooterView(loadMore);
            head_view = View.inflate(getActivity(), R.layout.header_view_layout, null);
            list_view.addHeaderView(head_view);
            // 设置list_view适配器
            list_view.setAdapter(adapter);
            // 设置区域筛选监听
            titleView.setOnRegionSelectListener(regionListener);

            // Restores the last region filter so the choice carries over between visits. Without
            // one, the title view shows its default text. Either way, from_no and to_no are read
            // back from the title view.
            CoreData.FiltedData data = coreData.getLastFlitedData();

            if (data != null) {
                titleView.setFrom_no(data.getFrom_no());
                titleView.setTo_no(data.getTo_no());
            } else {
                titleView.setRegionText();
            }

            from_no = titleView.getFrom_no();
            to_no = titleView.getTo_no();

            loadMore.setOnClickListener(new LoadMoreClickListener(this));
            list_view.setOnItemClickListener(new ItemClickListener(this));
            listen_order = rootView.findViewById(R.id.listen_order);
            listen_order.setOnClickListener(new ListenOrderClickListener(this));

            if (coreData.getProfileData() != null) {
                updateListenOrderButton(coreData.getProfileData().getNotify_status());
            }


            listen_order.setOnTouchListener(new ListenOrderTouchListener(this));

            hideMe();
            // The first page request goes out immediately. Orders pushed before its result arrives
            // stay queued until onBidList calls handleNewOrders.
            requestFilteredBidOrder();
            handler.postDelayed(refreshRun, 10 * 1000);
        }


        @Override
        public void refresh() {
            if (adapter.getCount() == 0) {
                requestFilteredBidOrder();
            }
        }


        /**
         * Loads the next page, starting after before_order_id. The loading flag stops a second
         * page request while one is marked in flight. This method sets the flag but never clears
         * it.
         */
        void requestFilteredOrder() {
            if (from_no == 0 && to_no == 0) {
                return;
            }
            if (loading) {
                return;
            }
            loading = true;
            lastFlitedData.setFrom_no(from_no);
            lastFlitedData.setTo_no(to_no);
            CoreData.sharedInstance().setLastFlitedData(lastFlitedData);

            QueryTruckOrder req = new QueryTruckOrder(before_order_id, from_no, to_no);
            httpRequest(req, new FilteredOrderCallback(this));
        }

        /**
         * Full reload of the first page. It empties the adapter before sending, so the list stays
         * empty until the result comes back. Unlike requestFilteredOrder, it has no loading guard
         * and passes no before_order_id.
         */
        void requestFilteredBidOrder() {
            if (from_no == 0 && to_no == 0) {
                return;
            }
            lastFlitedData.setFrom_no(from_no);
            lastFlitedData.setTo_no(to_no);
            CoreData.sharedInstance().setLastFlitedData(lastFlitedData);
            adapter.clear();
            QueryTruckOrder req = new QueryTruckOrder(from_no, to_no);
            httpRequest(req, new FilteredBidOrderCallback(this));
        }

        /**
         * Id of the last order in the latest page, or 0 when that page was empty. For example, ids
         * 105, 103, 101 set it to 101, and the next page starts after 101.
         */
        int before_order_id;
        boolean loading;

        @Override
        public void onResume() {
            super.onResume();
            if (coreData.getProfileData() != null) {
                updateListenOrderButton(coreData.getProfileData().getNotify_status());
            }
        }

        /**
         * Non-null once a countdown loop has been posted, so later new orders only add CDOrder
         * entries.
         */
        Handler cdhandler;

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (handler != null) {
                handler.removeCallbacks(refreshRun);
                handler = null;
            }
            list_view = null;

            loadMore = null;
        }

        AudioRecorder audioRecorder;

        /**
         * Status 0 shows the icon and label for turning listening on; any other value shows
         * turning it off.
         */
        void updateListenOrderButton(int status) {
            ImageView image = (ImageView) listen_order.findViewById(R.id.listen_order_icon);
            TextView text = (TextView) listen_order.findViewById(R.id.listen_order_text);
            if (status == 0) {
                image.setImageResource(R.drawable.listen_order_open);
                text.setText("开启听单");
            } else {
                image.setImageResource(R.drawable.listen_order_close);
                text.setText("关闭听单");
            }
        }

        /**
         * Flips between 0 and 3. Status 0 sends 3, and any non-zero status, not only 3, sends 0.
         * The new value goes to the callback along with the request.
         */
        void reverseListenOrderStatus() {
            if (coreData.getProfileData() != null) {
                int status = coreData.getProfileData().getNotify_status();
                if (status == 0) {
                    status = 3;
                } else {
                    status = 0;
                }
                showLoading();
                ProfileNotifyStatus req = new ProfileNotifyStatus(status);
                HttpClient.put(null, req.getFullUrl(), req.getPostData(), new NotifyStatusCallback(this, status));
            }
        }

        /**
         * Picking a region reloads the first page. Opening the picker hides the list and the
         * listen button. Cancelling shows them again only when the list has items; otherwise they
         * stay hidden behind the empty note.
         */
        FilterTitleView.OnRegionSelectListener regionListener = new FilterTitleView.OnRegionSelectListener() {

            @Override
            public void regionSelected() {
                from_no = titleView.getFrom_no();
                to_no = titleView.getTo_no();
                requestFilteredBidOrder();
            }

            @Override
            public void regionViewDisplayed() {
                list_view.setVisibility(View.GONE);
                listen_order.setVisibility(View.GONE);
            }

            @Override
            public void regionCanceled() {
                if (adapter.getCount() > 0) {
                    list_view.setVisibility(View.VISIBLE);
                    listen_order.setVisibility(View.VISIBLE);
                }
            }
        };


        @Override
        protected void onBroadcastReceiverListener(Context context, Intent intent) {
            // A bid_called broadcast with a positive order_id sets bid_status 2 on the first
            // matching order. notifyDataSetChanged is not called, so the row changes on its next
            // redraw. Other actions go to the base class.
            if (intent.getAction().equals("com.evbefen.xiaomi.bid_called")) {
                int orderId = intent.getIntExtra("order_id", 0);
                if (orderId > 0) {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        BidOrders.BidOrder bid = adapter.getItem(i);
                        if (bid.getOrder_id() == orderId) {
                            bid.setBid_status(2);
                            break;
                        }
                    }
                }
            } else {
                super.onBroadcastReceiverListener(context, intent);
            }

        }

        /**
         * The header stays only for items whose container is "TB". Any other item removes it. For
         * items [TB, X], the animation starts for the first item, and the header is then removed
         * because of the second.
         */
        void startAnimation() {
            if (coreData.getProfileData() != null && coreData.getProfileData().getViews() != null) {
                ArrayList<SysViews.SysViewsItem> items = coreData.getProfileData().getViews().getItems();
                if (items == null || items.size() == 0) {
                    list_view.removeHeaderView(head_view);
                    return;
                }
                for (SysViews.SysViewsItem item : items) {
                    if (!TextUtils.isEmpty(item.getContainer()) && item.getContainer().equals("TB")) {
                        StartAnimatorUtils.startAanimator(getActivity(), rootView, item.getView_url(),
                                new AnimatorCallback(this, item));
                    } else {
                        list_view.removeHeaderView(head_view);
                    }
                }
            }
        }

        /**
         * When data or its item list is null, the footer is removed and the method returns early.
         * count then stays unchanged, so queued orders are not flushed.
         */
        void onBidList(BidOrders.BidOrdersData data) {
            if (data == null) {
                list_view.removeFooterView(loadMore);
                return;
            }
            ArrayList<BidOrders.BidOrder> orders = data.getItems();
            if (orders == null) {
                list_view.removeFooterView(loadMore);
                return;
            }
            adapter.addDatas(data.getItems());

            if (orders.size() >= 1) {
                BidOrders.BidOrder order = orders.get(orders.size() - 1);
                before_order_id = order.getOrder_id();
                list_view.setVisibility(View.VISIBLE);
                listen_order.setVisibility(View.VISIBLE);
            } else {
                before_order_id = 0;
            }

            // Only the first page result flushes the orders queued before the list existed; count
            // is set just after this.
            if (count < 0) {
                handleNewOrders();
            }
            count = data.getCount();
            // The footer is removed before it is re-added so that it appears at most once and
            // stays last.
            list_view.removeFooterView(loadMore);

            if (count > 0) {
                list_view.addFooterView(loadMore);
            }
            if (adapter.getCount() > 0) {
                hideEmptyNote();

            } else {
                showEmptyNote("暂无数据哦", 0);
            }

        }

        /**
         * Order of the latest bid request. onBid updates this field, so if a second bid starts
         * before the first reply, that reply marks the second order.
         */
        BidOrders.BidOrder bidOrder;

        public void requestBid(BidOrders.BidOrder order) {
            bidOrder = order;
            Bid req = new Bid(order.getOrder_id());
            req.setRequestTag(1);
            httpRequest(req, new BidCallback(this));
        }

        /**
         * Non-null firm data means the bid won: a sound plays, the detail screen opens, and the
         * order is marked -1. Null data marks it 2 and shows a toast saying someone else took it.
         */
        void onBid(FirmInfo.FirmInfoData data) {
            if (data != null) {
                SoundUtil.playBidSuccessSound();
                BidDetailActivity.show(getActivity(), bidOrder, data);
                bidOrder.setOrder_status(-1);
                adapter.notifyDataSetChanged();

            } else {
                bidOrder.setOrder_status(2);
                adapter.notifyDataSetChanged();
                showToast("您慢了一步，这个订单已经被别人抢了");
            }
        }

        /***
         * 刷新状态为 1、2 或 -1 的订单状态，每次最多 30 个
         * */
        void refreshOrderStatus() {
            // order_time is parsed with this pattern in the device's default time zone. An order
            // whose time cannot be parsed is printed and skipped.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            ArrayList<Integer> arr = new ArrayList<Integer>();
            for (int i = 0; i < adapter.getCount(); i++) {
                BidOrders.BidOrder order = adapter.getItem(i);
                if (order.getOrder_status() == 1 || order.getOrder_status() == 2
                        || order.getOrder_status() == -1) {
                    try {
                        String bidOrderTime = order.getOrder_time();
                        Date bidOrderDate = sdf.parse(bidOrderTime);
                        long from = bidOrderDate.getTime();
                        long to = System.currentTimeMillis();
                        long deltaMs = to - from;
                        // 5 * 60 * 1000 = 300000 ms. An order placed 4 minutes ago (240000 ms) is
                        // included; one placed 6 minutes ago is not.
                        if (deltaMs <= 5 * 60 * 1000) { // 订单在5分钟以内的刷新状态
                            arr.add(order.getOrder_id());
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // The cap is checked only after a status-matching order, so the request holds
                    // at most 30 ids.
                    if (arr.size() >= 30) {
                        break;
                    }
                }
            }

            // With nothing to refresh, no request is sent.
            if (arr.size() == 0) {
                return;
            }

            refreshOrderStatus(arr);
        }

        void refreshOrderStatus(ArrayList<Integer> arr) {
            RefreshOrderStatus req = new RefreshOrderStatus(arr);
            req.setRequestTag(2);
            httpRequest(req, new RefreshStatusCallback(this), false);
        }

        /**
         * Each key of the JSON object is an order id and each value is a status, both parsed as
         * integers. A non-numeric key or value throws NumberFormatException. Only the first
         * matching order is updated, and the list is redrawn once at the end.
         */
        void onOrderStatus(JSONObject data) {
            if (data == null) {
                return;
            }
            Set<Map.Entry<String, Object>> ens = data.entrySet();
            for (Map.Entry<String, Object> entry : ens) {
                int oid = Integer.parseInt(entry.getKey().toString());
                int status = Integer.parseInt(entry.getValue().toString());
                for (int i = 0; i < adapter.getCount(); i++) {
                    BidOrders.BidOrder order = adapter.getItem(i);
                    if (order.getOrder_id() == oid) {
                        order.setOrder_status(status);
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }

        /**
         * Queues shared by the methods below. In newCDOrders, startMs stays 0 until a countdown
         * has begun. speakOrders waits in FIFO order for speech. singleOrders waits for the
         * fragment to attach before its dialogs are shown.
         */
        ArrayList<CDOrder> newCDOrders = new ArrayList<>();
        ArrayList<BidOrders.BidOrder> speakOrders = new ArrayList<>();
        ArrayList<BidOrders.BidOrder> singleOrders = new ArrayList<>();

        /**
         * With no activity, the order waits in singleOrders until handleNewOrders shows it.
         */
        void handleSingleOrder(BidOrders.BidOrder order) {
            if (getActivity() == null) {
                singleOrders.add(order);
            } else {
                showSingleOrder(order);
            }

        }

        /**
         * With no activity, the order is queued for speech and countdown only. Otherwise it is
         * spoken now if nothing is being spoken, or else queued. Once a page has loaded, any
         * existing copy is removed, the order moves to the top and its countdown starts now.
         * Before that, the countdown entry keeps startMs 0 for handleNewOrders to fill in.
         */
        void handleNewOrder(BidOrders.BidOrder order) {
            if (getActivity() == null) {

                newCDOrders.add(new CDOrder(order.getOrder_id()));
                speakOrders.add(order);
            } else {
                if (speakOrder == null) {
                    speakOrder(order);
                } else {
                    speakOrders.add(order);
                }
                if (count >= 0) {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        BidOrders.BidOrder bo = adapter.getItem(i);
                        if (order.getOrder_id() == bo.getOrder_id()) {
                            adapter.remove(i);
                            break;
                        }
                    }
                    adapter.addFirst(order);
                    Date now = new Date();
                    CDOrder co = new CDOrder(order.getOrder_id());
                    co.startMs = now.getTime();
                    newCDOrders.add(co);
                    // The countdown loop is started only once; later orders just add their entries
                    // to newCDOrders.
                    if (cdhandler == null) {
                        cdhandler = new Handler();
                        cdhandler.postDelayed(cdRun, 200);
                    }
                } else {
                    newCDOrders.add(new CDOrder(order.getOrder_id()));
                }

            }
        }

        /**
         * Only broadcast_type 4 orders get the dialog; the listener is attached right after show.
         */
        void showSingleOrder(BidOrders.BidOrder order) {
            if (order.getBroadcast_type() == 4) {
                ForMeOrderDialog dlg = new ForMeOrderDialog();
                dlg.order = order;
                dlg.show(getFragmentManager(), "");
                dlg.setDialogListener(new ForMeDialogListener(this, dlg));
            }
        }

        protected void rejectOrder(final BidOrders.BidOrder order) {
            if (order == null) {
                return;
            }
            RejectOrder req = new RejectOrder(order.getOrder_id());
            httpRequest(req, new RejectCallback(this), false);
        }

        /**
         * Order being spoken now; null means no speech is running. speakType reads it, so it must
         * be set before speakType is called.
         */
        BidOrders.BidOrder speakOrder;

        /**
         * Type 1 speaks a heavy-cargo amount in tonnes; for example, amount 12 gives "有重货12吨".
         * Type 2 speaks a light-cargo amount in cubic metres. Type 0 speaks the truck length label
         * from Const.TruckLengthMap and the truck type. Any other type adds nothing.
         */
        String speakType(int type) {
            return type == 1 ? "有重货" + speakOrder.getCargo_amount() + "吨" :
                    type == 2 ? "有泡货" + speakOrder.getCargo_amount() + "方" :
                            type == 0 ? "需" + Const.TruckLengthMap.get(speakOrder.getTruck_length()) + " " + speakOrder.getTruck_type() + "一辆" :
                                    "";
        }

        /**
         * Speech needs both regions to be found in RegionDb. If either is missing, speakOrder
         * stays unset and no SpeakOverCallback runs for this order, so speakOver is not called
         * from here.
         */
        void speakOrder(BidOrders.BidOrder order) {
            Region regionStart = RegionDb.getSingleton().getRegion(order.getFrom_no());
            Region regionEnd = RegionDb.getSingleton().getRegion(order.getTo_no());
            String from_name = order.getFrom_name();
            String to_name = order.getTo_name();
            int cargoType = order.getCargo_type();
            if (regionStart != null && regionEnd != null) {
                speakOrder = order;
                String voice;
                // Order type 3 always uses the region voice names. Other types prefer from_name
                // and to_name with dashes turned into spaces, so "A-B" becomes "A B", and fall
                // back to the region names when either is null.
                if (order.getOrder_type() == 3) {
                    voice = regionStart.getVoiceName(order.getOrder_type() == 3) + "到" + regionEnd.getVoiceName(order.getOrder_type() == 3) + speakType(cargoType);
                } else {
                    if (from_name != null && to_name != null) {
                        voice = from_name.replace("-", " ").trim() + "到" + to_name.replace("-", " ").trim() + speakType(cargoType);
                    } else {
                        voice = regionStart.getVoiceName(order.getOrder_type() == 3) + "到" + regionEnd.getVoiceName(order.getOrder_type() == 3) + speakType(cargoType);
                    }
                }
                // A voice message takes priority: it adds only a spoken note. A text message is
                // read out only when there is no voice message.
                if (!TextUtils.isEmpty(order.getVoice_name())) {
                    voice += " 货主语音留言 ";
                } else if (!TextUtils.isEmpty(order.getMsg())) {
                    voice += " 货主留言 " + order.getMsg();
                }

                SpeakManager.defaultManager().speak(voice, new SpeakOverCallback(this));
            }
            // Type 4 orders get their own sound in the activity's handleNewOrder, so the new-order
            // sound is skipped here. It plays even when nothing was spoken.
            if (order.getBroadcast_type() != 4) {
                SoundUtil.playNewOrderSound();
            }
            adapter.notifyDataSetChanged();

        }

        /**
         * Called when speech ends. It clears the current order and speaks the oldest queued one,
         * which sets speakOrder again and continues the chain.
         */
        void speakOver() {
            speakOrder = null;
            if (speakOrders.size() > 0) {
                BidOrders.BidOrder order = speakOrders.get(0);
                speakOrders.remove(0);
                speakOrder(order);
            }
            adapter.notifyDataSetChanged();


        }

        /**
         * Runs once, on the first page result. Each queued speak order not already listed goes on
         * top, so queue [A, B] puts B above A. Speech then starts from the queue head if idle.
         * Single orders get their dialogs and are listed, then their queue is cleared. Countdowns
         * still at 0 start now.
         */
        void handleNewOrders() {
            if (speakOrders.size() > 0) {
                for (int i = 0; i < speakOrders.size(); i++) {
                    BidOrders.BidOrder order = speakOrders.get(i);
                    boolean have = false;
                    for (int j = 0; j < adapter.getCount(); j++) {
                        BidOrders.BidOrder bo = adapter.getItem(j);
                        if (bo.getOrder_id() == order.getOrder_id()) {
                            have = true;
                            break;
                        }
                    }
                    if (!have) {
                        adapter.addFirst(order);
                    }
                }
            }
            if (speakOrders.size() > 0 && speakOrder == null) {
                BidOrders.BidOrder order = speakOrders.get(0);
                speakOrders.remove(0);
                speakOrder(order);
            }
            for (int i = 0; i < singleOrders.size(); i++) {
                BidOrders.BidOrder order = singleOrders.get(i);
                showSingleOrder(order);
                boolean have = false;
                for (int j = 0; j < adapter.getCount(); j++) {
                    BidOrders.BidOrder bo = adapter.getItem(j);
                    if (bo.getOrder_id() == order.getOrder_id()) {
                        have = true;
                        break;
                    }
                }
                if (!have) {
                    adapter.addFirst(order);
                }
            }
            singleOrders.clear();

            if (newCDOrders.size() > 0) {
                Date now = new Date();
                long ms = now.getTime();
                for (int i = 0; i < newCDOrders.size(); i++) {
                    CDOrder co = newCDOrders.get(i);
                    if (co.startMs == 0) {
                        co.startMs = ms;
                    }
                }
                adapter.notifyDataSetChanged();
                if (cdhandler == null) {
                    cdhandler = new Handler();
                    cdhandler.postDelayed(cdRun, 200);
                }
            }

        }

        /**
         * The same move-to-top as in handleNewOrder, without speech or countdown. It is ignored
         * until the first page has arrived.
         */
        void insertOrderFirst(BidOrders.BidOrder order) {
            if (count >= 0) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    BidOrders.BidOrder bo = adapter.getItem(i);
                    if (order.getOrder_id() == bo.getOrder_id()) {
                        adapter.remove(i);
                        break;
                    }
                }
                adapter.addFirst(order);
            }

        }

        int lastX;
        int lastY;

        /**
         * Countdown entry for a newly arrived order. cdDown starts at 5, and startMs 0 means the
         * countdown has not begun.
         */
        public class CDOrder {
            public int orderId;
            public int cdDown = 5;
            public long startMs;

            public CDOrder(int orderId) {
                this.orderId = orderId;
            }
        }
    }

    public static class LocationNotificationBody {
        public int id;
        public String body;
    }

}
