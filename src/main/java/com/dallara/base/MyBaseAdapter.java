/*
 * Holds list display flags for low memory, scrolling and default pictures. Each setter refreshes
 * the list with notifyDataSetChanged; two do so only when the value actually changes.
 */
package com.dallara.base;

import android.widget.BaseAdapter;

import com.dallara.image.ImageLoader;

public abstract class MyBaseAdapter extends BaseAdapter {

	/** 是否处于内存紧张状态 */
	protected boolean isLowMemory = false;
	/** 是否正在Scroll状态，默认为false */
	protected boolean isScrolling = false;
	/** 是否用默认图片代替网络图片（内存紧张时） */
	protected boolean useDefaultPic = false;

	public void setUseDefaultPic(boolean useDefaultPic) {
		if (useDefaultPic != this.useDefaultPic) {
			this.useDefaultPic = useDefaultPic;
			notifyDataSetChanged();
		}
	}

	public boolean isInLowMemory() {
		return isLowMemory;
	}

	/** 告诉ImageLoader列表的Scroll状态 */
	public void setScorllState(boolean state) {
		// Stores the state and passes it to the image loader in one step; ending a scroll
		// refreshes the rows.
		ImageLoader.getInstance().setScrollState(isScrolling = state);
		if (!state)
			notifyDataSetChanged();
	}

	public void setLowMemory(boolean lowMmory) {
		if (lowMmory != isLowMemory) {
			isLowMemory = lowMmory;
			notifyDataSetChanged();
		}
	}
}
