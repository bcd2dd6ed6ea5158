/*
 * Describes how one block of a template is styled and what it holds: its kind (title, nickname,
 * text or image), font settings, outer and inner margins, a date display flag and style, and the
 * text or image file name. convertByNoteSection fills an instance from a ProductSection,
 * translating that section's type and alignment codes into this class's own codes and copying
 * font, margin and date values across. Fields it does not touch, such as marginTopIfTopIsImage,
 * keep whatever they held before. Instances are gathered in ProductTemplateContent, whose
 * getParagraph looks them up by type.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class ProductTemplateParagraph implements Serializable {

    /**
     * These codes are the values stored in type; convertByNoteSection writes 0 to 3 as literals
     * rather than through these fields, so the two must stay in step.
     */
    public static int TYPE_TITLE = 0;
    public static int TYPE_NICK = 1;
    public static int TYPE_TEXT = 2;
    public static int TYPE_IMAGE = 3;

    private static final long serialVersionUID = 3740202670159405144L;
    private int type;//0:标题;1:昵称;2:文本;3:图片
    private int fontSize;//字体大小
    private String fontColor;//字体颜色
    private String fontHintColor;//提示字颜色
    private String fontTypefaceId;//字体id
    private int fontStyle;//字体样式：0：正常；1：加粗
    private int fontAlign;//字体水平对齐
    private int marginLeft;//左间距
    private int marginRight;//右间距
    private int marginTop;//顶部间距
    private int marginBottom;//底部间距
    /**
     * Never set by convertByNoteSection, so it must be filled through its setter.
     */
    private int marginTopIfTopIsImage;//如果顶部一个section是图片时候的顶部间距
    private int needShowDateText;//是否显示日期文字
    private int textMarginTop;//内部文字-顶部间距上间距
    private int textMarginLeft;//内部文字-顶部间距左间距
    private int textMarginRight;//内部文字-顶部间距右间距
    private int textMarginBottom;//内部文字-顶部间距下间距
    private int showStyle;//显示样式类型

    //文本内容，图片类型时为图片文件名
    private String content;
    /**
     * Image size as width and height joined by an underscore, set only for image blocks; a 640 by
     * 480 image gives "640_480".
     */
    private String contentImgSize;

    /**
     * Scale taken from the image, set only for image blocks.
     */
    private float contentImgScale;

    /**
     * Copies a section into this paragraph; a null section leaves everything unchanged. Section
     * types 1, 2, 3 and 4 become types 0, 1, 2 and 3; any other section type leaves type and
     * content as they were but still copies the font, margin and date fields below.
     */
    public void convertByNoteSection(ProductSection section) {
        if (section != null) {
            if (section.getSectionType() == 1) {
                this.setType(0);
                this.setContent(section.getTextInfo());
            } else if (section.getSectionType() == 2) {
                this.setType(1);
                this.setContent(section.getTextInfo());
            } else if (section.getSectionType() == 3) {
                this.setType(2);
                this.setContent(section.getTextInfo());
            } else if (section.getSectionType() == 4) {
                this.setType(3);
                // For image sections the image and its URL must be non-null, since both are
                // dereferenced here.
                ProductImage image = section.getImage();
                String url = image.getImageUrl();
                // Keeps only the part after the last slash, so "a/b/c.png" becomes "c.png"; with
                // no slash lastIndexOf returns -1, the start index is 0 and the whole URL is kept.
                this.setContent(url.substring(url.lastIndexOf("/") + 1));
                this.setContentImgSize(image.getImageWidth() + "_" + image.getImageHeight());
                this.setContentImgScale(image.getImageScale());
            }
            this.setFontTypefaceId(section.getFontId());
            // The cast narrows the section's size to int; a fractional size such as 14.7 would
            // become 14.
            this.setFontSize((int) section.getFontSize());
            this.setFontColor(section.getTextColor());
            this.setFontHintColor(section.getTextHintColor());
            // Only an isBold value of exactly 1 gives the bold style 1; every other value gives 0.
            this.setFontStyle(section.getIsBold() == 1 ? 1 : 0);
            //alignType;//0左对齐;1右对齐;2居中对齐
            if (section.getAlignType() == 0) {
                this.setFontAlign(0);
            } else if (section.getAlignType() == 1) {
                this.setFontAlign(2);
            } else if (section.getAlignType() == 2) {
                this.setFontAlign(1);
            }
            this.setMarginTop(section.getMarginTop());
            this.setMarginBottom(section.getMarginBottom());
            this.setMarginLeft(section.getMarginLeft());
            this.setMarginRight(section.getMarginRight());
            this.setTextMarginTop(section.getTextMarginTop());
            this.setTextMarginBottom(section.getTextMarginBottom());
            this.setTextMarginLeft(section.getTextMarginLeft());
            this.setTextMarginRight(section.getTextMarginRight());
            // A true result is stored as 0 and false as 1, so readers of needShowDateText must
            // treat 0 as showing the date text.
            this.setNeedShowDateText(section.isNeedShowDateText() ? 0 : 1);
            // showStyle takes the section's date style value unchanged.
            this.setShowStyle(section.getDateStyle());
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public String getFontTypefaceId() {
        return fontTypefaceId;
    }

    public void setFontTypefaceId(String fontTypefaceId) {
        this.fontTypefaceId = fontTypefaceId;
    }

    public int getNeedShowDateText() {
        return needShowDateText;
    }

    public void setNeedShowDateText(int needShowDateText) {
        this.needShowDateText = needShowDateText;
    }

    public int getTextMarginLeft() {
        return textMarginLeft;
    }

    public void setTextMarginLeft(int textMarginLeft) {
        this.textMarginLeft = textMarginLeft;
    }

    public int getTextMarginRight() {
        return textMarginRight;
    }

    public void setTextMarginRight(int textMarginRight) {
        this.textMarginRight = textMarginRight;
    }

    public int getTextMarginBottom() {
        return textMarginBottom;
    }

    public void setTextMarginBottom(int textMarginBottom) {
        this.textMarginBottom = textMarginBottom;
    }

    public int getShowStyle() {
        return showStyle;
    }

    public void setShowStyle(int showStyle) {
        this.showStyle = showStyle;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    public int getFontAlign() {
        return fontAlign;
    }

    public void setFontAlign(int fontAlign) {
        this.fontAlign = fontAlign;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    public int getMarginTopIfTopIsImage() {
        return marginTopIfTopIsImage;
    }

    public void setMarginTopIfTopIsImage(int marginTopIfTopIsImage) {
        this.marginTopIfTopIsImage = marginTopIfTopIsImage;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentImgSize() {
        return contentImgSize;
    }

    public void setContentImgSize(String contentImgSize) {
        this.contentImgSize = contentImgSize;
    }

    public float getContentImgScale() {
        return contentImgScale;
    }

    public void setContentImgScale(float contentImgScale) {
        this.contentImgScale = contentImgScale;
    }

    public String getFontHintColor() {
        return fontHintColor;
    }

    public void setFontHintColor(String fontHintColor) {
        this.fontHintColor = fontHintColor;
    }

    public int getTextMarginTop() {
        return textMarginTop;
    }

    public void setTextMarginTop(int textMarginTop) {
        this.textMarginTop = textMarginTop;
    }

    @Override
    public String toString() {
        return "ProductTemplateParagraph{" +
                "type=" + type +
                ", fontSize=" + fontSize +
                ", fontColor='" + fontColor + '\'' +
                ", fontHintColor='" + fontHintColor + '\'' +
                ", fontTypefaceId='" + fontTypefaceId + '\'' +
                ", fontStyle=" + fontStyle +
                ", fontAlign=" + fontAlign +
                ", marginLeft=" + marginLeft +
                ", marginRight=" + marginRight +
                ", marginTop=" + marginTop +
                ", marginBottom=" + marginBottom +
                ", marginTopIfTopIsImage=" + marginTopIfTopIsImage +
                ", needShowDateText=" + needShowDateText +
                ", textMarginTop=" + textMarginTop +
                ", textMarginLeft=" + textMarginLeft +
                ", textMarginRight=" + textMarginRight +
                ", textMarginBottom=" + textMarginBottom +
                ", showStyle=" + showStyle +
                ", content='" + content + '\'' +
                ", contentImgSize='" + contentImgSize + '\'' +
                ", contentImgScale=" + contentImgScale +
                '}';
    }
}
