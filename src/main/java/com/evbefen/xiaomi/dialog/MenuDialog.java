/*
 * Items are collected with addMenuItem before the dialog is shown, and onCreateView turns each
 * into a cell tagged with its index. A single itemClickListener reads that tag back, reports it to
 * the listener when one is set, and closes the menu.
 */
package com.evbefen.xiaomi.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.DialogBase;

import java.util.ArrayList;

/**
 * Small menu dropped from the title bar: one row (icon and text) per added MenuItem. A tap on a
 * row reports its index, in the order the items were added, then closes the menu; a tap outside
 * the rows only closes it.
 */
public class MenuDialog extends DialogBase {

	public interface OnMenuItemClickListener {
		void OnItemClicked(MenuDialog dlg, int index);
	}

	public static class MenuItem {
		/**
		 * A drawable resource id, handed as it is to setImageResource.
		 */
		int iconRes;
		String text;

		public MenuItem(int iconRes, String text) {
			this.iconRes = iconRes;
			this.text = text;
		}
	}

	/**
	 * The order here is the index reported to the listener; an item added after onCreateView has
	 * run is not drawn until the view is built again.
	 */
	private ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();

	private OnMenuItemClickListener itemListener;

	private ViewGroup rootView;

	public void addMenuItem(MenuItem item) {
		menuItems.add(item);
	}

	/**
	 * The listener may stay null; a tap on a row then only closes the menu.
	 */
	public void setItemListerner(OnMenuItemClickListener listener) {
		this.itemListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.dialog_title_menu, null);
		ViewGroup menuList = (ViewGroup) rootView.findViewById(R.id.menu_list);

		for (int i = 0; i < menuItems.size(); i++) {
			MenuItem item = menuItems.get(i);
			// menuList is passed so the cell gets the list's layout params, while false leaves
			// adding it to the line below.
			View cell = inflater.inflate(R.layout.cell_title_menu, menuList, false);
			ImageView icon = (ImageView) cell.findViewById(R.id.menu_icon);
			TextView text = (TextView) cell.findViewById(R.id.menu_text);
			icon.setImageResource(item.iconRes);
			text.setText(item.text);
			// A boxed Integer, which itemClickListener casts back to get the index.
			cell.setTag(i);
			cell.setOnClickListener(itemClickListener);
			menuList.addView(cell);
		}

		// Rows carry their own listener, so only taps on the root outside them come here.
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return rootView;
	}

	View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			if (itemListener != null) {
				itemListener.OnItemClicked(MenuDialog.this, index);
			}
			// Runs after the callback, so the listener still sees the dialog open.
			dismiss();
		}
	};
}
