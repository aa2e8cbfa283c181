/*
 * One named template from the XML: its name and its parsed item regions.
 */
package com.tencent.qpik.util;

import java.util.ArrayList;

public class ConcateAttribute
{
	public String name;
	public ArrayList<ConcateItemStruct> items;

	public ConcateAttribute()
	{
		name = null;
		items = new ArrayList<ConcateItemStruct>();
	}
}
