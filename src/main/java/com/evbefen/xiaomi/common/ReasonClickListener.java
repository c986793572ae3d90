/*
 * Opens the reason cell's picker container when the cell is tapped, by delegating to the
 * fragment's showCellContainer.
 */
package com.evbefen.xiaomi.common;

import android.view.View;

class ReasonClickListener implements View.OnClickListener {
	final ComplaintActivity.ComplaintFragment fragment;
	ReasonClickListener(ComplaintActivity.ComplaintFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.showCellContainer(fragment.cell_reason);
	}

}
