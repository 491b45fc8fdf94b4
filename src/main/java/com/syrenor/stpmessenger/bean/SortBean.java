/*
 * Holds a display name, its sort letter and an image path, and can prefix that path with the
 * picture address from PlatformCons.
 */
package com.syrenor.stpmessenger.bean;

import com.syrenor.stpmessenger.constant.PlatformCons;

public class SortBean {
	
	protected String Name;
	protected String sortLetter;
	protected String imgUrl;
	
	public String getImgUrl() {
		return imgUrl;
	}
	
	public String getName() {
		return Name;
	}
	
	public String getSortLetter() {
		return sortLetter;
	}
	
	public void setImgUrl(String img) {
		imgUrl = img;
	}
	
	public String getImgUrlWithPlatform() {
		// No separator is added, so site S and path /a.png give S/a.png. A null site or path
		// appears as the text null.
		return new StringBuilder(String.valueOf(PlatformCons.getDataBaseSite()))
				.append(imgUrl).toString();
	}
	
	public void setName(String name) {
		Name = name;
	}
	
	public void setSortLetter(String sort) {
		sortLetter = sort;
	}

}
