/*
 * Plain holder for one city entry, with its id, its province's id and its name, all strings set
 * through setters; nothing here parses or checks the values.
 */
package com.jaldevex.shimujiajumenh.object;

/**
 * 解析市级JSON
 *
 */
public class CityObject {

	//市级id
	private String city_id;
	//省级id
	private String province_id;
	//市级名称
	private String city_text;

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public String getProvince_id() {
		return province_id;
	}

	public void setProvince_id(String province_id) {
		this.province_id = province_id;
	}

	public String getCity_text() {
		return city_text;
	}

	public void setCity_text(String city_text) {
		this.city_text = city_text;
	}

}
