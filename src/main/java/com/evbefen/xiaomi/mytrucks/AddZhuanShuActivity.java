/*
 * Hosts a form for a driver's phone and name and registers the truck in one or two requests.
 * submit checks the input, then sends TruckAdd with the phone alone. When the reply's friend_id is
 * -1, addNewTruck follows with AddTruck carrying the name and a user type; any other reply counts
 * as added. Both paths end in onAdded. A failure of either request only shows the server's message
 * and leaves the form open for another try.
 */
package com.evbefen.xiaomi.mytrucks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.protocol.AddTruck;
import com.evbefen.xiaomi.protocol.TruckAdd;
import com.evbefen.xiaomi.protocol.UserType;

/**
 * 添加专属车: adds a truck to MyTrucksActivity's list by the driver's phone and name.
 */
public class AddZhuanShuActivity extends ActivityBase {

	/**
	 * The intent carries no extras, so the form always opens empty.
	 */
	public static void show(Context ctx) {
		Intent it = new Intent(ctx, AddZhuanShuActivity.class);
		ctx.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("添加专属车");
		loadFragment(new AddZhuanShuFragment());
	}

	public static class AddZhuanShuFragment extends FragmentBase {
		EditText siji_phone;
		EditText siji_name;
		TextView btn_add_truck;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_add_zhuanshu);
			// init finds its views through rootView, so it runs only after the layout has been
			// set.
			init(savedInstanceState);
			return rootView;
		}

		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			siji_phone = (EditText) rootView.findViewById(R.id.siji_phone);
			siji_name = (EditText) rootView.findViewById(R.id.siji_name);
			btn_add_truck = (TextView) rootView.findViewById(R.id.btn_add_truck);
			btn_add_truck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The keyboard is hidden before validation, so it closes whether or not submit
					// goes on.
					hideInputSoft();
					submit();
				}
			});
		}

		void submit() {
			// The number rule and messages of MobileDialog.
			final String phone = siji_phone.getText().toString().trim();
			final String name = siji_name.getText().toString().trim();
			if (phone.length() == 0) {
				toast("请输入手机号码");
				return;
			} else if (phone.length() != 11 || phone.charAt(0) != '1' || !TextUtils.isDigitsOnly(phone)) {
				toast("请输入正确的手机号码");
				return;
			}
			if (name.length() == 0) {
				toast("请输入司机姓名");
				return;
			}
			// Only the phone goes out here; the name is used only if the second request follows.
			TruckAdd req = new TruckAdd(phone);
			httpRequest(req, new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					// A null reply falls to the else branch and is treated as already added.
					TruckAdd.TruckAddData tad = (TruckAdd.TruckAddData) data;
					// friend_id -1: the number has no account yet, so the truck is added under the
					// name given here.
					if (tad != null && tad.getFriend_id() == -1) {
						// The checks above admit only 11 digits, so parseLong gets a well-formed
						// number; such values pass the int limit of 2147483647, hence long.
						addNewTruck(Long.parseLong(phone), name);
					} else {
						onAdded();
					}
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}

		void addNewTruck(long phone, String name) {
			AddTruck.AddTruckParam param = new AddTruck.AddTruckParam();
			param.setUser_type(UserType.UserTypeChangTu);
			param.setUser_name(name);
			AddTruck req = new AddTruck(phone, param);
			httpRequest(req, new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					onAdded();
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}

		/**
		 * MyTrucksActivity reloads its list on truck_added.
		 */
		void onAdded() {
			showToast("添加成功");
			sendBroadcast("com.evbefen.xiaomi.truck_added");
			// The broadcast goes out before finish, so the list is told to reload as this screen
			// closes.
			getActivity().finish();
		}
	}
}
