/*
 * Holds one template item's raw position, size and maskPath text plus the outline points derived
 * from them.
 */
package com.tencent.qpik.util;

import android.graphics.Point;

import java.util.ArrayList;

public class ConcateItemStruct
{
	public String position;
	public String size;
	public String maskPath;
	public ArrayList<Point> mPoints;

	public ConcateItemStruct()
	{
		position = null;
		size = null;
		maskPath = null;
		mPoints = new ArrayList<Point>();
	}
}
