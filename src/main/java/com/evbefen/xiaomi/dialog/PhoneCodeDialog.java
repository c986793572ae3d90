/*
 * Shows a translucent, untitled notice whose single OK button only closes it; it sends no listener
 * callback and returns no result.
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
 * 说明:验证码确认dialog
 **/

public class PhoneCodeDialog extends DialogBase {

    private ViewGroup rootView;
    private TextView btnOk;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent theme lets whatever is underneath show around the inflated layout.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.dialog_phone_code, null);
        btnOk = (TextView) rootView.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(clickListener);
        return rootView;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
}
