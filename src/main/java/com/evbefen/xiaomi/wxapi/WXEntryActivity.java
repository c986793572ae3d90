/*
 * Receives WeChat SDK callbacks and closes itself after each response. Only an ERR_OK response is
 * acted on. A non-empty transaction string of the form "type:id" is forwarded to the home
 * activity's shareSuccess, and an empty one shows a share-success toast.
 */
package com.evbefen.xiaomi.wxapi;

import android.os.Bundle;

import com.evbefen.xiaomi.CoreData;
import com.evbefen.xiaomi.HomeActivity;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.util.AppUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends ActivityBase implements IWXAPIEventHandler{
	private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = CoreData.sharedInstance().getWXAPI();
		// The SDK parses the launch intent and calls back onReq or onResp on this activity.
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			handleWXResp(resp);
			break;
		}
		// Runs for every error code, so this activity never stays on screen.
		finish();
	}

	private void handleWXResp(BaseResp resp) {
		if(resp.transaction!=null&&resp.transaction.length()>0){
			// For example, "abc:12" gives otype "abc" and id 12; a non-numeric id returns without
			// notifying anyone.
			String[] param = resp.transaction.split(":");
			if(param==null||param.length>=2){
				final String otype = param[0];
				final String oidText = param[1];
				int oidn;
				try {
					oidn = Integer.parseInt(oidText);
				} catch (Exception e) {
					return;
				}
				HomeActivity main = HomeActivity.getMyHomeActivity();
				// With no live home activity the result is dropped.
				if(main != null){
					main.shareSuccess(otype, oidn);
				}
			}
		}else{
			AppUtil.toast(getApplicationContext(), "微信分享成功");
		}
		
	}
	
}
