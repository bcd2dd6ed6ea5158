/*
 * Holds one page of font search results: the result list, a total kept as text and a type code.
 * Each entry carries an id, an image and a name, plus flags for list display.
 */
package com.dalnezo.makefont.javaBean;

import java.io.Serializable;
import java.util.List;

//封装搜索的时候的字库信息
public class SearchResultFonts implements Serializable {
    private static final long serialVersionUID = -8530889438630220023L;

    public List<SearchResultFont> list;
    public String total;
    public int type;  /////1：默认字库,2：个人字库,3：证书字库

    public static class SearchResultFont implements Serializable {
        private static final long serialVersionUID = -8530889238630220023L;

        public String fontId;
        public String fontImage;
        public String fontName;

        public String total;  //总个数
        public boolean showNoFontTip;   /////显示“没有更多了”之类的提示
        public boolean isNormalData;
    }
}
