/*
 * Runs a cargo-order form in which the user picks an origin and a destination region, a cargo type
 * and an amount, and can attach either a typed note or a recorded voice message. Tapping a cell
 * opens an inline picker, and each picker's listener closes it again and stores the choice. Every
 * region choice re-queries how many lines match the route and shows that count on the submit
 * button. The message area's layout is kept in the static MESSAGE_STATUS, which the hold-to-talk
 * touch handlers, the delete button and the text dialog all set through setCellMessageStatus.
 * Submitting validates the form and, in audio mode, uploads the recording before building the
 * order; the built order is saved as the last cargo param, which init uses to prefill the next
 * visit.
 */
package com.evbefen.xiaomi.cargoes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.dialog.LeaveAMessageDialog;
import com.evbefen.xiaomi.protocol.CargoMatchCount;
import com.evbefen.xiaomi.protocol.NewCargo;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi.region.RegionView;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.sound.AudioRecorder;
import com.evbefen.xiaomi.view.PlayVoiceView;
import com.evbefen.xiaomi.view.TruckParamView;

/**
 * Thin host activity: it fixes the keyboard behaviour, adds the title bar with a right-hand
 * action, loads the form fragment, and closes itself on one broadcast action.
 */
public class SellCargoActivity extends ActivityBase {

    // 说话状态 没有、录音或者文本
    public static int MESSAGE_STATUS = 0;
    /**
     * The three states chain to 0, 1 and 2. Because MESSAGE_STATUS is static, it is shared by
     * every fragment instance and survives the fragment; submit reads it to decide whether to
     * upload audio first.
     */
    public static final int MESSAGE_STATUS_NO = 0;
    public static final int MESSAGE_STATUS_AUDIO = MESSAGE_STATUS_NO + 1;
    public static final int MESSAGE_STATUS_TEXT = MESSAGE_STATUS_AUDIO + 1;

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // Keeps the keyboard hidden on entry, and pans rather than resizes when it opens, so the
        // form layout is not squeezed.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        addNavTitle("零担专线", "卖货订单", new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                // The title bar's right action opens the cargo list with the argument 0.
                CargoListActivity.show(SellCargoActivity.this, 0);
            }
        });
        loadFragment(new SellCargoFragment());
    }

    @Override
    protected void onBroadcastReceiverListener(Context context, Intent intent) {
        super.onBroadcastReceiverListener(context, intent);
        // Base handling runs first; a null intent or any other action leaves the activity open.
        if (intent != null
                && "ACTION_FINISH_THE_FRONT_ACTIVITY".equals(intent.getAction())) {
            finish();
        }
    }

    /**
     * Holds all form state; every view field below is bound in init and initCellSound before any
     * listener can fire.
     */
    public static class SellCargoFragment extends FragmentBase {

        View cell_start;// 出发地CELL
        View cell_end;// 到达地CELL
        View cell_addition;// 附加选项
        View cell_sound;// 语音
        // --------------------------------------
        View cell_type;
        EditText count_edit;
        View btn_submit;
        TextView btn_submit_text;
        TruckParamView param_type;
        TextView count_type;

        /** 发货路线 **/
        RegionView region_start;
        RegionView region_end;
        Region startCity;
        Region endCity;
        // ------------音频模块start------------
        PlayVoiceView record_action_up;
        TextView record_action_down;
        TextView message_text;
        TextView msg_delete_btn;
        ImageView msg_show_dialog_btn;
        // ------------音频模块end-----------------
        int cargoType;
        /**
         * Boxed Float that only submit writes, after parsing the amount field; it stays 0 until
         * the first submit.
         */
        Float count = 0f;
        //音频文件名
        String voiceNameStr;
        // 音频时长

        int voice_duration;
        //文本消息
        String messageString;
        /**
         * Delete clears both the text and the voice state and resets the recorder if one exists,
         * because the recorder is only created on the first press of the record button. The play
         * view replays the recording, and the pencil button reopens the text dialog.
         */
        View.OnClickListener cellSoundListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.msg_delete_btn:
                        messageString = null;
                        message_text.setText("");
                        voiceNameStr = null;
                        voice_duration = 0;
                        if(recorder != null){
                            recorder.deleteOldFile();
                            recorder.stopPlay();	
                        }
                        setCellMessageStatus(MESSAGE_STATUS_NO);
                        break;
                    case R.id.record_action_up:
                        record_action_up.playVoice();
                        break;
                    case R.id.msg_show_dialog_btn:
                        showMessageDialog();
                        break;
                }
            }
        };
        /**
         * DOWN starts recording and returns true so the rest of the gesture reaches this view. UP
         * keeps the recording and CANCEL discards it. Every other action, such as MOVE while the
         * finger is held, polls onNoPermAndOverTime so a time limit or a missing permission is
         * noticed during the hold.
         */
        View.OnTouchListener cellSoundOnTouchListener = new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean result = true;
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    onActionDown();

                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    result = false;
                    onActionUP();

                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    result = false;
                    onCancel();
                } else {
                    result = false;
                    onNoPermAndOverTime();
                }
                return result;
            }
        };
        /**
         * Replaced with a fresh instance on each new press, so it always holds the latest
         * recording, which is the one upLoadVoice sends.
         */
        AudioRecorder recorder;
        // 是否没有录音权限
        boolean isNoPermission = false;
        // 是否点击录音
        boolean isStartRecord = false;
        /**
         * Cells only open their pickers here; closing is left to the region and param listeners
         * once a choice is made or cancelled.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.cell_type:// 类型选择
                        showCellContainer(cell_type);
                        break;
                    case R.id.cell_start:// 出发地
                        showCellContainer(cell_start);
                        break;
                    case R.id.btn_submit:// 提交订单
                        submit();
                        break;
                    case R.id.cell_end:// 目的地
                        showCellContainer(cell_end);
                        break;
                    case R.id.cell_addition:// 附加消息
                        showMessageDialog();
                        break;
                }
            }
        };
        /**
         * A blank note counts as no note: "   " passes the first isEmpty check, but trim() leaves
         * length 0, so the message is nulled and the cell returns to the idle state. Voice fields
         * are not touched here.
         */
        DialogBase.DialogListener dialogListener = new DialogBase.DialogListener() {

            @Override
            public void OnDialogFinish(DialogBase dialog, Object data) {
                LeaveAMessageDialog leaveAMessageDialog = (LeaveAMessageDialog) dialog;
                if (!TextUtils
                        .isEmpty(leaveAMessageDialog.editText.getText())) {
                    messageString = leaveAMessageDialog.editText.getText()
                            .toString();
                    if (!TextUtils.isEmpty(messageString)
                            && messageString.trim().length() > 0) {
                        message_text.setText(messageString);
                        setCellMessageStatus(MESSAGE_STATUS_TEXT);
                    } else {
                        messageString = null;
                        setCellMessageStatus(MESSAGE_STATUS_NO);
                    }

                } else {
                    messageString = null;
                    setCellMessageStatus(MESSAGE_STATUS_NO);

                }
            }
        };
        /**
         * Finds out which picker fired by reference comparison, then closes it, stores the region
         * and shows its display name. The match-count request that follows returns early until
         * both ends are set.
         */
        RegionView.RegionListener regionListener = new RegionView.RegionListener() {

            @Override
            public void regionSelected(RegionView view, Region region) {
                if (view == region_start) {
                    hideCellContainer(cell_start);
                    startCity = region;
                    TextView textView = (TextView) cell_start
                            .findViewById(R.id.detail_text);
                    textView.setText(startCity.getDisplayName(true));
                }

                if (view == region_end) {
                    hideCellContainer(cell_end);
                    endCity = region;
                    TextView textView = (TextView) cell_end
                            .findViewById(R.id.detail_text);
                    textView.setText(endCity.getDisplayName(true));
                }
                reqestMatchCount();
            }

            // Cancel only closes the picker; the earlier selection and its label are kept.
            @Override
            public void regionCancel(RegionView view) {
                if (view == region_start) {
                    hideCellContainer(cell_start);

                }

                if (view == region_end) {
                    hideCellContainer(cell_end);
                }
            }
        };
        /**
         * Only param type 2, the one set in init, is handled. The picker is closed on both confirm
         * and cancel; on confirm, the heavy label maps to cargoType 1 with the weight unit and the
         * bulky label to 2 with the volume unit. Any other label sets 0, which submit rejects.
         */
        TruckParamView.TruckParamViewListener paramListener = new TruckParamView.TruckParamViewListener() {

            @Override
            public void OnTruckParamViewFinish(TruckParamView sender,
                                               boolean isCancel) {
                if (sender.getParamType() == 2) {
                    hideCellContainer(cell_type);
                }

                if (!isCancel) {
                    if (sender.getParamType() == 2) {
                        String selectedItem = sender.getSelectedParam();
                        TextView textView = (TextView) cell_type
                                .findViewById(R.id.detail_text);
                        textView.setText(selectedItem);
                        if (selectedItem
                                .equals("重货")) {
                            cargoType = 1;
                            count_type.setText("吨");
                        } else if (selectedItem
                                .equals("泡货")) {
                            cargoType = 2;
                            count_type.setText("方");
                        } else {
                            cargoType = 0;
                        }
                    }

                }
            }
        };

        /**
         * init runs before rootView is returned, so every field and listener is in place by the
         * time the view is shown.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setContentView(R.layout.fragment_sell_cargo);
            init(savedInstanceState);
            return rootView;
        }

        /**
         * Binds views and wires listeners, then prefills from the last submitted order, or else
         * from the current city. Last, it installs the two-decimal amount filter and asks for the
         * match count.
         */
        @Override
        protected void init(Bundle savedInstanceState) {
            super.init(savedInstanceState);

            cell_start = rootView.findViewById(R.id.cell_start);
            cell_end = rootView.findViewById(R.id.cell_end);
            cell_addition = rootView.findViewById(R.id.cell_addition);
            // initCellSound below reassigns message_text to the voice cell's text view, and that
            // later binding is the one the rest of the class uses.
            message_text = (TextView) rootView
                    .findViewById(R.id.message_text);
            // --------------------------------------
            cell_type = rootView.findViewById(R.id.cell_type);
            count_edit = (EditText) rootView.findViewById(R.id.count_edit);
            btn_submit = rootView.findViewById(R.id.btn_submit);
            btn_submit_text = (TextView) rootView
                    .findViewById(R.id.btn_submit_text);
            param_type = (TruckParamView) rootView
                    .findViewById(R.id.param_type);
            count_type = (TextView) rootView.findViewById(R.id.count_type);
            region_start = (RegionView) rootView
                    .findViewById(R.id.region_start);
            region_end = (RegionView) rootView.findViewById(R.id.region_end);
            // Must run before the prefill below, which writes into message_text and needs the
            // voice cell's views to be bound.
            initCellSound();
        /*
         * 设置默认值
		 */

            cell_start.setOnClickListener(clickListener);
            cell_end.setOnClickListener(clickListener);
            cell_type.setOnClickListener(clickListener);
            btn_submit.setOnClickListener(clickListener);
            cell_addition.setOnClickListener(clickListener);
            region_start.setRegionListener(regionListener);
            region_end.setRegionListener(regionListener);

            // 可以默认为零担专线
            param_type.setParamType(2);
            param_type.setTruckParamlistener(paramListener);

            // 设置默认起始点
            NewCargo.NewCargoParam newCargoParam = coreData.getLastCargoParam();
            region_start.setMaxLevel(2);
            region_end.setMaxLevel(2);
            // Restores route, type, amount and note. A stored type of 1 shows the heavy label and
            // weight unit; any other value shows the bulky label and volume unit.
            if (newCargoParam != null) {
                startCity = RegionDb.getSingleton().getRegion(
                        newCargoParam.getFrom_no());
                TextView textView = (TextView) cell_start
                        .findViewById(R.id.detail_text);
                textView.setText(startCity.getDisplayName(true));
                region_start.setSelectedRegion(startCity);

                endCity = RegionDb.getSingleton().getRegion(
                        newCargoParam.getTo_no());
                TextView textView2 = (TextView) cell_end
                        .findViewById(R.id.detail_text);
                textView2.setText(endCity.getDisplayName(true));
                region_end.setSelectedRegion(endCity);

                cargoType = newCargoParam.getCargo_type();
                TextView textView3 = (TextView) cell_type
                        .findViewById(R.id.detail_text);
                if (cargoType == 1) {
                    textView3.setText("重货");
                    count_type.setText("吨");
                } else {
                    textView3.setText("泡货");
                    count_type.setText("方");
                }
                // Float.toString writes the stored amount back as, for example, "12.5" or "3.0".
                count_edit.setText(Float.toString(newCargoParam
                        .getCargo_amount()));

                message_text.setText(newCargoParam.getMsg());

            } else if (coreData.getCityId() != 0) {
                startCity = RegionDb.getSingleton().getRegion(
                        coreData.getCityId());
                TextView textView = (TextView) cell_start
                        .findViewById(R.id.detail_text);
                textView.setText(startCity.getDisplayName(true));
            }
            // selfChange skips exactly one callback, the one caused by this watcher's own
            // truncating setText, so that the rewrite is not processed again.
            count_edit.addTextChangedListener(new TextWatcher() {
                boolean selfChange = false;

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                    if (selfChange) {
                        selfChange = false;
                    } else {
                        try {

                            // The dot is escaped because split takes a regex. "12.345" splits to
                            // ["12","345"] and is cut to "12.34". "12." splits to ["12"] because
                            // trailing empty parts are dropped, so it is left alone, and "1.2.3"
                            // gives three parts, so it is not cut either.
                            String[] temp = s.toString().split("\\.");
                            // A leading "." becomes "0." with the caret placed after both
                            // characters. selfChange is not set here, so the nested callback
                            // checks "0." again; it splits to ["0"] and nothing more happens.
                            if (s.toString().startsWith(".")) {
                                count_edit.setText("0.");
                                count_edit.setSelection(2);
                            }

                            // 小数最多保留两位
                            if (temp.length == 2) {
                                String subString = temp[1];
                                if (subString.length() > 2) {
                                    subString = subString.substring(0, 2);
                                    selfChange = true;
                                    // The caret is kept where it was if it still fits the shorter
                                    // text, otherwise it goes to the end. For example, a caret at
                                    // 6 in "12.345" moves to 5 in "12.34".
                                    int deleteIndex = count_edit
                                            .getSelectionStart();
                                    count_edit.setText(temp[0] + "." + subString);
                                    if (deleteIndex < count_edit.length()) {
                                        count_edit.setSelection(deleteIndex);
                                    } else {
                                        count_edit.setSelection(count_edit
                                                .length());
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Sends a request only if the prefill restored both ends of the route.
            reqestMatchCount();
        }

        /**
         * @Description 初始化view
         */
        void initCellSound() {
            // Binds the message cell's views, shows the idle hold-to-talk label, and starts in the
            // no-message state. Buttons react to clicks, but recording is driven by touch so that
            // press and release can be told apart.
            cell_sound = rootView.findViewById(R.id.cell_sound);
            message_text = (TextView) cell_sound
                    .findViewById(R.id.use_truck_message_text);
            record_action_down = (TextView) cell_sound
                    .findViewById(R.id.record_action_down);
            record_action_up = (PlayVoiceView) cell_sound
                    .findViewById(R.id.record_action_up);
            msg_delete_btn = (TextView) cell_sound
                    .findViewById(R.id.msg_delete_btn);
            msg_show_dialog_btn = (ImageView) cell_sound
                    .findViewById(R.id.msg_show_dialog_btn);
            record_action_down.setText("按住说话给货主留言");
            record_action_down.setTextColor(getResColor(R.color.main_text_color));
            // 初始化 状态为默认 -- 0
            setCellMessageStatus(MESSAGE_STATUS_NO);

            msg_delete_btn.setOnClickListener(cellSoundListener);
            msg_show_dialog_btn.setOnClickListener(cellSoundListener);
            record_action_up.setOnClickListener(cellSoundListener);
            record_action_down.setOnTouchListener(cellSoundOnTouchListener);

        }

        /**
         * @param status 设置cellSound里面所有控件的显示和隐藏
         */
        void setCellMessageStatus(int status) {
            // Also writes the static MESSAGE_STATUS. Each state shows its own set of controls:
            // idle shows the record and note buttons, audio shows playback and delete, and text
            // shows the note and delete. Any value outside 0 to 2 changes nothing.
            switch (status) {
                case MESSAGE_STATUS_NO:
                    MESSAGE_STATUS = MESSAGE_STATUS_NO;
                    //文本消息
                    message_text.setVisibility(View.GONE);
                    //删除按钮
                    msg_delete_btn.setVisibility(View.GONE);
                    //按住录音
                    record_action_down.setVisibility(View.VISIBLE);
                    //录音完毕后播放
                    record_action_up.setVisibility(View.GONE);
                    //text消息
                    msg_show_dialog_btn.setVisibility(View.VISIBLE);
                    break;
                case MESSAGE_STATUS_AUDIO:
                    MESSAGE_STATUS = MESSAGE_STATUS_AUDIO;
                    message_text.setVisibility(View.GONE);
                    msg_delete_btn.setVisibility(View.VISIBLE);
                    record_action_down.setVisibility(View.GONE);
                    record_action_up.setVisibility(View.VISIBLE);
                    msg_show_dialog_btn.setVisibility(View.GONE);
                    break;
                case MESSAGE_STATUS_TEXT:
                    MESSAGE_STATUS = MESSAGE_STATUS_TEXT;
                    message_text.setVisibility(View.VISIBLE);
                    msg_delete_btn.setVisibility(View.VISIBLE);
                    record_action_down.setVisibility(View.GONE);
                    record_action_up.setVisibility(View.GONE);
                    msg_show_dialog_btn.setVisibility(View.GONE);
                    break;
            }

        }

        /**
         * @Description 重置录音按钮并设置cell的状态
         */
        void initSound(int status) {
            // Undoes the recording look that onActionDown applied (label, colour and background)
            // before switching the cell to the given state.
            record_action_down.setText("按住说话给货主留言");
            record_action_down.setTextColor(getResColor(R.color.main_text_color));
            record_action_down.setBackgroundResource(R.drawable.to_record_bg);
            setCellMessageStatus(status);

        }

        /**
         * 超过最大录音时间录完后后请求权限
         **/
        final void onNoPermAndOverTime() {
            // When the recorder reports that the maximum time was reached, the recording is
            // treated as finished: its duration is stored and the cell switches to audio. The flag
            // is then cleared so this happens once per recording. The permission result stored
            // here is what onActionUP later checks.
            try {
                // 超过最大时间录音完毕
                if (recorder.isOverMaxTime()) {
                    voice_duration = (int) recorder.getRecodeTime();
                    record_action_up.setVoice_duration(voice_duration);
                    initSound(MESSAGE_STATUS_AUDIO);
                    recorder.setOverMaxTime(false);
                }
                // 如果没有权限的话就不能进行录音操作
                if (recorder.isNoPermission()) {
                    isNoPermission = true;
                    initSound(MESSAGE_STATUS_NO);
                } else {
                    isNoPermission = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /** 取消录音 **/
        final void onCancel() {
            // Throws the recording away, returns to idle, and clears isStartRecord so the next
            // press can start a new recording.
            try {
                recorder.stopRecord();
                initSound(MESSAGE_STATUS_NO);
                isStartRecord = false;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * 录音结束后（当离开button）触发的行为 设置cell, 显示录音的时长
         **/
        protected void onActionUP() {
            // isStartRecord is cleared first, so the next press starts a new recording even if
            // stopping throws. The cell enters audio mode only if stopping succeeded and the last
            // permission poll found no problem. With no MOVE events there is no poll, so the
            // previous isNoPermission value applies.
            try {
                isStartRecord = false;
                boolean isSuccess = recorder.stopRecord();
                voice_duration = (int) recorder.getRecodeTime();
                // 检查是否开启录音的权限
                if (isSuccess) {
                    if (!isNoPermission) {
                        record_action_up.setVoice_duration(voice_duration);
                        initSound(MESSAGE_STATUS_AUDIO);
                    } else {
                        AppUtil.toast("未检测到声音，请重试或检查是否开启录音权限");
                        initSound(MESSAGE_STATUS_NO);
                    }
                } else {
                    // 录音失败或者不在录制
                    initSound(MESSAGE_STATUS_NO);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /** 按下开始录音 **/
        protected void onActionDown() {
            try {
                // Ignores a second DOWN while already recording. Each new press builds a fresh
                // AudioRecorder under the "voice" path, replacing the previous one.
                if (!isStartRecord) {
                    // 开始录音
                    isStartRecord = true;
                    recorder = new AudioRecorder(getActivity());
                    recorder.setPath("voice");
                    recorder.startRecord();
                    record_action_down.setText("松开完成录音");
                    record_action_down.setTextColor(getResColor(R.color.color_hint_text));
                    record_action_down
                            .setBackgroundResource(R.color.tab_bg_color);
                    // Stops the grandparent layout from intercepting the gesture, for example to
                    // scroll, which would otherwise send CANCEL and discard the recording
                    // mid-press.
                    record_action_down.getParent().getParent()
                            .requestDisallowInterceptTouchEvent(true);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        /**
         * Looks up view_container in the cell's parent, so each cell and its picker must share the
         * same parent. The arrow points down while the picker is open.
         */
        void showCellContainer(View cell) {
            View parent = (View) cell.getParent();
            View container = parent.findViewById(R.id.view_container);
            container.setVisibility(View.VISIBLE);
            ImageView arrow = (ImageView) cell.findViewById(R.id.detail_arrow);
            arrow.setImageResource(R.drawable.detail_arrow_down);
        }

        /**
         * Reverses showCellContainer: hides the shared container and turns the arrow back to the
         * right.
         */
        void hideCellContainer(View cell) {
            View parent = (View) cell.getParent();
            View container = parent.findViewById(R.id.view_container);
            container.setVisibility(View.GONE);
            ImageView arrow = (ImageView) cell.findViewById(R.id.detail_arrow);
            arrow.setImageResource(R.drawable.icon_arraw_right);
        }

        /**
         * Opens with the current note prefilled; its result arrives in dialogListener.
         */
        void showMessageDialog() {
            LeaveAMessageDialog dialog = new LeaveAMessageDialog();
            dialog.setMessageType(1);
            dialog.setText(messageString);
            dialog.setDialogListener(dialogListener);
            dialog.show(getFragmentManager(), "");
        }


        /**
         * Checks run in order, and the first failure shows a toast and stops. Empty or non-numeric
         * input parses as 0 and is rejected, and the 1e-06 bound also rejects "0.0". "100" is
         * accepted, while "100.01" fails the upper bound.
         */
        protected void submit() {

            if (startCity == null) {
                showToast("请选择起始地");
                return;
            }

            /**获取目的地**/
            if (endCity == null) {
                showToast("请选择到达地");
                return;
            }

            if (cargoType == 0) {
                showToast("请选择货物类型");
                return;
            }
            /**获取数量**/
            try {
                count = Float.parseFloat(count_edit.getText().toString());
            } catch (Exception e) {
                count = 0f;
            }
            if (count <= 1e-06) {
                showToast("请填写货物数量");
                return;
            } else if (count > 100f) {
                showToast("货物数量不能大于100");
                return;
            }

            // Audio status is set only after a successful recording, so the upload runs first and
            // commitOrder then receives voiceNameStr.
            if (SellCargoActivity.MESSAGE_STATUS == SellCargoActivity.MESSAGE_STATUS_AUDIO) {
                upLoadVoice();
            } else {
                commitOrder();
            }
        }

        /**
         * 查询符合条件的专线数量
         **/
        void reqestMatchCount() {
            // Uses fixed cargo type 1 and amount 1 rather than the form's values, so the count
            // depends only on the route. A non-null result is written into the submit button text,
            // and failures leave the text unchanged.
            if (startCity == null || endCity == null) {
                return;
            }

            NewCargo.NewCargoParam param = new NewCargo.NewCargoParam();
            param.setFrom_no(startCity.getBestId());
            param.setTo_no(endCity.getBestId());
            param.setFrom_name(startCity.getDisplayName(true));
            param.setTo_name(endCity.getDisplayName(true));
            param.setCargo_type(1);
            param.setCargo_amount(1f);
            param.setBroadcast_type(1);
            CargoMatchCount matchCount = new CargoMatchCount(param);
            httpRequest(matchCount, new FragmentBase.OnHttpResult() {

                @Override
                public void OnHttpSuccess(int statusCode, Object request) {
                    if (request != null) {
                        btn_submit_text.setText("(共 " + request + " 家专线符合条件)");
                    }
                }

                @Override
                public void OnHttpFailure(int statusCode, String responseString) {
                }
            }, false);

        }

        /**
         * @Description 提交订单
         */
        void commitOrder() {
            // Optional fields are set only when present: the note trimmed, the voice name only
            // after a successful upload, and the duration only when above 0. The param is saved
            // for the next prefill before the nearby-lines screen opens.
            NewCargo.NewCargoParam param = new NewCargo.NewCargoParam();
            param.setFrom_no(startCity.getBestId());
            param.setTo_no(endCity.getBestId());
            param.setFrom_name(startCity.getDisplayName(true));
            param.setTo_name(endCity.getDisplayName(true));
            param.setCargo_type(cargoType);
            param.setCargo_amount(count);
            param.setBroadcast_type(1);
            if (!TextUtils.isEmpty(message_text.getText())) {
                param.setMsg(message_text.getText().toString().trim());
            }
            if (!TextUtils.isEmpty(voiceNameStr)) {
                param.setVoice_name(voiceNameStr);
            }
            if (voice_duration > 0) {
                param.setVoice_duration(voice_duration);
            }
            coreData.setLastCargoParam(param);
            NearbyZhuanXianActivity.show(getActivity(), param);
        }

        /**
         * @Description 向后台上传语音
         */
        void upLoadVoice() {
            // The loading view covers the upload. On success the returned data, cast to a String,
            // becomes the voice file name and the order is built. On failure a toast is shown and
            // the form stays as it is, recording included, so the user can submit again.
            showLoading();
            recorder.upLoadAudio(new AudioRecorder.OnRecordResult() {

                @Override
                public void onSuccess(int statusCode, Object data) {
                    String fileName = (String) data;
                    voiceNameStr = fileName;
                    commitOrder();
                    hideLoading();
                }

                @Override
                public void onFailure(int statusCode, Object data) {
                    showToast("您的网络不稳定");
                    hideLoading();
                }
            });
        }
    }

    /**
     * Starts this activity from any context without extras.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, SellCargoActivity.class);
        context.startActivity(intent);
    }
}
