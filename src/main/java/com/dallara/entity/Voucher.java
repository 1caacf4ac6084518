/*
 * Voucher with a single title, exposed read-only; no code here ever assigns it.
 */
package com.dallara.entity;

/**
 * 代金券
 */
public class Voucher {

	private String title;

	public String getTitle() {
		return title;
	}
}
