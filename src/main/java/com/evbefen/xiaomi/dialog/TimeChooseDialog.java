/*
 * Lets the user pick a loading time on three wheels: day, hour, and minute in ten-minute steps.
 * Callers fill the three label lists, and may set truckTime, through the setters before the view
 * is created. init then builds the adapters and picks the starting positions. On confirm, the
 * wheel positions pass through DateUtil.fromDayHour into utctime, and a time before now is refused
 * with a toast. The result is left in isOk, isDismiss and utctime for the caller to read when
 * dialogListener fires.
 */
package com.evbefen.xiaomi.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.util.DateUtil;
import com.evbefen.xiaomi.view.chooseTimeView.WheelAdapter;
import com.evbefen.xiaomi.view.chooseTimeView.WheelView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 装货时间选择dialog.
 */
public class TimeChooseDialog extends DialogBase {
    /**
     * One shared instance is handed out by getTimeChooseDialog, so every field below keeps its
     * value from one showing to the next unless the caller resets it.
     */
    static TimeChooseDialog timeChooseDialog = new TimeChooseDialog();

    public static TimeChooseDialog getTimeChooseDialog() {
        return timeChooseDialog;
    }

    boolean isDismiss;// 是否已经dismiss
    boolean isOk;
    WheelView day;
    WheelView hour;
    WheelView mintue;
    View cancelButton;
    View sureButton;
    View rootView;
    /**
     * Earlier chosen time, in the form DateUtil.dateFromUTC parses; when it is non-empty it sets
     * the starting positions instead of the half-hour default.
     */
    String truckTime;
    List<String> dayContents;
    List<String> hourContents;
    List<String> minuteContents;
    MyTimerAdapter adapterDay;
    MyTimerAdapter adapterhour;
    MyTimerAdapter adapterMinute;
    /**
     * Starting positions worked out by init; being fields, they carry over between showings.
     */
    int indexday;
    int indexhour;
    int indexmintue;
    String utctime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
    }

    public String getTruckTime() {
        return truckTime;
    }

    public void setTruckTime(String truckTime) {
        this.truckTime = truckTime;
    }

    public boolean isOk() {
        return isOk;
    }

    public void setOk(boolean isOk) {
        this.isOk = isOk;
    }

    public List<String> getDayContents() {
        return dayContents;
    }

    public void setDayContents(List<String> dayContents) {
        this.dayContents = dayContents;
    }

    public List<String> getHourContents() {
        return hourContents;
    }

    public void setHourContents(List<String> hourContents) {
        this.hourContents = hourContents;
    }

    public List<String> getMinuteContents() {
        return minuteContents;
    }

    public void setMinuteContents(List<String> minuteContents) {
        this.minuteContents = minuteContents;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; init must run after this because it finds every wheel and
        // button inside rootView.
        rootView = inflater.inflate(R.layout.dialog_time_layout, null);
        init();
        return rootView;
    }

    public boolean isDismiss() {
        return isDismiss;
    }

    public void setDismiss(boolean isDismiss) {
        this.isDismiss = isDismiss;
    }

    public String getUtctime() {
        return utctime;
    }

    public void setUtctime(String utctime) {
        this.utctime = utctime;
    }

    private void init() {
        day = (WheelView) rootView.findViewById(R.id.day);
        hour = (WheelView) rootView.findViewById(R.id.hour);
        mintue = (WheelView) rootView.findViewById(R.id.minute);
        sureButton = rootView.findViewById(R.id.dialog_ensure_button_cancel);
        cancelButton = rootView.findViewById(R.id.dialog_ensure_button_sure);
        sureButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
        // The adapters keep the list references given through the setters, so those lists must be
        // set before the view is created; a null list shows an empty wheel.
        adapterDay = new MyTimerAdapter(dayContents);
        adapterhour = new MyTimerAdapter(hourContents);
        adapterMinute = new MyTimerAdapter(minuteContents);
        day.setCyclic(false);
        hour.setCyclic(true);
        mintue.setCyclic(true);
        day.setAdapter(adapterDay);
        hour.setAdapter(adapterhour);
        mintue.setAdapter(adapterMinute);
        if (!TextUtils.isEmpty(truckTime)) {
            Date date = DateUtil.dateFromUTC(truckTime);
            Calendar cla = Calendar.getInstance();
            cla.setTime(date);
            String string = DateUtil.getOrderTime(truckTime);
            // The day position comes from the label DateUtil.getOrderTime gives for truckTime,
            // matched by character to index 0, 1 or 2; if several match, the last check wins, and
            // if none matches or the label is null, indexday keeps its earlier value.
            if (null != string) {
                if ((string.contains("今"))) {
                    indexday = 0;
                }
                if (string.contains("明")) {
                    indexday = 1;
                }
                if (string.contains("后")) {
                    indexday = 2;
                }
            }
            // The hour position is the hour of day itself and the minute position is the minute
            // divided by ten, so 14:37 gives hour 14 and minute 3; this treats item i of the hour
            // list as hour i and item i of the minute list as minute i*10.
            indexhour = cla.get(Calendar.HOUR_OF_DAY);
            indexmintue = (cla.get(Calendar.MINUTE) / 10);
        }  else {
            Date date = new Date();
            // 默认为当前时间之后半小时
            long orderTime = date.getTime() + 30 * 60 * 1000;
            Date orderDate = new Date(orderTime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(orderDate);
            // Rounds up to the next ten minutes, and the lenient Calendar rolls minute 60 into the
            // next hour: now 14:07 gives 14:37 and then 14:40 (positions 14 and 4), while now
            // 14:27 gives 14:57 and then 15:00 (positions 15 and 0).
            cal.set(Calendar.MINUTE, ((cal.get(Calendar.MINUTE) / 10) + 1) * 10);
            indexhour = cal.get(Calendar.HOUR_OF_DAY);
            indexmintue = cal.get(Calendar.MINUTE) / 10;
            // Day position 1 when the rounded time lands on a later calendar day than now, for
            // example now 23:45 gives 00:20 the next day; otherwise 0.
            indexday = cal.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR) ? 1 : 0;
        }
        // Index 6 stands for minute 60, so the hour moves on by one.
        if(indexmintue ==6){
         indexhour++;
        }
        day.setCurrentItem(indexday);
        hour.setCurrentItem(indexhour);
        mintue.setCurrentItem(indexmintue);
    }
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.dialog_ensure_button_cancel) {
                isOk = false;
                isDismiss = true;
                dismiss();
            } else if (v.getId() == R.id.dialog_ensure_button_sure) {
                // The minute position times ten gives the minutes, so positions 1, 9 and 3 ask
                // fromDayHour for day 1 at 09:30.
                utctime = DateUtil.fromDayHour(day.getCurrentItem(), hour.getCurrentItem(),
                        mintue.getCurrentItem() * 10);
                Date date = DateUtil.dateFromUTC(utctime);
                Date date2 = new Date();
                // A past time leaves the dialog open with isOk and isDismiss both false, so the
                // user can pick again.
                if (date.before(date2)) {
                    Toast toast = Toast.makeText(getActivity(), "装货时间不能早于当前时间", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    isOk = false;
                    isDismiss = false;

                } else {
                    isOk = true;
                    isDismiss = true;
                    dismiss();
                }
            }
            // Runs after either button, including cancel and a refused time, when utctime may
            // still hold an earlier value, so listeners should check isOk and isDismiss as well.
            if (dialogListener != null) {
                dialogListener.OnDialogFinish(TimeChooseDialog.this, utctime);
            }
        }
    };

    /**
     * Serves one label list to a wheel, giving zero items for a null list and a null label for a
     * position out of range.
     */
    class MyTimerAdapter implements WheelAdapter {
        List<String> contents;

        public MyTimerAdapter(List<String> date) {
            contents = date;
        }

        @Override
        public int getItemsCount() {
            return contents == null ? 0 : contents.size();
        }

        @Override
        public String getItem(int index) {
            return (contents != null && index >= 0 && index < contents.size()) ? contents.get(index) : null;
        }

        @Override
        public int getMaximumLength() {
            return 5;
        }
    }
}
