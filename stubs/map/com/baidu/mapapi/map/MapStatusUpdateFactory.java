/*
 * Stand-in for the Baidu map SDK (a native map renderer that no registry serves): it draws
 * nothing and keeps what the app puts on the map, so a screen dump can show it.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {

	public static MapStatusUpdate newLatLng(LatLng target) {
		return new MapStatusUpdate(target);
	}
}
