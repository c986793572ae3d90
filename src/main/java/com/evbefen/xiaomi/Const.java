package com.evbefen.xiaomi;

import java.util.HashMap;
import java.util.Map;

/**
 * Fixed choice lists: truck types and lengths, complaint reasons, and the home menu sets.
 */
public class Const {

	/**
	 * Truck types. TruckType4LengthUtil ties lengths to indexes: 0 and 1 are the small vehicles
	 * (first 2 and 3 lengths), 4, 8 and 9 the long-haul ones (lengths from index 12), 5 from
	 * index 3 (4.2米) on. The names are the ones NearByActivity picks its che_* markers by.
	 */
	public static final String[] TruckType = {
		"三轮车", "面包车", "厢车", "平板车", "高低板车",
		"高栏车", "冷藏车", "危险品车", "大件车", "集装箱车"
	};

	/**
	 * "车型不限" followed by TruckType, so each index is one above its TruckType index.
	 */
	public static final String[] TruckTypeAddNoSelect = {
		"车型不限",
		"三轮车", "面包车", "厢车", "平板车", "高低板车",
		"高栏车", "冷藏车", "危险品车", "大件车", "集装箱车"
	};

	/**
	 * Truck lengths, shortest first; these strings are what orders send as truck_length.
	 */
	public static final String[] TruckLength = {
		"1.8米", "2.7米", "3.3米", "4.2米", "4.8米", "5.2米",
		"6.2米", "6.8米", "7.2米", "7.6米", "8.6米", "9.6米",
		"12.5米", "13米", "13.5米", "15米", "16米", "17.5米"
	};

	/**
	 * "不限" followed by TruckLength.
	 */
	public static final String[] TruckLengthNoLimit = {
		"不限",
		"1.8米", "2.7米", "3.3米", "4.2米", "4.8米", "5.2米",
		"6.2米", "6.8米", "7.2米", "7.6米", "8.6米", "9.6米",
		"12.5米", "13米", "13.5米", "15米", "16米", "17.5米"
	};

	/**
	 * truck_length as it is spoken ("4.2米" is said "四米二"), for the voice announcements.
	 */
	public static final Map<String, String> TruckLengthMap = new HashMap<String, String>();
	static {
		// The keys must match the TruckLength strings exactly. A length missing here gets null, so
		// it has no spoken form.
		TruckLengthMap.put("1.8米", "一米八");
		TruckLengthMap.put("2.7米", "两米七");
		TruckLengthMap.put("3.3米", "三米三");
		TruckLengthMap.put("4.2米", "四米二");
		TruckLengthMap.put("4.8米", "四米八");
		TruckLengthMap.put("5.2米", "五米二");
		TruckLengthMap.put("6.2米", "六米二");
		TruckLengthMap.put("6.8米", "六米八");
		TruckLengthMap.put("7.2米", "七米二");
		TruckLengthMap.put("7.6米", "七米六");
		TruckLengthMap.put("8.6米", "八米六");
		TruckLengthMap.put("9.6米", "九米六");
		TruckLengthMap.put("12.5米", "十二米五");
		TruckLengthMap.put("13米", "十三米");
		TruckLengthMap.put("13.5米", "十三米五");
		TruckLengthMap.put("15米", "十五米");
		TruckLengthMap.put("16米", "十六米");
		TruckLengthMap.put("17.5米", "十七米五");
	}

	/**
	 * Reasons offered by ComplaintActivity (three to a row).
	 */
	public static final String[] ComplainReason = {
		"服务态度差", "爽约不到", "延误时间",
		"货物损坏", "乱收费", "信息虚假",
		"其他"
	};

	/**
	 * Home menu for merchants (user_type 1), menu1..menu6: BidActivity, phone order dialog,
	 * SellCargoActivity, MyTrucksActivity, InviteFriendsActivity, MiTicketActivity.
	 */
	public static final String[] MenuStringsHuoDai = {
		"接活", "电话下单", "零担专线", "我的熟车", "招募推手", "领蜜券"
	};

	/**
	 * Matches MenuStringsHuoDai index for index. Both arrays must keep six entries in the same
	 * order.
	 */
	public static final int[] MenuDrawableHuodai = {
		R.drawable.index_hasbid, R.drawable.index_phone, R.drawable.index_line,
		R.drawable.index_car, R.drawable.index_friend, R.drawable.index_ticket
	};

	/**
	 * Home menu for line companies (user_type 2), menu1..menu6: MyTrucksActivity, phone order
	 * dialog, InviteFriendsActivity, MiTicketActivity, BidCargoListActivity, SellCargoActivity.
	 */
	public static final String[] MenuStringsZhuangXian = {
		"我的熟车", "电话下单", "招募推手", "领蜜券", "抢货", "发布货源"
	};

	/**
	 * Matches MenuStringsZhuangXian index for index. Both arrays must keep six entries in the same
	 * order.
	 */
	public static final int[] MenuDrawableZhuangXian = {
		R.drawable.index_car, R.drawable.index_phone, R.drawable.index_friend,
		R.drawable.index_ticket, R.drawable.index_goods, R.drawable.index_line
	};
}
