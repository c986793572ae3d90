/*
 * Shows one shop item's details, passed in as a JSON string extra, and runs its exchange for mibi.
 * The activity parses the extra into a ShopListGoods, gives it to an embedded GoodsDetailsFragment
 * and titles the screen. The fragment fills its views, runs a one-second countdown while the item
 * is not yet buyable, and loads recent bid records. A click checks login and balance. Real goods
 * then fetch pickup places and a chosen place id before confirmation, while virtual goods go
 * straight to confirmation. The exchange request updates the stored balance, then either shares
 * the record to WeChat Moments or shows the server's message.
 */
package com.evbefen.xiaomi.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evbefen.xiaomi.CoreData;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.base.DialogBase.DialogListener;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.dialog.DialogCommon;
import com.evbefen.xiaomi.dialog.DialogSelectExchangeSite;
import com.evbefen.xiaomi.protocol.ExchangeGoods;
import com.evbefen.xiaomi.protocol.ExchangeGoods.GoodsResponseData;
import com.evbefen.xiaomi.protocol.MarketAndPlaceData;
import com.evbefen.xiaomi.protocol.MarketAndPlaceData.MarketAndPlaceResponseData;
import com.evbefen.xiaomi.protocol.MarketAndPlaceData.MarketAndPlaceResponseDto;
import com.evbefen.xiaomi.protocol.MarketAndPlaceData.PlaceData;
import com.evbefen.xiaomi.protocol.ShareMeta;
import com.evbefen.xiaomi.protocol.ShareMeta.ShareMetaData;
import com.evbefen.xiaomi.protocol.ShopList.ShopListGoods;
import com.evbefen.xiaomi.protocol.ShopRecent;
import com.evbefen.xiaomi.protocol.ShopRecent.ShopRecentData;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.ImageUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GoodsDetailsActivity extends ActivityBase {
	
	/**
	 * The item must be passed as its JSON form, because initData parses the "goodStr" extra back
	 * into a ShopListGoods.
	 */
	public static void show(Context context,String goodStr){
		Intent i = new Intent(context,GoodsDetailsActivity.class);
		i.putExtra("goodStr", goodStr);
		context.startActivity(i);
	}
	
	
	public static class GoodsDetailsFragment extends FragmentBase {

		
		TextView fg_goods_detail_full_name;
		TextView fg_goods_detail_price;
		TextView fg_goods_detail_exchange_btn;
		TextView fg_goods_detail_desc;
		TextView fg_goods_detail_desc_count;
		TextView fg_goods_detail_auto_scroll_text;

		ImageView fg_goods_detail_img;
		
		/**
		 * Set by the hosting activity; init reads it when the view is built, and if it is still
		 * null there no details, countdown or bid request are set up.
		 */
		ShopListGoods goods;
		
		View desc_count_layout;

		
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {

	        super.onCreateView(inflater, container, savedInstanceState);
	        setContentView(R.layout.fragment_goods_details);

	        init(savedInstanceState);
	        return rootView;
	    }

	    @Override
	    public void onDestroyView() {
	        // Stops the pending countdown tick so it no longer posts itself or writes to views
	        // after they are torn down.
	        handler.removeCallbacks(runnable);
	        super.onDestroyView();
	    }
	  
	    @Override
	    protected void init(Bundle savedInstanceState) {
	    	super.init(savedInstanceState);
	    	fg_goods_detail_full_name =(TextView) rootView.findViewById(R.id.fg_goods_detail_full_name);
	    	fg_goods_detail_price =(TextView) rootView.findViewById(R.id.fg_goods_detail_price);
	    	fg_goods_detail_exchange_btn =(TextView) rootView.findViewById(R.id.fg_goods_detail_exchange_btn);
	        fg_goods_detail_img =(ImageView) rootView.findViewById(R.id.fg_goods_detail_img);
	        fg_goods_detail_desc= (TextView) rootView.findViewById(R.id.fg_goods_detail_desc);
	        fg_goods_detail_desc_count =(TextView) rootView.findViewById(R.id.fg_goods_detail_desc_count);
	        desc_count_layout =  rootView.findViewById(R.id.desc_count_layout);
	        fg_goods_detail_auto_scroll_text=(TextView) rootView.findViewById(R.id.fg_goods_detail_auto_scroll_text);
	        
	        if(goods!=null){
	        	fg_goods_detail_full_name.setText(goods.getFull_goods_name());
	        	fg_goods_detail_price.setText(goods.getPrice()+"");
	        	
	        	// Turns each literal backslash-n pair in the description into a blank line between
	        	// paragraphs.
	        	String desc  = goods.getDesc().replace("\\n", "\n\n");
	        	
		        fg_goods_detail_desc.setText( desc );
		        
		        int w = getActivity().getWindowManager().getDefaultDisplay().getWidth();
				// Keeps a 640:310 aspect at full screen width; for example a width of 1080 gives a
				// height of 1080*310/640 = 523 after integer division.
				LinearLayout.LayoutParams lpViewFlow = new LinearLayout.LayoutParams(w, w * 310 / 640);
				fg_goods_detail_img.setLayoutParams(lpViewFlow);
		        
	        	if(goods.getMain_img_url()!=null)
	        		ImageLoader.getInstance().displayImage(goods.getMain_img_url(), fg_goods_detail_img);
	        	
	        	dealExchangeButton();
	        	requestRecentBid();
	        }
	    }
		
	    Handler handler = new Handler();
	    
	    /**
	     * Chooses between the exchange button and the countdown. Buyable items, or items whose
	     * can-buy time has already passed, get the button and click handler. Items whose time is
	     * still in the future hide the button and schedule the first tick one second later.
	     */
	    public void dealExchangeButton(){
	    	if(goods.isCan_buy()==true){
	    		fg_goods_detail_exchange_btn.setVisibility(View.VISIBLE);
	        	desc_count_layout.setVisibility(View.GONE);
	        	fg_goods_detail_exchange_btn.setOnClickListener(clickListener);
	    	}else{
	        	Date date = new Date();
	        	// The original note says there is still time left before the item can be
	        	// exchanged.
	        	if(goods.getCan_buy_time().after(date)){
	        		//还有时间 才能兑换
	        		
	        		handler.postDelayed(runnable, 1000);
		    		fg_goods_detail_exchange_btn.setVisibility(View.GONE);
		    		desc_count_layout.setVisibility(View.VISIBLE);
	        	}else{
	    			fg_goods_detail_exchange_btn.setVisibility(View.VISIBLE);
	            	desc_count_layout.setVisibility(View.GONE);
	            	fg_goods_detail_exchange_btn.setOnClickListener(clickListener);
	        	}
	    	}
	    }
	    
	    /**
	     * Filled only by the site-selection dialog and read by requestBuy for real goods; it stays
	     * 0 until a site is picked.
	     */
	    int selectPlaceId;
	    
		View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A missing profile means no logged-in user, so only the login prompt is shown.
				if( coreData.getProfileData() == null){
					showNeedLoginDialog(false);
				}
				else{
					
					// Balance must cover the price. Types other than real or virtual do nothing
					// here, and a short balance shows a not-enough-mibi toast.
					if(coreData.getProfileData() != null && coreData.getProfileData().getMibi_count() >= goods.getPrice()){
						
						if(goods.getGoods_type() == ShopListGoods.REALTYPE){
							requestMarketAndPlaceData();
						}
						else if(goods.getGoods_type() == ShopListGoods.VIRTUALTYPE){
							showExchangeDialog();
						}
					}
					else {
						showToast("您没有足够的蜜币兑换该商品");
					}
				}
			}
		};
		
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				Date date = new Date();
				
				// Whole seconds until the item becomes buyable; the division truncates, so 999 ms
				// left gives 0 and ends the countdown.
				int time = (int) ((goods.getCan_buy_time().getTime() - date.getTime())/1000);
				if(time <= 0){
					// countdown finished, show the exchange button
					dealExchangeButton();
					return;
				}
				// Splits seconds into h:m:s with no day rollover; for example 3725 gives 1, 2 and
				// 5, shown as "01:02:05", and hours can exceed 23.
				int h = time/3600;
				int m = time/60%60;
				int s = time%60;
				
				String hs = h<10?"0"+h:h+"";
				String ms = m<10?"0"+m:m+"";
				String ss = s<10?"0"+s:s+"";
				
            	fg_goods_detail_desc_count.setText(hs+":"+ms+":"+ss);
        		// Reposts itself so the label updates about once a second until time runs out or
        		// the view is destroyed.
        		handler.postDelayed(runnable, 1000);
				
			}
		};
		
		void requestMarketAndPlaceData(){
			
			MarketAndPlaceData req = new MarketAndPlaceData();
			httpRequest(req, new OnHttpResult() {
				
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					MarketAndPlaceResponseData responseData = (MarketAndPlaceResponseData) data;
					
					if(responseData != null){
						
						List<MarketAndPlaceResponseDto> items = responseData.getItems();
						
						List<PlaceData> placeList = new ArrayList<PlaceData>(); 
						// Only the first place of each market is offered, and markets with a null
						// or empty place list are skipped, so the dialog may get an empty list.
						for(MarketAndPlaceResponseDto marketAndPlaceResponseDto : items){
							
							if(marketAndPlaceResponseDto.getPlaceList()!=null
							   && marketAndPlaceResponseDto.getPlaceList().size()>0){
								
								PlaceData placeData = (PlaceData) marketAndPlaceResponseDto.getPlaceList().get(0);
								placeList.add(placeData);
							}
						}
						
						showSelectExchangeSiteDialog(placeList);
					}
				}
				
				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}
		
		final void showExchangeDialog(){
			DialogCommon dlg = new DialogCommon();
			dlg.setContent("是否花费"+goods.getPrice()+"蜜币来兑换"+goods.getGoods_name()+"呢？");
			// The listener is attached after show; confirming with OK calls requestBuy, and
			// cancelling ends the flow.
			dlg.show(getFragmentManager(), "");
			
			dlg.setDialogListener(new DialogListener() {
				
				@Override
				public void OnDialogFinish(DialogBase dialog, Object obj) {
					DialogCommon dlg = (DialogCommon)dialog;
					if(dlg.isOk()){
						requestBuy(goods.getGoods_id(), goods.getPrice());
					}
				}
			});
		}
		
		protected void showSelectExchangeSiteDialog(List<PlaceData> placeDatas) {
			DialogSelectExchangeSite dialog = new DialogSelectExchangeSite();
			dialog.setPlaceDatas(placeDatas);
			dialog.show(getFragmentManager(), "");
			
			dialog.setDialogListener(new DialogListener() {
				
				@Override
				public void OnDialogFinish(DialogBase dialog, Object obj) {
					DialogSelectExchangeSite dlg = (DialogSelectExchangeSite)dialog;
					if(dlg.isOk()){
						// The chosen id is stored before confirmation so requestBuy can send it
						// with the exchange request.
						selectPlaceId =  dlg.getSelectPlaceId();
						showExchangeDialog();
					}
				}
			});
		}
		
		
		private void requestRecentBid(){
			
			ShopRecent req = new ShopRecent(goods.getGoods_id());
			httpRequest(req, new OnHttpResult() {
				
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					ShopRecentData srData = (ShopRecentData) data;
					showBidRecord (srData);
				}
				
				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
					
				}
			});
		}
		
		final void showBidRecord(ShopRecentData srData){
			if( srData != null){
				StringBuffer sb = new StringBuffer();
				// Joins all records into one line separated by ";  " for the auto-scrolling text
				// view.
				for (String item : srData.getItems()) {
					sb.append(item+";  ");
				}
				String s = sb.toString();
				fg_goods_detail_auto_scroll_text.setText(s);
			}
		}
		
		
		public void requestBuy(final int goodsId, int price) {

			ExchangeGoods req;
			// Real goods send the selected place id; other types send only the goods id.
			if(goods.getGoods_type() == ShopListGoods.REALTYPE)
				 req = new ExchangeGoods(goodsId, selectPlaceId);
			else 
				 req = new ExchangeGoods(goodsId);
			
			req.setRequestTag(3);

			httpRequest(req, new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					GoodsResponseData info = (GoodsResponseData) data;

					if (info != null) {
						// The server's reported balance replaces the cached one, so a later click
						// checks the updated count.
						coreData.getProfileData().setMibi_count(info.getCurrentMibi());
						
						if(AppUtil.canShareWX(getActivity())){
							// A positive record id with WeChat sharing available leads to the
							// share flow; otherwise the server's message is shown.
							if(info.getRecord_id()>0)
								getShareMeta(info.getRecord_id()+"");
							else 
								alert2(info.getMsg());
						}
						else
							alert2(info.getMsg());
					}
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					GoodsResponseData info = null;
					// The failure body may itself be a GoodsResponseData. Parse errors are
					// swallowed, so an unparsable body leaves info null and shows nothing.
					try {
						info = JSON.parseObject(content, GoodsResponseData.class);
					} catch (Exception e) {
					}
					if (info != null) {
						
						coreData.getProfileData().setMibi_count(info.getCurrentMibi());
						
						alert2(info.getMsg() );
					}
				}

			});
		}
		
		final void getShareMeta(final String recordId){
			
			// Asks for share metadata of the "ShopEarn" kind for the given exchange record; the
			// result is passed to share along with the record id.
			ShareMeta req = new ShareMeta("ShopEarn", recordId);
			req.setRequestTag(4);
			httpRequest(req, new OnHttpResult() {
				
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					Log.v("xiaomi", "sssss");
					share(recordId,(ShareMetaData) data);
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}

			});
		}
		
		final void share(String recordId, ShareMetaData meta){

			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = meta.getUrl();
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = meta.getTitle();
			msg.description = meta.getDescription();
			
			// With no picture in the metadata, the app logo is used as the thumbnail; otherwise
			// the picture string is Base64-decoded into thumbnail bytes.
			if( TextUtils.isEmpty(meta.getPic())){
				Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
				msg.thumbData = ImageUtil.bmpToByteArray(thumb, true);
			}
			else{
				msg.thumbData = AppUtil.decodeBASE64(meta.getPic());
			}

		    SendMessageToWX.Req req = new SendMessageToWX.Req();
		    // Tags the request with the record id so a later WeChat response can be matched to
		    // this exchange.
		    req.transaction = "shop:"+recordId;
		    req.message = msg;
		    // Posts to the Moments timeline rather than a chat; a false return from sendReq shows
		    // a share-failed toast.
		    req.scene = SendMessageToWX.Req.WXSceneTimeline;
		    IWXAPI wxapi =  CoreData.sharedInstance().getWXAPI();
		    if (!wxapi.sendReq(req)){
				AppUtil.toast(getActivity(),"分享失败");
			}
		}
	}

	ShopListGoods goods;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initData();
		
		// When parsing fails or the extra is missing, goods is null, so no title or fragment is
		// added.
		if(goods!=null){
			addNavTitle( goods.getGoods_name());
			
			if(fg == null)
				fg = new GoodsDetailsFragment();
			loadFragment(fg);
			
			// The goods are handed over after loadFragment; the fragment reads them in init when
			// its view is created.
			fg.goods = goods;
		}
	}
	
	GoodsDetailsFragment fg;
	void initData(){
		String goodStr = getIntent().getStringExtra("goodStr");
		// Any parse exception leaves goods null, which onCreate treats as nothing to show.
		try {
			goods = JSON.parseObject(goodStr, ShopListGoods.class);
		} catch (Exception e) {
			goods = null;
		}
	}
}
