/*
 * Builds a contact check request with no parameters and no response class. Also defines
 * ContactsCheckData, which holds a list of InviteItem. Each item carries a friend's phone, a
 * recomend_status int and a mibi int, alongside named status codes.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

import java.util.ArrayList;

public class ContactsCheck extends HttpRequestBase {

	public ContactsCheck() {
		super("/social/contact/check",null,null);
	}
	
	
	public static class ContactsCheckData extends ResponseBase {
		ArrayList<InviteItem> items;

		public ArrayList<InviteItem> getItems() {
			return items;
		}

		public void setItems(ArrayList<InviteItem> items) {
			this.items = items;
		}
		
		
	}
	
	/**
	 * The status codes run from -3 to 4 and no two are equal, so each can be told apart by value
	 * alone; the negative codes sit apart from the run 0 to 4.
	 */
	public static class InviteItem {
		 public static final int NOT_INSTALL = 0;// 手机未安装客户端
		    public static final int HAS_INSTALL = 1; // 手机已经安装客户端
		    public static final int HAS_PASS = 2;
		    public static final int HAS_DEAL = 3;
		    public static final int NEED_INVITE_AGAIN = 4;// 之前邀请失败，需要再次邀请
		    public static final int HAS_INVITED = -2;// 已经邀请过
		    public static final int XIAOMI_USER = -1;
		    public static final int CONTACT_USER = -3;// 通讯录用户


		 
		long friend_phone;
		int recomend_status;
		int mibi;
		public int getMibi() {
			return mibi;
		}
		public void setMibi(int mibi) {
			this.mibi = mibi;
		}
		public long getFriend_phone() {
			return friend_phone;
		}
		public void setFriend_phone(long friend_phone) {
			this.friend_phone = friend_phone;
		}
		public int getRecomend_status() {
			return recomend_status;
		}
		public void setRecomend_status(int recomend_status) {
			this.recomend_status = recomend_status;
		}
		
	}

}
