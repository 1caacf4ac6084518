/*
 * Holds a single image URL string, read through getImgUrl.
 */
package com.dallara.entity;

public class TryDrinkAd {
private  String imgUrl;

public String getImgUrl() {
	return imgUrl;
}

}
