/*
 * Collects identity-verification details and submits them to the server. The details are a name,
 * an optional referrer phone, and either business cities or up to five start/end routes depending
 * on the user type. The activity only packs its launch extras into one fragment on first creation,
 * and the fragment holds all the state. Clicks go through one shared listener, dialogs report back
 * through listeners, and the route list in tasks is redrawn into five fixed row/divider pairs by
 * showTasks. Cities and routes survive recreation as "#id" and "#start-end" strings written in
 * onSaveInstanceState and parsed back in init, and a one-shot network location fix is kept as a
 * fallback for the request's coordinates.
 */
package com.evbefen.xiaomi.login;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbefen.xiaomi.CoreData;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.dialog.AddBussinessCitiesDialog;
import com.evbefen.xiaomi.dialog.AddLineDialog;
import com.evbefen.xiaomi.protocol.AuthSmsCode;
import com.evbefen.xiaomi.protocol.Authentication;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi.service.CoreService;
import com.evbefen.xiaomi.view.SlidButton;

import java.util.ArrayList;

public class AuthenticationActivity extends ActivityBase {

	/**
	 * Without the no_biz_scope extra, onCreate reads it as false.
	 */
	public static void show(Context ctx, int modType) {
		Intent it = new Intent(ctx, AuthenticationActivity.class);
		it.putExtra("userType", modType);
		ctx.startActivity(it);
	}
	
	public static void show(Context ctx, int modType, boolean no_biz_scope) {
		Intent it = new Intent(ctx,AuthenticationActivity.class);
		it.putExtra("userType", modType);
		it.putExtra("no_biz_scope", no_biz_scope);
		ctx.startActivity(it);
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addNavTitle("身份验证");
		// The fragment is only built on first creation; after recreation userType is read back
		// from the saved bundle in init instead.
		if (savedInstanceState == null) {
			AuthenticationFragment fg = new AuthenticationFragment();
			// A missing extra gives 0, which shows the route group like type 2 and is submitted as
			// type 2, but submit only runs the route checks when the value is exactly 2.
			fg.userType = getIntent().getIntExtra("userType", 0);
			fg.no_biz_scope = getIntent().getBooleanExtra("no_biz_scope", false);
			loadFragment(fg);
		}
	}

	public static class AuthenticationFragment extends FragmentBase {

		EditText name_edit;
		EditText recommend_mobile;
		View add_line_group;
		View cell_shanghu;
		View cell_truck_city;
		SlidButton province_switch;
		View add_line;
		TextView btn_next;
		View recommend_cell;
		View recommend_line;

		int userType;
		/**
		 * Business cities sent for type 1; init seeds it with the current city when that id is
		 * non-zero.
		 */
		ArrayList<Region> runCities = new ArrayList<Region>();
		/**
		 * Divider views paired by index with cells, so row i shows cells[i] and lines[i] together.
		 */
		ArrayList<View> lines = new ArrayList<View>();
		ArrayList<View> cells = new ArrayList<View>();
		
		boolean no_biz_scope;
		
		/**
		 * Fallback coordinates for submit, filled by the last known network fix and then by the
		 * first update.
		 */
		Location myLocation;
		LocationManager locationManager;
		
		/**
		 * Routes in the order added; capped at five because only five row views exist.
		 */
		ArrayList<Task> tasks = new ArrayList<AuthenticationActivity.AuthenticationFragment.Task>();

		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputSoft();

				if (v.getId() == R.id.add_line) {

					// A sixth route would never get a row in showTasks, so adding stops at five.
					if (tasks.size() >= 5) {
						showToast("已经添加了5条线路");
					} else {
						AddLineDialog ald = new AddLineDialog();
						ald.setDialogListener(dialogListener);
						// Tag 1 is how dialogListener recognises the route dialog's result.
						ald.setIntTag(1);
						FragmentTransaction transaction = getFragmentManager()
								.beginTransaction();
						transaction
								.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						transaction.add(android.R.id.content, ald)
								.addToBackStack(null).commit();
					}

				} else if (v.getId() == R.id.btn_next) {

					submit();

				} else if (v.getId() == R.id.cell_truck_city) {

					final AddBussinessCitiesDialog dlg = new AddBussinessCitiesDialog();

					Bundle args = new Bundle();
					dlg.setArguments(args);

					// With no cities chosen yet, the dialog is preselected with the current city,
					// or with nothing when the city id is 0.
					if (runCities.size() == 0) {
						// 获取当前城市
						if (coreData.getCityId() != 0) {
							Region curCity = RegionDb.getSingleton().getRegion(
									coreData.getCityId());
							ArrayList<Region> cities = new ArrayList<Region>();
							cities.add(curCity);
							dlg.setCities(cities);
						}
					} else {
						dlg.setCities(runCities);
					}
					dlg.show(getFragmentManager(), "");

					dlg.setDialogListener(new DialogBase.DialogListener() {

						@Override
						public void OnDialogFinish(DialogBase dialog,
								Object result) {
							// Only an OK result replaces runCities and rewrites the cell text as
							// space-separated display names.
							if (dlg.isOk()) {
								runCities = dlg.getCities();
								TextView city_text = (TextView) cell_truck_city
										.findViewById(R.id.detail_text);
								StringBuilder sb = new StringBuilder();
								for (int i = 0; i < runCities.size(); ++i) {
									Region rg = runCities.get(i);
									sb.append(rg.getDisplayName(true) + " ");
								}
								city_text.setText(sb.toString());
							}
						}
					});
				} else if (v.getId() == R.id.del_line) {

					// The tag is the row index set in showTasks; removing shifts later routes up,
					// so showTasks must run to reassign tags and hide the freed row.
					int index = (Integer) v.getTag();
					tasks.remove(index);
					showTasks();
				}

			}
		};

		DialogBase.DialogListener dialogListener = new DialogBase.DialogListener() {

			@Override
			public void OnDialogFinish(DialogBase dialog, Object result) {

				if (dialog.getIntTag() == 1) {
					AddLineDialog ald = (AddLineDialog) dialog;

					Task task = new Task();
					// The regions are taken through copy() rather than kept as the dialog's own
					// instances.
					task.start = ald.getSartRegion().copy();
					task.end = ald.getEndRegion().copy();
					tasks.add(task);
					showTasks();
				}

			}
		};

		/**
		 * One route; submit treats two routes as equal when both start and end getBestId match,
		 * and it is serialized as "start-end".
		 */
		static class Task {
			Region start;
			Region end;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			// setContentView must come first because init looks up every view from rootView.
			setContentView(R.layout.fragment_authentication);
			init(savedInstanceState);
			locationUpdate();
			return rootView;
		}

		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			name_edit = (EditText) rootView.findViewById(R.id.name_edit);

			recommend_mobile = (EditText) rootView
					.findViewById(R.id.recommend_mobile);

			add_line_group = rootView.findViewById(R.id.add_line_group);

			cell_shanghu = rootView.findViewById(R.id.cell_shanghu);
			cell_truck_city = rootView.findViewById(R.id.cell_truck_city);

			province_switch = (SlidButton) rootView
					.findViewById(R.id.province_switch);

			add_line = rootView.findViewById(R.id.add_line);
			btn_next = (TextView) rootView.findViewById(R.id.btn_next);
			recommend_cell = rootView.findViewById(R.id.recommend_cell);
			recommend_line = rootView.findViewById(R.id.recommend_line);
			TextView city_text = (TextView) cell_truck_city
					.findViewById(R.id.detail_text);
			// The lookup happens before the zero check but its result is only used when the city
			// id is non-zero.
			Region rgDef = RegionDb.getSingleton().getRegion(coreData.getCityId());
			if (coreData.getCityId() != 0) {
				runCities.add(rgDef);
				city_text.setText(rgDef.getDisplayName(true));
			}

			if (savedInstanceState != null) {
				// Overrides the value set from the launch extras, since onCreate skips building
				// the fragment on recreation.
				userType = savedInstanceState.getInt("userType");
			}

			add_line.setOnClickListener(clickListener);
			btn_next.setOnClickListener(clickListener);
			cell_truck_city.setOnClickListener(clickListener);

			cells.add(rootView.findViewById(R.id.cell_line1));
			cells.add(rootView.findViewById(R.id.cell_line2));
			cells.add(rootView.findViewById(R.id.cell_line3));
			cells.add(rootView.findViewById(R.id.cell_line4));
			cells.add(rootView.findViewById(R.id.cell_line5));

			lines.add(rootView.findViewById(R.id.line_line1));
			lines.add(rootView.findViewById(R.id.line_line2));
			lines.add(rootView.findViewById(R.id.line_line3));
			lines.add(rootView.findViewById(R.id.line_line4));
			lines.add(rootView.findViewById(R.id.line_line5));

			// Saved text and lists are restored after the default city, replacing it when a city
			// string was saved.
			if (savedInstanceState != null) {
				name_edit.setText(savedInstanceState.getString("name"));
				recommend_mobile.setText(savedInstanceState
						.getString("strMobile"));
				String savedCities = savedInstanceState.getString("runCities");
				if (savedCities != null) {
					runCities.clear();
					StringBuilder sbCities = new StringBuilder();
					// A saved "#12#34" splits into "", "12", "34"; the empty first piece is
					// skipped, leaving regions 12 and 34.
					String[] ids = savedCities.split("#");
					for (int i = 0; i < ids.length; ++i) {
						if (!TextUtils.isEmpty(ids[i])) {
							Region rg = RegionDb.getSingleton().getRegion(
									Integer.parseInt(ids[i]));
							runCities.add(rg);
							sbCities.append(rg.getDisplayName(true) + " ");
						}
					}
					city_text.setText(sbCities.toString());
				}
				// The key is only written when routes exist, so its absence leaves tasks empty.
				String biz = savedInstanceState.getString("tasks");
				if (!TextUtils.isEmpty(biz)) {

					String[] scopes = biz.split("#");
					tasks.clear();
					for (int i = 0; i < scopes.length; ++i) {
						String s = scopes[i];
						if (!TextUtils.isEmpty(s)) {
							// "#10-20#30-40" yields routes 10→20 and 30→40, with line[0] as start
							// and line[1] as end.
							String[] line = s.split("-");
							Task t = new Task();
							t.start = RegionDb.getSingleton().getRegion(
									Integer.parseInt(line[0]));
							t.end = RegionDb.getSingleton().getRegion(
									Integer.parseInt(line[1]));
							tasks.add(t);
						}
					}
				}
			}

			// Runs after restoring so the visible rows match the restored routes.
			showTasks();

			// Type 1 sees the merchant city cell and no routes; every other type sees the route
			// group.
			if (userType == 1) {
				add_line_group.setVisibility(View.GONE);
				cell_shanghu.setVisibility(View.VISIBLE);
			} else {
				add_line_group.setVisibility(View.VISIBLE);
				cell_shanghu.setVisibility(View.GONE);
			}
			
			// Prefills the name from the current session when one exists.
			if(no_biz_scope){
				AuthSmsCode.SessionData session = CoreData.sharedInstance().getSession();
				if(session != null){
					name_edit.setText(session.getUser_name());
				}
			}
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			// The "#id" and "#start-end" formats written here must match the parsing in init.
			String name = name_edit.getText().toString().trim();
			String strMobile = recommend_mobile.getText().toString().trim();

			outState.putInt("userType", userType);
			outState.putString("name", name);
			outState.putString("strMobile", strMobile);
			StringBuilder cities = new StringBuilder();
			for (int i = 0; i < runCities.size(); ++i) {
				cities.append("#" + runCities.get(i).getBestId());
			}
			outState.putString("runCities", cities.toString());
			if (tasks.size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < tasks.size(); ++i) {
					Task task = tasks.get(i);
					sb.append("#" + task.start.getBestId() + "-"
							+ task.end.getBestId());
				}

				outState.putString("tasks", sb.toString());
			}
		}

		@Override
		protected void onBroadcastReceiverListener(Context context,
				Intent intent) {

			// 版本升级通告
			if (intent.getAction().equals("com.evbefen.xiaomi.version_update")) {
				getMyActivity().showUpdate();
			} else {
				super.onBroadcastReceiverListener(context, intent);
			}
		}

		@Override
		public void onResume() {
			super.onResume();
			getMyActivity().showUpdate();
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			// locationManager stays null if locationUpdate failed before assigning it, so updates
			// are only removed when it was obtained.
			if (locationManager != null) {
				locationManager.removeUpdates(locationListener);
			}
		}

		/**
		 * Shows rows 0..tasks.size()-1 and hides the rest; with two routes, rows 0 and 1 are
		 * filled and rows 2–4 are hidden along with their dividers.
		 */
		final void showTasks() {

			for (int i = 0; i < cells.size(); ++i) {
				View cell = cells.get(i);
				if (i < tasks.size()) {
					lines.get(i).setVisibility(View.VISIBLE);
					cell.setVisibility(View.VISIBLE);
					Task task = tasks.get(i);

					TextView start_city = (TextView) cell
							.findViewById(R.id.start_city);
					TextView end_city = (TextView) cell
							.findViewById(R.id.end_city);
					ImageView del_line = (ImageView) cell
							.findViewById(R.id.del_line);

					start_city.setText(task.start.getDisplayName(true));
					end_city.setText(task.end.getDisplayName(true));

					del_line.setOnClickListener(clickListener);
					// The row index becomes the tag read by the del_line click.
					del_line.setTag(i);

				} else {
					lines.get(i).setVisibility(View.GONE);
					cell.setVisibility(View.GONE);
				}

			}
		}

		void submit() {

			String name = name_edit.getText().toString().trim();
			String strMobile = recommend_mobile.getText().toString().trim();

			// 姓名
			if (name.length() < 2) {
				showToast("请输入您的姓名");
				return;
			}

			// 手机号码
			if (strMobile.length() > 0) {
				if (strMobile.length() > 11) {
					showToast("请输入正确的手机号码！");
					return;
				}
			}

			if (userType == 2) {
				if (tasks.size() < 1) {
					showToast("请添加至少一条主营线路");
					return;
				} else {

					// Pairwise check over at most five routes, so at most ten comparisons; A→B and
					// B→A differ and both pass.
					for (int i = 0; i < tasks.size() - 1; ++i) {
						Task ta = tasks.get(i);

						for (int j = i + 1; j < tasks.size(); ++j) {
							Task tb = tasks.get(j);

							if (ta.start.getBestId() == tb.start.getBestId()) {
								if (ta.end.getBestId() == tb.end.getBestId()) {
									showToast("线路不能重复");
									return;
								}
							}
						}
					}
				}
			}

			Authentication.ReqParam param = new Authentication.ReqParam();
			param.setUser_name(name);

			if (strMobile.length() > 0) {
				param.setRecomend_phone(Long.parseLong(strMobile));
			}
			
			// Built for every type, but for type 1 it is overwritten below with the city ids.
			String taskContent = "";
			for (int i = 0; i < tasks.size(); ++i) {
				Task task = tasks.get(i);
				taskContent += ("#" + task.start.getBestId() + "-" + task.end
						.getBestId());
			}
			param.setBiz_scope(taskContent);

			if (userType == 1) {
				param.setUser_type(1);
				// Type 1 sends its cities as "#id" pieces in biz_scope plus the switch state; all
				// other types are sent as type 2 with the routes.
				param.setBiz_scope_incity(province_switch.isChecked());
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < runCities.size(); ++i) {
					Region rg = runCities.get(i);
					sb.append("#" + rg.getBestId());
				}
				param.setBiz_scope(sb.toString());
			} else {
				param.setUser_type(2);
			}

			Location location = null;
			
			// The service's location wins; myLocation is used only when that is null, and with
			// neither no coordinates are sent.
			if (CoreService.sharedInstance() != null) {
				location = CoreService.sharedInstance().getLocation();
			}
			
			if (location != null) {
				param.setCert_location_lat(location.getLatitude());
				param.setCert_location_lon(location.getLongitude());
			}else{
				if(myLocation != null){
					param.setCert_location_lat(myLocation.getLatitude());
					param.setCert_location_lon(myLocation.getLongitude());
				}
			}

			Authentication req = new Authentication(param);

			httpRequest(req, new FragmentBase.OnHttpResult() {

				@Override
				public void OnHttpSuccess(int statusCode, Object data) {

					// On success the exit broadcast goes out before ReauthActivity opens and this
					// activity finishes.
					sendBroadcast("com.evbefen.xiaomi.exit");
					
					ReauthActivity.show(getActivity(), true);
					getActivity().finish();
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});

		}

		
		/**
		 * Uses only the network provider; getLastKnownLocation may still leave myLocation null,
		 * and any exception, such as a permission error, is printed and ignored.
		 */
		private void locationUpdate() {
			try {

				locationManager = (LocationManager) getActivity()
						.getSystemService(Context.LOCATION_SERVICE);

				if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
					myLocation = locationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					// With 0 ms and 0 m every update is delivered, but the listener unregisters
					// itself after the first one.
					locationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, 0L, 0.0F,
							locationListener);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		LocationListener locationListener = new LocationListener() {

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
				Log.v("xiaomi", "aaa: ");

			}

			@Override
			public void onProviderEnabled(String provider) {

				Log.v("xiaomi", "aaa: ");
			}

			@Override
			public void onProviderDisabled(String provider) {

				Log.v("xiaomi", "aaa: ");
			}

			@Override
			public void onLocationChanged(Location location) {

				myLocation = location;
				Log.v("xiaomi", "location: " + location);

				// 只需一次定位结果
				if (locationManager != null) {
					locationManager.removeUpdates(locationListener);
				}
			}
		};

	}

}
