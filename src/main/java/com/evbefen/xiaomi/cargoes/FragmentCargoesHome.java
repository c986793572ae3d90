/*
 * Builds the cargo home screen. It sizes a banner carousel to the screen width, wires four action
 * buttons, and shows two order counts as badges. init loads the layout, attaches listeners and
 * badges, and fires one banner request; onResume and refresh reload the counts. When the banner
 * response arrives, onBanners filters the items and calls initViewFlow to attach the carousel and
 * its indicator dots. A profile with user_type 1 is handled differently in three places: it
 * changes the labels and hidden views, which counts fill the badges, and where the two order
 * buttons lead.
 */
package com.evbefen.xiaomi.cargoes;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.common.BannerAdapter;
import com.evbefen.xiaomi.common.WebActivity;
import com.evbefen.xiaomi.protocol.CargoHome;
import com.evbefen.xiaomi.protocol.SysViews;
import com.evbefen.xiaomi.util.SpeakManager;
import com.evbefen.xiaomi.view.ViewFlow;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;

public class FragmentCargoesHome extends FragmentBase {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init looks views up on rootView, so the layout must be set before init runs; the same
        // rootView is what this method returns.
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragment_goods_home);
        init(savedInstanceState);
        return rootView;
    }

    /**
     * These view references are filled in init and read by the click, data and banner methods
     * below.
     */
    View viewflow_layout;
    LinearLayout indicator;
    ViewFlow view_flow;
    View btn_order_new;
    View btn_order_in_task;
    View btn_changtu;
    View btn_tipei;
    View listen_line;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        viewflow_layout = (View)rootView.findViewById(R.id.viewflow_layout);
        view_flow = (ViewFlow) rootView.findViewById(R.id.view_flow);
        indicator = (LinearLayout) rootView.findViewById(R.id.indicator);

        // The banner area keeps a 720:400 shape at full width, for example 1080 px wide gives
        // 1080*400/720 = 600 px high; multiplying before dividing keeps the integer result exact.
        int w = this.getActivity().getWindowManager().getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, w*400/720);
        viewflow_layout.setLayoutParams(lp);

        btn_order_new = rootView.findViewById(R.id.btn_order_new);
        btn_order_in_task = rootView.findViewById(R.id.btn_order_in_task);
        btn_changtu = rootView.findViewById(R.id.btn_changtu);
        btn_tipei = rootView.findViewById(R.id.btn_tipei);
        listen_line = rootView.findViewById(R.id.listen_line);
        order_new = (TextView)rootView.findViewById(R.id.order_new);
        order_in_task = (TextView)rootView.findViewById(R.id.order_in_task);
        btn_order_new.setOnClickListener(clickListener);
        btn_order_in_task.setOnClickListener(clickListener);
        btn_changtu.setOnClickListener(clickListener);
        btn_tipei.setOnClickListener(clickListener);
        // The badges hang on the two label TextViews and stay hidden until displayData shows or
        // hides them from the counts.
        badgeNew = new BadgeView(getActivity(), order_new);
        badgeTask = new BadgeView(getActivity(), order_in_task);
        badgeNew.setBadgeBackgroundColor(getResColor(R.color.orange_color));
        badgeTask.setBadgeBackgroundColor(getResColor(R.color.orange_color));
        // A null profile is treated like any non-type-1 user, here and in displayData and the
        // click listener.
        if(coreData.getProfileData()!=null && coreData.getProfileData().getUser_type() == 1) {
            listen_line.setVisibility(View.GONE);
            btn_changtu.setVisibility(View.GONE);
            order_new.setText("未成交订单");
            order_in_task.setText("已成交订单");
        }
        // On this first pass bannerAdapter is still null, so initViewFlow returns at once;
        // onBanners calls it again once data arrives.
        requestBanners();
        initViewFlow();
    }

    void requestBanners(){
        SysViews req = new SysViews();
        req.setRequestTag(2);
        httpRequest(req, new OnHttpResult() {
            @Override
            public void OnHttpSuccess(int tag, Object data) {
                // A null response or null item list leaves the current banners untouched; a
                // failure only shows a toast.
                if (data != null && ((SysViews.SysViewsData)data).getItems() != null) {
                    onBanners((SysViews.SysViewsData)data);
                }
            }

            @Override
            public void OnHttpFailure(int tag, String error) {
                showToast(error);
            }
        }, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts are reloaded every time the fragment resumes; the last argument false is passed
        // on as the waiting flag.
        requestHome(false);
    }

    public void onShow() {
        // Any exception here, such as the view not being found, is swallowed so that focusing the
        // intro text can never fail the caller.
        try {
            final TextView introText = (TextView) rootView.findViewById(R.id.introText);
            introText.requestFocus();
        }catch (Exception e){}
    }

    @Override
    public void refresh(){
        requestHome(false);
    }

    // 请求数据
    void requestHome(boolean waiting){
        CargoHome req = new CargoHome();
        // On failure the network error state and the message are both shown; on success the data
        // is cast and handed straight to displayData, which accepts null.
        httpRequest(req, new OnHttpResult() {
            @Override
            public void OnHttpSuccess(int tag, Object data) {
                displayData((CargoHome.CargoHomeData)data);
            }

            @Override
            public void OnHttpFailure(int tag, String error) {
                showNetDataError();
                showToast(error);
            }
        }, waiting);
    }

    // 显示数据
    void displayData(CargoHome.CargoHomeData data){
        // Null data leaves both badges as they were.
        if (data != null) {
            // Type 1 users see the unDeal and deal counts, others see sell and buy; a count of
            // zero or less hides its badge, while for example unDeal = 3 shows "3".
            if(coreData.getProfileData()!=null && coreData.getProfileData().getUser_type() == 1) {
                if (data.getUnDeal() > 0) {
                    badgeNew.setText(Integer.toString(data.getUnDeal()));
                    badgeNew.show();
                } else {
                    badgeNew.hide();
                }
                if (data.getDeal() > 0) {
                    badgeTask.setText(Integer.toString(data.getDeal()));
                    badgeTask.show();
                } else {
                    badgeTask.hide();
                }
            }else{
                if (data.getSell() > 0) {
                    badgeNew.setText(Integer.toString(data.getSell()));
                    badgeNew.show();
                } else {
                    badgeNew.hide();
                }
                if (data.getBuy() > 0) {
                    badgeTask.setText(Integer.toString(data.getBuy()));
                    badgeTask.show();
                } else {
                    badgeTask.hide();
                }
            }
        }
    }

    TextView order_new;
    TextView order_in_task;
    BadgeView badgeNew;
    BadgeView badgeTask;

    /**
     * One listener serves all four buttons and dispatches on the clicked view's id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_order_new:
                    // The list mode passed to CargoListActivity depends on user type: 2 or 1 for
                    // type 1 users, 0 for the first button otherwise, while the second button
                    // sends other users to the bid history screen instead.
                    if(coreData.getProfileData()!=null && coreData.getProfileData().getUser_type() == 1){
                        // 未成交路单 2
                        CargoListActivity.show(getActivity(), 2);
                    }else {
                        // 托运人接口 0
                        CargoListActivity.show(getActivity(), 0);
                    }
                    break;
                case R.id.btn_order_in_task:
                    if(coreData.getProfileData()!=null && coreData.getProfileData().getUser_type() == 1){
                        // 已成交路单 1
                        CargoListActivity.show(getActivity(), 1);
                    }else {
                        BidHistoryActivity.show(getActivity());
                    }
                    break;

                case R.id.btn_changtu:
                    SellCargoActivity.show(getActivity());
                    break;

                // The bid list opens first, then a summary of the listening settings is spoken and
                // toasted; without a profile only the screen opens.
                case R.id.btn_tipei:
                    BidCargoListActivity.show(getActivity());
                    if (coreData.getProfileData() == null) {
                        break;
                    }
                    String text = "";
                    // Route names use '#' between routes and '-' between ends; they are rewritten
                    // to spaces and "到" so the speech reads naturally. Missing names read as an
                    // empty string.
                    String bizName = coreData.getProfileData().getBiz_scope_names() == null ? "" : coreData.getProfileData().getBiz_scope_names().replaceAll("#"," ").replaceAll("-","到");
                    // Status 0 reports listening as off, 1 and 2 each name one cargo kind for the
                    // routes, and 3 names both; any other value keeps text empty.
                    if(coreData.getProfileData().getNotify_status() == 0){
                        text = "您当前已关闭听单功能，点击右上角的听单设置可以打开";
                    }else if (coreData.getProfileData().getNotify_status() == 3) {
                        text = "根据您当前的经营线路和设置，将收听"+bizName+"的重货和泡货";
                    }else if (coreData.getProfileData().getNotify_status() == 1) {
                        text = "根据您当前的经营线路和设置，将收听"+bizName+"的重货";
                    }else if (coreData.getProfileData().getNotify_status() == 2){
                        text = "根据您当前的经营线路和设置，将收听"+bizName+"的泡货";
                    }
                    SpeakManager.defaultManager().speak(text, null);
                    showToast(text);
                    break;

                default: break;
            }
        }
    };

    /**
     * Writes into the same introText that onShow focuses, so the view must already be created when
     * this is called.
     */
    public void setWeather(String weather){
        final TextView introText = (TextView) rootView.findViewById(R.id.introText);
        introText.setText(weather);
    }

    BannerAdapter bannerAdapter;
    ArrayList<SysViews.SysViewsItem> bannerItems = new ArrayList<>();

    /**
     * The list is rebuilt on every response: only items with an empty container or container "F3"
     * are kept, so containers [null, "F3", "F1"] keep the first two.
     */
    public void onBanners(SysViews.SysViewsData data) {
        bannerItems.clear();
        for (SysViews.SysViewsItem item : data.getItems()) {
            if (TextUtils.isEmpty(item.getContainer()) || item.getContainer().equals("F3")) {
                bannerItems.add(item);
            }
        }
        // A fresh adapter replaces any earlier one before initViewFlow reattaches it.
        bannerAdapter = new BannerAdapter(getActivity());
        bannerAdapter.setDatas(bannerItems);
        bannerAdapter.setOnBannerItemClickListener(new BannerAdapter.OnBannerItemClickListener() {
            @Override
            public void onBannerItemClick(SysViews.SysViewsItem item, int parentPosition, int position) {
                // Type 1 opens content_link as a web page; type 2 treats content_link as an
                // activity class name in this app, and a launch failure is shown as a toast; other
                // types do nothing.
                if (item.getContent_type() == 1) {
                    WebActivity.show(getActivity(), item.getContent_link(), true);
                }else if(item.getContent_type() == 2){
                    try {
                        final Intent it = new Intent();
                        it.setClassName(getActivity(), item.getContent_link());
                        startActivity(it);
                    } catch (Exception e) {
                        showToast(e.toString());
                        e.printStackTrace();
                    }
                }
            }
        });
        initViewFlow();
    }

    /**
     * init ViewFlow indicator
     */
    void initViewFlow() {
        // Banners may not have arrived yet, so there is nothing to attach.
        if (bannerAdapter == null || view_flow == null) {
            return;
        }
        view_flow.setAdapter(bannerAdapter);
        // The side buffer is sized to the current number of banner items.
        view_flow.setmSideBuffer(bannerItems.size());
        view_flow.setTimeSpan(4500);
        view_flow.setSelection(0); // 设置初始位置
        view_flow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
            @Override
            public void onSwitched(View view, int position) {
                // 滚动图片下面的导航小圆点
                int size = bannerItems.size();
                // Dots exist only when there are two or more items, matching the loop below; the
                // position can run past the item count, so it is wrapped, for example size 3 and
                // position 7 select dot 1.
                if (size > 1) {
                    for (int i = 0; i < size; i++) {
                        final ImageView imageView = (ImageView) indicator.getChildAt(i);
                        imageView.setSelected(i == position % size);
                    }
                }
            }
        });
        // Old dots are cleared first so repeated banner responses do not stack extra indicators.
        indicator.removeAllViews();
        // With zero or one banner there are no dots and auto-scrolling is stopped.
        if (bannerItems.size() > 1) {
            view_flow.startAutoFlowTimer(); // 启动自动播放
            for (int i = 0; i < bannerItems.size(); i++) {
                final ImageView imageView = new ImageView(getActivity());
                imageView.setBackgroundResource(R.drawable.selector_indicator);
                imageView.setSelected(i == 0);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Every dot after the first gets 15 px of left spacing.
                if (i != 0)
                    params.leftMargin = 15;
                indicator.addView(imageView, params);
            }
        } else {
            view_flow.stopAutoFlowTimer(); // 停止自动播放
        }
    }

}
