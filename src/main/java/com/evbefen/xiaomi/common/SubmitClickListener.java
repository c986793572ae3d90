/*
 * Validates and sends a complaint. A reason must have been picked and the description must be
 * non-empty; otherwise a toast is shown and nothing is sent.
 */
package com.evbefen.xiaomi.common;

import android.text.TextUtils;
import android.view.View;

import com.evbefen.xiaomi.protocol.Complaint;

class SubmitClickListener implements View.OnClickListener {
	final ComplaintActivity.ComplaintFragment fragment;
	SubmitClickListener(ComplaintActivity.ComplaintFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if(TextUtils.isEmpty(fragment.reason)) {
			fragment.showToast("请选择投诉原因！");
			return;
		}
		String desc = fragment.complaint_edit.getText().toString();
		if(TextUtils.isEmpty(desc)) {
			fragment.showToast("请填写描述信息！");
			return;
		}
		// The result listener keeps this instance so it can reach the fragment when the response
		// arrives.
		Complaint req = new Complaint(fragment.user_id, fragment.reason, desc);
		fragment.httpRequest(req, new SubmitResultListener(this));
	}

}
