/*
 * Parses one home-page module from JSON into its id, title, menus, shortcuts and advertisements.
 * The constructor fills each list from its key and leaves it empty when the key is missing.
 * MenuItem inherits the module id as its default parentId. ShortcutItem optionally carries a
 * Mapping that holds a target type, a title and a list of level ids. findIndexById turns a menu id
 * into a list position, which the tab pages use to choose the gallery selection.
 */
package com.jaldevex.shimujiajumenh.view.ecommerce;

import com.jaldevex.shimujiajumenh.protocol.base.SoapItem;
import com.jaldevex.shimujiajumenh.protocol.result.Adv;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页数据中的一个模块（page、supply_demand、lbs、shop、news、more）：
 * 标题、id、分类菜单、快捷方式和广告。
 */
public class HomeItem extends SoapItem {
	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private ArrayList<MenuItem> menus = new ArrayList<MenuItem>();
	private ArrayList<ShortcutItem> shortcuts = new ArrayList<ShortcutItem>();
	private ArrayList<Adv> advs = new ArrayList<Adv>();

	public HomeItem(JSONObject obj) throws JSONException {
		// optInt gives 0 when "id" is missing or not a number.
		id = obj.optInt("id");
		title = obj.optString("title", "");
		JSONArray array = obj.optJSONArray("menus");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// The module's id is passed as a string, to serve as each menu's default parent.
				menus.add(new MenuItem(array.getJSONObject(i), String.valueOf(id)));
			}
		}
		array = obj.optJSONArray("shortcuts");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				shortcuts.add(new ShortcutItem(array.getJSONObject(i)));
			}
		}
		array = obj.optJSONArray("advs");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws JSONException if an element is not an object, and the
				// constructor passes that exception on.
				advs.add(new Adv(array.getJSONObject(i)));
			}
		}
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<MenuItem> getMenus() {
		return menus;
	}

	public ArrayList<ShortcutItem> getShortcuts() {
		return shortcuts;
	}

	public ArrayList<Adv> getAdvs() {
		return advs;
	}

	/** 菜单 id 在 menus 中的位置，找不到为 0 */
	public int findIndexById(int menuId) {
		// Returns the first match. For example, menus with ids [5, 8, 12] give 2 for 12. A result
		// of 0 cannot tell the first menu from an unknown id.
		for (int i = 0; i < menus.size(); i++) {
			if (menus.get(i).getId() == menuId) {
				return i;
			}
		}
		return 0;
	}

	/** 分类菜单 */
	public static class MenuItem extends SoapItem {
		private static final long serialVersionUID = 1L;

		private int id;
		private String parentId;
		private String title;

		public MenuItem(JSONObject obj, String parentId) {
			id = obj.optInt("id");
			title = obj.optString("title", "");
			// parentId comes from the JSON when present, otherwise from the enclosing module. For
			// example, a menu of module 3 with no parentId gets "3".
			this.parentId = obj.optString("parentId", parentId);
		}

		public int getId() {
			return id;
		}

		public String getParentId() {
			return parentId;
		}

		public String getTitle() {
			return title;
		}
	}

	/** 首页快捷按钮，点击后按 mapping 跳到某个模块 */
	public static class ShortcutItem extends SoapItem {
		private static final long serialVersionUID = 1L;

		private String title;
		private Mapping mapping;

		public ShortcutItem(JSONObject obj) throws JSONException {
			title = obj.optString("title", "");
			JSONObject map = obj.optJSONObject("mapping");
			// mapping stays null when "mapping" is absent, so getMapping can return null.
			if (map != null) {
				mapping = new Mapping(map);
			}
		}

		public String getTitle() {
			return title;
		}

		public Mapping getMapping() {
			return mapping;
		}

		/**
		 * type：supply_demand、news、lbs、shop；title：详情 id（纯数字时）；key：各级分类 id。
		 */
		public static class Mapping extends SoapItem {
			private static final long serialVersionUID = 1L;

			private String type;
			private String title;
			private ArrayList<Integer> key = new ArrayList<Integer>();

			public Mapping(JSONObject obj) throws JSONException {
				type = obj.optString("type", "");
				title = obj.optString("title", "");
				JSONArray array = obj.optJSONArray("key");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						// getInt accepts numbers and numeric strings and throws JSONException for
						// anything else.
						key.add(array.getInt(i));
					}
				}
			}

			public String getType() {
				return type;
			}

			public String getTitle() {
				return title;
			}

			public ArrayList<Integer> getKey() {
				return key;
			}
		}
	}
}
