/*
 * Shows one truck's detail page, for a truck in the user's exclusive fleet or for someone else's
 * truck. From it the user can delete or add the truck, switch a task on or off, trace or locate
 * the truck, call the driver and view certificates. The activity builds the title bar with a
 * delete action and hosts TruckDetailFragment, passing a truck id, a view-only flag and a truck
 * type through the launching intent. The fragment requests TruckDetail once its view exists and
 * keeps the reply in tdd, which its click handlers and request callbacks read. After a task or
 * truck change or a broadcast, it either reloads the detail or updates tdd and redraws the task
 * rows.
 */
package com.evbefen.xiaomi.mytrucks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.common.ComplaintActivity;
import com.evbefen.xiaomi.dialog.ActionDialog;
import com.evbefen.xiaomi.dialog.AgreementDialog;
import com.evbefen.xiaomi.dialog.CommonDialog;
import com.evbefen.xiaomi.dialog.ImagePagerDialog;
import com.evbefen.xiaomi.dialog.MenuDialog;
import com.evbefen.xiaomi.protocol.ApplyCellLocate;
import com.evbefen.xiaomi.protocol.LocateByCell;
import com.evbefen.xiaomi.protocol.TaskAdd;
import com.evbefen.xiaomi.protocol.TaskDelete;
import com.evbefen.xiaomi.protocol.TruckAdd;
import com.evbefen.xiaomi.protocol.TruckDelete;
import com.evbefen.xiaomi.protocol.TruckDetail;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.settings.IdentificationVerifyActivity;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.DateUtil;
import com.evbefen.xiaomi.view.SlidButton;

import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * @function 车辆详情（我的专属车详情、查看他人车详情）
 *
 */
public class TruckDetailActivity extends ActivityBase {

    /**
     * The hosted fragment; the title delete action and menuListener both forward to it.
     */
    TruckDetailFragment fg;

    /**
     * Takes the truck type before the id; no onlyView extra is put, so the fragment reads it as
     * false.
     */
    public static void show(Context ctx, int truckType, int tuckId) {
        Intent it = new Intent(ctx, TruckDetailActivity.class);
        it.putExtra("truckId", tuckId);
        it.putExtra("truck_type", truckType);
        ctx.startActivity(it);
    }

    /**
     * Builds the same intent as the first show overload but takes the id first; it needs its own
     * name because an overload of show with two int parameters already exists.
     */
    public static void show2(Context ctx,  int tuckId, int truckType) {
        Intent it = new Intent(ctx, TruckDetailActivity.class);
        it.putExtra("truckId", tuckId);
        it.putExtra("truck_type", truckType);
        ctx.startActivity(it);
    }

    /**
     * Also passes onlyView, which makes the fragment hide the add-truck button even for a truck
     * that is not yet in the fleet.
     */
    public static void show(Context ctx, int tuckId, boolean onlyView, int truckType) {
        Intent it = new Intent(ctx, TruckDetailActivity.class);
        it.putExtra("truckId", tuckId);
        it.putExtra("onlyView", onlyView);
        it.putExtra("truck_type", truckType);
        ctx.startActivity(it);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The right-hand title action deletes the truck after confirmation; it starts hidden, and
        // onTruckDetail shows it only for a friend truck.
        addNavTitle("车辆详情", "删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CommonDialog dlg = new CommonDialog();
                dlg.setContent("确定要将该车辆从我的专属车中删除吗？");
                dlg.show(getSupportFragmentManager(), "");
                dlg.setDialogListener(new DialogBase.DialogListener() {
                    @Override
                    public void OnDialogFinish(DialogBase dialog, Object result) {
                        // Only a confirmed dialog sends TruckDelete; cancelling leaves the truck
                        // in place.
                        if (dlg.isOk()) {
                            fg.deleteTruck();
                        }
                    }
                });
            }
        });
        hideTitleRightText(true);
        // The fields are assigned before the fragment is loaded; requestTruckDetail uses truckId
        // as soon as the fragment's view is created.
        fg = new TruckDetailFragment();
        fg.truckId = getIntent().getIntExtra("truckId", 0);
        fg.onlyView = getIntent().getBooleanExtra("onlyView", false);
        // init() reads "truck_type" again when the view is created.
        fg.addTaskType = getIntent().getIntExtra("truck_type", 3);
        loadFragment(fg);
    }

    @Override
    public void onDestroy() {
        fg = null;
        super.onDestroy();
    }

    /**
     * Does the work of the screen: binds views, loads the detail, and runs the task, locate,
     * trace, call, add and delete requests against truckId or tdd.getId().
     */
    public static class TruckDetailFragment extends FragmentBase {

        /**
         * truckId comes from the intent and keys the detail and truck delete requests; addTaskType
         * is the type sent when the truck is added to the fleet.
         */
        int truckId, addTaskType;
        /**
         * onlyView hides the add button. dialed is set when the driver is called while no task is
         * active, so onResume can offer to start a task when the user comes back.
         */
        boolean onlyView, dialed;
        /**
         * Latest TruckDetail reply. onCreateView calls hideMe before the request, and the success
         * callback calls showMe before storing it.
         */
        TruckDetail.TruckDetailData tdd;

        TextView truck_number, truck_length, truck_type, truck_status;
        TextView driver_name, run_cities, order_count, zan_count, locate_position, locate_time, cell_locate_status;
        TextView task_start, task_end, task_time;
        View idcardVerifty, cell_locate, cell_trace, idverify_detail_arrow, show_cert_text, show_cert;
        TextView idcard_status, btn_tousu;
        SlidButton task_slid;
        View task_title, cell_start, cell_end, cell_time, line_start, line_end, line_time;
        View call_truck, add_truck;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Order matters here: the layout must be set before init looks up views, and the views
            // must be bound before the request callback writes to them.
            super.onCreateView(inflater, container, savedInstanceState);
            setContentView(R.layout.fragment_truck_detail);
            init();
            hideMe();
            requestTruckDetail();
            return rootView;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        /**
         * Binds the views and wires the shared click listener and the task switch. Reading
         * truck_type again here overwrites whatever addTaskType the activity assigned.
         */
        void init() {
            addTaskType = getActivity().getIntent().getIntExtra("truck_type", 3);
            truck_number = (TextView) rootView.findViewById(R.id.truck_number);
            truck_length = (TextView) rootView.findViewById(R.id.truck_length);
            truck_type = (TextView) rootView.findViewById(R.id.truck_type);
            truck_status = (TextView) rootView.findViewById(R.id.truck_status);
            idcardVerifty = rootView.findViewById(R.id.fragment_idcardVerifty);
            idverify_detail_arrow = rootView.findViewById(R.id.idverify_detail_arrow);
            driver_name = (TextView) rootView.findViewById(R.id.driver_name);
            run_cities = (TextView) rootView.findViewById(R.id.run_cities);
            order_count = (TextView) rootView.findViewById(R.id.order_count);
            zan_count = (TextView) rootView.findViewById(R.id.zan_count);
            btn_tousu = (TextView) rootView.findViewById(R.id.btn_tousu);
            show_cert_text = rootView.findViewById(R.id.show_cert_text);
            show_cert = rootView.findViewById(R.id.show_cert);
            idcard_status = (TextView) rootView.findViewById(R.id.idcard_status);
            cell_locate_status = (TextView) rootView.findViewById(R.id.cell_locate_status);
            locate_position = (TextView) rootView.findViewById(R.id.locate_position);
            locate_time = (TextView) rootView.findViewById(R.id.locate_time);
            cell_locate = rootView.findViewById(R.id.cell_locate);
            cell_trace = rootView.findViewById(R.id.cell_trace);
            task_title = rootView.findViewById(R.id.task_title);
            task_slid = (SlidButton) rootView.findViewById(R.id.task_switch);
            task_start = (TextView) rootView.findViewById(R.id.task_start);
            task_end = (TextView) rootView.findViewById(R.id.task_end);
            task_time = (TextView) rootView.findViewById(R.id.task_time);
            cell_start = rootView.findViewById(R.id.cell_start);
            cell_end = rootView.findViewById(R.id.cell_end);
            cell_time = rootView.findViewById(R.id.cell_time);
            line_start = rootView.findViewById(R.id.line_start);
            line_end = rootView.findViewById(R.id.line_end);
            line_time = rootView.findViewById(R.id.line_time);
            call_truck = rootView.findViewById(R.id.call_truck);
            add_truck = rootView.findViewById(R.id.add_truck);

            show_cert_text.setOnClickListener(clickListener);
            show_cert.setOnClickListener(clickListener);
            btn_tousu.setOnClickListener(clickListener);
            cell_locate.setOnClickListener(clickListener);
            cell_trace.setOnClickListener(clickListener);
            call_truck.setOnClickListener(clickListener);
            add_truck.setOnClickListener(clickListener);
            // The switch starts off; updateTaskDisplay sets it from tdd.isIn_task once the detail
            // arrives.
            task_slid.setChecked(false);
            task_slid.setOnChangedListener(new SlidButton.OnChangedListener() {
                @Override
                public void OnChanged(View v, boolean CheckState) {
                    boolean currentEnabled = CheckState;
                    // Switching on adds a task starting now, but only for a friend truck that is
                    // not already in a task; switching off asks for confirmation before deleting
                    // an existing task.
                    if (currentEnabled) {
                        // A truck outside the user's fleet cannot hold a task, so only a toast is
                        // shown.
                        if (!tdd.isIs_friend()) {
                            showToast("他还不是您的专属车，不能添加任务");
                        } else if (!tdd.isIn_task()) {
                            // Sends a task with no regions or names and the current time; on
                            // success the detail is reloaded, and on failure the switch goes back
                            // to off.
                            addTaskTipei(null, null, DateUtil.nowDateTime(), null, null);
                        }
                    } else {
                        // Only an existing task needs deleting; if none is active, switching off
                        // does nothing more.
                        if (tdd.isIn_task()) {
                            final CommonDialog dlg = new CommonDialog();
                            dlg.setContent("确定要删除该车辆的任务吗？");
                            dlg.show(getFragmentManager(), "");
                            dlg.setDialogListener(new DialogBase.DialogListener() {
                                @Override
                                public void OnDialogFinish(DialogBase dialog, Object result) {
                                    if (dlg.isOk()) {
                                        deleteTask();
                                    } else {
                                        // On cancel the switch is set back to the task state the
                                        // server last reported.
                                        task_slid.setChecked(tdd.isIn_task());
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }

        @Override
        public void onResume() {
            super.onResume();
            // dialed is cleared on the first resume after the call, so the agreement dialog
            // appears once per call.
            if (dialed) {
                dialed = false;
                if (tdd.isIs_friend()) {
                    // For a friend truck the dialog names the truck by org name, and a task
                    // starting now is added whatever result the dialog finishes with.
                    AgreementDialog ad = new AgreementDialog();
                    ad.setTruck_number(tdd.getOrg_name());
                    ad.show(getFragmentManager(), "");
                    ad.setDialogListener(new DialogBase.DialogListener() {
                        @Override
                        public void OnDialogFinish(DialogBase dialog, Object result) {
                            addTaskTipei(null, null, DateUtil.nowDateTime(), null, null);
                        }
                    });
                }
            }
        }

        @Override
        protected void refresh() {
            requestTruckDetail();
        }
        
        void requestTruckDetail() {
            TruckDetail req = new TruckDetail(truckId);
            httpRequest(req, new OnHttpResult() {
                @Override
                public void OnHttpSuccess(int statusCode, Object result) {
                    // A success with no body counts as a failed load, and the page stays hidden.
                    if (result == null) {
                        showToast("获取车辆详情失败！");
                    } else {
                        showMe();
                        Log.v("xiaomi", "success");
                        onTruckDetail((TruckDetail.TruckDetailData) result);
                    }
                }

                @Override
                public void OnHttpFailure(int statusCode, String errResult) {
                    // Shows the network error state together with the server's message.
                    showNetDataError();
                    showToast(errResult);
                }
            });
        }

        /**
         * Copies the reply into the views, then sets the online status, the friend-only controls,
         * the cell-locate status and finally the task rows.
         */
        public void onTruckDetail(TruckDetail.TruckDetailData data) {
            tdd = data;
            truck_number.setText(tdd.getOrg_name());
            truck_length.setText(tdd.getTruck_length());
            truck_type.setText(tdd.getTruck_type());
            // Placeholder text; the online check below overwrites it in both branches.
            truck_status.setText("在线");
            
            // Id card status 1 shows the card number and makes the verify row not clickable. 0 and
            // 2 show the verify prompt. Any value other than 1 keeps the row clickable and shows
            // its arrow.
            if (tdd.getId_card_status()==0) {
                idcard_status.setText("尚未验证，马上验证？");
            }else if(tdd.getId_card_status()==1){
                idcard_status.setText(tdd.getId_card_no());
            }else if(tdd.getId_card_status()==2){
                idcard_status.setText("尚未验证，马上验证？");
            }
            if (tdd.getId_card_status() != 1) {
                idverify_detail_arrow.setVisibility(View.VISIBLE);
                idcardVerifty.setOnClickListener(clickListener);
            } else {
                idcardVerifty.setClickable(false);
                idverify_detail_arrow.setVisibility(View.GONE);
            }
            driver_name.setText(tdd.getName());
            // User type 1 shows a fixed label instead of routes. Other types show the business
            // scope names with each '#' turned into two spaces, so 'A#B' becomes 'A  B'.
            if (tdd.getUser_type()!=1) {
                run_cities.setText(tdd.getBiz_scope_names().replace("#", "  ").trim());
            }else{
               run_cities.setText("商户");
            }
            order_count.setText(Integer.toString(tdd.getBid_count()));
            zan_count.setText(Integer.toString(tdd.getPraise_count()));
            // The last address goes through AppUtil.addressFilter, and the last position time is
            // shown relative to now.
            locate_position.setText(AppUtil.addressFilter(tdd.getLast_address()));
            locate_time.setText(DateUtil.descPastFromUTC(tdd.getPoi_last_time()));
            task_start.setText(tdd.getTask_from());
            task_end.setText(tdd.getTask_to());
            task_time.setText(tdd.getTask_time());
    
            if (tdd.isOnline()) {
                truck_status.setText("在线");
                truck_status.setBackgroundResource(R.drawable.rect_frame_green);
                truck_status.setTextColor(getResources().getColor(R.color.car_online_color));
            } else {
                truck_status.setText("离线");
                truck_status.setBackgroundResource(R.drawable.rect_frame_gray);
                truck_status.setTextColor(getResources().getColor(R.color.car_offline_color));
            }
    
            // Friend trucks get the delete action, the call button and the task section; other
            // trucks get the add button instead.
            if (tdd.isIs_friend()) {
                getMyActivity().hideTitleRightText(false);
                call_truck.setVisibility(View.VISIBLE);
                add_truck.setVisibility(View.GONE);
                task_title.setVisibility(View.VISIBLE);
            } else {
                getMyActivity().hideTitleRightText(true);
                call_truck.setVisibility(View.GONE);
                add_truck.setVisibility(View.VISIBLE);
                task_title.setVisibility(View.GONE);
            }
            // View-only mode is checked after the friend branch, so it hides the add button even
            // for a truck outside the fleet.
            if (onlyView) {
                add_truck.setVisibility(View.GONE);
            }
            // Cell states: 0 means not opened (gray), 1 means waiting for the driver's Y reply
            // (text only, colours unchanged), 2 means opened (green). Any other value leaves the
            // label as it was.
            if (tdd.getCell_state()==0) {
                cell_locate_status.setText("未开通短信定位");
                cell_locate_status.setBackgroundResource(R.drawable.rect_frame_gray);
                cell_locate_status.setTextColor(getResources().getColor(R.color.car_offline_color));
            }
            if (tdd.getCell_state()==1) {
                cell_locate_status.setText("等待司机回复Y");
            }
            if(tdd.getCell_state()==2){
                cell_locate_status.setText("已开通短信定位");
                cell_locate_status.setBackgroundResource(R.drawable.rect_frame_green);
                cell_locate_status.setTextColor(getResources().getColor(R.color.car_online_color));
            }
            updateTaskDisplay();
        }

        void updateTaskDisplay() {
            // The switch follows the server's task flag. The from, to and time rows and their
            // dividers show only when a task is active and the truck is a friend.
            task_slid.setChecked(tdd.isIn_task());
            if (tdd.isIn_task() && tdd.isIs_friend()) {
                cell_start.setVisibility(View.VISIBLE);
                cell_end.setVisibility(View.VISIBLE);
                cell_time.setVisibility(View.VISIBLE);

                line_start.setVisibility(View.VISIBLE);
                line_end.setVisibility(View.VISIBLE);
                line_time.setVisibility(View.VISIBLE);

            } else {
                cell_start.setVisibility(View.GONE);
                cell_end.setVisibility(View.GONE);
                cell_time.setVisibility(View.GONE);
                line_start.setVisibility(View.GONE);
                line_end.setVisibility(View.GONE);
                line_time.setVisibility(View.GONE);
            }
        }

        // 删除专属车
        public void deleteTruck() {
            // Request tag 1 marks the truck delete; tags 2, 3 and 4 below mark task add, task
            // delete and truck add.
            TruckDelete req = new TruckDelete(truckId);
            req.setRequestTag(1);
            httpRequest(req, new OnHttpResult() {
                @Override
                public void OnHttpSuccess(int statusCode, Object result) {
                    Log.v("xiaomi", "success");
                    showToast("删除成功");
                    // The broadcast lets other screens drop the truck, then this screen closes,
                    // since the truck has left the user's fleet.
                    sendBroadcast("com.evbefen.xiaomi.truck_deleted");
                    getActivity().finish();
                }

                @Override
                public void OnHttpFailure(int statusCode, String errResult) {
                    showToast(errResult);
                }
            });
        }

        // 报告任务开始,增加任务
        public void addTask(Region from, Region to, String time) {
            // Both regions must be given. getDisplayName receives true only when the truck's user
            // type is 3.
            TaskAdd.TaskParam param = new TaskAdd.TaskParam();
            param.setFrom_no(from.getBestId());
            param.setTo_no(to.getBestId());
            param.setFrom_name(from.getDisplayName(tdd.getUser_type() == 3));
            param.setTo_name(to.getDisplayName(tdd.getUser_type() == 3));
            param.setDate_time(time);

            TaskAdd req = new TaskAdd(truckId, param);
            req.setRequestTag(2);
            httpRequest(req, new OnHttpResult() {
                @Override
                public void OnHttpSuccess(int statusCode, Object result) {
                    Log.v("xiaomi", "success");
                    showToast("任务添加成功");
                    refresh();
                }

                @Override
                public void OnHttpFailure(int statusCode, String errResult) {
                    showToast(errResult);
                    // On failure the switch goes back to off, because no task was created.
                    task_slid.setChecked(false);
                }
            });
        }

        // 报告任务开始,增加任务
        public void addTaskTipei(Region from, Region to, String time, String from_name, String to_name) {
            // Region ids are set only when both regions are given, and the names are copied as
            // passed; the calls in this class pass null for both, so only a time is sent.
            TaskAdd.TaskParam param = new TaskAdd.TaskParam();
            if (from != null && to != null) {
                param.setFrom_no(from.getBestId());
                param.setTo_no(to.getBestId());
            }
            param.setFrom_name(from_name);
            param.setTo_name(to_name);
            param.setDate_time(time);

            TaskAdd req = new TaskAdd(truckId, param);
            req.setRequestTag(2);
            httpRequest(req, new OnHttpResult() {
                @Override
                public void OnHttpSuccess(int statusCode, Object result) {
                    Log.v("xiaomi", "success");
                    showToast("任务添加成功");
                    refresh();
                }

                @Override
                public void OnHttpFailure(int statusCode, String errResult) {
                    showToast(errResult);
                    task_slid.setChecked(false);
                }
            });
        }

        // 删除任务
        public void deleteTask() {

            // The task delete is keyed on the detail's own id, not on the intent's truckId.
            TaskDelete req = new TaskDelete(tdd.getId());
            req.setRequestTag(3);
            httpRequest(req, new OnHttpResult() {
                @Override
                public void OnHttpSuccess(int statusCode, Object result) {
                    // Updates the local flag and redraws, without reloading the detail.
                    tdd.setIn_task(false);
                    updateTaskDisplay();
                }

                @Override
                public void OnHttpFailure(int statusCode, String errResult) {
                    showToast(errResult);
                }
            });
        }

        @Override
        protected void onBroadcastReceiverListener(Context context, Intent intent) {
            super.onBroadcastReceiverListener(context, intent);
            // An id-status change broadcast reloads the detail, so the verify row reflects the new
            // status.
            if ("com.evbefen.xiaomi.refresh_idstatus_changed".equals(intent.getAction())) {
                requestTruckDetail();
            }
        }

        public void addTruck() {
            // Adds the truck by its phone number as a string, with the type read from the intent
            // (3 by default).
            TruckAdd req = new TruckAdd(Long.toString(tdd.getPhone()), addTaskType);
            req.setRequestTag(4);
            httpRequest(req, new OnHttpResult() {
                @Override
                public void OnHttpSuccess(int statusCode, Object result) {
                    Log.v("xiaomi", "success");
                    onAddTruck((TruckAdd.TruckAddData) result);
                }

                @Override
                public void OnHttpFailure(int statusCode, String errResult) {
                    Log.v("xiaomi", "failed");
                    showToast(errResult);
                }
            });
        }

        public void onAddTruck(TruckAdd.TruckAddData data) {
            TruckAdd.TruckAddData tad = data;
            // A friend_id of -1 opens the recommendation dialog, with the phone number in orange
            // large text through Html.fromHtml; any other id counts as added.
            if (tad.getFriend_id() == -1) {
                String s = "您的火伴&nbsp;<font color=\"#ff8d1d\"><big>" + tdd.getPhone()
                        + "</big></font>&nbsp;还没有安装物流小秘，是否向他推荐一下呢?";
                CharSequence cs = Html.fromHtml(s);
                CommonDialog dlg = new CommonDialog();
                dlg.setContent(cs);
                dlg.show(getFragmentManager(), "");
            } else {
                // Reloads so the page switches to friend mode, and broadcasts so that other lists
                // can update.
                refresh();
                showToast("添加成功");
                sendBroadcast("com.evbefen.xiaomi.truck_added");
            }
        }

        public void applyCellLocate() {
            ApplyCellLocate req = new ApplyCellLocate(tdd.getId());
            req.setTargetId(10L);
            httpRequest(req, new OnHttpResult() {
                @Override
                public void OnHttpSuccess(int statusCode, Object result) {
                    Log.v("xiaomi", "success");
                    // Sets state 1 locally, so the locate menu offers the 'opening' item at once;
                    // the status label keeps its text until the next detail load.
                    tdd.setCell_state(1);
                    alert("申请成功！小秘会给" + tdd.getName() + "师傅发送一条短信，需要回复“Y”才能开通成功，建议您要求司机予以回复。（电信号码要在明天发送短信）");
                }

                @Override
                public void OnHttpFailure(int statusCode, String errResult) {
                    Log.v("xiaomi", "failed");
                    showToast(errResult);
                }
            });
        }
        /**
         * One listener for every clickable view, dispatched on view id. The first two ids share an
         * if/else chain and the rest are separate checks, but each view id matches only one of
         * them.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.cell_locate) {
                    if (!tdd.isIs_friend()) {
                        showToast("此车辆不是您的专属车，无法进行实时跟踪");
                    } else {
                        // The menu is shown only when the truck is offline. An online friend
                        // truck opens the live tracking.
                        if (tdd.isOnline()) {
                            TruckLocateActivity.show(getActivity(), tdd.getId(), tdd.getUser_type(),
                                    tdd.getName(), tdd.getCell_state(), tdd.getPhone());
                        } else {
                            // Menu for an offline friend truck: item 0 depends on the cell state,
                            // and item 1 sends the driver an SMS reminder.
                            final ActionDialog action = new ActionDialog();
                            ArrayList<String> menus = new ArrayList<String>();
                            if (tdd.getCell_state()==0) {
                                menus.add("邀请开通短信定位（免费）");   
                            }else if(tdd.getCell_state()==1){
                                menus.add("短信定位开通中");
                            }else{
                                menus.add("立即定位车辆（2蜜币/次）");
                            }
                            menus.add("发短信通知司机开启小秘");
                            action.setDialogListener(new DialogBase.DialogListener() {
                                @Override
                                public void OnDialogFinish(DialogBase dialog, Object result) {
                                    // Index 0 checks the cell state again at selection time: 0
                                    // applies for SMS location, 1 only repeats the waiting toast,
                                    // and any other state asks for confirmation before the paid
                                    // fix.
                                    if (action.getSelectedIndex() == 0) {
                                        if (tdd.getCell_state()==0) {
                                            applyCellLocate();
                                        }else if(tdd.getCell_state()==1){
                                            showToast("等待司机回复Y");
                                        }else{
                                            final CommonDialog dlg = new CommonDialog();
                                            dlg.setContent("要花费2蜜币获取司机的精准位置吗？（若定位不成功免费）");
                                            dlg.setLeft("取消");
                                            dlg.setRight("定位");
                                            dlg.show(getFragmentManager(), "");
                                            dlg.setDialogListener(new DialogBase.DialogListener() {
                                                @Override
                                                public void OnDialogFinish(DialogBase dialog, Object result) {
                                                    // A paid SMS fix; the detail is reloaded to show it.
                                                    if (dlg.isOk()) {
                                                        httpRequest(new LocateByCell(tdd.getId()), new OnHttpResult() {
                                                            public void OnHttpSuccess(int statusCode, Object r) {
                                                                // Marks the cached profile as out of date, since the
                                                                // fix spends the user's coins, then reloads the
                                                                // truck.
                                                                coreData.setProfileInvalid(true);
                                                                refresh();
                                                            }

                                                            public void OnHttpFailure(int statusCode, String errResult) {
                                                                showToast(errResult);
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        }
                                        
                                    } else {
                                        // The SMS body starts with the user's own org name in
                                        // square brackets.
                                        sendSms(Long.toString(tdd.getPhone()), "["+coreData.getProfileData().getOrg_name()+"]提醒您开启物流小秘，对接更多货源！");
                                    }
                                }
                            });
                            action.setMenus(menus);
                            action.show(getChildFragmentManager(), "");
                        }
                    }
                } else if (v.getId() == R.id.cell_trace) { // 查看历史轨迹
                    if (!tdd.isIs_friend()) {
                        showToast("此车辆不是您的专属车，不可查看轨迹图");
                    } else {
                        // The last three days, as TruckLocate's history button shows them.
                        Date now = new Date();
                        // The window starts 3 × 24 × 3600 × 1000 = 259,200,000 ms before now,
                        // computed in long, and ends now; DateUtil converts both ends to UTC form.
                        TaskTrackActivity.showTrack(getActivity(), truckId,
                                DateUtil.utcFromDate(new Date(now.getTime() - 3 * 24l * 3600l * 1000l)),
                                DateUtil.utcFromDate(now), tdd.getPhone());
                    }
                }
                // Calling a driver who has no active task sets dialed, so onResume offers the
                // agreement dialog when the user returns.
                if (v.getId() == R.id.call_truck) { // 联系司机
                    dialPhone(tdd.getPhone());
                    if (!tdd.isIn_task()) {
                        dialed = true;
                    }
                }
                if (v.getId() == R.id.add_truck) {
                    addTruck();
                }
                if (v.getId() == R.id.fragment_idcardVerifty) {
                    // Opens identity verification with truckId and the driver's name.
                    IdentificationVerifyActivity.show(getActivity(),truckId,tdd.getName());
                }
                // Both certificate views open the same two-image pager, showing the first and the
                // second certificate image in that order.
                if(v.getId()==R.id.show_cert || v.getId()==R.id.show_cert_text){
                    ImagePagerDialog dlg = new ImagePagerDialog();
                    ArrayList<String> urls = new ArrayList<String>();
                    urls.add(tdd.getCertimg1());
                    urls.add(tdd.getCertimg2());
                    dlg.setImageUrls(urls);
                    dlg.show(getFragmentManager(), "");
                }
                // The complaint screen gets the detail's id and the driver's name.
                if (v.getId() == R.id.btn_tousu) {
                    ComplaintActivity.show(getActivity(),tdd.getId(),tdd.getName());
                }
            }
        };

    }

    /**
     * Position 1 calls the fragment's deleteTruck directly, with no confirmation dialog.
     */
    MenuDialog.OnMenuItemClickListener menuListener = new MenuDialog.OnMenuItemClickListener() {
        @Override
        public void OnItemClicked(MenuDialog dlg, int position) {
            if (position == 0) {
                
            } else if (position == 1) {
                fg.deleteTruck();
            }
        }
    };
}
