/*
 * Plain holder for one named group of images and its item count.
 */
package com.syrenor.stpmessenger.util;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
	
}
