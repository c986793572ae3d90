/*
 * Dispatches clicks on the fragment's certificate, call and complaint views. Certificate clicks
 * show both certificate images from the loaded bidder detail in a pager. The call button dials the
 * bidder, and the complaint button opens ComplaintActivity for that bidder.
 */
package com.evbefen.xiaomi.calltruck;

import android.view.View;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.calltruck.WaitDriverActivity.WaitDriverFragment;
import com.evbefen.xiaomi.common.ComplaintActivity;
import com.evbefen.xiaomi.dialog.ImagePagerDialog;

import java.util.ArrayList;

class FragmentClickListener implements View.OnClickListener{

	final WaitDriverFragment fragment;
	
	FragmentClickListener(WaitDriverFragment fragment){
		this.fragment=fragment;
	}
	
	@Override
	public void onClick(View view) {
		if(view.getId()==R.id.show_cert || view.getId()==R.id.show_cert_text){
			ImagePagerDialog dlg = new ImagePagerDialog();
			ArrayList<String> urls=new ArrayList<String>();
			// tdd is filled by onTruckDetail after the detail reply, and these reads need it to be
			// set.
			urls.add(fragment.tdd.getCertimg1());
			urls.add(fragment.tdd.getCertimg2());
			dlg.setImageUrls(urls);
			
			dlg.show(fragment.getFragmentManager(), "");
		}

		if(view.getId()==R.id.call_truck){
			// 拨打电话
			fragment.dialed = true;
			fragment.dialPhone(fragment.bidInfo.getBidder_phone());
		}
		
		if(view.getId()==R.id.btn_tousu){
			// 投诉
			ComplaintActivity.show(fragment.getActivity(), fragment.tdd.getId(),fragment.tdd.getName());
		}
	}
}
