/*
 * Serializable holder for one photo: id, thumbnail path, full image path, selected flag and
 * orientation.
 */
package com.tellerel.utils;

import java.io.Serializable;

/**
 * 相册中一个相片的bean
 */
public class ImageItem implements Serializable{
	public String imageId;  //相片id
	public String thumbnailPath;  //缩略图路径
	public String imagePath;  //相片原图path
	/**
	 * Starts false, so a new item counts as unselected.
	 */
	public boolean isSelected = false;  //是否选择标志
	public String orientation;
}
