/*
 * Holds the player's numeric id, which is 0 until set.
 */
package com.raldetia.sdk.bean;

public class SDKPlayerBean extends SDKBean {
	private int id = 0;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
}
