/*
 * Builds and posts status-bar notifications that open a given activity, and composes their Chinese
 * text from order JSON. Each posting method creates an intent with extras, wraps it in a
 * PendingIntent keyed by notificationId, and posts an auto-cancelling, vibrating notification
 * under that id. The text helpers parse JSON with fastjson, load CoreData if it is not yet
 * initialised, and resolve region codes through RegionDb. speakType reads the static speakerOrder,
 * which notificationContent2 sets just before calling it.
 */
package com.evbefen.xiaomi.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evbefen.xiaomi.Const;
import com.evbefen.xiaomi.CoreData;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.protocol.BidCargoes;
import com.evbefen.xiaomi.protocol.BidOrders;
import com.evbefen.xiaomi.protocol.NewBid;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;

public class NotificationUtil {

	
	public static void notification(Context ctx, int notificationId,Intent intent,String content)
	{
		NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Notification notification = new Notification(R.drawable.logo, content, System.currentTimeMillis());
		// notificationId is also the request code, and FLAG_UPDATE_CURRENT replaces the extras of
		// an existing matching PendingIntent rather than keeping the old ones.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				ctx, 
				notificationId, 
				intent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(ctx, "物流小秘", content, pendingIntent);
		// Assigning the flags replaces any earlier flags, so the notification is dismissed when
		// tapped. Vibration is added to whatever defaults are already set.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		mNotificationManager.notify(notificationId, notification);
	}
	/**
	 * Text comes from notificationContent2 on the order JSON, which can return an empty string
	 * when a region lookup fails.
	 */
	public static void notification(Context ctx, Class<?> ctxClass, int notificationId,int flags,String order,String type)
	{
		Intent intent = new Intent(ctx, ctxClass);
		intent.setFlags(flags);
		intent.putExtra("type",type);
		intent.putExtra("order",order);
		intent.putExtra("fromNotification",true);
		String conten = notificationContent2(order,ctx);
		NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Notification notification = new Notification(R.drawable.logo, conten, System.currentTimeMillis());
		PendingIntent pendingIntent = PendingIntent.getActivity(
				ctx, 
				notificationId, 
				intent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(ctx, "物流小秘", conten, pendingIntent);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		mNotificationManager.notify(notificationId, notification);
	}
	
	/**
	 * Here the "order" extra carries content and the "type" extra carries bigContent. The text
	 * comes from notificationContent, which returns null when either region is unknown.
	 */
	public static void notification2(Context ctx, Class<?> ctxClass, int notificationId,int flags,String content,String bigContent)
	{
		Intent intent = new Intent(ctx, ctxClass);
		intent.putExtra("fromNotification",true);
		intent.putExtra("order",content);
		intent.putExtra("type",bigContent);
		intent.setFlags(flags);
		String conten = notificationContent(content, ctx);
		NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Notification notification = new Notification(R.drawable.logo, conten, System.currentTimeMillis());
		PendingIntent pendingIntent = PendingIntent.getActivity(
				ctx, 
				notificationId, 
				intent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(ctx, "物流小秘", conten, pendingIntent);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		mNotificationManager.notify(notificationId, notification);
	}
	/**
	 * Shows content as given, without parsing. An empty or null title falls back to the app name.
	 */
	public static void notification2(Context ctx, Class<?> ctxClass, int notificationId,int flags,String content,String bigContent,String title)
	{
		Intent intent = new Intent(ctx, ctxClass);
		intent.putExtra("fromNotification",true);
		intent.putExtra("order",content);
		intent.putExtra("type",bigContent);
		intent.setFlags(flags);
		String conten = content;
		NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Notification notification = new Notification(R.drawable.logo, conten, System.currentTimeMillis());
		PendingIntent pendingIntent = PendingIntent.getActivity(
				ctx, 
				notificationId, 
				intent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
		if(TextUtils.isEmpty(title))
			notification.setLatestEventInfo(ctx, "物流小秘", conten, pendingIntent);
		else
			notification.setLatestEventInfo(ctx, title, conten, pendingIntent);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		mNotificationManager.notify(notificationId, notification);
	}
	
	public static void cancelALLNotification(Context ctx)
	{

		NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		
		mNotificationManager.cancelAll();
	}


	/**
	 * For example, cargo_type 1 with amount 10 gives "<start>到<end>重货10吨 货主在<district>". Any other
	 * cargo type gives 泡货 and 方. Returns null if either region code is not found in RegionDb.
	 */
	public static String notificationContent(String content,Context ctx)
	{
		BidCargoes.BidCargo order =  JSON.parseObject(content, BidCargoes.BidCargo.class);
		if(!CoreData.sharedInstance().isInited()){
			CoreData.sharedInstance().load(ctx);
		}
		Region regionStart = RegionDb.getSingleton().getRegion(order.getFrom_no());
		Region regionEnd = RegionDb.getSingleton().getRegion(order.getTo_no());
		
		if(regionStart == null || regionEnd == null)
			return null;
		
		String result = regionStart.getVoiceName(true)+"到"+regionEnd.getVoiceName(true)
		+(order.getCargo_type()== 1 ? "重货":"泡货")+order.getCargo_amount()+
		(order.getCargo_type() == 1 ? "吨" : "方")+" 货主在"+order.getPoi_district();
		
		return result;
	}
	
	/**
	 * Order currently being described; only notificationContent2 assigns it, and speakType depends
	 * on that assignment.
	 */
	static BidOrders.BidOrder speakerOrder;
	
	/**
	 * Type 1 gives "有重货N吨" and type 2 gives "有泡货N方". Type 0 asks for a truck, including the length
	 * label from Const.TruckLengthMap when one exists. Any other type gives an empty string.
	 */
	static String  speakType(int type){
		String cargoes = "";
		if(type == 1){
			cargoes +="有"+ "重货"+speakerOrder.getCargo_amount()+"吨";
		}else if(type  == 2){
			cargoes +="有"+ "泡货"+speakerOrder.getCargo_amount()+"方";
		}
		else if(type  == 0){
			String str = Const.TruckLengthMap.get(speakerOrder.getTruck_length());
			if(TextUtils.isEmpty(str))
				cargoes+="需"+ speakerOrder.getTruck_type() +"一辆";
			else 
				cargoes+="需"+ str +" "+ speakerOrder.getTruck_type() +"一辆";
		}
		return cargoes;
	} 
	
	public static String notificationContent2(String content,Context ctx)
	{
		BidOrders.BidOrder order =  JSON.parseObject(content, BidOrders.BidOrder.class);
		if(!CoreData.sharedInstance().isInited()){
			CoreData.sharedInstance().load(ctx);
		}
		Region regionStart = RegionDb.getSingleton().getRegion(order.getFrom_no());
		Region regionEnd = RegionDb.getSingleton().getRegion(order.getTo_no());
		String from_name = order.getFrom_name();
		String to_name = order.getTo_name();
		int cargoType = order.getCargo_type();
		String cargoes = "";
		
		speakerOrder = order;
		// Order type 3 always uses region voice names, even when the order carries its own names.
		boolean isTr = order.getOrder_type() == 3;
		
		// If a region lookup fails on this path, the result is an empty string.
		if(isTr || TextUtils.isEmpty(from_name) || TextUtils.isEmpty(to_name) ){//查不出名称时用地区名
			if(regionStart == null || regionEnd == null)
				return cargoes;
			
			cargoes = regionStart.getVoiceName(isTr) + "到" +regionEnd.getVoiceName(isTr) + speakType(cargoType);
		}else{
			// Hyphens become spaces and the ends are trimmed, so "浙江-杭州-" turns into "浙江 杭州".
			from_name = from_name.replace("-", " ");
			from_name = from_name.trim();
			to_name = to_name.replace("-", " ");
			to_name = to_name.trim();
			cargoes = from_name+"到"+to_name+speakType(cargoType);
		}
		
		return cargoes;
	}
	
	/**
	 * Names the bidder: by bidder_name by default, or by bidder_org when bidder_type is 5.
	 */
	public static String notificationBebided(String content,Context ctx){
		NewBid.BidInfo order =  JSON.parseObject(content, NewBid.BidInfo.class);
		if(!CoreData.sharedInstance().isInited()){
			CoreData.sharedInstance().load(ctx);
		}
		String notification ="您的调车订单已被司机"+order.getBidder_name()+"抢单";
		if(order.getBidder_type() == 5) {
			notification ="您的调车订单已被商户"+order.getBidder_org()+"抢单";
		}
		return notification;
	}
}
