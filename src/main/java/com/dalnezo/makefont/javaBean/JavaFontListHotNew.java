/*
 * Holds a list of font libraries, each with its images and counts kept as text, plus helpers that
 * turn the 0/1 like and signed flags into booleans.
 */
package com.dalnezo.makefont.javaBean;

import java.io.Serializable;
import java.util.ArrayList;

public class JavaFontListHotNew implements Serializable
{
	private static final long serialVersionUID = -3483757241785039075L;
	/**
	 * 字库的列表
	 */
	public ArrayList<JavaFontListHotNewItem> fontList;

	@Override
	public String toString()
	{
		return "JavaFontList{" +
				"data=" + fontList +
				'}';
	}

	/**
	 * 字体列表项中的字库信息，包括字库名、字库完成数量、创建时间/更新时间、字库图片的信息
	 */
	public static class JavaFontListHotNewItem implements Serializable
	{
		public int actId;//活动id
		public String actName;//活动名称
		public String completeCount;//完成的字数量
		public String date;//添加字体的时间
		public String docId;
		public String downloadCount;//下载量
		public String fontId;//字库ID
		public String fontName;//字库名
		public String isSign;//是否签名
		public String isZan;//是否点赞
		public ArrayList<JavaFontListHotNewItemImg> showImageList;
		public String showImageUrlInList;//模板小图(彩图)
		public String ttfLevel;
		public String userId;//用户ID
		public String userImageUrl;//用户头像
		public String userName;//用户名字
		public String viewCount;//浏览量
		public String zanCount;//赞的数量
		public boolean isZan(){
			// True only for an exact "1"; null, "0" or any other value reads as not liked, and
			// isSigned below follows the same rule.
			return "1".equals(isZan);
		}

		public boolean isSigned(){
			return "1".equals(isSign);
		}

	}
	/**
	 * 字库列表项中的图片信息，包括图片的路径和图片的类型
	 */
	public static class JavaFontListHotNewItemImg implements Serializable
	{
		/**
		 * Path and type are both kept as text, and no ordering is defined here, unlike
		 * FontImageItem.
		 */
		public String filePath;
		public String fileType;

	}


}
