package com.evbefen.xiaomi.protocol;

/**
 * User type codes start at 1, so 0 matches none of them.
 */
public interface UserType {

	int UserTypeShangHu = 1; // 商户
	int UserTypeZhuanXian = 2; // 专线
	int UserTypeChangTu = 3; // 长途
	int UserTypeTiPei = 4; // 提配
	int UserTypeCheDui = 5; // 车队
}
