/*
 * Holds the data for a font-use page: banners, recommended drafts and recommended productions. The
 * banners reuse JavaFontListHeader.BannerInfo, so a tap on one is handled by its performOnClicked.
 */
package com.dalnezo.makefont.javaBean;

import java.io.Serializable;
import java.util.ArrayList;

public class JavaUseFontPageData implements Serializable
{
	public static final long serialVersionUID = -3483757251775039074L;
	public ArrayList<JavaFontListHeader.BannerInfo> indexBannerList;
	/**
	 * 推荐的字库草稿列表
	 */
	public ArrayList<FontDraftInfo> recommendDraftList;
	public ArrayList<FontProductInfo> recommendProductionList;


	public static class FontProductInfo implements Serializable
	{
		public String productionId;//作品id
		public String userName;//作品创作人
		public String userId;//作品创作人ID
		public String userHeadImage;//作品创作人头像
		public String userSign;//作品创作人标示
		public String imagePath;//作品图片
		public String isZan;//是否点赞 0 未点赞 1 点赞
		public String surfaceSize;
		public boolean isZan(){
			  // True only for an exact "1"; null or "0" reads as not liked.
			  return "1".equals(isZan);
		}
	}


	public static class FontDraftInfo implements Serializable
	{
		public int activityId;//活动id
		public String activityName;//所属活动名称
		public String fontId;//字库ID
		public String fontName;//字库名
		public String fontDesc;//字库描述
		public String userId;//用户ID
		public String userName;//用户名字
		public String userHeadImage;//用户头像
		public String userSign;//用户标示
		public int fontCompleteCount;//完成的字数量
		public int fontType;
		public String imagePath;//模板小图(彩图)
		public String ziku_bgpic;//底图背景
		public String isZan;//是否点赞 0 未点赞 1 点赞
		public boolean isZan(){
			// Same rule as the production check: only "1" counts as liked.
			return "1".equals(isZan);
		}
	}


	@Override
	public String toString()
	{
		// Prints all three lists; the nested draft and production types define no toString of
		// their own, so their entries print in Object's default form.
		return "JavaFontList{" +
				"banner=" + indexBannerList +
				", fontDrafts=" + recommendDraftList +
				", fontProducts=" + recommendProductionList +
				'}';
	}
}
