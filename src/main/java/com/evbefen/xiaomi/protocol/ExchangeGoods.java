/*
 * Builds a type 1 shop goods request whose reply is read into GoodsResponseData: a record id, a
 * mibi count and a message.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class ExchangeGoods extends HttpRequestBase {
	
	public ExchangeGoods(int goodsId){
		super("/shop/%d", null, GoodsResponseData.class);
		super.setTargetId(goodsId);
		super.setRequestType(1);
	}
	
	public ExchangeGoods(int goodsId,int placeId){
		// placeId is joined onto the template as text, while goodsId stays the target id; for
		// goodsId 5 and placeId 3 the template becomes /shop/%d/3 with target 5.
		super("/shop/%d/"+placeId, null, GoodsResponseData.class);
		super.setTargetId(goodsId);
		super.setRequestType(1);
	}
	
	public static class GoodsResponseData extends ResponseBase{
		
		private int record_id;
		

		private int currentMibi;
		private String msg;
		
		public int getRecord_id() {
			return record_id;
		}

		public void setRecord_id(int record_id) {
			this.record_id = record_id;
		}

		public int getCurrentMibi() {
			return currentMibi;
		}

		public void setCurrentMibi(int currentMibi) {
			this.currentMibi = currentMibi;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}
		
	}

}
