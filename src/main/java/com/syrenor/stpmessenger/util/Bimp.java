package com.syrenor.stpmessenger.util;

import java.util.ArrayList;

/**
 * The pictures picked for the post being written, shared by the publish, album and preview
 * screens.
 */
public class Bimp {
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
