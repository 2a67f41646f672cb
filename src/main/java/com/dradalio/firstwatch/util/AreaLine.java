/*
 * Tests whether a geographic point lies outside, on, or inside a polygon, returning -1, 0 or 1. A
 * bounding-box check on latitude and longitude rejects far points first. Then each edge, including
 * the closing edge back to vertex 0, is tested by isIntersectant, and an odd crossing count means
 * inside. getMaxRect builds a similar box as an integer Rect.
 */
package com.dradalio.firstwatch.util;

import android.graphics.Rect;

import com.baidu.mapapi.model.LatLng;

/**
 * 判断点是否在多边型内
 */
public class AreaLine {

	/**
	 * 判断点是否在多边型内
	 * 
	 * @param pointLT
	 *            点
	 * @param polygonXA
	 *            多边型坐标点列表
	 * 
	 * @return 点与多边型的关系，-1：在多边型外、0：在多边型边上、1：在多边型内部
	 * */
	public static int isPointInPolygon(LatLng pointLT, LatLng[] polygonXA) {
		// Needs at least one vertex: an empty array fails at polygonXA[0]. Here l/r hold the
		// latitude range and t/b the longitude range.
		double l, t, r, b;
		l = polygonXA[0].latitude;
		r = polygonXA[0].latitude;
		t = polygonXA[0].longitude;
		b = polygonXA[0].longitude;
		int nCross = 0;
		for (int i = 1; i < polygonXA.length; i++) {
			if (polygonXA[i].latitude < l) {
				l = polygonXA[i].latitude;
			}
			if (polygonXA[i].latitude > r) {
				r = polygonXA[i].latitude;
			}
			if (polygonXA[i].longitude < t) {
				t = polygonXA[i].longitude;
			}
			if (polygonXA[i].longitude > b) {
				b = polygonXA[i].longitude;
			}
		}
		double X = pointLT.latitude;
		double Y = pointLT.longitude;
		if (l <= X && r >= X && t <= Y && b >= Y) {
			for (int i = 0; i < polygonXA.length; i++) {
				int iFlag = 0;
				if (i == polygonXA.length - 1)
					iFlag = isIntersectant(pointLT, polygonXA[i], polygonXA[0]);
				else
					iFlag = isIntersectant(pointLT, polygonXA[i], polygonXA[i + 1]);

				// A point found on any edge returns 0 at once, without checking the remaining
				// edges.
				if (iFlag == 0) {
					return 0;
				} else if (iFlag == 1) {
					nCross++;
				}
			}
			// Example: square (0,0),(0,2),(2,2),(2,0) as (lat,lng) and point (1,1). Only edge
			// (0,0)-(0,2) counts, since its crossing latitude 0 is below 1, so nCross is 1, odd,
			// and the result is 1.
			return (nCross % 2 == 0) ? -1 : 1;
		}
		return -1;
	}

	/**
	 * 判断点是否在线段上
	 * 
	 * @param point
	 * @param pointLine0
	 * @param pointLine1
	 * 
	 * @return 点与线段的关系，不相交-1、点在线段上0、线段是与正X轴相交1
	 * */
	private static int isIntersectant(LatLng point, LatLng pointLine0,
			LatLng pointLine1) {
		int result = -1;
		double fLeft, fRight, fBottom, fTop;
		if (pointLine0.latitude > pointLine1.latitude) {
			fLeft = pointLine1.latitude;
			fRight = pointLine0.latitude;
		} else {
			fLeft = pointLine0.latitude;
			fRight = pointLine1.latitude;
		}
		if (pointLine0.longitude > pointLine1.longitude) {
			fBottom = pointLine1.longitude;
			fTop = pointLine0.longitude;
		} else {
			fBottom = pointLine0.longitude;
			fTop = pointLine1.longitude;
		}
		// Also returns -1 when the point's latitude is below the segment's minimum latitude.
		if (point.longitude < fBottom || point.longitude > fTop
				|| point.latitude < fLeft) {
			result = -1;
		} else if (fBottom == fTop) {
			if (point.latitude > fLeft && point.latitude < fRight) {
				result = 0;
			} else {
				result = -1;
			}
		} else {
			// Interpolates the edge's latitude at the point's longitude. A crossing counts only
			// when it lies below the point's latitude, so the ray runs toward decreasing latitude.
			double deltaX = (point.longitude - pointLine0.longitude)
					* (pointLine1.latitude - pointLine0.latitude)
					/ (pointLine1.longitude - pointLine0.longitude);
			double fPosX = pointLine0.latitude + deltaX;
			if (fPosX == point.latitude) {
				result = 0;
			} else if (fPosX > point.latitude) {
				result = -1;
			} else if (fTop == point.longitude)// 交点为线段上端点时不计数
			{
				result = -1;
			} else {
				result = 1;
			}
		}

		return result;
	}

	/**
	 * 获取一个能刚好包括所有的图形区间的最大区域，
	 * 前两个参数的含义是最左边的顶点坐标，后两个参数是右下方的点坐标做，其余点在此区间。
	 */
	private static Rect getMaxRect(LatLng[] polygonXA) {
		int l, t, r, b;
		l = t = r = b = (int) polygonXA[0].latitude;
		t = b = (int) polygonXA[0].longitude;

		for (int i = 1; i < polygonXA.length; i++) {
			if (polygonXA[i].latitude < l) {
				l = (int) polygonXA[i].latitude;
			}
			if (polygonXA[i].latitude > r) {
				r = (int) polygonXA[i].latitude;
			}
			if (polygonXA[i].longitude < t) {
				t = (int) polygonXA[i].longitude;
			}
			if (polygonXA[i].longitude > b) {
				b = (int) polygonXA[i].longitude;
			}
		}
		Rect rect = new Rect(l, t, r, b);
		return rect;
	}
}
