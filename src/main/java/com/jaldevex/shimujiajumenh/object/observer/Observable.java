/*
 * Subject side of option selection: registered observers receive the selected item and the tags
 * still unchosen.
 */
package com.jaldevex.shimujiajumenh.object.observer;

import java.util.ArrayList;

/**
 * 被观察者：选项被选中后通知所有观察者
 */
public interface Observable {

	void addObserver(Observer observer);

	void deleteObserver(Observer observer);

	/**
	 * @param selectedItem 被选中的项
	 * @param choice 尚未选择的标签
	 */
	void notifyObservers(Object selectedItem, ArrayList<String> choice);
}
