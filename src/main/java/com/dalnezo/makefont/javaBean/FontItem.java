/*
 * Holds one font library as it appears in lists, with most values kept as text exactly as
 * received. Its fields are public and can be set directly or through setters. Several getters
 * replace a null or empty value with "0", so callers can compare flags and counts without null
 * checks. It is Serializable with a fixed serialVersionUID.
 */
package com.dalnezo.makefont.javaBean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 字体列表项
 */
public class FontItem implements Serializable, Comparable<FontItem> {
	private static final long serialVersionUID = 2187453058754070238L;
	/**
	 * 字体的id
	 */
	public String fontId;
	/**
	 * 字体的名称
	 */
	public String fontName;
	/**
	 * 字体的完成数量
	 */
	public String completeCount;
	/**
	 * 字体类型
	 */
	public String docType;
	/**
	 * 字体的创建时间
	 */
	public String createTime;
	/**
	 * 字体的更新时间
	 */
	public String date;
	/**
	 * 字体图片信息列表
	 */
	public ArrayList<FontImageItem> showImageList;
	/**
	 * 字库赞的数量
	 */
	public String zanCount;
	/**
	 * 当前用户是否赞过这个字库
	 */
	public String isZan; //0-未赞 1-赞
	/**
	 * 得分
	 */
	public String score;
	/**
	 * 关联的字库id，如果为0，则不关联
	 */
	public String parentId;
	/**
	 * 标准字 单价
	 */
	public String price;
	/**
	 * IOS单价
	 */
	public String iosPrice;
	/**
	 * 是否支付过该标准字
	 */
	public String isPay;//0.未购买 1.购买
	/**
	 * 是否为供应链的字
	 */
	public String isShowChannel;//0 字库  1供应
	/**
	 * 商品种类
	 */
	public String commodityType;
	/**
	 * 字库小图的相对路径
	 */
	public String smallImagePath;
	/**
	 * 字库配置信息的相对路径
	 */
	public String configPath;
	/**
	 * ttf文件的相对路径
	 */
	public String ttfPath;

	/**
	 * 用户id
	 */
	public String userId;

	/**
	 * 用户名
	 */
	public String userName;
	public String createVersion; //创建版本
	public String isNewFont;
	public String fontType;
	public String mode;
	public String actId; //活动id
	public String goalCount; //总字数

	public String modelId; //模板id
	public String modelName;
	public String zoom; //纸张规格
	public String brushType; //笔刷id
	public String styleName; //风格名称
	public String downloadCount;//下载量

	/**
	 * 字体名称图片地址
	 */
	public String fontNameImagePath;

	public String brushWidth;

	/**
	 * 是否有ttf
	 */
	public String isHaveTtf;
	public String listOrder;
	public String putaway;
	/**
	 * 是否删除的字
	 */
	public String isDelete;
	/**
	 * 证书标识
	 */
	public String namePic;

	/**
	 *生成轮廓字的名字
	 */
	public String contourpath;

	public String actName;
	public String status;

	public String upSc;
	/**
	 *当前支持 自由造字状态
	 */
	public String ttf_level;
	/**
	 * 字库的预览图大图
	 * */
	public String previewPicture;
	/**
	 * 	是否有生成ttf文件的文字
	 * */
	public String ttfIsInput;

	public String ttfCreateDate;

	public String userImageUrl;//用户头像


	public String userFollowState;

	public String want_count;

	/**
	 * Plain getters like this one return the raw field, which may be null; only the getters that
	 * use TextUtils substitute "0".
	 */
	public String getFontId() {
		return fontId;
	}

	public String getFontName() {
		return fontName;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * 获取完成数量
	 */
	public String getCompleteCount() {
		// TextUtils.isEmpty is true for both null and "", so a missing count reads as "0" instead
		// of null.
		return TextUtils.isEmpty(completeCount) ? "0" : completeCount;
	}

	public String getDocType() {
		return docType;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getDate() {
		// Prefers updateDate, falls back to date, and returns "0" when both are null or empty; for
		// example, updateDate "" with date null yields "0", while a non-empty updateDate wins even
		// when date is set.
		return TextUtils.isEmpty(updateDate) ? (TextUtils.isEmpty(date) ? "0" : date) : updateDate;
	}

	public ArrayList<FontImageItem> getShowImageList() {
		return showImageList;
	}
	
	public String getZanCount() {
		return zanCount;
	}
	
	public String getIsZan() {
		// Defaults to "0" (not liked) when no value was received, matching the 0/1 codes on the
		// field.
		return TextUtils.isEmpty(isZan) ? "0" : isZan;
	}
	
	public String getScore() {
		return score;
	}


	/**
	 * 获取父ID
	 */
	public String getParentId() {
		// Defaults to "0", which the field note treats as no linked library, so a caller testing
		// "0".equals(getParentId()) also covers a missing value.
		return TextUtils.isEmpty(parentId) ? "0" : parentId;
	}



	/**
	 * Read first by getDate, ahead of date.
	 */
	public String updateDate;


	public void setFontId(String fontId) {
		this.fontId = fontId;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}



	public void setCompleteCount(String completeCount) {
		this.completeCount = completeCount;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setDate(String date) {
		this.date = date;
	}


	public void setShowImageList(ArrayList<FontImageItem> showImageList) {
		this.showImageList = showImageList;
	}

	public void setZanCount(String zanCount) {
		this.zanCount = zanCount;
	}


	public void setIsZan(String isZan) {
		this.isZan = isZan;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getPrice() {
		// The getters for price, isPay, isShowChannel and commodityType all fall back to "0" in
		// the same way; getIosPrice does not and can return null.
		return TextUtils.isEmpty(price) ? "0" : price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getIosPrice() {
		return iosPrice;
	}

	public void setIosPrice(String iosPrice) {
		this.iosPrice = iosPrice;
	}

	public String getIsPay() {
		return TextUtils.isEmpty(isPay) ? "0" : isPay;
	}

	public void setIsPay(String isPay) {
		this.isPay = isPay;
	}

	public String getIsShowChannel() {
		// Per the field note, "0" means a library font and "1" a supply font, so a missing value
		// reads as a library font.
		return TextUtils.isEmpty(isShowChannel) ? "0" : isShowChannel;
	}

	public void setIsShowChannel(String isShowChannel) {
		this.isShowChannel = isShowChannel;
	}

	public String getCommodityType() {
		return TextUtils.isEmpty(commodityType) ? "0" : commodityType;
	}

	public void setCommodityType(String commodityType) {
		this.commodityType = commodityType;
	}

	public String getSmallImagePath() {
		return smallImagePath;
	}

	public String getConfigPath() {
		return configPath;
	}

	public String getTtfPath() {
		return ttfPath;
	}

	public void setSmallImagePath(String smallImagePath) {
		this.smallImagePath = smallImagePath;
	}

	public void setConfigPath(String configPath) {
		this.configPath = configPath;
	}

	public void setTtfPath(String ttfPath) {
		this.ttfPath = ttfPath;
	}

	@Override
	public String toString() {
		// The date entry prints updateDate rather than date, and fields such as userId or status
		// are not printed.
		return "FontItem{" +
				"fontName='" + fontName + '\'' +
				", completeCount='" + completeCount + '\'' +
				", docType='" + docType + '\'' +
				", createTime='" + createTime + '\'' +
				", date='" + updateDate + '\'' +
				", showImageList=" + showImageList +
				", zanCount='" + zanCount + '\'' +
				", isZan='" + isZan + '\'' +
				", score='" + score + '\'' +
				", parentId='" + parentId + '\'' +
				", price='" + price + '\'' +
				", iosPrice='" + iosPrice + '\'' +
				", isPay='" + isPay + '\'' +
				", isShowChannel='" + isShowChannel + '\'' +
				", commodityType='" + commodityType + '\'' +
				", smallImagePath='" + smallImagePath + '\'' +
				", configPath='" + configPath + '\'' +
				", ttfPath='" + ttfPath + '\'' +
				'}';

	}

	private int switchState(int istate) {
		int r = -1;
		switch (istate) {
		case -1:
			r = -1;
			break;
		case 0:
			r = 2;
			break;
		case 1:
			r = 3;
			break;
		case 2:
			r = 0;
			break;
		case 3:
			r = 1;
			break;
		case 4:
			r = 4;
			break;
		default:
			r = -1;
			break;
		}
		return r;
	}

	@Override
	public int compareTo(FontItem another) {
		return 0;
	}
}
