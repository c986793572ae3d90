/*
 * Shows one partner's detail screen, chosen by an id passed in the launching Intent, and lets the
 * user delete that partner from their list. The activity copies the id and a client flag into a
 * fragment before loading it, and the fragment reads the flag while binding its views. The
 * fragment then requests the record and, on success, fills the labels, title, delete button and a
 * single map marker; item taps read the last loaded record. The title-bar delete confirmation
 * calls back into the fragment, which on success broadcasts the deletion and closes the activity.
 */
package com.evbefen.xiaomi.social;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.base.MapFragmentBase;
import com.evbefen.xiaomi.common.ComplaintActivity;
import com.evbefen.xiaomi.dialog.CommonDialog;
import com.evbefen.xiaomi.dialog.ImagePagerDialog;
import com.evbefen.xiaomi.protocol.DeleteFirm;
import com.evbefen.xiaomi.protocol.FirmInfo;
import com.evbefen.xiaomi.util.AppUtil;

import java.util.ArrayList;

public class FirmDetailActivity extends ActivityBase {

	/**
	 * Starts the screen; showClient switches the order label, the order count and the title to the
	 * client view.
	 */
	public static void show(Context ctx, int firmId, boolean showClient){
		Intent it = new Intent(ctx, FirmDetailActivity.class);
		it.putExtra("firmId", firmId);
		it.putExtra("showClient", showClient);
		ctx.startActivity(it);
	}
	/**
	 * Kept so the title-bar delete action can reach the fragment; cleared in onDestroy.
	 */
	FirmDetailFragment fg;
	
	public static class FirmDetailFragment extends MapFragmentBase{
		View show_cert_text;
		View show_cert;
		LinearLayout cell_city;
		TextView contact_man;
		TextView cargo_type;
		TextView cargo_amount;
		TextView cell_city_title;
		TextView company_name;
		TextView run_cities;
		TextView order_title;
		TextView order_count;
		TextView zan_count;
		TextView btn_tousu;
		View call_truck;
		TextView call_truck_text;
		
		/**
		 * Both fields are set by the activity before loadFragment, because init reads showClient
		 * while the view is being created.
		 */
		int firmId;
		boolean showClient;
		
		/**
		 * Last record received; replaced on each successful load and read by the click listener
		 * for certificates, phone and complaint.
		 */
		FirmInfo.FirmInfoData tdd;
				
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_firm_detail);
			init(savedInstanceState);
			// The content stays hidden until the first successful response calls showMe.
			hideMe();
			requestFirmDetail();
			return rootView;
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
		}
		
		@Override
		public void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			show_cert_text = rootView.findViewById(R.id.show_cert_text);
			show_cert = rootView.findViewById(R.id.show_cert);
			contact_man = (TextView) rootView.findViewById(R.id.contact_man);
			cell_city = (LinearLayout) rootView.findViewById(R.id.cell_city);
			cargo_type = (TextView) rootView.findViewById(R.id.cargo_type);
			cargo_amount= (TextView) rootView.findViewById(R.id.cargo_amount);
			cell_city_title= (TextView) rootView.findViewById(R.id.cell_city_title);
			company_name= (TextView) rootView.findViewById(R.id.company_name);
			run_cities= (TextView) rootView.findViewById(R.id.run_cities);			
			order_title= (TextView) rootView.findViewById(R.id.order_title);
			order_count= (TextView) rootView.findViewById(R.id.order_count);
			zan_count= (TextView) rootView.findViewById(R.id.zan_count);
			btn_tousu = (TextView) rootView.findViewById(R.id.btn_tousu);
			call_truck = rootView.findViewById(R.id.call_truck);
			call_truck_text = (TextView) rootView.findViewById(R.id.call_truck_text);
			
			//link listener
			show_cert_text.setOnClickListener(clickListener);
			show_cert.setOnClickListener(clickListener);
			btn_tousu.setOnClickListener(clickListener);
			call_truck.setOnClickListener(clickListener);
			
			aMap.setInfoWindowAdapter(infoWinAdapter);
			aMap.setOnMarkerClickListener(markerListener);
			call_truck_text.setText("拨打电话");
			call_truck.setEnabled(true);
			
			// Chooses the label for the count that onFirmInfoDetail later fills from either the
			// order count or the bid count, keyed on the same flag.
			if(showClient){
				order_title.setText("发货数");
			}else{	
				order_title.setText("接单数");
			}
		}
		
		@Override
		public void onResume() {
			super.onResume();
		}
		
		@Override
		protected void refresh() {
			requestFirmDetail();
		}
		
		View.OnClickListener clickListener = new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    
		        // Both certificate views open the same pager with the record's two certificate
		        // image URLs, in that order.
		        if(v.getId() == R.id.show_cert || v.getId()==R.id.show_cert_text){
		        	ImagePagerDialog dlg = new ImagePagerDialog();
		        	ArrayList<String> urls = new ArrayList<String>();
		        	urls.add(tdd.getCertimg1());
		        	urls.add(tdd.getCertimg2());
		        	dlg.setImageUrls(urls);
		        	dlg.show(getFragmentManager(),"");
		        }
		        if(v.getId() == R.id.call_truck){
		        	dialPhone(tdd.getPhone());
		        }
		        if(v.getId() == R.id.btn_tousu){
		        	ComplaintActivity.show(getActivity(), tdd.getId(), tdd.getName());
		        }
		    }
		};
		
		/**
		 * Fetches the record for firmId; success reveals the content and passes the response, cast
		 * to FirmInfoData, to onFirmInfoDetail, while failure only shows the server's message.
		 */
		void requestFirmDetail(){
			FirmInfo req = new FirmInfo(firmId);
			httpRequest(req, new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					showMe();
					Log.v("xiaomi","success");
					onFirmInfoDetail((FirmInfo.FirmInfoData)data);
				}
				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}

		/**
		 * The title and city row depend on user_type: 1 hides the city row, while 5 and every
		 * other value show it with different labels and titles. For example, type 2 gets the line
		 * title and the main-routes label, and its route names are filled further down.
		 */
		public void onFirmInfoDetail(FirmInfo.FirmInfoData data) {
			tdd = data;
			if(tdd.getUser_type() ==1){
	        	getMyActivity().setTitleText("商户详情");
	        	cell_city.setVisibility(View.GONE);
	      }else if(tdd.getUser_type() ==5){
	    	  	getMyActivity().setTitleText("货主详情");
	    	  	cell_city_title.setText("业务城市");
	        	cell_city.setVisibility(View.VISIBLE);
	      }else{
	        	getMyActivity().setTitleText("专线详情");
	        	cell_city_title.setText("主营线路");
	        	cell_city.setVisibility(View.VISIBLE);
	      }
			
			// The client flag overrides whichever title the user type chose.
			if(showClient){
				getMyActivity().setTitleText("客户详情");
			}
			// Both branches show the call button; only a partner in the user's lists can be
			// deleted from them.
			if(tdd.isIs_friend()){
				getMyActivity().hideTitleRightText(false);
				call_truck.setVisibility(View.VISIBLE);
			}else{
				getMyActivity().hideTitleRightText(true);
				call_truck.setVisibility(View.VISIBLE);
			}
			company_name.setText(tdd.getOrg_name());
			contact_man.setText(tdd.getName());
			// Only types 2 and 5 fill the route text from the record's scope names.
			if(tdd.getUser_type() ==2 || tdd.getUser_type() ==5){
				run_cities.setText(AppUtil.scopeNamesToString(tdd.getBiz_scope_names()));
			}
			// Same flag as the label chosen in init: order count for clients, bid count otherwise.
			if(showClient){
				order_count.setText(Integer.toString(tdd.getOrder_count()));
			}else{
				order_count.setText(Integer.toString(tdd.getBid_count()));
			}
			zan_count.setText(Integer.toString(tdd.getPraise_count()));
			
			//show map
			LatLng ll = new LatLng(tdd.getOrg_lat(), tdd.getOrg_lon());
			// The marker is added only for coordinates AppUtil.IsInvalid accepts; its info window
			// shows the address, or the contact name when the address is empty, and the camera is
			// fitted to this single marker.
			if (!AppUtil.IsInvalid(ll)){
	            MarkerOptions mo = new MarkerOptions();
	            if (TextUtils.isEmpty(tdd.getOrg_address())){
	            	mo.snippet(tdd.getName());
	            }else{
	            	mo.snippet(tdd.getOrg_address());
	            }
	            mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_zhuanxian_online));
	            mo.position(ll);	
	            
	            Marker marker= aMap.addMarker(mo);
	            marker.showInfoWindow();
	            ArrayList<Marker> markers = new ArrayList<Marker>();
	            markers.add(marker);
	            updateCamera(markers);
			}
		}

		/**
		 * Asks the server to delete firmId, tagged 2; on success it shows a toast, broadcasts the
		 * firm_deleted action and finishes the hosting activity, while failure keeps the screen
		 * open and shows the message.
		 */
		void deleteFirm(){
			DeleteFirm req = new DeleteFirm(firmId);
			req.setRequestTag(2);
			httpRequest(req, new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					showToast("删除成功");
					sendBroadcast("com.evbefen.xiaomi.firm_deleted");
					getActivity().finish();
				}
				
				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fg = new FirmDetailFragment();
		// Missing extras default to id 0 and showClient false.
		fg.firmId = this.getIntent().getIntExtra("firmId", 0);
		fg.showClient = this.getIntent().getBooleanExtra("showClient", false);
		loadFragment(fg);
		
		// The right-hand delete text asks for confirmation and calls deleteFirm only when the
		// dialog ends with OK.
		this.addNavTitle("", "删除", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CommonDialog dlg = new CommonDialog();
				dlg.setContent("确定要将该专线从我的合作专线中删除吗？");
				dlg.show(getSupportFragmentManager(),"");
				dlg.setDialogListener(new DialogBase.DialogListener() {
					@Override
					public void OnDialogFinish(DialogBase dialog, Object obj) {
						if(dlg.isOk()){
							fg.deleteFirm();
						}
					}
				});
			}
		});
		
		// Stays hidden until onFirmInfoDetail learns whether the partner is in the user's list.
		this.hideTitleRightText(true);
	}
	
	@Override
	public void onDestroy() {
		// Drops the fragment reference held for the title-bar callback.
		fg = null;
		super.onDestroy();
	}
}
