/*
 * Keeps a process-wide, insertion-ordered registry of live BaseActivity instances, with the newest
 * at the end. Lookups, finish calls and sync broadcasts all iterate a snapshot copy rather than
 * the stack itself. Matching is by exact class, so subclasses of cls are never found.
 */
package com.dallara.manager;

import com.dallara.activity.JustWebActivity;
import com.dallara.base.BaseActivity;
import com.dallara.entity.SyncBundle;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 管理所有存活的BaseActivity，按创建顺序保存（栈顶为最新）。
 * Stack基于Vector，JS桥线程的调用也是安全的；遍历时先复制一份。
 */
public class MyActivityManager {

	private static MyActivityManager instance = null;

	private Stack<BaseActivity> mStack = new Stack<BaseActivity>();

	public static synchronized MyActivityManager getInstance() {
		if (instance == null) {
			instance = new MyActivityManager();
		}
		return instance;
	}

	private MyActivityManager() {
	}

	public void addActivity(BaseActivity activity) {
		mStack.add(activity);
	}

	public void removeActivity(BaseActivity activity) {
		mStack.remove(activity);
	}

	/** 最新的一个cls实例，没有则为null */
	public BaseActivity getActivity(Class<?> cls) {
		// Scans from the end so that the newest match wins.
		ArrayList<BaseActivity> list = copy();
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).getClass().equals(cls)) {
				return list.get(i);
			}
		}
		return null;
	}

	/** 所有cls实例，先创建的在前 */
	public ArrayList<BaseActivity> getActivityList(Class<?> cls) {
		ArrayList<BaseActivity> result = new ArrayList<BaseActivity>();
		for (BaseActivity act : copy()) {
			if (act.getClass().equals(cls)) {
				result.add(act);
			}
		}
		return result;
	}

	/** 当前（最新）的Activity，没有则为null */
	public BaseActivity currentActivity() {
		ArrayList<BaseActivity> list = copy();
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	public void finishActivity(Class<?> cls) {
		// The loop runs over a separate list, so if finishing leads to removeActivity, this
		// iteration is not disturbed.
		for (BaseActivity act : getActivityList(cls)) {
			act.finish();
		}
	}

	public void finishAllActivity() {
		for (BaseActivity act : copy()) {
			act.finish();
		}
	}

	/**
	 * 关闭cls最早的实例及其之上打开的页面，当前页面除外
	 */
	public void finishUponExceptCurrent(Class<?> cls) {
		ArrayList<BaseActivity> list = copy();
		boolean found = false;
		// The size-1 bound skips the last, current entry. From the first cls match onward, every
		// entry is finished: with [A,B,C,B,D] and cls B, both Bs and C close while A and D stay.
		for (int i = 0; i < list.size() - 1; i++) {
			if (list.get(i).getClass().equals(cls)) {
				found = true;
			}
			if (found) {
				list.get(i).finish();
			}
		}
	}

	/** 关闭指定类型的网页 */
	public void finishWebActivity(int type) {
		for (BaseActivity act : getActivityList(JustWebActivity.class)) {
			// The cast holds because getActivityList returns only objects whose class equals
			// JustWebActivity.
			if (((JustWebActivity) act).getConfigType() == type) {
				act.finish();
			}
		}
	}

	public void sync(SyncBundle syncBundle) {
		for (BaseActivity act : copy()) {
			// Sends the bundle to every tracked activity, oldest first.
			act.sync(syncBundle);
		}
	}

	/**
	 * Every reader iterates this copy, so concurrent add or remove calls can't break a loop that
	 * is in progress.
	 */
	private ArrayList<BaseActivity> copy() {
		return new ArrayList<BaseActivity>(mStack);
	}
}
