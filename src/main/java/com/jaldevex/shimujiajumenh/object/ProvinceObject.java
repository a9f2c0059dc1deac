/*
 * Plain holder for one province's id and display text, both kept as strings. Both are set and read
 * only through the paired getters and setters, and both stay null until a setter is called.
 */
package com.jaldevex.shimujiajumenh.object;

/**
 * 解析省级JSON
 * 
 *
 */
public class ProvinceObject {

	//省级id
	private String province_id;
	//省级名称
	private String province_text;
	
	/**
	 * @return the province_id
	 */
	public String getProvince_id() {
		return province_id;
	}
	/**
	 * @param province_id the province_id to set
	 */
	public void setProvince_id(String province_id) {
		this.province_id = province_id;
	}
	/**
	 * @return the province_text
	 */
	public String getProvince_text() {
		return province_text;
	}
	/**
	 * @param province_text the province_text to set
	 */
	public void setProvince_text(String province_text) {
		this.province_text = province_text;
	}
	
}
