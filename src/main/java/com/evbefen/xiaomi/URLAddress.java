/*
 * Server endpoints as string constants: full host addresses for the API, voice files and images,
 * then path templates to be appended to Server. Templates containing %d take one number through
 * format-style substitution; for example, OrderInfo with 42 gives /order/truckorders/42. Several
 * constants hold identical paths under different names, so editing one leaves its twin unchanged.
 */
package com.evbefen.xiaomi;

public final class URLAddress {
	public static final String DebugServer = "http://dev2.api.example";
	public static final String LiveServer = "http://live2.api.example";
	/**
	 * Selects the live host; pointing Server at DebugServer switches every request to the
	 * development host.
	 */
	public static final String Server = LiveServer;

	/**
	 * The voice and image hosts are independent of Server, and both end with a slash.
	 */
	public static final String VoiceServer = "http://m.api.example/soundrecord/";
	public static final String ImageServer = "http://203.0.113.10/";

	// For Verify
	public static final String GetSmsCode = "/auth/verify";
	public static final String AuthSmsCode = "/auth/session";//验证码
	public static final String AuthenticationNew = "/auth/newcert";
	public static final String UpLoadCert1="/auth/uploadcertimg1"; //认证文件
	public static final String UpLoadCert2="/auth/uploadcertimg2"; //认证文件
	/**
	 * The single %d is filled with a number by the caller.
	 */
	public static final String UpPhoto = "/auth/savecert/%d";
	/**
	 * Same path as AuthSmsCode.
	 */
	public static final String UpdateSession = "/auth/session";
	
	// For Profile
	public static final String Profile = "/profile";
	public static final String ProfileBizscope = "/profile/bizscope";

	// For MiBi
	public static final String MyMibiDetail = "/profile/mibi";
	
	 // For sound
	public static final String UpSound = "/sound/uploadvoice";
	public static final String IdcardVerify = "/tool/idcardverirty";
	//For complaint
	public static final String Complaint = "/sys/complaint";

	// For Orders
	public static final String BidHistory = "/order/truckorders/bids";
	public static final String NewOrder = "/order/truckorders";
	public static final String NewOrderFriend = "/order/truckorders/friend";
	/**
	 * Same path as NewOrder.
	 */
	public static final String OrderList = "/order/truckorders";
	public static final String OrderInfo = "/order/truckorders/%d";
	public static final String BidList = "/order/truckorders/%d/bids";
	public static final String BidIsCalled = "/order/bids/%d/iscall";
	public static final String BidPraise = "/order/bids/%d/praise";
	public static final String OrderPraise="/order/cargoorders/%d/praise";
	/**
	 * Identical to OrderPraise.
	 */
	public static final String CargoPraise="/order/cargoorders/%d/praise";
	public static final String TodayOrders = "/order/truckorders/today";
	public static final String ReopenOrder = "/order/truckorders/%d/reopen";

	public static final String CallTruckHome="/order/truckorders/count";
	public static final String CargoHome = "/order/cargoorders/count";
	/* 取得某个报价详情 (GET /order/bids/{bidId}) */
	public static final String GetBidInfo="/order/bids/%d";

	/* 查看某条货源的所有报价 (GET /order/truckorders/{orderId}/bids) */
	public static final String BidRecord = "/order/truckorders/%d/bids";
	public static final String BidOrders = "/order/truckorders/subscribe2";
	public static final String AcceptBid="/order/bids/%d/deal";
	public static final String ReopenCargo="/order/cargoorders/%d/reopen";
	// For Cargo
	public static final String CargoList = "/order/cargoorders";
	public static final String CargoBid = "/order/cargoorders/%d/bids";
	public static final String BidCargoHistory="/order/cargoorders/bids";
	public static final String CargoBidCalled = "/order/cargoorders/%d/call";
	/**
	 * Same template as CargoBid.
	 */
	public static final String CargoBidList = "/order/cargoorders/%d/bids";
	public static final String BidCargoList = "/order/cargoorders/subscribe2";
	public static final String CargoMatchCount = "/order/cargoorders/matchcount";
	public static final String RefreshCargoStatus = "/order/cargoorders/status";
	/**
	 * Same path as CargoList.
	 */
	public static final String NewCargo = "/order/cargoorders";//发布货源
	public static final String NewBid = "/order/truckorders/%d/newbids";//发布报价
	public static final String NewCargoBid = "/order/cargoorders/%d/newbids";

	// For social module
	public static final String FirmList = "/social/firms";
	public static final String FirmInfo = "/social/firms/%d";
	/**
	 * Same path as FirmList.
	 */
	public static final String AddClient = "/social/firms";	
	/**
	 * Same template as FirmInfo.
	 */
	public static final String DeleteFirm = "/social/firms/%d";
	public static final String SocialTrucks  = "/social/trucks";
	public static final String SocialTrucksDetail = "/social/trucks/%d";
	/**
	 * %d also accepts a long, which an 11-digit phone number needs because it exceeds the int
	 * range.
	 */
	public static final String TruckDetailByPhone = "/social/trucks/phone/%d";
	/**
	 * Same path as SocialTrucks.
	 */
	public static final String AddExistTruck = "/social/trucks";		
	public static final String SocialTrucksCount = "/social/trucks/count";
	public static final String TruckDelete = "/social/trucks/%d";
	/**
	 * TruckDelete and TruckAdd both share SocialTrucksDetail's template.
	 */
	public static final String TruckAdd = "/social/trucks/%d";
	public static final String AddTruck = "/social/trucks/add/%d"; 
	
	public static final String SocialTasks = "/social/tasks";
	public static final String TaskDelete = "/social/trucks/%d/task";
	/**
	 * Same template as TaskDelete.
	 */
	public static final String TaskAdd = "/social/trucks/%d/task";

	// For Location service
	public static final String UploadPoi = "/lbs/poi";
	public static final String TruckTrack="/lbs/track/%d";
	public static final String TruckLocate="/lbs/poi/%d/sec";
	public static final String NearbyTrucks="/lbs/nearby";
	/**
	 * Takes the order number in the middle segment.
	 */
	public static final String NearbyTrucksRecommend="/order/truckorders/%d/recomend";
	// For Shop & Company
	public static final String ShopList="/shop";
	/**
	 * Takes one number between shop and recent.
	 */
	public static final String ShopRecent="/shop/%d/recent";
	
	/**
	 * Takes one number between contact and recomend.
	 */
	public static final String Recomend="/social/contact/%d/recomend";//司机推荐
}
