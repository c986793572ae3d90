/*
 * Builds the /shop request with ShopListData as the response class. That bean holds a count and an
 * ArrayList of ShopListGoods. Each ShopListGoods is a plain bean for one item: its id, names,
 * images, description, whether it can be bought and when, its price and its goods type.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

import java.util.ArrayList;
import java.util.Date;

public class ShopList  extends HttpRequestBase{
	public ShopList() {
		super("/shop", null, ShopListData.class);
	}
	
	/**
	 * count and items are set separately, and count is not derived from the list size. items stays
	 * null until setItems runs.
	 */
	public static class ShopListData extends ResponseBase{
		int count;
		
		ArrayList<ShopListGoods> items;
		public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
		public ArrayList<ShopListGoods> getItems() {
			return items;
		}
		public void setItems(ArrayList<ShopListGoods> items) {
			this.items = items;
		}
		
	}
	public static class ShopListGoods {
		int goods_id;
		String goods_name;
		String full_goods_name;
		String main_img_url;
		String desc;
		
		public int getGoods_type() {
			return goods_type;
		}
		public void setGoods_type(int goods_type) {
			this.goods_type = goods_type;
		}
		boolean can_buy;
		/**
		 * Compared against REALTYPE (1) or VIRTUALTYPE (0). An unset value is 0, so it reads as
		 * VIRTUALTYPE.
		 */
		int goods_type;
		/**real*/public static int REALTYPE = 1;
		/**Virtual*/public static int VIRTUALTYPE = 0;
		/**
		 * Held as a Date rather than a string. The getter returns the stored object itself, so any
		 * change a caller makes to that Date shows up in this bean.
		 */
		Date can_buy_time;
		int price;
		String img_url;
		public String getFull_goods_name() {
			return full_goods_name;
		}
		public void setFull_goods_name(String full_goods_name) {
			this.full_goods_name = full_goods_name;
		}
		public String getMain_img_url() {
			return main_img_url;
		}
		public void setMain_img_url(String main_img_url) {
			this.main_img_url = main_img_url;
		}
		public String getDesc() {
			return desc;
		}
		public void setDesc(String desc) {
			this.desc = desc;
		}
		public Date getCan_buy_time() {
			return can_buy_time;
		}
		public void setCan_buy_time(Date can_buy_time) {
			this.can_buy_time = can_buy_time;
		}
		public boolean isCan_buy() {
			return can_buy;
		}
		public void setCan_buy(boolean can_buy) {
			this.can_buy = can_buy;
		}
		public int getGoods_id() {
			return goods_id;
		}
		public void setGoods_id(int goods_id) {
			this.goods_id = goods_id;
		}
		public String getGoods_name() {
			return goods_name;
		}
		public void setGoods_name(String goods_name) {
			this.goods_name = goods_name;
		}
		public int getPrice() {
			return price;
		}
		public void setPrice(int price) {
			this.price = price;
		}
		public String getImg_url() {
			return img_url;
		}
		public void setImg_url(String img_url) {
			this.img_url = img_url;
		}
	}
}
