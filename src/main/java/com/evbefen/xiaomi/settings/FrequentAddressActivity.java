/*
 * Lists the saved frequent addresses read from DBManager and lets the user either pick one or
 * switch into an edit mode. The static STATUS is shared by the activity's nav button handler and
 * the fragment's adapter. The handler flips STATUS between EDIT and FINISH and asks the adapter to
 * redraw, and each row reads STATUS to show or hide its icon and to decide what a tap does. In
 * EDIT a tap returns the address as JSON to the caller, and in FINISH it opens the edit screen.
 * Both onResume methods reload the list from the database, so changes made on the add and edit
 * screens appear on return.
 */
package com.evbefen.xiaomi.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.AdapterBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.search.DBManager;

import java.util.List;

public class FrequentAddressActivity extends ActivityBase {
	/**
	 * Result code sent back with the chosen address, so callers that started this screen for a
	 * result should compare against it.
	 */
	public static final int RESULTCODE = 50;
	/**
	 * Static, so it outlives any single instance and is read by the fragment's adapter; onResume
	 * and onDestroy put it back to EDIT.
	 */
	public static int STATUS = FrequentAddressActivity.EDIT;
	public static final int EDIT = 0x01;
	public static final int FINISH = 0x02;
	/**
	 * Address row as stored in the database, serialized to JSON by fastjson through these getters
	 * and setters when passed to other screens.
	 */
	public static class FrequentAddress {
		private int id;
		private int cityNo;
		private double lon;
		private double lat;
		private String address;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getCityNo() {
			return cityNo;
		}

		public void setCityNo(int cityNo) {
			this.cityNo = cityNo;
		}

		public double getLon() {
			return lon;
		}

		public void setLon(double lon) {
			this.lon = lon;
		}

		public double getLat() {
			return lat;
		}

		public void setLat(double lat) {
			this.lat = lat;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}


	}

	/**
	 * Uses plain startActivity, so no result comes back; the pick path only reaches a caller that
	 * used startActivityForResult.
	 */
	public static void show(Context ctx) {
		Intent it = new Intent(ctx, FrequentAddressActivity.class);
		ctx.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (fg == null) {
			fg = new FrequentAddressFragment();
		}
		loadFragment(fg);
	}
	List<FrequentAddress> addresses ;
	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on every resume so the nav button matches whether any addresses exist now.
		addresses = DBManager.getDbManager().getFrequentAddress();
		if(addresses !=null && addresses.size()>0) {
			switch (STATUS) {
			case EDIT:
				addNavTitle("常用地址", "编辑", listener);
				break;
			case FINISH:
				addNavTitle("常用地址", "完成", listener);
				break;
			}
		} else {
			// With no addresses there is nothing to edit, so the mode is reset and the nav button
			// gets no text and no listener.
			STATUS = EDIT;
			addNavTitle("常用地址","",null);
		}
	}

	public static class FrequentAddressFragment extends FragmentBase {
		ListView listView;
		TextView btn_submit;
		DBManager manager;
		List<FrequentAddress> list;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_frequently_address);
			init(savedInstanceState);
			return rootView;
		}

		@Override
		public void onResume() {
			super.onResume();
			manager = DBManager.getDbManager();
			// Refetched on each resume so rows added or edited on the other screens show on
			// return.
			List<FrequentAddress> list = manager.getFrequentAddress();
			adapter.setDatas(list);
			listView.setAdapter(adapter);
		}
		AdapterBase<FrequentAddress> adapter = new AdapterBase<FrequentAddress>() {
			@Override
			public View getView(int position, View v, ViewGroup vg) {
				final FrequentAddress address = adapter.getItem(position);
				if (v == null) {
					v = View.inflate(getActivity(), R.layout.cell_frequent_address,null);
				}
				TextView textView = (TextView) v.findViewById(R.id.textview);
				final ImageView imageView = (ImageView) v.findViewById(R.id.image_view);
				// Visibility is set in both branches because a recycled row keeps whatever state
				// its last item left.
				if(STATUS == FINISH) {
					imageView.setVisibility(View.VISIBLE);
				}else {
					imageView.setVisibility(View.GONE);
				}
				textView.setText(address.getAddress() + "");
				// The tag carries the item, so the click handler reads the row's address from the
				// view it was given.
				textView.setTag(address);
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FrequentAddress addressItem = (FrequentAddress) v.getTag();
						String address = JSON.toJSONString(addressItem);
						// In edit mode the JSON goes to the edit screen; otherwise it goes back
						// under the key "entity" with RESULTCODE and this screen closes.
						if(STATUS == FINISH) {
							imageView.setVisibility(View.VISIBLE);
							AddFrequentAddressActivity.showEdit(getActivity(), address);
						} else {
							imageView.setVisibility(View.GONE);
							Intent it = new Intent();
							it.putExtra("entity", address);
							getActivity().setResult(RESULTCODE, it);
							getActivity().finish();
						}
					}
				});
				return v;
			}
		};
		/**
		 * Handler for the fragment's bottom button, which opens the add screen whatever the mode.
		 */
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AddFrequentAddressActivity.show(getActivity());
			}
		};

		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			listView = (ListView) rootView.findViewById(R.id.listView);
			btn_submit = (TextView) rootView.findViewById(R.id.btn_submit);
			btn_submit.setOnClickListener(listener);
		}
	}
	/**
	 * Each click flips STATUS, relabels the nav button and notifies the adapter so every visible
	 * row redraws its icon; for example, EDIT becomes FINISH and the icons appear.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (STATUS) {
			case EDIT:
				STATUS = FINISH;
				addNavTitle("常用地址", "完成", listener);
				break;
			case FINISH:
				STATUS = EDIT;
				addNavTitle("常用地址", "编辑", listener);
				break;
			}
			fg.adapter.notifyDataSetChanged();
		}
	};
	FrequentAddressFragment fg;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Reset because the static value would otherwise carry edit mode into the next time this
		// screen opens.
		STATUS = EDIT;
	}
}
