/*
 * Describes one picture on the device by its id, file path, bucket id and name, and thumbnail
 * path. Callers fill it through setters.
 */
package com.dallara.entity;

/**
 * 手机里的一张图片
 */
public class LocalPic {

	private String imageId;
	private String imagePath;
	private String bucketId;
	private String bucketName;
	private String thumbnailPath;

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getBucketId() {
		return bucketId;
	}

	public void setBucketId(String bucketId) {
		this.bucketId = bucketId;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}
}
