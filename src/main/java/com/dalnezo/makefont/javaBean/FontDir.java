/*
 * Describes one font library: its id, name, description, relative image and config paths, a list
 * of FontImageItem entries, a background number and document text. It is Serializable with a fixed
 * serialVersionUID, so its serialized form stays readable as long as the fields stay compatible.
 * Every field can be read, but only the four path fields have setters here.
 */
package com.dalnezo.makefont.javaBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 字库信息
 */
public class FontDir implements Serializable {
	private static final long serialVersionUID = -4552630246919115098L;
	/**
	 * 字库id
	 */
	private String fontId;
	/**
	 * 字体名称
	 */
	private String fontName;
	/**
	 * 字体描述
	 */
	private String fontDesc;
	/**
	 * 字库小图路径
	 */
	private String smallImagePath;
	/**
	 * 字库配置文件路径
	 */
	private String configPath;
	/**
	 * 字库描述图路径
	 */
	private String backViewPath;
	/**
	 * 字库外观图路径
	 */
	private String templateBigImagePath;
	/**
	 * 字库图片
	 */
	private ArrayList<FontImageItem> fontFileList;
	private String bgNum;
	/**
	 * 文书内容
	 */
	private String documentContent;



	public String getFontId() {
		return fontId;
	}
	public String getFontName() {
		return fontName;
	}
	public String getFontDesc() {
		return fontDesc;
	}
	public String getSmallImagePath() {
		return smallImagePath;
	}
	public String getConfigPath() {
		return configPath;
	}
	public String getBackViewPath() {
		return backViewPath;
	}
	public String getTemplateBigImagePath() {
		return templateBigImagePath;
	}
	public ArrayList<FontImageItem> getFontFileList() {
		return fontFileList;
	}
	public String getBgNum() {
		return bgNum;
	}
	public String getDocumentContent() {
		return documentContent;
	}




	public void setSmallImagePath(String smallImagePath) {
		this.smallImagePath = smallImagePath;
	}
	public void setConfigPath(String configPath) {
		this.configPath = configPath;
	}
	public void setBackViewPath(String backViewPath) {
		this.backViewPath = backViewPath;
	}
	public void setTemplateBigImagePath(String templateBigImagePath) {
		this.templateBigImagePath = templateBigImagePath;
	}




	/**
	 * Prints the path fields, the image list, bgNum and documentContent; fontId, fontName and
	 * fontDesc are left out, so they never appear in this object's log output.
	 */
	@Override
	public String toString() {
		return "FontDir{smallImagePath='" + smallImagePath + "', configPath='"
				+ configPath + "', backViewPath='" + backViewPath
				+ "', templateBigImagePath='" + templateBigImagePath
				+ "', fontFileList=" + fontFileList + ", bgNum='" + bgNum
				+ "', documentContent='" + documentContent + "'}";
	}
}
