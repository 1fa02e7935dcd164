package com.raldetia.sdk.bean;

import org.json.JSONObject;

/** A function's parameters, from the JSON that the Lua script sends; money is in fen. */
public class SDKPayBean extends SDKBean {
	public String goodsID;
	private String goodsname;
	private int money;
	private String orderLink;
	private String customer;
	
	public SDKPayBean(JSONObject json) {
		goodsID = json.optString("goodsID");
		goodsname = json.optString("goodsname");
		money = json.optInt("money");
		orderLink = json.optString("orderLink");
		customer = json.optString("customer");
	}
	public String getGoodsID() {
		return goodsID;
	}
	public String getGoodsname() {
		return goodsname;
	}
	public int getMoney() {
		return money;
	}
	public String getOrderLink() {
		return orderLink;
	}
	public String getCustomer() {
		return customer;
	}
}
