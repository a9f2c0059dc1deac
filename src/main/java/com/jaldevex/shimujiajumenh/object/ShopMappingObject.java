/*
 * Shop-side carrier of a detail id and a list of integer levels. getInstance() always returns the
 * single object created at class load, so whatever one screen sets is what any later reader gets.
 */
package com.jaldevex.shimujiajumenh.object;

import java.util.ArrayList;

/**
 * 页面跳转实体类
 * 
 * 建立对象映射机制(单例模式)实现
 *
 */
public class ShopMappingObject {

	
	//传递参数，采用单例设计模式
	private static final ShopMappingObject singletonPattern = new ShopMappingObject();
	
	//传递信息ID
	private int detailID;
	
	//创建遍历层次集合
	private ArrayList<Integer> levels;
	
	/**
	 * 私有构造方法，只能内部实例化
	 */
	private ShopMappingObject(){
		
	}
	
	/**
	 * 获取实例(单例模式)
	 * 
	 * @return
	 */
	public static synchronized ShopMappingObject getInstance(){
		
		return singletonPattern;
	}
	
	/**
	 * @return the detailID
	 */
	public int getDetailID() {
		return detailID;
	}
	
	/**
	 * @param detailID the detailID to set
	 */
	public void setDetailID(int detailID) {
		// detailID is 0 until first set, and each call overwrites it for every holder of the
		// instance.
		this.detailID = detailID;
	}
	
	/**
	 * @return the levels
	 */
	public ArrayList<Integer> getLevels() {
		return levels;
	}
	
	/**
	 * @param levels the levels to set
	 */
	public void setLevels(ArrayList<Integer> levels) {
		this.levels = levels;
	}
	
}
