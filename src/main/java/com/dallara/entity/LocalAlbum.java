/*
 * Groups local pictures and names the group after the folder of its first picture; the name is
 * computed once, so setmList does not update it.
 */
package com.dallara.entity;

import java.io.File;
import java.util.ArrayList;

/**
 * This class is used to record information of a local album.
 */

public class LocalAlbum {
	
	private ArrayList<LocalPic> mList;
	private String name;
	
	/**
	 * The list must be non-empty, or get(0) throws. Example: "/sdcard/DCIM/Camera/a.jpg" has
	 * parent "/sdcard/DCIM/Camera", giving the name "Camera".
	 */
	public LocalAlbum(ArrayList<LocalPic> mList) {
		this.mList = mList;
		LocalPic pic = mList.get(0);
		File f = new File(pic.getImagePath());
				
		name = f.getParent();
		name = name.substring(name.lastIndexOf("/")+1);
		
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<LocalPic> getList() {
		return mList;
	}

	public void setmList(ArrayList<LocalPic> mList) {
		this.mList = mList;
	}
}
