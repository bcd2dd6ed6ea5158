/*
 * Holds a font being made and converts it into a FontCreatingItem, copying fields one to one and
 * deriving two flags from type.
 */
package com.dalnezo.makefont.javaBean;

import com.dalnezo.makefont.commbean.FontCreatingItem;

import java.io.Serializable;
import java.util.ArrayList;

public class MainMakeFontItem implements Serializable {
	private static final long serialVersionUID = -3249050667609695823L;
	public String fontId;
	public String fontName;
	public int type;
	public String completeCount;//完成的字数量
	public String goalCount; //总数
	public String ttfState;
	public String ttfLevel;
	public String isNew;
	public String tmPic;
	public String isDelete ;
	public ArrayList<FontImageItem> showImageList;
	
	
	public FontCreatingItem convert(){
		FontCreatingItem f = new FontCreatingItem();
		f.setZiku_id(fontId);
		f.setZiku_name(fontName);
		// type drives two flags: method is 1 only for type 1, and is_alone is "1" for any non-zero
		// type; type 2 gives method 0 and is_alone "1", while type 0 gives 0 and "0".
		f.setMethod(type == 1 ? 1:0);
		f.setIs_alone(String.valueOf(type != 0 ? 1: 0));
		f.setComplete_count(completeCount);
		f.setGoalNum(goalCount);
		f.setTtf_state(ttfState);
		f.setTtf_level(ttfLevel);
		f.setNew_ziku(isNew);
		f.setIs_delete(isDelete);
		// tmPic is set first, so an image of type "3" in the loop below can replace it.
		f.setTmpic(tmPic);

		if(showImageList != null){
			// When several images share a type, the last one in the list wins; types other than
			// "6" and "3" are ignored.
			for (FontImageItem fImage : showImageList) {
				if("6".equals(fImage.getFileType())){ //效果图
					f.setFontEffctImage(fImage.getFilePath());
				}else if("3".equals(fImage.getFileType())){
					f.setTmpic(fImage.getFilePath());
				}
			}
		}
		return f;
	}


	@Override
	public String toString()
	{
		return "MainMakeFontItem{" +
				"fontId='" + fontId + '\'' +
				", fontName='" + fontName + '\'' +
				", type=" + type +
				", completeCount='" + completeCount + '\'' +
				", goalCount='" + goalCount + '\'' +
				", ttfState='" + ttfState + '\'' +
				", ttfLevel='" + ttfLevel + '\'' +
				", isNew='" + isNew + '\'' +
				", tmPic='" + tmPic + '\'' +
				", showImageList=" + showImageList +
				'}';
	}
}
