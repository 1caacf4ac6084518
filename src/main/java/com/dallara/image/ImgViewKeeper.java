/*
 * Collects the ImageViews a screen handed to ImageLoader so removeReference can drop all of them
 * from the loader's waiting map at once.
 */
package com.dallara.image;

import android.widget.ImageView;

import java.util.HashSet;

/**
 * class to store leaked ImageView
 */
public class ImgViewKeeper {

	private HashSet<ImageView> set = new HashSet<ImageView>();
	
	public void add(ImageView iv){
		set.add(iv);
	}
	
	public void remove(ImageView iv){
		set.remove(iv);
	}
	
	public void removeReference(){
		ImageLoader.getInstance().removeViewReference(set);
	}
}
