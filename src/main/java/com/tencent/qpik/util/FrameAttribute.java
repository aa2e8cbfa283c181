package com.tencent.qpik.util;

/**
 * A frame's nine-slice description from concate_frame_modal.xml: the tile's own size
 * (frameSize), the split lines x1,y1,x2,y2 of its repeatable middle band (stretchSection) and
 * the picture size of imageRect.
 */
public class FrameAttribute extends FrameItemStruct
{
	int stretchX1;
	int stretchY1;
	int stretchX2;
	int stretchY2;
	int frameWidth;
	int frameHeight;
	int imageWidth;
	int imageHeight;

	public int getStretchSectionX1()
	{
		return stretchX1;
	}

	public int getStretchSectionX2()
	{
		return stretchX2;
	}

	public int getStretchSectionY1()
	{
		return stretchY1;
	}

	public int getStretchSectionY2()
	{
		return stretchY2;
	}

	public int getFrameWidth()
	{
		return frameWidth;
	}

	public int getFrameHeight()
	{
		return frameHeight;
	}

	public int getImageWidth()
	{
		return imageWidth;
	}

	public int getImageHeight()
	{
		return imageHeight;
	}
}
