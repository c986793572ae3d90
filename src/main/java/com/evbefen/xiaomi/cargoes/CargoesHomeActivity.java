/*
 * Opens the buy-and-sell home screen. show starts this activity, and onCreate sets its title and
 * loads a FragmentCargoesHome as its content.
 */
package com.evbefen.xiaomi.cargoes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evbefen.xiaomi.base.ActivityBase;

/*
 * 首页-买卖货
 */
public class CargoesHomeActivity extends ActivityBase {
	
	static public void show(Context ctx){
		Intent intent = new Intent(ctx, CargoesHomeActivity.class);
		ctx.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("买卖货");
		
		FragmentCargoesHome fg = new FragmentCargoesHome();
		loadFragment(fg);
		
		
	}

}
