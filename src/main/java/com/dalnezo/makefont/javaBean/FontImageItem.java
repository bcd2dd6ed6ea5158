/*
 * Pairs an image type code with an image path, and orders images by that code.
 */
package com.dalnezo.makefont.javaBean;

import java.io.Serializable;

/**
 * 字体图片信息，包括字体图片的类型和字体图片的地址信息
 */
public class FontImageItem implements Serializable, Comparable<FontImageItem> {
	private static final long serialVersionUID = -1204297366598150116L;
	/**
	 * 图片类型
	 */
	private String fileType;
	/**
	 * 图片路径
	 */
	private String filePath;

	public String getFileType() {
		return fileType;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * Both fileType values are parsed as integers, so both must be numeric text or Integer.valueOf
	 * throws; the numeric order puts "9" before "10", which a string compare would not, and "3"
	 * against "6" gives -1.
	 */
	@Override
	public int compareTo(FontImageItem another) {
		int f = Integer.valueOf(getFileType());
		int s = Integer.valueOf(another.getFileType());
		
		return f == s ? 0 : (f < s ? -1 : 1);
	}

	@Override
	public String toString() {
		return "FontImageItem{fileType='" + fileType + "', filePath='" + filePath
				+ "'}";
	}

}
