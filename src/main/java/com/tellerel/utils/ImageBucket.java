/*
 * Holds one album: its name, a count, a list of images and an orientation.
 */
package com.tellerel.utils;

import java.util.List;

/**
 * 一个相册的bean
 */
public class ImageBucket {
	/**
	 * Starts at 0, and nothing here keeps it in step with imageList.
	 */
	public int count = 0;
	public String bucketName;
	
	public List<ImageItem> imageList;
	
	public String orientation;
}
