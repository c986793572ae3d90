/*
 * Reports the outcome of the complaint request. On success it shows a confirmation toast and
 * finishes the hosting activity. On failure it shows the failure content as a toast and leaves the
 * form open for another try.
 */
package com.evbefen.xiaomi.common;

import com.evbefen.xiaomi.base.FragmentBase;

class SubmitResultListener implements FragmentBase.OnHttpResult {
	final SubmitClickListener submitListener;
	SubmitResultListener(SubmitClickListener submitListener) {
		this.submitListener = submitListener;
	}

	@Override
	public void OnHttpSuccess(int statusCode, Object data) {
		submitListener.fragment.showToast("您的投诉我们已经收到，小秘平台定会严肃处理，为您主持公道！");
		submitListener.fragment.getActivity().finish();
	}

	@Override
	public void OnHttpFailure(int statusCode, String content) {
		submitListener.fragment.showToast(content);
	}

}
