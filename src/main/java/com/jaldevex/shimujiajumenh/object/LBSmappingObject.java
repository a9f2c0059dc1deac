/*
 * One eagerly created shared instance carries a list of level integers between screens. Every
 * caller of getInstance() sees the list last passed to setLevels, which starts as null.
 */
package com.jaldevex.shimujiajumenh.object;

import java.util.ArrayList;

/**
 * 页面跳转实体类（周边模块）
 * 
 * 建立对象映射机制(单例模式)实现
 *
 */
public class LBSmappingObject {

	//传递参数，采用单例设计模式
	private static final LBSmappingObject singletonPattern = new LBSmappingObject();

	//创建遍历层次集合
	private ArrayList<Integer> levels;

	private LBSmappingObject(){

	}

	public static synchronized LBSmappingObject getInstance(){

		return singletonPattern;
	}

	public ArrayList<Integer> getLevels() {
		return levels;
	}

	public void setLevels(ArrayList<Integer> levels) {
		this.levels = levels;
	}

}
