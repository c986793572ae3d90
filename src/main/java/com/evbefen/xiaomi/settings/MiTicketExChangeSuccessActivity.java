/*
 * Shows the result screen after a successful exchange. show() serializes a RateTask.RateData to
 * JSON under the "rateStr" extra, starts this activity and plays a sound. onCreate parses that
 * extra back into the fragment's data before loading it. The fragment's init fills the count and
 * note views from that data and keeps the url, title, description and picture for share(). The
 * share button calls share(), which sends them as a webpage message through the WeChat API held by
 * CoreData.
 */
package com.evbefen.xiaomi.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evbefen.xiaomi.CoreData;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.protocol.RateTask;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.ImageUtil;
import com.evbefen.xiaomi.util.SoundUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

public class MiTicketExChangeSuccessActivity extends ActivityBase {

	MiTicketExChangeSuccessFragment fg;

	public static void show(Context ctx, RateTask.RateData data) {
		Intent it = new Intent(ctx, MiTicketExChangeSuccessActivity.class);
		// The data crosses the intent as a JSON string, so RateData must round-trip through
		// fastjson with the same fields that onCreate parses back.
		String rateStr = JSON.toJSONString(data);
		it.putExtra("rateStr", rateStr);
		ctx.startActivity(it);
		// 播放成功兑换蜜豆声音
		SoundUtil.playMibiSound();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("蜜券兑换成功");

		// The fragment is built only while fg is null, and its data is set before loadFragment so
		// that init finds it already filled.
		if (fg == null) {
			fg = new MiTicketExChangeSuccessFragment();
			fg.data = JSON.parseObject(getIntent().getStringExtra("rateStr"), RateTask.RateData.class);
		}
		loadFragment(fg);
	}

	public static class MiTicketExChangeSuccessFragment extends FragmentBase {

		TextView mibi_count,btn_share,tv_coupon_note;
		String url,webTitle,webDesc,pic;
		/**
		 * Set by the activity before the view exists; when null, init leaves the count and note
		 * empty and every share field null.
		 */
		RateTask.RateData data;
		String coupon_note;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_mi_ticket_exchange_success);
			init(savedInstanceState);
			return rootView;
		}

		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			mibi_count = (TextView) rootView.findViewById(R.id.mibi_count);
			btn_share = (TextView) rootView.findViewById(R.id.btn_share);
			tv_coupon_note = (TextView) rootView.findViewById(R.id.tv_coupon_note);
			btn_share.setOnClickListener(listener);
			if(data!=null){
				// Appending "" makes the value a String, so the CharSequence overload of setText
				// is used and not one taking a resource id.
				mibi_count.setText(data.getMibi()+"");
				url = data.getUrl();
				webTitle = data.getTitle();
				webDesc = data.getDesc();
				pic = data.getPic();
				tv_coupon_note.setText(data.getCoupon_note());
			}
		}

		/**
		 * 点击事件监听器
		 */
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share();
			}
		};

		/**
		 * 分享到微信
		 */
		final void share() {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = webTitle;
			msg.description = webDesc;
			
			// 没有图片时使用默认logo，否则使用服务器返回的图片
			if(TextUtils.isEmpty(pic)){
				Bitmap thumb =BitmapFactory.decodeResource(getResources(), R.drawable.logo);
				msg.thumbData = ImageUtil.bmpToByteArray(thumb, true);
			}else{
				// pic is taken as Base64 text of the thumbnail bytes and passed to thumbData
				// without scaling.
				msg.thumbData = AppUtil.decodeBASE64(pic);
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.message = msg;
			// 分享到朋友圈
			req.scene = 1;
			IWXAPI wxapi = CoreData.sharedInstance().getWXAPI();
			boolean ret = wxapi.sendReq(req);
			// A false return from sendReq is the only failure reported to the user.
			if(!ret){
				AppUtil.toast(this.getActivity(), "分享失败");
			}
		}
	}

}
