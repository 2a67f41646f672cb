/*
 * Stand-in for the Baidu map SDK (a native map renderer that no registry serves): it draws
 * nothing and keeps what the app puts on the map, so a screen dump can show it.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	final LatLng target;

	MapStatusUpdate(LatLng target) {
		this.target = target;
	}
}
