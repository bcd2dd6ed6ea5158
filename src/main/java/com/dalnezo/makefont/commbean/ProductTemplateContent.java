/*
 * Holds one template's layout settings: its width, the heights of the top, tail and tiled
 * background images, a background color, the spacing between text blocks, a list of paragraph
 * styles and a separate tail paragraph. getParagraph searches only the list, so tailInfo is
 * reached only through its own accessor. The class is Serializable with a fixed serialVersionUID,
 * so its field set is part of the serialized form.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductTemplateContent implements Serializable {
    private static final long serialVersionUID = -7032372511292990649L;
    private int mouldWidth;//模板整体单个宽度
    private int bgTopHeight;//模板上部背景的高度
    private int bgTailHeight;//模板尾部背景的高度
    private int bgImageHeight;//背景平铺图片的高度
    private String bgColor;//模板背景颜色
    private int paragraphDistance;//文本的间距
    /**
     * Ordered list of paragraph styles; getParagraph needs it non-null, because the loop
     * dereferences it before any check.
     */
    private ArrayList<ProductTemplateParagraph> paragraphInfo;
    private ProductTemplateParagraph tailInfo;

    /**
     * Returns the first paragraph in list order whose type equals the argument, or null when none
     * does; with two type-2 entries the earlier one is returned. Types are the codes defined in
     * ProductTemplateParagraph, such as TYPE_TEXT for 2.
     */
    public ProductTemplateParagraph getParagraph(int type) {
        for (ProductTemplateParagraph p : paragraphInfo) {
            if (p.getType() == type) {
                return p;
            }
        }
        return null;
    }

    public int getMouldWidth() {
        return mouldWidth;
    }

    public void setMouldWidth(int mouldWidth) {
        this.mouldWidth = mouldWidth;
    }

    public int getBgTopHeight() {
        return bgTopHeight;
    }

    public void setBgTopHeight(int bgTopHeight) {
        this.bgTopHeight = bgTopHeight;
    }

    public int getBgTailHeight() {
        return bgTailHeight;
    }

    public void setBgTailHeight(int bgTailHeight) {
        this.bgTailHeight = bgTailHeight;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public int getParagraphDistance() {
        return paragraphDistance;
    }

    public void setParagraphDistance(int paragraphDistance) {
        this.paragraphDistance = paragraphDistance;
    }

    public ArrayList<ProductTemplateParagraph> getParagraphInfo() {
        return paragraphInfo;
    }

    public void setParagraphInfo(ArrayList<ProductTemplateParagraph> paragraphInfo) {
        this.paragraphInfo = paragraphInfo;
    }

    public ProductTemplateParagraph getTailInfo() {
        return tailInfo;
    }

    public void setTailInfo(ProductTemplateParagraph tailInfo) {
        this.tailInfo = tailInfo;
    }

    public int getBgImageHeight() {
        return bgImageHeight;
    }

    public void setBgImageHeight(int bgImageHeight) {
        this.bgImageHeight = bgImageHeight;
    }

    @Override
    public String toString() {
        return "ProductTemplateContent{" +
                "mouldWidth=" + mouldWidth +
                ", bgTopHeight=" + bgTopHeight +
                ", bgTailHeight=" + bgTailHeight +
                ", bgImageHeight=" + bgImageHeight +
                ", bgColor='" + bgColor + '\'' +
                ", paragraphDistance=" + paragraphDistance +
                ", paragraphInfo=" + paragraphInfo +
                ", tailInfo=" + tailInfo +
                '}';
    }
}
