/*
 * Shows the signed-in user's profile screen and lets the user change a few settings on it. The
 * activity hosts a single MyInfoFragment and, when cached profile data exists, adds a title-bar
 * menu whose items call into that fragment to edit registration details or sign out. The fragment
 * fetches the profile from the server and caches it in CoreData. onProfile then fills the views,
 * choosing layout by user type, and parses the business-scope strings into Region lists. The city
 * dialog, the in-city switch and sign-out each send their own request, and local state is updated
 * from the result.
 */
package com.evbefen.xiaomi.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbefen.xiaomi.CoreData;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.dialog.AddBussinessCitiesDialog;
import com.evbefen.xiaomi.dialog.CommonDialog;
import com.evbefen.xiaomi.dialog.ImagePagerDialog;
import com.evbefen.xiaomi.dialog.MenuDialog;
import com.evbefen.xiaomi.login.VerifyMobileActivity;
import com.evbefen.xiaomi.protocol.DeleteSession;
import com.evbefen.xiaomi.protocol.Profile;
import com.evbefen.xiaomi.protocol.ProfileBizscope;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi.view.SlidButton;

import java.util.ArrayList;
import java.util.HashSet;

public class MyInfoActivity extends ActivityBase{

	
	/**
	 * Set in onCreate before any menu can open, so the menu callbacks below can always reach the
	 * fragment.
	 */
	MyInfoFragment fg;
	
	
	/**
	 * Handles the title-bar menu by position. Index 0 matches the first item added in onCreate
	 * (edit) and index 1 matches the second (sign out), so reordering the items there changes what
	 * each one does.
	 */
	MenuDialog.OnMenuItemClickListener menuListener = new MenuDialog.OnMenuItemClickListener() {
		@Override
		public void OnItemClicked(MenuDialog dlg, int index) {
			if(index == 0){
				fg.editTip();
			}else if(index == 1){
				//exit
				final CommonDialog dialog = new CommonDialog();
				String content = "确定要退出物流小秘吗？";
				dialog.setContent(content);
				dialog.setIntTag(1);
				dialog.setDialogListener(new DialogBase.DialogListener() {
					@Override
					public void OnDialogFinish(DialogBase dlg, Object obj) {
						// The session is ended only when the user confirms. Dismissing the
						// confirmation dialog any other way does nothing.
						if(dialog.isOk()){
							fg.exitSession();
						}
					}
				});
				dialog.show(getSupportFragmentManager(), "");
			}
		}
	};

	public static void show(Context ctx){
		Intent it = new Intent(ctx,MyInfoActivity.class);
		ctx.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// The menu button is offered only when CoreData already holds profile data. editTip reads
		// that cache without a null check, so this guard keeps it from being reached too early.
		if(CoreData.sharedInstance().getProfileData() != null){
			addNavTitle("我的信息", R.drawable.title_right_menu, new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					MenuDialog md = new MenuDialog();
					md.addMenuItem(new MenuDialog.MenuItem(R.drawable.menu_edit, "变更注册信息"));
					md.addMenuItem(new MenuDialog.MenuItem(R.drawable.menu_exit, "退出账号"));
					md.setItemListerner(menuListener);
					md.show(getSupportFragmentManager(), "");
				}
			});
		}else{
			addNavTitle("我的信息");
		}
		
		fg = new MyInfoFragment();
		loadFragment(fg);
	}
	
	
	public static class MyInfoFragment extends FragmentBase implements SlidButton.OnChangedListener{
		
		TextView contact_man;
		TextView company_name;
		TextView  address_text;
		TextView order_count;
		TextView zan_count;
		TextView mibi_count;
		
		TextView run_cities;
		ImageView btn_exchange;
		
		TextView idcard_status;
		
		View cell_cities;
		TextView detail_text;
		
		SlidButton voice_switch;
		SlidButton listen_bid_setting_switch;
		
		View show_cert_text;
		View show_cert;
		View idcardVerifty;
		View run_cities_layout;
		View cell_cities_line;
		View cell_address;
		View cell_voice;
		
		View idverify_detail_arrow;
		
		View run_city_cell;
		
		/**
		 * The last profile accepted by onProfile. Click handlers, the city dialog and the in-city
		 * switch all read it, so they depend on onProfile having run first.
		 */
		Profile.ProfileData profile;
		

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_my_info);
			init(savedInstanceState);
			return rootView;
		}
		
		@Override
		public void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			show_cert_text = rootView.findViewById(R.id.show_cert_text);
			run_cities_layout = rootView.findViewById(R.id.cell_run_cities_layout);
			run_city_cell = rootView.findViewById(R.id.run_city_cell);
			show_cert = rootView.findViewById(R.id.show_cert);
			idcardVerifty = rootView.findViewById(R.id.fragment_idcardVerifty);
			idverify_detail_arrow = rootView.findViewById(R.id.idverify_detail_arrow);
			cell_cities = rootView.findViewById(R.id.cell_cities);
			cell_address = rootView.findViewById(R.id.cell_address);
			cell_cities_line = rootView.findViewById(R.id.cell_cities_line);
			cell_voice = rootView.findViewById(R.id.cell_voice);
			contact_man = (TextView)rootView.findViewById(R.id.contact_man);
			company_name = (TextView)rootView.findViewById(R.id.company_name);
			run_cities = (TextView)rootView.findViewById(R.id.run_cities);
			address_text = (TextView)rootView.findViewById(R.id.address_text);
			order_count = (TextView)rootView.findViewById(R.id.order_count);
			zan_count = (TextView)rootView.findViewById(R.id.zan_count);
			mibi_count = (TextView)rootView.findViewById(R.id.mibi_count);
			btn_exchange = (ImageView)rootView.findViewById(R.id.btn_exchange);
			idcard_status = (TextView)rootView.findViewById(R.id.idcard_status);
			detail_text = (TextView)rootView.findViewById(R.id.detail_text);
			voice_switch = (SlidButton)rootView.findViewById(R.id.voice_switch);
			listen_bid_setting_switch = (SlidButton)rootView.findViewById(R.id.listen_bid_setting_switch);

			if(coreData.getProfileData() != null){
				// A notify status above zero counts as on. Turning the switch on stores 3 and
				// turning it off stores 0.
				voice_switch.setChecked(coreData.getProfileData().getNotify_status() > 0);
			}
			voice_switch.setOnChangedListener(new SlidButton.OnChangedListener() {
				@Override
				public void OnChanged(View v, boolean bChecked) {
					coreData.setProfileNotifyStatus(bChecked?3:0);
				}
			});
			show_cert_text.setOnClickListener(clickListener);
			show_cert.setOnClickListener(clickListener);
			cell_cities.setOnClickListener(clickListener);
			cell_address.setOnClickListener(clickListener);
			btn_exchange.setOnClickListener(clickListener);
			run_city_cell.setOnClickListener(clickListener);
			
			listen_bid_setting_switch.setOnChangedListener(this);

			// The content stays hidden until onProfile calls showMe after the first successful
			// load. The request here shows the waiting indicator.
			hideMe();
			requestProfile(true);
			
		}
		
	
		@Override
		public void onResume() {
			// Redraws only the coin count from the cached profile when the screen comes back,
			// without a new request.
			if(coreData.getProfileData() != null){
				mibi_count.setText(Integer.toString(coreData.getProfileData().getMibi_count()));
			}
			
			super.onResume();
		}
		
		@Override
		protected void refresh() {
			super.refresh();
			
			requestProfile(true);
			
		}

		/**
		 * Both profile-change broadcasts reload quietly, passing false so no waiting indicator is
		 * shown. Other actions go to the base class.
		 */
		@Override
		protected void onBroadcastReceiverListener(Context context, Intent intent) {

			String action = intent.getAction();
			if(action.equals("com.evbefen.xiaomi.profile_changed") 
					|| action.equals("com.evbefen.xiaomi.refresh_idstatus_changed")){
				requestProfile(false);
			}else{
				super.onBroadcastReceiverListener(context, intent);
			}
		}
		
		/**
		 * The checks are separate ifs rather than else-ifs, and each view id matches at most one
		 * branch. The certificate branch shows the two certificate image URLs from profile in a
		 * pager.
		 */
		View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if(v.getId() == R.id.show_cert || v.getId() == R.id.show_cert_text){
					ImagePagerDialog dlg = new ImagePagerDialog();
					ArrayList<String> urls = new ArrayList<String>();
					urls.add(profile.getCertimg1());
					urls.add(profile.getCertimg2());
					dlg.setImageUrls(urls);
					dlg.show(getFragmentManager(), "");
				}
				if(v.getId() == R.id.cell_cities || v.getId() == R.id.cell_address){
					MyLinesActivity.show(getActivity());
				}
				
				if(v.getId() == R.id.btn_exchange){
					MyMibiActivity.show(getActivity());
				}
				
				if(v.getId() == R.id.run_city_cell){
					modifyCities();
				}
				// The id-card row gets this listener only while its status is not 1 (see
				// onProfile). The user id comes from the cache and the name from profile.
				if(v.getId() == R.id.fragment_idcardVerifty){
					if(coreData.getProfileData() != null){
						IdentificationVerifyActivity.show(getActivity(), coreData.getProfileData().getUser_id(), profile.getUser_name());
					}
				}
			}

		};
		
		
		/**
		 * The Regions shown in detail_text and handed to the city dialog. onProfile rebuilds it
		 * from biz_scope, and a successful city edit replaces it.
		 */
		ArrayList<Region> runCities = new ArrayList<Region>();
		/**
		 * Opens the city picker with the user type and current cities. On OK it sends the chosen
		 * ids with the current in-city flag.
		 */
		void modifyCities(){
			final AddBussinessCitiesDialog dlg = new AddBussinessCitiesDialog();
			Bundle args = new Bundle();
			args.putInt("userType", profile.getUser_type());
			dlg.setArguments(args);
			dlg.setCities(runCities);
			dlg.show(getFragmentManager(), "");
			dlg.setDialogListener(new DialogBase.DialogListener() {
				@Override
				public void OnDialogFinish(DialogBase dialog, Object obj) {
					if(dlg.isOk()){
						ArrayList<Region> rgs = dlg.getCities();
						final StringBuilder sbs = new StringBuilder();
						// Each id gets a leading '#', so ids 11 and 31 give "#11#31". That leading
						// separator makes the first split piece empty, which is why the parsers
						// below skip empty pieces.
						for(int i=0; i<rgs.size(); i++){
							sbs.append("#"+rgs.get(i).getBestId());
						}
						ProfileBizscope req = new ProfileBizscope(profile.isBiz_scope_incity(), sbs.toString(), "");
						req.setRequestTag(2);
						httpRequest(req, new OnHttpResult() {

							@Override
							public void OnHttpSuccess(int statusCode, Object data) {
								// Runs only after the server accepts the change. Both the cached
								// and the local profile take the new scope string, and the display
								// is rebuilt from the dialog's list.
								coreData.getProfileData().setBiz_scope(sbs.toString());
								profile.setBiz_scope(sbs.toString());
								
								runCities = dlg.getCities();
								StringBuilder sb = new StringBuilder();
								for(int i=0; i<runCities.size(); i++){
									Region rg = runCities.get(i);
									sb.append(rg.getDisplayName(true) +" ");
								}
								detail_text.setText(sb.toString());
							}

							@Override
							public void OnHttpFailure(int statusCode, String content) {
								showToast(content);
							}
						});
					}
				}
			});
		}
		
		
		/**
		 * showWaiting controls only the request's waiting indicator. Success goes through
		 * onProfile, and failure shows the server message plus the network-error state.
		 */
		void requestProfile(boolean showWaiting){
			Profile req = new Profile();
			httpRequest(req, new OnHttpResult() {

				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					Profile.ProfileData pf = (Profile.ProfileData)data;
					onProfile(pf);
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
					showNetDataError();
				}
			},showWaiting);
		}

		
		
		/**
		 * A null result is ignored and leaves the previous views and cache as they were. Otherwise
		 * the profile is cached globally before the views are filled.
		 */
		void onProfile(Profile.ProfileData pf){
			if(pf != null){
				
				coreData.setProfileData(pf);
				profile = pf;
				showMe();
				
				// User type 2 gets the city cell, its divider and the voice cell, and hides the
				// run-cities layout. Every other type gets the reverse. Both branches set the
				// in-city switch.
				if(profile.getUser_type() != 2){
					cell_cities.setVisibility(View.GONE);
					cell_cities_line.setVisibility(View.GONE);
					cell_voice.setVisibility(View.GONE);
					run_cities_layout.setVisibility(View.VISIBLE);
					listen_bid_setting_switch.setChecked(profile.isBiz_scope_incity());
				}else{
					cell_cities.setVisibility(View.VISIBLE);
					cell_cities_line.setVisibility(View.VISIBLE);
					cell_voice.setVisibility(View.VISIBLE);
					run_cities_layout.setVisibility(View.GONE);
					listen_bid_setting_switch.setChecked(profile.isBiz_scope_incity());
				}

				// Statuses 0 and 2 show the same not-yet-verified prompt, and 1 shows the card
				// number. Any other value leaves the previous text in place.
				if(profile.getId_card_status() == 0){
					idcard_status.setText("尚未验证，马上验证？");
				}else if(profile.getId_card_status() == 1){
					idcard_status.setText(profile.getId_card_no());
				}else if(profile.getId_card_status() == 2){
					idcard_status.setText("尚未验证，马上验证？");
				}

				if(profile.getId_card_status() != 1){
					idverify_detail_arrow.setVisibility(View.VISIBLE);
					idcardVerifty.setOnClickListener(clickListener);
				}else{
					// A verified card (status 1) removes the arrow and disables clicks on the row.
					idcardVerifty.setClickable(false);
					idverify_detail_arrow.setVisibility(View.GONE);
				}
				
				
				

				company_name.setText(profile.getOrg_name());
				contact_man.setText(profile.getUser_name());
				address_text.setText(profile.getOrg_address());

				// Only user type 1 renames the order counter title.
				if(profile.getUser_type() == 1){
					((TextView)rootView.findViewById(R.id.order_title)).setText("卖货数");
				}
				zan_count.setText(Integer.toString(profile.getPraise_count()));
				mibi_count.setText(Integer.toString(profile.getMibi_count()));

				HashSet<String> cities = new HashSet<String>();
				// Biz_scope_names is split on "#" and then "-" into a set, so a name shared by
				// several routes shows once and the display order follows the HashSet, not the
				// server order. A null names string reads as empty.
				String[] scopes = (profile.getBiz_scope_names() == null ? "" : profile.getBiz_scope_names()).split("#");
				for(int i=0; i<scopes.length; i++){
					String s = scopes[i];
					if(!TextUtils.isEmpty(s)){
						String[] line = s.split("-");
						for(int j=0; j<line.length; j++){
							cities.add(line[j]);
						}
					}
				}
				StringBuilder sb = new StringBuilder();
				for(String city : cities){
					sb.append(city + " ");
				}
				run_cities.setText(sb.toString());

				// Cleared first so repeated loads from refresh or broadcasts don't add duplicates.
				runCities.clear();
				// For type 2, biz_scope holds '#'-separated routes of '-'-joined region ids, so
				// "#11-31#44" gives regions 11, 31 and 44. Every piece must be numeric or parseInt
				// throws NumberFormatException. Ids that RegionDb doesn't know are dropped.
				if(profile.getUser_type() == 2){
					String[] bizscope = profile.getBiz_scope().split("#");
					for(int i=0; i<bizscope.length; i++){
						String s = bizscope[i];
						if(!TextUtils.isEmpty(s)){
							String[] line = s.split("-");
							for(int j=0; j<line.length; j++){
								Region rg = RegionDb.getSingleton().getRegion(Integer.parseInt(line[j]));
                                if(rg != null){
                                    runCities.add(rg);
                                }
							}
						}
					}
				}else{
					// Other user types store one region id per '#' piece, so "#11#44" gives
					// regions 11 and 44.
					String[] bizscope = profile.getBiz_scope().split("#");
					for(int i=0; i<bizscope.length; i++){
						String s = bizscope[i];
						if(!TextUtils.isEmpty(s)){
							Region rg = RegionDb.getSingleton().getRegion(Integer.parseInt(s));
							if(rg != null){
								runCities.add(rg);
							}
						}
					}
				}
				StringBuilder sbs = new StringBuilder();
				for(int i=0; i<runCities.size(); i++){
					Region rg = runCities.get(i);
					sbs.append(rg.getDisplayName(true) +" ");
				}
				detail_text.setText(sbs.toString());
			}
		}
		
		

		/**
		 * Reads user_status from the CoreData cache. A status of 3 shows the verified wording, and
		 * anything else shows the under-review wording.
		 */
		void editTip(){
			final CommonDialog dlg = new CommonDialog();
			dlg.setRight("拨打电话");
			if(coreData.getProfileData().getUser_status() == 3){
				dlg.setContent("您已通过认证，若需变更 请联系 400-555-0100");
			}else{
				dlg.setContent("正在审核中，若需变更 请联系 400-555-0100");
			}
			
			dlg.show(getFragmentManager(), "");
			dlg.setDialogListener(new DialogBase.DialogListener() {
				@Override
				public void OnDialogFinish(DialogBase dialog, Object obj) {
					// Confirming starts ACTION_CALL, which places the call at once. On Android
					// this needs the CALL_PHONE permission.
					if(dlg.isOk()){
						Intent intent=new Intent();
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:"+"400-555-0100"));
						startActivity(intent); 
					}
				}
			});
			
		}


		/**
		 * Sends the new in-city flag along with the unchanged scope and address. The profile and
		 * cache flags are updated only after the server succeeds, and a failure shows the server
		 * message.
		 */
		@Override
		public void OnChanged(View v, final boolean bChecked) {
			ProfileBizscope req = new ProfileBizscope(bChecked, profile.getBiz_scope(), profile.getOrg_address());
			req.setRequestTag(2);
			httpRequest(req, new OnHttpResult() {

				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					profile.setBiz_scope_incity(bChecked);
					coreData.getProfileData().setBiz_scope_incity(bChecked);
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}



		/**
		 * The success and failure paths do the same thing, so the user is always signed out
		 * locally whatever the server answers. That means clearing the session, broadcasting the
		 * exit action, opening mobile verification and finishing this activity.
		 */
		void exitSession(){
			final DeleteSession req = new DeleteSession();
			req.setRequestTag(1);
			httpRequest(req, new OnHttpResult() {

				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					CoreData.sharedInstance().clearSession();
					sendBroadcast(new Intent("com.evbefen.xiaomi.exit"));
					Intent its = new Intent(getActivity(), VerifyMobileActivity.class);
					startActivity(its);
					getActivity().finish();
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					CoreData.sharedInstance().clearSession();
					sendBroadcast(new Intent("com.evbefen.xiaomi.exit"));
					Intent its = new Intent(getActivity(), VerifyMobileActivity.class);
					startActivity(its);
					getActivity().finish();
				}
			});
		}

	}
}
