/*
 * Shows the result of a red bag draw and lets the user share it. show copies the fields of an
 * ActDailyData and the bid id into intent extras. onCreate loads a RedbagResultFragment and copies
 * those extras into its fields, which the fragment reads when it builds its view. The fragment
 * shows the prize name and either a phone-credit line or a big prize line, and it shares a page
 * link to the timeline through the WeChat SDK.
 */
package com.evbefen.xiaomi.redbag;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbefen.xiaomi.CoreData;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.common.WebActivity;
import com.evbefen.xiaomi.protocol.ActDaily;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.ImageUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

public class RedbagActivity extends ActivityBase {
	RedbagResultFragment fg;
	
	/**
	 * Each field travels as its own extra and is read back by key in init.
	 */
	static public void show(Context ctx, ActDaily.ActDailyData data, int bid_id) {
		Intent it = new Intent(ctx, RedbagActivity.class);
		it.putExtra("level", data.getLevel());
		it.putExtra("log_id", data.getLog_id());
		it.putExtra("mibi_count", data.getMibi_count());
		it.putExtra("name", data.getName());
		it.putExtra("pic", data.getPic());
		it.putExtra("url", data.getUrl());
		it.putExtra("id", bid_id);
		ctx.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.addNavTitle("小秘红包");
		
		if (fg == null)
			fg = new RedbagResultFragment();
		loadFragment(fg);

		init();
	}

	/**
	 * The fragment's fields must be filled before its onCreateView runs, because the view is built
	 * from them once. A missing int extra becomes 0 and a missing string becomes null.
	 */
	void init() {
		fg.award_name_str = getIntent().getStringExtra("name");
		fg.mibi_award_disc_str = getIntent().getIntExtra("mibi_count", 0);
		fg.bid_id = getIntent().getIntExtra("id", 0);
		fg.level = getIntent().getIntExtra("level", 0);
		fg.url = getIntent().getStringExtra("url");
		fg.pic = getIntent().getStringExtra("pic");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Its fields are assigned directly by the enclosing activity rather than through arguments.
	 */
	static public class RedbagResultFragment extends FragmentBase {
		private ViewGroup rootView;
		private int mibi_award_disc_str, bid_id, level;
		private String award_name_str, url, pic;
		private TextView share_wx_btn, for_more_details_btn, award_name_txt, mibi_award_disc_txt, big_award_disc_txt;

		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.share_wx) {
					share();
				} else if (v.getId() == R.id.for_more_details) {
					// The details page is keyed by the current user's id from coreData's profile.
					WebActivity.show(getActivity(), "http://live.app.example/actweb/redbag?user_id=" + coreData.getProfileData().getUser_id(), true);
				}
			}
		};

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			rootView = (ViewGroup) inflater.inflate(R.layout.fragment_redbagresult, null);
			share_wx_btn = (TextView) rootView.findViewById(R.id.share_wx);
			for_more_details_btn = (TextView) rootView.findViewById(R.id.for_more_details);
			award_name_txt = (TextView) rootView.findViewById(R.id.award_name);
			mibi_award_disc_txt = (TextView) rootView.findViewById(R.id.mibi_award_disc);
			big_award_disc_txt = (TextView) rootView.findViewById(R.id.big_award_disc);
			share_wx_btn.setOnClickListener(clickListener);
			for_more_details_btn.setOnClickListener(clickListener);

			// An empty or null name leaves the name view at its layout default.
			if (!TextUtils.isEmpty(award_name_str)) {
				award_name_txt.setText(award_name_str);
				award_name_txt.setVisibility(View.VISIBLE);
			}
			// Levels above 3 show the coins as phone credit at ten coins per unit, so 25 coins
			// shows 2.5. Levels up to 3 hide that line and show the big prize text instead.
			// INVISIBLE keeps the hidden view's space in the layout.
			if (level > 3) {
				mibi_award_disc_txt.setText("可兑换" + mibi_award_disc_str / 10.0 + "元话费");
				mibi_award_disc_txt.setVisibility(View.VISIBLE);
				big_award_disc_txt.setVisibility(View.INVISIBLE);
			} else {
				big_award_disc_txt.setVisibility(View.VISIBLE);
				mibi_award_disc_txt.setVisibility(View.INVISIBLE);
			}
			return rootView;
		}

		final void share() {
			// Nothing happens unless AppUtil.canShareTip allows sharing for this activity.
			if (AppUtil.canShareTip(getActivity())) {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = "小秘大奖新玩法，百万红包天天发！快来抢iPhone6吧 O(∩_∩)O~";

				// 无图片数据时使用默认横幅图作缩略图
				if (TextUtils.isEmpty(pic)) {
					Bitmap thumb = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.banner);
					msg.thumbData = ImageUtil.bmpToByteArray(thumb, true);
				} else {
					// Otherwise pic is treated as Base64 image data and decoded for the thumbnail.
					msg.thumbData = AppUtil.decodeBASE64(pic);
				}

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// A zero bid id leaves transaction unset, so only a real bid tags the request with
				// "order:" and its id.
				if (bid_id != 0)
					req.transaction = "order:" + bid_id;
				req.message = msg;
				// WXSceneTimeline posts to the timeline rather than to a single chat.
				req.scene = SendMessageToWX.Req.WXSceneTimeline;

				IWXAPI wxapi = CoreData.sharedInstance().getWXAPI();
				// A false result means the request was not handed off, and the user sees a toast.
				if (!wxapi.sendReq(req)) {
					AppUtil.toast(getActivity(), "分享失败");
				}
			}
		}
	}

}
