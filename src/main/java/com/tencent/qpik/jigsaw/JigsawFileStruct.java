/*
 * Holds one picture's file path and media-store id; serializable so it can travel in intent
 * extras.
 */
package com.tencent.qpik.jigsaw;

import java.io.Serializable;

public class JigsawFileStruct implements Serializable {
	private String mFilePath;
	private long origId;
	public void setFilePath(String filePath)
	{
		mFilePath = filePath;
	}
	public String getFilePath()
	{
		return mFilePath;
	}
	public void setId(long id) {
		this.origId = id;
	}
	
	public long getId() {
		return this.origId;
	}
}
