package com.tencent.qpik.util;

/**
 * One frame of concate_frame_modal.xml: its asset name and the inset of the picture area inside
 * the tiled border (the first two numbers of imageRect).
 */
public class FrameItemStruct
{
	public String name;
	public int offsetX;
	public int offsetY;
}
