/*
 * Requests the contact counts and reads them into ContactCountData: a friend count, a mibi count
 * and a message string.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class ContactCount extends HttpRequestBase {

	public ContactCount() {
		super("/social/contact/count", null,  ContactCountData.class);
	}
	
	public static class ContactCountData extends ResponseBase {
		
		/**
		 * Both counts are ints that read as 0 when never set, and message stays null until it is
		 * set.
		 */
		int friend_count;
		int mibi_count;


		String message;
		public int getFriend_count() {
			return friend_count;
		}
		public void setFriend_count(int friend_count) {
			this.friend_count = friend_count;
		}
		public int getMibi_count() {
			return mibi_count;
		}
		public void setMibi_count(int mibi_count) {
			this.mibi_count = mibi_count;
		}
		public String getMessage() {
			return message;
		}
		public void setMessage(String message) {
			this.message = message;
		}
		
	}

}
