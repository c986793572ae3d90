/*
 * Handles the end of a reason selection. The cell's container is collapsed in every case. Only
 * when the selection was not cancelled is the selected text stored on the fragment and shown in
 * the cell's detail text.
 */
package com.evbefen.xiaomi.common;

import android.widget.TextView;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.view.TruckParamView;

class ReasonParamListener implements TruckParamView.TruckParamViewListener {
	final ComplaintActivity.ComplaintFragment fragment;
	ReasonParamListener(ComplaintActivity.ComplaintFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void OnTruckParamViewFinish(TruckParamView truckParamView, boolean canceled) {
		fragment.hideCellContainer(fragment.cell_reason);
		if(!canceled) {
			fragment.reason = truckParamView.getSelectedParam();
			TextView city_name = (TextView) fragment.cell_reason.findViewById(R.id.detail_text);
			city_name.setText(fragment.reason);
		}

	}

}
