/*
 * Inflates a cargo-type choice layout and keeps references to two option rows, their check images,
 * and the OK and cancel rows. Only the cancel row gets a click listener here; the option rows and
 * the OK row are looked up but given no listener.
 */
package com.evbefen.xiaomi.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.DialogBase;

public class DialogChooseCargoType extends DialogBase {

	View rootView;
	View cargo_type_pao;
	View cargo_type_zhong;
	View dialog_cancel_lay;
	View dialog_ok_lay;

	ImageView cargo_type_pao_check;
	ImageView cargo_type_zhong_check;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cast to ViewGroup but stored in a View field, so only View methods
		// are used on it.
		rootView = (ViewGroup) inflater.inflate(R.layout.dialog_choose_cargo_type, null);
		init();
		return rootView;
	}

	private void init() {
		cargo_type_pao = rootView.findViewById(R.id.cargo_type_pao);
		cargo_type_zhong = rootView.findViewById(R.id.cargo_type_zhong);
		dialog_cancel_lay = rootView.findViewById(R.id.dialog_cancel_lay);
		dialog_ok_lay = rootView.findViewById(R.id.dialog_ok_lay);

		cargo_type_pao_check = (ImageView) rootView.findViewById(R.id.cargo_type_pao_check);
		cargo_type_zhong_check = (ImageView) rootView.findViewById(R.id.cargo_type_zhong_check);

		// Of all the views looked up here, only the cancel row is wired to listener.
		dialog_cancel_lay.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}

	};
}
