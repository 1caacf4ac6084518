/*
 * Single-method callback whose sure method receives a boxed Boolean, which may be null.
 */
package com.dallara.util;

public interface IUnreadSure {
	public void sure(Boolean isUnread);
}
