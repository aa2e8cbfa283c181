/*
 * Holds a float position and size; the constructor takes the position first, then the size.
 */
package com.tencent.qpik.util;

public class PicInfoModal {
	public float sizeX;
	public float sizeY;
	public float posX;
	public float posY;
	
	public PicInfoModal(float x, float y, float sx, float sy)
	{
		posX = x;
		posY = y;
		sizeX = sx;
		sizeY = sy;
	}

}
