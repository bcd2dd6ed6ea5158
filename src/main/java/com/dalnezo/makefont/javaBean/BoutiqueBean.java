/*
 * Carries one boutique listing: a total count kept as text, a header image reference and a list of
 * FontItem entries, all read and written through plain getters and setters.
 */
package com.dalnezo.makefont.javaBean;

import java.util.List;

public class BoutiqueBean {
	private String totalCount;
	private String fontExcellentHeadImage;
	private  List<FontItem> fontExcellentListByPlatform;
	
	public String getTotalCount() {
		return totalCount;
	}


	public String getFontExcellentHeadImage() {
		return fontExcellentHeadImage;
	}


	public List<FontItem> getFontExcellentListByPlatform() {
		return fontExcellentListByPlatform;
	}


	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}


	public void setFontExcellentHeadImage(String fontExcellentHeadImage) {
		this.fontExcellentHeadImage = fontExcellentHeadImage;
	}


	public void setFontExcellentListByPlatform(
			List<FontItem> fontExcellentListByPlatform) {
		this.fontExcellentListByPlatform = fontExcellentListByPlatform;
	}


	/**
	 * The list is printed through each FontItem's own toString, so the output grows with the list.
	 */
	@Override
	public String toString() {
		return "BoutiqueBean{" +
				"totalCount='" + totalCount + '\'' +
				", fontExcellentHeadImage='" + fontExcellentHeadImage + '\'' +
				", fontExcellentListByPlatform=" + fontExcellentListByPlatform +
				'}';
	}
}
