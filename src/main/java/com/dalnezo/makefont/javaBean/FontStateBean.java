/*
 * Holds the progress of a font being created: status and count for the current batch, the total
 * count, whether a TTF file exists, the font name and a read flag. The int fields default to 0
 * when not set, which by the field notes reads as in progress and without a TTF.
 */
package com.dalnezo.makefont.javaBean;

import java.io.Serializable;

/**
 * 创建的字体的状态
 */
public class FontStateBean implements Serializable {
	private static final long serialVersionUID = 6008844166022276139L;
	/**
	 * 当前批次完成状态 (0 进行中 1 完成)
	 */
	private int status;
	/**
	 * 当前批次完成字数
	 */
	private int count;
	/**
	 * 总批次完成字数(商品完成数量)
	 */
	private int commonCount;
	/**
	 * 是否含有ttf(0没有 1有)
	 */
	private int isTtf;
	/**
	 * 字体名称
	 */
	private String fontName;
	/**
	 * 是否已读(0 未读 1已读 2已取消)
	 */
	private String isRead;

	public int getStatus() {
		return status;
	}

	public int getCount() {
		return count;
	}

	public int getCommonCount() {
		return commonCount;
	}

	public int getIsTtf() {
		return isTtf;
	}

	public String getFontName() {
		return fontName;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setCommonCount(int commonCount) {
		this.commonCount = commonCount;
	}

	public void setIsTtf(int isTtf) {
		this.isTtf = isTtf;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	/**
	 * Prints every field, so the log shows the full state.
	 */
	@Override
	public String toString() {
		return "FontStateBean{" +
				"status=" + status +
				", count=" + count +
				", commonCount=" + commonCount +
				", isTtf=" + isTtf +
				", fontName='" + fontName + '\'' +
				", isRead='" + isRead + '\'' +
				'}';
	}
}
