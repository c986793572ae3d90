/*
 * Hosts a complaint form about one user. show passes the user's id and name as extras, and
 * onCreate copies them into a new fragment before loading it. The fragment wires its views to
 * three separate listener classes in this package. The reason picker writes the chosen text into
 * the fragment's reason field, and the submit listener reads that field together with the
 * description to send the complaint.
 */
package com.evbefen.xiaomi.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.view.TruckParamView;

public class ComplaintActivity extends ActivityBase {
	/**
	 * The extra keys userId and userName must match the ones read in onCreate.
	 */
	public static void show(Context ctx, int userId, String userName) {
		Intent it = new Intent(ctx, ComplaintActivity.class);
		it.putExtra("userId", userId);
		it.putExtra("userName", userName);
		ctx.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("我要投诉");
		ComplaintFragment fg = new ComplaintFragment();
		// A missing userId extra falls back to 0.
		fg.user_id = getIntent().getIntExtra("userId", 0);
		fg.name = getIntent().getStringExtra("userName");
		loadFragment(fg);
	}

	/**
	 * Fields are package-private so that the listener classes in this package can read and write
	 * them directly.
	 */
	public static class ComplaintFragment extends FragmentBase {
		int user_id;
		String name;

		TextView complaint_name;
		View cell_reason;
		TruckParamView param_reason;
		EditText complaint_edit;
		View btn_submit;


		TruckParamView.TruckParamViewListener paramListener = new ReasonParamListener(this);

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_complaint);
			// init looks up every view through rootView, so it runs only after the layout has been
			// set.
			init(savedInstanceState);
			return rootView;

		}

		@Override
		public void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			complaint_name = (TextView) rootView.findViewById(R.id.complaint_name);
			cell_reason = rootView.findViewById(R.id.cell_reason);
			param_reason = (TruckParamView) rootView.findViewById(R.id.param_reason);
			complaint_edit = (EditText) rootView.findViewById(R.id.complaint_edit);
			btn_submit = rootView.findViewById(R.id.btn_submit);

			complaint_name.setText(name);

			// 参数类型 3：投诉原因
			param_reason.setParamType(3);
			param_reason.setTruckParamlistener(paramListener);

			cell_reason.setOnClickListener(new ReasonClickListener(this));
			btn_submit.setOnClickListener(new SubmitClickListener(this));



		}

		/**
		 * Expands a cell by showing its view_container child and switching its arrow to the
		 * down-pointing image; hideCellContainer reverses both.
		 */
		void showCellContainer(View cell) {
			cell.findViewById(R.id.view_container).setVisibility(View.VISIBLE);
			((ImageView) cell.findViewById(R.id.detail_arrow)).setImageResource(R.drawable.detail_arrow_down);
		}

		void hideCellContainer(View cell) {
			cell.findViewById(R.id.view_container).setVisibility(View.GONE);
			((ImageView) cell.findViewById(R.id.detail_arrow)).setImageResource(R.drawable.detail_arrow);
		}

		/**
		 * Chosen complaint reason. It stays null until the picker finishes without cancelling, and
		 * submit refuses to send while it is empty.
		 */
		String reason;

	}
}
