/*
 * Shows one welcome page: it paints its background from the image resource in its arguments and,
 * only on the final page, turns the whole view into a tap target that leaves the welcome flow. The
 * tap finishes the host activity and opens the next screen according to the stored profile's user
 * status. For status 2 and for any status not listed, it first shows a centered long toast.
 */
package com.evbefen.xiaomi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evbefen.xiaomi.login.ReauthActivity;
import com.evbefen.xiaomi.login.ReviewingActivity;
import com.evbefen.xiaomi.login.VerifyMobileActivity;

public class WelcomeFragment extends  Fragment{
	View view;
	TextView experience_btn;
	boolean the_last;
	@Override
	public  View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		view = inflater.inflate(R.layout.fragment_welcome, null);
		// Expects arguments holding both keys, which the pager adapter sets before returning the
		// fragment; a fragment built without them would fail here.
		int backSource = getArguments().getInt("backSource");
		the_last = getArguments().getBoolean("the_last");
		view.setBackgroundResource(backSource);
		// Only the last page gets a click listener; earlier pages just display their image and are
		// left by swiping.
		if(the_last){
			init();
		}
		return view;
		
	}
	private void init(){
		
		view.setOnClickListener(listener);
		
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			
			// The context is captured before finish so the startActivity calls below still have
			// the activity to launch from.
			Context ctx = getActivity();
			WelcomeFragment.this.getActivity().finish();
		    // Routing: no profile, status 0 and status 3 open HomeActivity; 1 opens
		    // ReviewingActivity; 2 opens ReauthActivity; any other value opens
		    // VerifyMobileActivity.
		    if(CoreData.sharedInstance().getProfileData() == null){
		    	Intent intent = new Intent(ctx, HomeActivity.class);
				ctx.startActivity(intent);
				
			}else{
				switch (CoreData.sharedInstance().getProfileData().getUser_status()) {
				case 0:
					Intent intent = new Intent(ctx, HomeActivity.class);
					ctx.startActivity(intent);
					break;
				case 1:
					intent = new Intent(ctx, ReviewingActivity.class);
					ctx.startActivity(intent);
					break;
				case 2:
					Toast toast1 =Toast.makeText(ctx, "\u60a8\u7684\u8d44\u6599\u672a\u901a\u8fc7\u5ba1\u6838\uff0c\u8bf7\u91cd\u65b0\u63d0\u4ea4\u9a8c\u8bc1\u8d44\u6599\uff01", Toast.LENGTH_LONG);
			        toast1.setGravity(Gravity.CENTER, 0, 0);
			        toast1.show();
					intent = new Intent(ctx, ReauthActivity.class);
					ctx.startActivity(intent);
					break;
				case 3:
					intent = new Intent(ctx, HomeActivity.class);
					ctx.startActivity(intent);
					break;
				default:
					Toast toast =Toast.makeText(ctx, "\u60a8\u7684\u53f7\u7801\u5df2\u7ecf\u88ab\u7981\u7528\uff0c\u8bf7\u8054\u7cfb\u5c0f\u79d8\u5ba2\u670d\uff01", Toast.LENGTH_LONG);
			        toast.setGravity(Gravity.CENTER, 0, 0);
			        toast.show();
					intent = new Intent(ctx, VerifyMobileActivity.class);
					ctx.startActivity(intent);
					break;
				}
			}
		}
	};
	
}
