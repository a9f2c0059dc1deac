/*
 * Receives each selection together with the list of tags not yet chosen.
 */
package com.jaldevex.shimujiajumenh.object.observer;

import java.util.ArrayList;

/**
 * 观察者：接收被选中的项和尚未选择的标签
 */
public interface Observer {

	void update(Object selectedItem, ArrayList<String> choice);
}
