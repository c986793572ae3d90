/*
 * Three-button rating prompt. The click handler maps each button to STAMP, PRISE or SOSO, stores
 * it in yourPoint, notifies dialogListener with null data and dismisses. Callers read the choice
 * through yourPoint(). The title, content, labels and the cancel button's visibility come from
 * setters that must run before onCreateView.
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
public class CommonDialogpriase extends DialogBase {

	/**
	 * btn_stamp yields -1, btn_ok 1 and btn_cancel 0. 0 is also yourPoint's value before any
	 * click.
	 */
	public static final int STAMP = -1;
	public static final int PRISE = 1;
	public static final int SOSO = 0;
	private TextView dialog_title;
	private String title;
	private TextView contentView;
	private CharSequence content;
	private TextView btnCancel;
	private TextView btnOk;
	private TextView btnStmap;
	private String center;
	private String left;
	private String right;
	private boolean hideCancel;
	private int yourPoint;

	private ViewGroup rootView;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(CharSequence msg) {
		this.content = msg;
	}

	public void setLeft(String btnStr) {
		this.left = btnStr;
	}

	public void setRight(String btnStr) {
		this.right = btnStr;
	}

	public void setCenter(String btnStr) {
		this.center = btnStr;
	}

	public void setHideCancel(boolean hideCancel) {
		this.hideCancel = hideCancel;
	}

	public int yourPoint() {
		return yourPoint;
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

		rootView = (ViewGroup) inflater.inflate(R.layout.dialog_stampe, null);
		dialog_title = (TextView) rootView.findViewById(R.id.dialog_title);
		contentView = (TextView) rootView.findViewById(R.id.text_view);
		btnCancel = (TextView) rootView.findViewById(R.id.btn_cancel);
		btnOk = (TextView) rootView.findViewById(R.id.btn_ok);
		btnStmap = (TextView) rootView.findViewById(R.id.btn_stamp);
		btnCancel.setOnClickListener(clickListener);
		btnOk.setOnClickListener(clickListener);
		btnStmap.setOnClickListener(clickListener);
		// The title is skipped when either the text or the view is null.
		if (title != null && dialog_title != null) {
			dialog_title.setText(title);
		}
		contentView.setText(content);
		// Labels map as follows: center goes to btn_cancel, right to btn_ok and left to btn_stamp.
		// Empty strings keep the layout's text.
		if (!TextUtils.isEmpty(center)) {
			btnCancel.setText(center);
		}
		if (!TextUtils.isEmpty(right)) {
			btnOk.setText(right);
		}
		if (!TextUtils.isEmpty(left)) {
			btnStmap.setText(left);
		}

		// Only btn_cancel can be hidden; with it gone, a click yields only STAMP or PRISE.
		if (hideCancel) {
			btnCancel.setVisibility(View.GONE);
		}

		return rootView;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any id other than btn_ok or btn_stamp falls to SOSO.
			if (v.getId() == R.id.btn_ok) {
				yourPoint = PRISE;
			} else if (v.getId() == R.id.btn_stamp) {
				yourPoint = STAMP;
			} else {
				yourPoint = SOSO;
			}
			if (null != dialogListener) {
				dialogListener.OnDialogFinish(CommonDialogpriase.this, null);
			}
			dismiss();
		}
	};

}
