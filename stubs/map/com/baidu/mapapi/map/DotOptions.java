/*
 * Stand-in for the Baidu map SDK (a native map renderer that no registry serves): it draws
 * nothing and keeps what the app puts on the map, so a screen dump can show it.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class DotOptions extends OverlayOptions {
	public int color;
	public LatLng center;
	public int radius;

	public DotOptions color(int color) {
		this.color = color;
		return this;
	}

	public DotOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public DotOptions radius(int radius) {
		this.radius = radius;
		return this;
	}

	@Override
	public String toString() {
		return "dot " + center + String.format(" #%08X", color);
	}
}
