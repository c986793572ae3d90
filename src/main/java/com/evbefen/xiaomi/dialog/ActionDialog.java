/*
 * Shows up to four menu choices from the menus list plus a cancel button, records which choice was
 * tapped and tells the dialog listener, then closes. The menus must be set before the view is
 * created, since showActions only runs from onCreateView.
 */
package com.evbefen.xiaomi.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.DialogBase;

import java.util.ArrayList;

public class ActionDialog  extends DialogBase {
	
	/**
	 * Holds the four fixed action views in slot order; a view's position in this list is the index
	 * that getSelectedIndex reports.
	 */
	private ArrayList<TextView> actions = new ArrayList<TextView>();
	
	public static final int ACTION_CANCEL = 0x7fffffff;
	private TextView btnCancel;
	
	private ViewGroup rootView;
	
	public ArrayList<String> getMenus() {
		return menus;
	}

	public void setMenus(ArrayList<String> menus) {
		this.menus = menus;
	}

	private ArrayList<String> menus = new ArrayList<String>();
	
	
	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Stays -1 unless an action slot is tapped; tapping cancel leaves it as it was.
	 */
	int selectedIndex = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);  
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.dialog_action, null);
		btnCancel = (TextView) rootView.findViewById(R.id.action_cancel);
		
		// Cleared first so that re-creating the view does not append a second set of four slots.
		actions.clear();
		actions.add((TextView)rootView.findViewById(R.id.action1));
		actions.add((TextView)rootView.findViewById(R.id.action2));
		actions.add((TextView)rootView.findViewById(R.id.action3));
		actions.add((TextView)rootView.findViewById(R.id.action4));
		
		btnCancel.setOnClickListener(clickListener);
		showActions();
		return rootView;
	}
	
	
	/**
	 * Shows one slot per menu entry and hides the rest; with two menus, action1 and action2 are
	 * shown and action3 and action4 are gone, and menus past the fourth are never shown.
	 */
	void showActions(){
		for(int i = 0;i<actions.size();i++){
			TextView action = (TextView) actions.get(i);
			if(i<menus.size()){
				action.setVisibility(View.VISIBLE);
				action.setText(menus.get(i));
				action.setOnClickListener(clickListener);
			}else{
				action.setVisibility(View.GONE);
			}
		}
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Matches by view id; the cancel button's id is not in the list, so a cancel tap
			// matches nothing.
			for(int i = 0;i<actions.size();i++){
				TextView action = (TextView) actions.get(i);
				if(action.getId() == v.getId()){
					selectedIndex = i;
					if(dialogListener!=null){
						dialogListener.OnDialogFinish(ActionDialog.this, null);
						break;
					}
				}
			}
			
			// Runs for every click, whether or not a slot matched.
			dismiss();
		}
		
	};
}
