/*
 * One tracking entry: getDescribe returns remark and getTime returns datetime, and nothing in the
 * class assigns either.
 */
package com.dallara.entity;

public class LogisticsInfo {
	private String remark;
	private String datetime;
	
	public String getDescribe() {
		return remark;
	}
	public String getTime() {
		return datetime;
	}
}
