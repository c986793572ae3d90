/*
 * Asks the user for a mobile number in a translucent, untitled dialog with cancel and OK buttons.
 * OK checks the trimmed input; it toasts and stays open if the input is empty or is not 11
 * characters starting with '1'. Otherwise it passes the number to the dialog listener and closes.
 * isOk records which button was pressed last.
 */
package com.evbefen.xiaomi.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.DialogBase;

public class MobileDialog extends DialogBase {

    private EditText editView;
    private ViewGroup rootView;
    private TextView btnCancel, btnOk;
    /**
     * Set to true as soon as OK is pressed, even when validation then fails and the dialog stays
     * open.
     */
    boolean isOk;
    String rightText;

    public boolean isOk() {
        return isOk;
    }

    public void setOk(boolean isOk) {
        this.isOk = isOk;
    }

    /**
     * Replaces the OK button label; it takes effect only if set before onCreateView, and null or
     * empty keeps the layout's label.
     */
    public void setRightText(String right) {
        this.rightText = right;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.dialog_add_mobile, null);
        editView = (EditText) rootView.findViewById(R.id.mobile_edit);
        btnCancel = (TextView) rootView.findViewById(R.id.btn_cancel);
        btnOk = (TextView) rootView.findViewById(R.id.btn_ok);
        btnCancel.setOnClickListener(clickListener);
        btnOk.setOnClickListener(clickListener);
        if (!TextUtils.isEmpty(rightText)) {
            btnOk.setText(rightText);
        }
        return rootView;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_ok) {
                isOk = true;
                String text = editView.getText().toString().trim();
                if (text.length() == 0) {
                    Toast.makeText(getActivity(), "请输入手机号码", Toast.LENGTH_LONG).show();
                    return;
                } else if (text.length() != 11 || text.charAt(0) != '1') {
                    Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_LONG).show();
                    return;
                } else if (dialogListener != null) {
                    dialogListener.OnDialogFinish(MobileDialog.this, text);
                }

            } else {
                // 取消 isOk为false
                isOk = false;
            }
            // Reached on cancel and on valid OK input. The invalid-input branches return earlier,
            // which keeps the dialog open.
            dismiss();
        }
    };

}
