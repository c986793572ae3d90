/*
 * Lets the user choose between calling, changing the quote, or quitting a bid. Each choice stores
 * a code in which, notifies the listener with null data and closes. The listener reads the choice
 * through getWhich.
 */
package com.evbefen.xiaomi.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.DialogBase;

/**
 * 说明：放弃抢单弹框
 **/
public class QuitBidDialog extends DialogBase {

    private View quote, phone, quit;
    private ViewGroup rootView;
    // -1 未选择，0 打电话，1 修改报价，3 退出抢单
    public final static int STATUS = -1, PHONE_STATUS = 0, PRICE_STATUS = 1, QUIT_STATUS = 3;
    /**
     * Starts at -1, the same value as STATUS. It stays -1 if the dialog is closed in some other
     * way or a view with an unknown id calls the listener, so callers should treat -1 as no
     * choice. The value 2 is never assigned.
     */
    private int which = -1;
    private boolean isHidePhone;

    public int getWhich() {
        return which;
    }

    /**
     * Read in init, so it must be set before the view is created to hide the phone option.
     */
    public void setHidePhone(boolean isHidePhone) {
        this.isHidePhone = isHidePhone;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.dialog_quit_bid, null);
        init();
        return rootView;
    }

    private void init() {

        phone = rootView.findViewById(R.id.dlg_v_phone);
        quote = rootView.findViewById(R.id.dlg_v_quote);
        quit = rootView.findViewById(R.id.dlg_v_quit);
        if (isHidePhone) {
            phone.setVisibility(View.GONE);
        } else {
            phone.setVisibility(View.VISIBLE);
        }
        phone.setOnClickListener(clickListener);
        quote.setOnClickListener(clickListener);
        quit.setOnClickListener(clickListener);

    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The ids are matched in separate if statements; since a view has one id, at most one
            // code is set per click.
            if (id == R.id.dlg_v_phone) {
                which = PHONE_STATUS;
            }
            if (id == R.id.dlg_v_quote) {
                which = PRICE_STATUS;
            }
            if (id == R.id.dlg_v_quit) {
                which = QUIT_STATUS;
            }

            // which is already updated at this point, so getWhich inside the callback returns the
            // new choice.
            if (dialogListener != null) {
                dialogListener.OnDialogFinish(QuitBidDialog.this, null);
            }
            dismiss();
        }
    };

}
