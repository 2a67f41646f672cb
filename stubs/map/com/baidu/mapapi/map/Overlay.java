/*
 * Stand-in for the Baidu map SDK (a native map renderer that no registry serves): it draws
 * nothing and keeps what the app puts on the map, so a screen dump can show it.
 */
package com.baidu.mapapi.map;

public class Overlay {
	final BaiduMap map;
	public final OverlayOptions options;

	Overlay(BaiduMap map, OverlayOptions options) {
		this.map = map;
		this.options = options;
	}

	public void remove() {
		map.overlays.remove(this);
	}
}
