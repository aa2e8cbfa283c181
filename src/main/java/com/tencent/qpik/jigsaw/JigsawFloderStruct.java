/*
 * Groups one directory's pictures with its path and display name, as built by the media-store
 * scan.
 */
package com.tencent.qpik.jigsaw;

import java.util.ArrayList;

public class JigsawFloderStruct {
	private String mFloderName;
	private String mFloderPath;
	private ArrayList<JigsawFileStruct> pictures;

	public void setName(String name) {
		mFloderName = name;
	}

	public void setDir(String path) {
		mFloderPath = path;
	}

	/**
	 * Must run before addPictures, since the list is null until then.
	 */
	public void newPicturesObj() {
		pictures = new ArrayList<JigsawFileStruct>();
	}

	public void addPictures(JigsawFileStruct jfs) {
		pictures.add(jfs);
	}

	public String getName() {
		return mFloderName;
	}

	public String getDir() {
		return mFloderPath;
	}

	public ArrayList<JigsawFileStruct> getPictures() {
		return pictures;
	}

}
