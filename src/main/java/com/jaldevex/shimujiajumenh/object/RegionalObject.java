/*
 * Plain holder for one regional entry: its own id, the id of the city it belongs to, and its
 * display text. All three are strings that stay null until set, and nothing here checks them;
 * callers fill them through setters and read them back through the matching getters.
 */
package com.jaldevex.shimujiajumenh.object;

/**
 * 解析地级JSON
 *
 */
public class RegionalObject {

	//地级id
	private String regional_id;
	//城级id
	private String city_id;
	//地级名称
	private String regional_text;
	
	/**
	 * @return the regional_id
	 */
	public String getRegional_id() {
		return regional_id;
	}
	/**
	 * @param regional_id the regional_id to set
	 */
	public void setRegional_id(String regional_id) {
		this.regional_id = regional_id;
	}
	/**
	 * @return the city_id
	 */
	public String getCity_id() {
		return city_id;
	}
	/**
	 * @return the regional_text
	 */
	public String getRegional_text() {
		return regional_text;
	}
	/**
	 * @param regional_text the regional_text to set
	 */
	public void setRegional_text(String regional_text) {
		this.regional_text = regional_text;
	}
	/**
	 * @param city_id the city_id to set
	 */
	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}
	
}
