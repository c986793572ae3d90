/*
 * Prompt dialog with a title, main content, an optional second line and two buttons. Their labels
 * and the cancel button's visibility come from setters called before the view is built. A tap on
 * either button records isOk (true only for OK), notifies dialogListener with null data and
 * dismisses. The listener reads the choice through isOk().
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
 * 
 * 提示对话框
 *
 */
public class CommonDialog extends DialogBase {

	private TextView dialog_title;
	private String title;
	private TextView contentView;
	private TextView contentView2;
	private CharSequence content;
	private String content2;
	private TextView btnCancel;
	private TextView btnOk;

	private String left;
	private String right;
	private boolean hideCancel;
	/**
	 * Changes only in the click handler, so it reads false until a button is tapped.
	 */
	private boolean isOk;
	
	private ViewGroup rootView;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(CharSequence msg) {
		this.content = msg;
	}

	public void setContent2(String content) {
		this.content2 = content;
	}
	public void setLeft(String btnStr) {
		this.left = btnStr;
	}

	public void setRight(String btnStr) {
		this.right = btnStr;
	}
	/** 是否隐藏左边按钮,默认是显示的 **/
	public void hideLeft(boolean hide) {
		this.hideCancel = hide;
	}
	
	public boolean isOk(){
		return isOk;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE,
				android.R.style.Theme_Translucent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = (ViewGroup) inflater.inflate(R.layout.dialog_common, null);
		dialog_title =  (TextView) rootView.findViewById(R.id.dialog_title);
		contentView = (TextView) rootView.findViewById(R.id.content_view);
		contentView2 = (TextView) rootView.findViewById(R.id.content_view2);
		
		btnCancel = (TextView) rootView.findViewById(R.id.btn_cancel);
		btnOk = (TextView) rootView.findViewById(R.id.btn_ok);
		
		btnCancel.setOnClickListener(clickListener);
		btnOk.setOnClickListener(clickListener);
		
		// A null title keeps the layout's text. Content is set unconditionally, so null content
		// leaves the view empty.
		if(title!=null){
			dialog_title.setText(title);
		}
		contentView.setText(content);
		// The second line takes up no space when content2 is null or empty.
		if (!TextUtils.isEmpty(content2)) {
			contentView2.setText(content2);
			contentView2.setVisibility(View.VISIBLE);
		}else{
			contentView2.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(left)) {
			btnCancel.setText(left);
		}
		if (!TextUtils.isEmpty(right)) {
			btnOk.setText(right);
		}
		
		// Only the left (cancel) button can be hidden; OK always shows.
		if (hideCancel) {
			btnCancel.setVisibility(View.GONE);
		}
		
		return rootView;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// isOk is assigned before the listener call so the listener sees this click's choice.
			if (v.getId() == R.id.btn_ok) {
				isOk = true;
			}else{
				isOk = false;
			}
			
			if (null != dialogListener) {
				dialogListener.OnDialogFinish(CommonDialog.this, null);
			}
			dismiss();
		}
	};

}
