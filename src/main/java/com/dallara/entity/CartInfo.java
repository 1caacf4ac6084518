/*
 * A marker type with no members, implemented by both shop and goods entries so either can sit in
 * one cart list.
 */
package com.dallara.entity;

public interface CartInfo {
}
