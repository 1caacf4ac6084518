/*
 * Process-wide stack of BaseFragment instances. add and remove register them, and lookups and sync
 * walk the stack from the oldest entry to the newest.
 */
package com.dallara.manager;

import com.dallara.base.BaseFragment;
import com.dallara.entity.SyncBundle;

import java.util.Stack;

public class MyFragmentManager {

	private static MyFragmentManager instance = null;

	private Stack<BaseFragment> mStack = new Stack<BaseFragment>();

	public static MyFragmentManager getInstance() {
		if (instance == null) {
			instance = new MyFragmentManager();
		}
		return instance;
	}

	private MyFragmentManager() {
	}

	public void add(BaseFragment fragment) {
		mStack.add(fragment);
	}

	public void remove(BaseFragment fragment) {
		mStack.remove(fragment);
	}

	public BaseFragment getCurrFragment() {
		// Throws NoSuchElementException when nothing has been added yet.
		return mStack.lastElement();
	}

	public BaseFragment get(Class<?> fragmentIns) {
		for (BaseFragment base : mStack) {
			// This is an exact class match, so a subclass of fragmentIns is not found. The first
			// match from the bottom of the stack wins.
			if (base.getClass().equals(fragmentIns)) {
				return base;
			}
		}
		return null;
	}
	
	public void sync(SyncBundle syncBundle) {
		for (BaseFragment base : mStack) {
			base.sync(syncBundle);
		}
	}
}
