package com.dallara.address.widget;

/**
 * 选择器使用，注意，文字要与代码一一对应
 */
public interface IPicker  {

	// 用于定位
	String getCode();

	// 用于显示
	String getText();
}
