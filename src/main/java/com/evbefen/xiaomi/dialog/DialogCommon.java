/*
 * Message dialog whose title, tip, content and button labels are supplied through setters before
 * the view is created. init copies these values into the inflated layout once and applies the hide
 * flags, so setter calls made after that do not change a dialog already on screen. Both buttons
 * set isOk, notify dialogListener and dismiss.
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

public class DialogCommon extends DialogBase {

	View rootView;
	View lay_dialog_ok;
	View lay_dialog_cancel;
	View lay_dialog_content;
	View lay_dialog_tip;
	View lay_dialog_title;

	TextView dialog_content;
	TextView dialog_tip;
	TextView dialog_title;
	TextView dialog_cancel;
	TextView dialog_ok;

	String cancel_str;
	String ok_str;
	String tip;
	String title;
	String content;

	boolean hideCancel;
	boolean hideTip;
	boolean hideTitle;

	boolean isOk;

	public void setHideCancel(boolean hideCancel) {
		this.hideCancel = hideCancel;
	}

	public void setHideTitle(boolean hideTitle) {
		this.hideTitle = hideTitle;
	}

	public void setHideTip(boolean hideTip) {
		this.hideTip = hideTip;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getOk_str() {
		return ok_str;
	}

	public void setOk_str(String ok_str) {
		this.ok_str = ok_str;
	}

	public String getCancel_str() {
		return cancel_str;
	}

	public void setCancel_str(String cancel_str) {
		this.cancel_str = cancel_str;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isOk() {
		return isOk;
	}

	/**
	 * Lets a caller preset isOk; any button click overwrites it.
	 */
	public void setOk(boolean isOk) {
		this.isOk = isOk;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.common_dialog, null);
		init();
		return rootView;
	}

	private void init() {
		dialog_ok = (TextView) rootView.findViewById(R.id.dialog_ok);
		dialog_cancel = (TextView) rootView.findViewById(R.id.dialog_cancel);
		lay_dialog_ok = rootView.findViewById(R.id.dialog_ok_lay);
		lay_dialog_cancel = rootView.findViewById(R.id.dialog_cancel_lay);
		lay_dialog_content = rootView.findViewById(R.id.dialog_content_lay);
		lay_dialog_tip = rootView.findViewById(R.id.dialog_tip_lay);
		lay_dialog_title = rootView.findViewById(R.id.dialog_title_lay);
		dialog_content = (TextView) rootView.findViewById(R.id.dialog_content_text);
		dialog_tip = (TextView) rootView.findViewById(R.id.dialog_tip_text);
		dialog_title = (TextView) rootView.findViewById(R.id.dialog_title_text);

		dialog_ok.setOnClickListener(listener);
		dialog_cancel.setOnClickListener(listener);

		// Null or empty strings leave the layout's default texts in place.
		if (!TextUtils.isEmpty(cancel_str)) {
			dialog_cancel.setText(cancel_str);
		}

		if (!TextUtils.isEmpty(ok_str)) {
			dialog_ok.setText(ok_str);
		}
		if (!TextUtils.isEmpty(tip)) {
			dialog_tip.setText(tip);
		}

		if (!TextUtils.isEmpty(content)) {
			dialog_content.setText(content);
		}

		if (!TextUtils.isEmpty(title)) {
			dialog_title.setText(title);
		}

		// Cancel visibility is set either way, while tip and title are only ever hidden; without
		// their flags they keep the visibility from the layout.
		if (hideCancel) {
			lay_dialog_cancel.setVisibility(View.GONE);
		} else {
			lay_dialog_cancel.setVisibility(View.VISIBLE);
		}

		if (hideTip) {
			lay_dialog_tip.setVisibility(View.GONE);
		}
		if (hideTitle) {
			lay_dialog_title.setVisibility(View.GONE);
		}

	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the OK button yields true, and the cancel button sets false, so the value
			// reflects the latest click.
			if (v.getId() == R.id.dialog_ok) {
				isOk = true;
			} else {
				isOk = false;
			}

			// Called before dismiss, so the listener sees the final isOk.
			if (dialogListener != null) {
				dialogListener.OnDialogFinish(DialogCommon.this, null);
			}

			dismiss();

		}

	};

}
