/*
 * Confirmation dialog whose title, main text, optional second text and button labels are set
 * through setters before the view is created. onCreateView applies them only once. Either button
 * records isOk, reports to dialogListener and closes the dialog.
 */
package com.evbefen.xiaomi.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.DialogBase;

/**
 * Desc : 取消在途货源
 */
public class DialogCancelRunningTruck extends DialogBase {

    private String title;
    /**
     * CharSequence lets the caller pass styled text as well as plain strings.
     */
    private CharSequence content;
    private String content2;
    private String left;
    private String right;
    private boolean hideCancel;

    private boolean isOk;

    private ViewGroup rootView;
    private TextView dialog_title;
    private TextView contentView;
	private TextView contentView2;
    private TextView btnCancel;
    private TextView btnOk;


    public void setTitle(String title){
        this.title = title;
    }

    public void setContent(CharSequence content){
        this.content = content;
    }

    public void setContent2(String content){
        this.content2 = content;
    }


    public void setLeft(String left){
        this.left = left;
    }

    public void setRight(String right){
        this.right = right;
    }

    public void hideLeft(boolean hideCancel){
        this.hideCancel = hideCancel;
    }

    public boolean isOk() {
        return isOk;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.dialog_cancel_running_truck, null);
        dialog_title = (TextView) rootView.findViewById(R.id.dialog_title);
        contentView = (TextView)rootView.findViewById(R.id.content_view);
		contentView2 = (TextView)rootView.findViewById(R.id.content_view2);
        btnCancel = (TextView)rootView.findViewById(R.id.btn_cancel);
        btnOk = (TextView)rootView.findViewById(R.id.btn_ok);

        btnCancel.setOnClickListener(clickListener);
        btnOk.setOnClickListener(clickListener);

        // Only null is checked here, so an empty title string replaces the layout's default title.
        if(title != null){
            dialog_title.setText(title);
        }
        // Set without a check; TextView shows a null value as empty text.
        contentView.setText(content);
		// When the second text is empty it is hidden with GONE, so it takes no space in the
		// layout.
		if(!TextUtils.isEmpty(content2)){
			contentView2.setText(content2);
			contentView2.setVisibility(View.VISIBLE);
		}else{
			contentView2.setVisibility(View.GONE);
		}
        // Null or empty labels keep the layout's default button text.
        if(!TextUtils.isEmpty(left)){
            btnCancel.setText(left);
        }
        if(!TextUtils.isEmpty(right)){
            btnOk.setText(right);
        }
        // hideLeft(true) removes the cancel button and leaves only OK.
        if(hideCancel){
            btnCancel.setVisibility(View.GONE);
        }
        return rootView;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Any view other than the OK button counts as a refusal, and isOk is reset on each
            // click.
            if (v.getId() == R.id.btn_ok) {
                isOk = true;
            } else {
                isOk = false;
            }

            // The callback runs before dismiss, so it can read isOk.
            if (dialogListener != null) {
                dialogListener.OnDialogFinish(DialogCancelRunningTruck.this, null);
            }

            dismiss();

        }

    };

}
