/*
 * Tells the user that a truck already has a task, inserting the truck number into the message. OK
 * notifies the dialog listener with null data and closes; cancel only closes. The truck number
 * must be set before the view is created, because it is read only once, when the text is built.
 */
package com.evbefen.xiaomi.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.DialogBase;

/**
 * 说明：车辆已在任务中的提示弹框
 **/


public class TaskDialog extends DialogBase {

    private ViewGroup rootView;
    private TextView btnCancel, btnOk, textView;
    private String truck_number;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.dialog_task, null);
        btnCancel = (TextView) rootView.findViewById(R.id.btn_cancel);
        btnOk = (TextView) rootView.findViewById(R.id.btn_ok);
        textView = (TextView) rootView.findViewById(R.id.text_view);
        // String concatenation turns a null truck_number into the literal text "null", so
        // setTruck_number must be called before the dialog is shown.
        textView.setText("车辆［" + truck_number + "］已在任务中！输入起始地、目的地可享受短信自动提醒服务。");
        btnCancel.setOnClickListener(clickListener);
        btnOk.setOnClickListener(clickListener);
        return rootView;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Only OK triggers the callback; cancel and any other clicked view go straight to
            // dismiss.
            if (id == R.id.btn_ok) {
                if (dialogListener != null) {
                    dialogListener.OnDialogFinish(TaskDialog.this, null);
                }
            }
            dismiss();
        }
    };

    public String getTruck_number() {
        return truck_number;
    }

    public void setTruck_number(String truck_number) {
        this.truck_number = truck_number;
    }
}
