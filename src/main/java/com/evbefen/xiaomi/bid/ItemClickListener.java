package com.evbefen.xiaomi.bid;

import android.view.View;
import android.widget.AdapterView;

import com.evbefen.xiaomi.bid.BidActivity.BidListFragment;
import com.evbefen.xiaomi.protocol.BidOrders;

// 点击已抢过的订单查看详情
class ItemClickListener implements AdapterView.OnItemClickListener {
	ItemClickListener(BidListFragment fragment){
		this.fragment = fragment;
	}
	
	final BidListFragment fragment;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list has a header view (until startAnimation removes it), so positions are shifted
		// by the header count; a tap on the header itself is ignored.
		int index = position - fragment.list_view.getHeaderViewsCount();
		if (index < 0) {
			return;
		}
		BidOrders.BidOrder bidOrder = fragment.adapter.getItem(index);
		// Only orders already bid on (status -1) open the detail screen; other taps do nothing
		// here, and bidding goes through the circle.
		if (bidOrder.getOrder_status() == -1) {
			BidDetailActivity.show(fragment.getActivity(), bidOrder);
		}
	}
}
