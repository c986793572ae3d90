/*
 * Builds the /sys/views request with SysViewsData as the response class, which holds a count plus
 * an ArrayList of SysViewsItem. Each item carries a view id, type and url, a content type and
 * link, a container string and an index. view_type and content_type are coded by the constants in
 * SysViewsItem.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

import java.util.ArrayList;

public class SysViews  extends HttpRequestBase{
	
	public SysViews() {
		super("/sys/views", null, SysViewsData.class);
	}

	/**
	 * items stays null until setItems is called. count is stored separately and is never checked
	 * against the list.
	 */
	public static class SysViewsData extends ResponseBase{
		int count;
		ArrayList<SysViewsItem> items;
		public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
		public ArrayList<SysViewsItem> getItems() {
			return items;
		}
		public void setItems(ArrayList<SysViewsItem> items) {
			this.items = items;
		}
		
	}
	
	public static class SysViewsItem{
		int view_id;
		int view_type;
		String view_url;
		int content_type;
		String content_link;
		String container;
		/**
		 * view_index is held as given, and nothing here sorts the items by it.
		 */
		int view_index;
		/**
		 * Codes for view_type, numbered 1 to 3. An unset view_type is 0 and matches none of them.
		 */
		public static final int ViewTypeImage = 1;
		public static final int ViewTypeApp = 2;
		public static final int ViewTypeWeb = 3;
		/**
		 * Codes for content_type. An unset value is 0, so it equals ContentTypeNone.
		 */
		public static final int ContentTypeNone = 0;
		public static final int ContentTypeWeb = 1;
		public static final int ContentTypeActivity = 2;
		public static final int ContentTypeHelp = 3;
		public int getView_id() {
			return view_id;
		}
		public void setView_id(int view_id) {
			this.view_id = view_id;
		}
		public int getView_type() {
			return view_type;
		}
		public void setView_type(int view_type) {
			this.view_type = view_type;
		}
		public String getView_url() {
			return view_url;
		}
		public void setView_url(String view_url) {
			this.view_url = view_url;
		}
		public int getContent_type() {
			return content_type;
		}
		public void setContent_type(int content_type) {
			this.content_type = content_type;
		}
		public String getContent_link() {
			return content_link;
		}
		public void setContent_link(String content_link) {
			this.content_link = content_link;
		}
		public String getContainer() {
			return container;
		}
		public void setContainer(String container) {
			this.container = container;
		}
		public int getView_index() {
			return view_index;
		}
		public void setView_index(int view_index) {
			this.view_index = view_index;
		}
	}
}
