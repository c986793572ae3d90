/*
 * Handles a tap on one bid-list header notice by opening that notice's link in WebActivity, shown
 * from the fragment's activity.
 */
package com.evbefen.xiaomi.bid;

import android.text.TextUtils;
import android.view.View;

import com.evbefen.xiaomi.bid.BidActivity.BidListFragment;
import com.evbefen.xiaomi.common.WebActivity;
import com.evbefen.xiaomi.protocol.SysViews;

// 点击列表头部公告
class AnimatorCallback implements View.OnClickListener {
	/**
	 * The link is read at tap time, not here.
	 */
	AnimatorCallback(BidListFragment fragment, SysViews.SysViewsItem item){
		this.fragment = fragment;
		this.item = item;
	}
	
	final BidListFragment fragment;
	final SysViews.SysViewsItem item;
	
	@Override
	public void onClick(View v) {
		// A tap opens the item's link only when one is set.
		if (!TextUtils.isEmpty(item.getContent_link())) {
			WebActivity.show(fragment.getActivity(), item.getContent_link(), false);
		}
	}
}
