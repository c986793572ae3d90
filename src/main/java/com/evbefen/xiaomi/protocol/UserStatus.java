package com.evbefen.xiaomi.protocol;

/**
 * Status codes as the server reports them. 9 is not contiguous with 0 to 3.
 */
public interface UserStatus {

	int UserStatusUnregist = 0; // 未注册
	int UserStatusReviewing = 1; // 待认证
	int UserStatusUnauth = 2; // 认证失败
	int UserStatusRegistered = 3; // 已注册
	int UserStatusDisabled = 9; // 被禁用
}
