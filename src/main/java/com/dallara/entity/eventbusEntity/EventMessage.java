/*
 * Event payload with public mutable fields; each constructor fills only its own group, so a
 * cart-count event leaves the recipient fields null and a recipient event leaves count at zero.
 */
package com.dallara.entity.eventbusEntity;

/**
 * EventBus事件：购物车数量变化，或选择了收件人
 */
public class EventMessage {

	public int count;

	public String type;
	public String name;
	public String tel;
	public String address;

	/** 购物车数量 */
	public EventMessage(int count) {
		this.count = count;
	}

	/** 收件人信息，type如"样品报名" */
	public EventMessage(String type, String name, String tel, String address) {
		this.type = type;
		this.name = name;
		this.tel = tel;
		this.address = address;
	}
}
