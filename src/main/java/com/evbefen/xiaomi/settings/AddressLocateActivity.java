/*
 * Shows a map centered on an address's coordinates and lets the user move the map to refine the
 * point. Confirming stores the map center in the address and inserts or updates it. The activity
 * receives the address as JSON along with an edit flag. After saving, it broadcasts
 * ACTION_FINISH_THE_FRONT_ACTIVITY so that the address form closes as well.
 */
package com.evbefen.xiaomi.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.MapFragmentBase;
import com.evbefen.xiaomi.search.DBManager;
import com.evbefen.xiaomi.settings.FrequentAddressActivity.FrequentAddress;

public class AddressLocateActivity extends ActivityBase {
	
	
	public static void show(Context ctx, FrequentAddress address, boolean isEdit){
		String str = JSON.toJSONString(address);
		Intent it = new Intent(ctx, AddressLocateActivity.class);
		it.putExtra("address", str);
		it.putExtra("isEdit", isEdit);
		ctx.startActivity(it);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		boolean isEdit = getIntent().getBooleanExtra("isEdit", false);
		String str = getIntent().getStringExtra("address");
		FrequentAddress addr = JSON.parseObject(str , FrequentAddress.class);
		if(!isEdit)
			addNavTitle("新增地址");
		else
			addNavTitle("修改地址");
		// A fragment is loaded only on first creation. A fragment whose fields are empty reads the
		// address and flag from the intent in init.
		if(savedInstanceState == null){
			AddressLocateFragment fg = new AddressLocateFragment();
			fg.address = addr;
			fg.isEdit = isEdit;
			loadFragment(fg);
		}
	}
	
	
	public static class AddressLocateFragment extends MapFragmentBase{
		FrequentAddress address;
		boolean isEdit;
		@Override 
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_address_locate);
			init(savedInstanceState);
			return rootView;
		}
		
		@Override
		public void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			if(address == null){
				Intent it = getActivity().getIntent();
				address = JSON.parseObject(it.getStringExtra("address"), FrequentAddress.class);
				isEdit = it.getBooleanExtra("isEdit", false);
			}
			// Starts centered on the searched or stored coordinates, at zoom level 17.
			LatLng ll = new LatLng(address.getLat(), address.getLon());
			aMap.moveCamera(CameraUpdateFactory.newLatLng(ll));
			aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
			aMap.getUiSettings().setZoomPosition(1);
			btnOk = (TextView) rootView.findViewById(R.id.btn_ok);
			btnOk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The saved point is the camera target, which is the center of the map as the
					// user left it.
					LatLng ll = aMap.getCameraPosition().target;	
					DBManager db = DBManager.getDbManager();
					address.setLat(ll.latitude);
					address.setLon(ll.longitude);
					// isEdit chooses between updating the row by its id and inserting a new one.
					if(isEdit){
						db.updateFrequentAddress(address);
					}else{
						db.insertIntoFrequentAddress(address);
					}
					getActivity().finish();
					// Sent after finishing this screen; the add-address fragment listens for it
					// and closes its own activity.
					sendBroadcast("ACTION_FINISH_THE_FRONT_ACTIVITY");
				}
			});
			
		}
		
		TextView btnOk;

		
	}
}
