/*
 * Shows a translucent, untitled dialog with cancel and OK buttons. It extends DialogFragment
 * directly and has no listener, so both buttons simply close it and the caller gets no result.
 */
package com.evbefen.xiaomi.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbefen.xiaomi.R;

/**
 * 说明:推荐dialog
 **/

public class RecommendDialog extends DialogFragment {

    private ViewGroup rootView;
    private TextView btnCancel, btnOk;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.dialog_recommend, null);
        btnCancel = (TextView) rootView.findViewById(R.id.btn_cancel);
        btnOk = (TextView) rootView.findViewById(R.id.btn_ok);
        btnCancel.setOnClickListener(clickListener);
        btnOk.setOnClickListener(clickListener);
        return rootView;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both buttons share this listener, so OK and cancel behave the same.
            dismiss();
        }
    };

}
