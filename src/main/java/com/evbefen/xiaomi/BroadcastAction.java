/*
 * Gives each local broadcast its action string. Senders put one in an Intent sent through
 * LocalBroadcastManager, and receivers match on its exact value. As interface fields, all of them
 * are implicitly public, static and final.
 */
package com.evbefen.xiaomi;

import com.evbefen.xiaomi.util.StaticReflectUtils.FilterAction;

/**
 * Local broadcast actions. ActivityBase and FragmentBase register for every constant marked
 * with FilterAction (StaticReflectUtils.getActionList).
 */
public interface BroadcastAction {
	/**
	 * A constant needs the FilterAction mark to be part of the lists the base classes register
	 * for. The values are compared as plain strings, so no two constants may share one.
	 */
	@FilterAction
	String ACTION_EXIT = "com.evbefen.xiaomi.exit";
	@FilterAction
	String ACTION_EXIT_LOGIN = "com.evbefen.xiaomi.exit_login";
	@FilterAction
	String ACTION_PROFILE = "com.evbefen.xiaomi.profile";
	/**
	 * CoreData.requestProfile sends this only after a fetched profile has been parsed and stored.
	 */
	@FilterAction
	String ACTION_PROFILE_CHANGED = "com.evbefen.xiaomi.profile_changed";
	@FilterAction
	String ACTION_VERSION_UPDATE = "com.evbefen.xiaomi.version_update";
	@FilterAction
	String ACTION_UMENG_UPDATE = "com.evbefen.xiaomi.umeng_update";
	@FilterAction
	String ACTION_REFRESH_ORDER_COUNT = "com.evbefen.xiaomi.refresh_order_count";
	@FilterAction
	String ACTION_BID_FINISH = "com.evbefen.xiaomi.bid_finish";
	@FilterAction
	String ACTION_BID_CALLED = "com.evbefen.xiaomi.bid_called";
	@FilterAction
	String ACTION_ORDER_CANCELED = "com.evbefen.xiaomi.order_canceled";
	@FilterAction
	String ACTION_CELL_LOCATE_APPLIED = "com.evbefen.xiaomi.cell_locate_applied";
	/**
	 * CoreData.setLocation sends this on every call once load has set the context, even when the
	 * new location is null.
	 */
	@FilterAction
	String ACTION_LOCATION_CHANGED = "com.evbefen.xiaomi.location_changed";
	@FilterAction
	String ACTION_LOGIN_SUCCESS = "com.evbefen.xiaomi.login_success";
	@FilterAction
	String ACTION_JUMP = "com.evbefen.xiaomi.jump";
	@FilterAction
	String ACTION_FIRM_DELETED = "com.evbefen.xiaomi.firm_deleted";
	@FilterAction
	String ACTION_TRUCK_ADDED = "com.evbefen.xiaomi.truck_added";
	@FilterAction
	String ACTION_TRUCK_DELETED = "com.evbefen.xiaomi.truck_deleted";
	@FilterAction
	String ACTION_REFRESH_MYTRUCK_LIST = "com.evbefen.xiaomi.refresh_mytruck_list";
	/**
	 * Changing a value here changes what every sender and receiver using the constant matches on,
	 * so both sides move together.
	 */
	@FilterAction
	String ACTION_REFRESH_IDSTATUS_CHANGED = "com.evbefen.xiaomi.refresh_idstatus_changed";
	/**
	 * Sent by RadarActivity and AddressLocateActivity to close the form screens behind them.
	 */
	@FilterAction
	String ACTION_FINISH_THE_FRONT_ACTIVITY = "ACTION_FINISH_THE_FRONT_ACTIVITY";
	/** Sent by CallTruckActivity and MyTrucksActivity when an order takes a coupon; MiTicketActivity reloads. */
	@FilterAction
	String ACTION_REFRESH_MI_TICKET = "com.evbefen.xiaomi_t.refresh_mi_ticket";
}
