/*
 * Holds in-memory copies of the menu's item types and menu items loaded through the context,
 * indexed by id for lookup, with the items also kept in load order. Each reload clears its
 * collections only after the load call returns, so a load that throws leaves the previous contents
 * and records an analytics event.
 */
package com.norrevik.controllerorder.business;

import android.content.Context;

import com.norrevik.controllerorder.model.ItemType;
import com.norrevik.controllerorder.model.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MenuCache {
	private static final String TAG = MenuCache.class.getName();
	private Map<String, ItemType> menuMap = new HashMap<>();
	private Map<String, MenuItem> menuItemMap = new HashMap<>();
	private ArrayList<MenuItem> menuItemList = new ArrayList<>();

	private Context context;

	public MenuCache(Context context) {
		this.context = context;
		reloadAll();
	}

	public void reloadMenus() {
		try {
			ArrayList<ItemType> menus = ItemType.loadItemTypes(context);
			menuMap.clear();
			for (ItemType item : menus) {
				// With duplicate ids the map keeps the last one loaded.
				menuMap.put(item.getItemTypeId(), item);
			}
		} catch (Exception e) {
			e.printStackTrace();
			com.norrevik.controllerorder.app.Analytics.logEvent("EXCEPTION", "EXCEPTION_RUN_MENU", e.getMessage(), 0);
		}
	}

	public void reloadMenuItems() {
		try {
			ArrayList<MenuItem> menuItems = MenuItem.loadMenuItems(context);
			menuItemList.clear();
			menuItemList.addAll(menuItems);
			menuItemMap.clear();
			for (MenuItem item : menuItemList) {
				// With duplicate ids the map keeps the last item while the list keeps them all.
				menuItemMap.put(item.getItemId(), item);
			}
		} catch (Exception e) {
			e.printStackTrace();
			com.norrevik.controllerorder.app.Analytics.logEvent("EXCEPTION", "EXCEPTION_RUN_MENU", e.getMessage(), 0);
		}
	}

	public void reloadAll() {
		// Items load before types; each step catches its own errors, so one failing does not stop
		// the other.
		reloadMenuItems();
		reloadMenus();
	}
}
