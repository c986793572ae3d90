package com.evbefen.xiaomi.protocol;

/**
 * Truck type codes; the Near codes are the base code times ten.
 */
public interface TruckType {
	// 不限
	int TrunkTypeAll = 0;
	
	// 常途
	int TrunkTypeChangTu = 3;
	// 常途附近
	int TrunkTypeChangTuNear = 30;

	// 提派
	int TrunkTypeTiPei = 4;
	// 提派附近
	int TrunkTypeTiPeiNear = 40;
	
}
