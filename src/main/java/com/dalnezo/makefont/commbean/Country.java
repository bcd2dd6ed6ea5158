/*
 * Holds one entry of a letter-grouped country list, where each instance is either a country row or
 * a letter header, depending on itemType. Gson fills name from the JSON key "zh", and getPinyin
 * derives a pinyin string from name once and keeps it. equals and hashCode treat headers as equal
 * when their letters match ignoring case, while country rows hash by code and fall back to
 * identity equality.
 */
package com.dalnezo.makefont.commbean;

import com.github.promeg.pinyinhelper.Pinyin;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 国家信息
 */
public class Country implements Serializable{
	private static final long serialVersionUID = -8953275691502125555L;
	/**
     * 国家代码
     */
	private int code;
	/**
     * 中文名称
     */
	@SerializedName("zh")
	private String name;
	/**
     * 编码
     */
	private String locale;
	/**
     * 中文名称的拼音字符串
     */
	private String pinyin;
	/**
     * 条目类型
     */
	@ItemType
	private int itemType;
	/**
	 * 字母（标头用）
	 */
	private String letter;
	/**
	 * 常规条目
	 */
	public final static int TYPE_COUNTRY =1;
	/**
	 * 标头条目
	 */
	public final static int TYPE_LETTER = 2;

	/**
	 * Marker with no members and default retention, so it documents which constants itemType takes
	 * but adds no runtime check.
	 */
	@interface ItemType{}


	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLocale() {
		return locale;
	}
	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getPinyin() {
		// Computed on the first call and then kept, so a later setName leaves the cached pinyin
		// unchanged; toString shows null until this has run.
		if(pinyin == null){
			pinyin =getPingYin(name);
		}
		return pinyin;
	}
	public int getItemType() {
		return itemType;
	}
	public void setItemType(int itemType) {
		this.itemType = itemType;
	}
	public String getLetter() {
		return letter;
	}
	public void setLetter(String letter) {
		this.letter = letter;
	}


	/**
	 * Any exception from Pinyin.toPinyin is printed and becomes an empty string, so callers never see it.
	 */
	private String getPingYin(String inputString) {

		try {
			return Pinyin.toPinyin(inputString, "");

		}catch (Exception e){
			e.printStackTrace();
		}

		return "";
	}

	@Override
	public int hashCode() {
		// Any itemType other than TYPE_COUNTRY, including the default 0, hashes by lowercased
		// letter, which lines up with the case-insensitive letter comparison in equals.
		return itemType==TYPE_COUNTRY? code: letter.toLowerCase().hashCode();
	}

	@Override
	public boolean equals(Object o) {

		if(itemType == TYPE_LETTER){
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			Country country = (Country) o;

			return letter.toLowerCase().equals(country.letter != null ? country.letter.toLowerCase() : null);
		}

		return super.equals(o);
	}

	@Override
	public String toString() {
		return "Country{" +
				"code=" + code +
				", name='" + name + '\'' +
				", locale='" + locale + '\'' +
				", pinyin='" + pinyin + '\'' +
				'}';
	}
}
