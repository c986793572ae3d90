/*
 * Launch screen that decides where the app goes next. SplashActivity shows SplashFragment, plays a
 * start sound and clears cached files. When a stored profile or session exists, the fragment
 * requests the profile while a one-second timer runs. Whichever finishes last calls endSplash, or
 * showNetDataError if the request failed, with sessionState and hasRun acting as the handshake.
 * endSplash shows the welcome screen once per install; otherwise it routes by the profile's user
 * status and finishes the activity.
 */
package com.evbefen.xiaomi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.evbefen.http.MyNetUtil;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.dialog.CommonDialog;
import com.evbefen.xiaomi.login.ReauthActivity;
import com.evbefen.xiaomi.login.ReviewingActivity;
import com.evbefen.xiaomi.login.VerifyMobileActivity;
import com.evbefen.xiaomi.protocol.Profile;
import com.evbefen.xiaomi.util.FileUtil;
import com.evbefen.xiaomi.util.PushUtils;
import com.evbefen.xiaomi.util.SoundUtil;

public class SplashActivity extends ActivityBase {
	private static final int SPLASH_CHECK_LENGTH = 200;
	private static final int SPLASH_DISPLAY_LENGTH = 1000;
	SplashFragment fg;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // If the home screen is already alive, this launch just closes itself and skips the sound,
        // the fragment and the cache cleanup.
        if(HomeActivity.getMyHomeActivity()!=null){
        	finish();
        	return;
        }
        CoreApp.sharedInstance().autoShowRunningOrders=true;
        
        titleGroup.setVisibility(View.GONE);
        
        fg=new SplashFragment();
        loadFragment(fg);
        
        if (XMConfig.PlayInviteSound()) { 
			SoundUtil.playInviteMibi();
		} else {
			SoundUtil.playAppStartSound();
		}
        
        FileUtil.cleanCachedFiles();
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
	    // Back is consumed here and handled by exit().
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	exit();
	    	ret = true;
	    } else {
	        ret = super.onKeyDown(keyCode, event);
	    }
	    return ret;
	}
	private void addShortcut(){
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

        //shortcut title
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        //no duplicate shortcut
        shortcut.putExtra("duplicate", false);
        //shortcut icon
        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(
                this,
                R.drawable.logo);
        
        String packageName = getPackageName();
        // The shortcut reopens this activity class, marked as a launcher entry with the package
        // name as its action.
        Intent respondIntent = new Intent(this, this.getClass());

        respondIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        respondIntent.setAction(packageName);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, respondIntent);  
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        //the launcher creates the shortcut on receiving this broadcast
        sendBroadcast(shortcut);
   }

  //checks whether the launcher already has a shortcut titled with the app name
  public static boolean hasShortcut(Context cx) {
        boolean result = false;
    //launcher provider differs by SDK version
        String uri;
        // Below API 8 the older launcher settings authority is queried, otherwise launcher2's; no
        // other launcher provider is checked.
        if (android.os.Build.VERSION.SDK_INT < 8) {
        uri = "content://com.android.launcher.settings/favorites?notify=true";
        } else {
        uri = "content://com.android.launcher2.settings/favorites?notify=true";
        }
    Uri CONTENT_URI = Uri.parse(uri);
    // Matches rows whose title equals the app name; any matching row counts as an existing
    // shortcut.
    final Cursor c = cx.getContentResolver().query(CONTENT_URI, null,"title=?", new String[] {cx.getString(R.string.app_name)}, null);
    if (c != null && c.getCount() > 0) {
      result = true;
    }
        if(c != null){  
          c.close();  
        } 

    return result;
  }
	public static class SplashFragment extends FragmentBase{
		/**
		 * 0 while the profile request is pending, 1 when navigation may proceed, 2 after the
		 * request failed.
		 */
		int sessionState;
		/**
		 * True while the one-second timer is pending. wtRun clears it, so a response that arrives
		 * later acts at once instead of waiting.
		 */
		boolean hasRun;
		boolean flag;//whether the welcome page is still to be shown
		Handler handler=new Handler();
		Runnable wtRun=new Runnable(){

			@Override
			public void run(){
				// Cleared first so that a later request callback knows the timer has already
				// fired.
				hasRun=false;
				// If sessionState is still 0, nothing happens here and the pending request's
				// callback does the routing.
				if (sessionState == 1) {
					endSplash();
				} else if (sessionState == 2) {
					showNetDataError();
				} 
			}
		};
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			if(XMConfig.RedbagIPhone()){
				setContentView(R.layout.activity_splash_new_year);
			}else{
				setContentView(R.layout.activity_splash);
	        }
			
			// Without network neither the timer nor the request starts, so the screen stays until
			// refresh runs.
			if(!MyNetUtil.IsCanConnectNet(getActivity())){
				return rootView;
			}
			// Nothing is stored, so there is no profile to fetch and navigation may proceed as
			// soon as the timer fires.
			if(coreData.getProfileData()==null && coreData.getSession()==null){
				sessionState=1;
			}else{
				requestNewProfile();
			}
			hasRun=true;
			handler.postDelayed(wtRun, 1000);
			
			return rootView;
		}
		
		
		 
		@Override
		public void onResume() {
			super.onResume();
		}
		@Override
		public void onPause() {
			super.onPause();
		}
		@Override
		public void onDestroy() {
			handler.removeCallbacks(wtRun);
			handler=null;
			super.onDestroy();
		}

		@Override
		public void refresh() {
			if(coreData.getProfileData()==null && coreData.getSession()==null){
				sessionState=1;
			}else{
				requestNewProfile();
				// Reset to pending after issuing the request; the callback later sets it to 1 or
				// 2.
				sessionState=0;
			}
			hasRun=true;
			// Removes any pending timer first, so only one wtRun is queued.
			handler.removeCallbacks(wtRun);
			handler.postDelayed(wtRun, 1000);
		}
		void requestNewProfile(){
			Profile req = new Profile();
			httpRequest(req, new FragmentBase.OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data){
					Profile.ProfileData pd = (Profile.ProfileData) data;
					sessionState = 1;
					coreData.setProfileData(pd);
					// If the timer has already fired, route now; otherwise wtRun will find
					// sessionState 1 when it fires.
					if(!hasRun){
						endSplash();
					}
				}
		
				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
					sessionState = 2;
					if(!hasRun){
						showNetDataError();
					}
				}
			}, false);
		}
		
		/**
		 * Single-button dialog: retry re-registers push with the api_key from the app metadata and
		 * restarts the one-second timer.
		 */
		void showBindDialog(){
			CommonDialog dlg=new CommonDialog();
			dlg.setContent("推送绑定失败！请检查网络是否可用并点击重试。");
			dlg.hideLeft(true);
			dlg.setRight("重试");
			dlg.show(getFragmentManager(), "");
			dlg.setDialogListener(new DialogBase.DialogListener(){
				@Override
				public void OnDialogFinish(DialogBase dialog, Object obj) {
					PushManager.startWork(getActivity().getApplicationContext(), 0, 
							PushUtils.getMetaValue(getActivity(), "api_key"));
					handler.postDelayed(wtRun, 1000);
					hasRun=true;
				}
				
			});
		}
		void showContinueDialog(){
			final CommonDialog dlg=new CommonDialog();
			dlg.setContent("推送绑定失败！您可以继续使用该软件，但是将无法收到新订单的推送信息。");
			dlg.setLeft("进入应用");
			dlg.setRight("重新绑定");
			dlg.show(getFragmentManager(), "");
			dlg.setDialogListener(new DialogBase.DialogListener(){
				@Override
				public void OnDialogFinish(DialogBase dialog, Object obj) {
					if(dlg.isOk()){
						PushManager.startWork(getActivity().getApplicationContext(), 0, 
								PushUtils.getMetaValue(getActivity(), "api_key"));
						handler.postDelayed(wtRun, 1000);
						hasRun=true;
					}else{
						// Entering without push records bind status 1 and routes immediately with
						// a zero delay.
						coreData.setBindStatus(1);
						handler.postDelayed(wtRun, 0);
						hasRun=true;
					}
				}
				
			});
		}
		
		boolean IsFirstshowWelcome(){
			boolean isError=false;
			
	        // 从SharedPreferences中读取它的值来判断是否需要显示欢迎界面  
	        SharedPreferences preferences = getActivity().getSharedPreferences("welcome", Context.MODE_PRIVATE);  
	        // A missing key defaults to true, so a fresh install shows the welcome screen.
	        flag=preferences.getBoolean("flag", true);  
	         
	        if(flag){  
	            // 显示欢迎界面  
	            WelcomeActivity.show(getActivity());	

	            // 修改flag的值并保存到SharedPreferences中，以确保下次不会启动欢迎界面  
	            flag = false;  
	            // Returning true tells endSplash that the welcome screen has taken over.
	            isError=true;
	            SharedPreferences.Editor editor = preferences.edit();  
	            editor.putBoolean("flag", flag);   
	            // commit writes before it returns, so the flag is stored even if the process ends
	            // right afterwards.
	            editor.commit();  
	        }
	        return isError;
		}
		//下一页面
		void endSplash(){
			// On first run only the welcome screen opens and no status routing happens.
			if(IsFirstshowWelcome()){
				getActivity().finish();
				return;
			}
			
			Profile.ProfileData pd=CoreData.sharedInstance().getProfileData();
			Context ctx=getActivity();
			// No profile means logged out: the session is cleared and the home screen opens.
			if(pd==null){
				CoreData.sharedInstance().setSession(null);
				Intent intent = new Intent(ctx, HomeActivity.class);
				ctx.startActivity(intent);
				getActivity().finish();
				return;
			}
			// Statuses 0 and 3 open home, 1 the reviewing screen and 2 credential re-submission;
			// any other value is treated as disabled and sent to mobile verification.
			switch(pd.getUser_status()){
			case 0://Registed
			{
				Intent intent = new Intent(ctx, HomeActivity.class);
				ctx.startActivity(intent);
			}
				break;
			case 1://Reviewing
			{
				Intent itr = new Intent(ctx, ReviewingActivity.class);
				ctx.startActivity(itr);
			}
				break;
			case 2://Notpass 资料未通过，需要重新提交资料
			{
				Toast toast = Toast.makeText(ctx, "您的资料未通过审核，请重新提交验证资料！",
							Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				Intent its = new Intent(ctx, ReauthActivity.class);
				ctx.startActivity(its);
			}
				break;
			case 3://Normal
			{
				Intent itm = new Intent(ctx, HomeActivity.class);
				ctx.startActivity(itm);
			}
				break;
			default://Disabled
			{
				Toast toast = Toast.makeText(ctx, "您的号码已经被禁用，请联系小秘客服！",
							Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				
				Intent itv = new Intent(ctx, VerifyMobileActivity.class);
				ctx.startActivity(itv);
			}
				break;
			}
			
			// Every status branch ends here, so the splash does not stay in the back stack after
			// routing.
			getActivity().finish();
		}
	}
}
