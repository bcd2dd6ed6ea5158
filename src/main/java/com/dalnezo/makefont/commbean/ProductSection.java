/*
 * Describes one block of a work being edited (title, nick, text, image or time) with its text,
 * font, colours, alignment, margins, image and date options. convertByParagraph builds a section
 * from a template paragraph by setting its type and content and then calling applyStyle.
 * applyStyle copies the paragraph's font, colour, alignment, margins and date settings.
 * Product.applyTemplate calls applyStyle again to restyle existing sections without touching their
 * content. The colour getters fill in defaults when first read, and the static titleMarginTop is
 * shared by all instances.
 */
package com.dalnezo.makefont.commbean;

import com.dalnezo.makefont.commutil.http.HttpUtil;

import java.io.Serializable;

/**
 * Description : 编辑数据实体
 */
public class ProductSection implements Serializable {
    private static final long serialVersionUID = 5823948171216265721L;
    /**
     * Stored in sectionType and tested by Product.applyTemplate and needSaveDraft;
     * convertByParagraph sets them from the matching paragraph types.
     */
    public static final int TYPE_TITLE = 1;                             //标题类型
    public static final int TYPE_NICK = 2;                              //签名类型
    public static final int TYPE_TEXT = 3;                              //文本类型
    public static final int TYPE_IMAGE = 4;                             //图片类型
    public static final int TYPE_TIME = 5;                              //时间类型

    /**
     * These are the stored alignType values. Template paragraphs number alignment differently (1
     * for centre, 2 for right), and applyStyle translates between the two.
     */
    public static final int TEXT_ALIGN_LEFT = 0;                        //文本左对齐
    public static final int TEXT_ALIGN_RIGHT = 1;                       //文本右对齐
    public static final int TEXT_ALIGN_MIDDLE = 2;                      //文本居中

    /**
     * Static and mutable: Product.applyTemplate writes the title paragraph's top margin here, and
     * every instance sees the last value written.
     */
    public static int titleMarginTop;
    private int sectionType;                                            //段落类型，标题、文字、图片
    private String textInfo;                                            //文本信息
    private String fontId;                                              //字体ID
    private String fontName;                                            //字体名称
    private String fontLocalPath;                                       //字体本地路径
    private String textColor;                                           //字体颜色，四段十六进制色值
    private String textHintColor;                                       //字体提示颜色，四段十六进制色值
    /**
     * Copied as-is from the paragraph's font size, with no unit conversion in this class.
     */
    private float fontSize;                                             //字体大小
    private int alignType;                                              //对齐方式：0左对齐，1右对齐，2居中
    /**
     * Bold, italic and underline are stored as ints. applyStyle sets only isBold, to 1 or 0, and
     * leaves the other two as they were.
     */
    private int isBold;                                                 //是否加粗
    private int isItalic;                                               //是否斜体
    private int isUnderline;                                            //是否有下划线
    private ProductImage image;                                         //图片内容信息
    private int status;                                                 //作品控件状态
    private float imageZoom;                                            //图片缩放系数
    private String textHint;                                            //输入提示
    private boolean isSelected;                                         //是否被选中
    private boolean isMoveSelectionFirst;                               //是否先移动选中项
    private boolean isPreview;                                          //是否为预览

    /**
     * applyStyle overwrites all four outer margins and all four text margins from the paragraph
     * every time it runs with a non-null paragraph.
     */
    private int marginTop;                                              //项目间隔，距上一个
    private int marginBottom;                                           //项目间隔，距下一个
    private int marginLeft;                                             //项目左边的间距
    private int marginRight;                                            //项目右边的间距

    private int textMarginTop;                                          //内容上间距
    private int textMarginLeft;                                         //内容左间距
    private int textMarginRight;                                        //内容右间距
    private int textMarginBottom;                                       //内容下间距

    /**
     * applyStyle sets this to true when the paragraph's flag is 0, and Product.needSaveDraft
     * treats false as an edit.
     */
    private boolean needShowDateText;                                   //是否显示提示时间。true，显示；false不显示
    /**
     * Copied straight from the paragraph's show style, while Product.applyTimeStyle reads that
     * style from the paragraph itself to pick the date format.
     */
    private int dateStyle;                                              //日期样式,1表示中文数字样式，2表示数字样式

    //套用段落样式
    public void applyStyle(ProductSection section, ProductTemplateParagraph paragraph) {
        //套用最新模板段落数据
        if (null != paragraph) {
            // Styles the section passed in, which need not be this one; the callers shown pass the
            // same object for both. A null paragraph leaves everything unchanged.
            section.setFontSize(paragraph.getFontSize());
            section.setTextColor(paragraph.getFontColor());
            section.setTextHintColor(paragraph.getFontHintColor());
            // Only font style 1 counts as bold; any other value, 0 included, clears bold.
            section.setIsBold(paragraph.getFontStyle() == 1 ? 1 : 0);

            //对齐方式
            if (paragraph.getFontAlign() == 0) {
                //左对齐
                section.setAlignType(TEXT_ALIGN_LEFT);
            } else if (paragraph.getFontAlign() == 1) {
                //居中
                section.setAlignType(TEXT_ALIGN_MIDDLE);
            } else if (paragraph.getFontAlign() == 2) {
                //右对齐
                section.setAlignType(TEXT_ALIGN_RIGHT);
            }
            // alignType keeps its previous value when fontAlign is outside 0 to 2, but the margins
            // and date settings below are always overwritten.
            section.setMarginTop(paragraph.getMarginTop());
            section.setMarginBottom(paragraph.getMarginBottom());
            section.setMarginLeft(paragraph.getMarginLeft());
            section.setMarginRight(paragraph.getMarginRight());
            section.setTextMarginTop(paragraph.getTextMarginTop());
            section.setTextMarginBottom(paragraph.getTextMarginBottom());
            section.setTextMarginLeft(paragraph.getTextMarginLeft());
            section.setTextMarginRight(paragraph.getTextMarginRight());
            // The mapping is inverted: a paragraph value of 0 turns the date on, and any non-zero
            // value turns it off.
            section.setNeedShowDateText(paragraph.getNeedShowDateText() == 0);
            section.setDateStyle(paragraph.getShowStyle());
        }
    }

    //编辑时数据初始化
    public void convertByParagraph(ProductTemplateParagraph paragraph, String baseUrl) {
        // Mapped with ProductTemplateParagraph's own type constants. A paragraph of any other type
        // leaves sectionType and content as they were, but still gets the font id and style at the
        // end.
        if (paragraph.getType() == ProductTemplateParagraph.TYPE_TITLE) {
            //标题段落
            setSectionType(ProductSection.TYPE_TITLE);
            setTextInfo(paragraph.getContent());
        } else if (paragraph.getType() == ProductTemplateParagraph.TYPE_NICK) {
            //签名
            setSectionType(ProductSection.TYPE_NICK);
            setTextInfo(paragraph.getContent());
        } else if (paragraph.getType() == ProductTemplateParagraph.TYPE_TEXT) {
            //文本段落
            setSectionType(ProductSection.TYPE_TEXT);
            setTextInfo(paragraph.getContent());
        } else if (paragraph.getType() == ProductTemplateParagraph.TYPE_IMAGE) {
            //图片段落
            setSectionType(ProductSection.TYPE_IMAGE);
            ProductImage image = new ProductImage();
            // The paragraph content is joined directly onto baseUrl, so baseUrl needs its trailing
            // separator.
            image.setImageUrl(baseUrl + paragraph.getContent());
            // The size comes as "width_height", so "640_480" splits into 640 and 480. A value that
            // does not split into exactly two parts leaves width, height and scale unset, and two
            // parts that are not integers make Integer.valueOf throw NumberFormatException.
            String[] size = paragraph.getContentImgSize().split("_");
            if (size.length == 2) {
                image.setImageWidth(Integer.valueOf(size[0]));
                image.setImageHeight(Integer.valueOf(size[1]));
                image.setImageScale(paragraph.getContentImgScale());
            }
            setImage(image);
        }
        // Set for every paragraph type before applyStyle styles this section. The paragraph is
        // known to be non-null here because it was already dereferenced above.
        setFontId(paragraph.getFontTypefaceId());
        applyStyle(this, paragraph);
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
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

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public boolean isPreview() {
        return isPreview;
    }

    public void setPreview(boolean preview) {
        isPreview = preview;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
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

    public boolean isNeedShowDateText() {
        return needShowDateText;
    }

    public void setNeedShowDateText(boolean needShowDateText) {
        this.needShowDateText = needShowDateText;
    }

    public int getDateStyle() {
        return dateStyle;
    }

    public void setDateStyle(int dateStyle) {
        this.dateStyle = dateStyle;
    }

    public String getTextHint() {
        return textHint;
    }

    public void setTextHint(String textHint) {
        this.textHint = textHint;
    }

    @SectionType
    public int getSectionType() {
        return sectionType;
    }

    public void setSectionType(@SectionType int sectionType) {
        this.sectionType = sectionType;
    }

    public String getTextInfo() {
        return textInfo;
    }

    public void setTextInfo(String textInfo) {
        this.textInfo = textInfo;
    }

    public String getFontId() {
        return fontId;
    }

    public void setFontId(String fontId) {
        this.fontId = fontId;
    }

    public int getStatus() {
        return status;
    }

    public float getImageZoom() {
        return imageZoom;
    }

    public void setImageZoom(float imageZoom) {
        this.imageZoom = imageZoom;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getTextColor() {
        // An empty colour becomes opaque black "#FF000000", and the default is written back into
        // the field, so later reads and toString show it.
        if (HttpUtil.isEmpty(textColor)) {
            textColor = "#FF000000";
        }
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public int getAlignType() {
        return alignType;
    }

    public void setAlignType(int alignType) {
        this.alignType = alignType;
    }

    public int getIsBold() {
        return isBold;
    }

    public void setIsBold(int isBold) {
        this.isBold = isBold;
    }

    public int getIsItalic() {
        return isItalic;
    }

    public void setIsItalic(int isItalic) {
        this.isItalic = isItalic;
    }

    public int getIsUnderline() {
        return isUnderline;
    }

    public void setIsUnderline(int isUnderline) {
        this.isUnderline = isUnderline;
    }

    public ProductImage getImage() {
        return image;
    }

    public void setImage(ProductImage image) {
        this.image = image;
    }

    public String getTextHintColor() {
        // Same pattern as getTextColor, with opaque grey "#FF999999" as the hint colour.
        if (HttpUtil.isEmpty(textHintColor)) {
            textHintColor = "#FF999999";
        }
        return textHintColor;
    }

    public void setTextHintColor(String textHintColor) {
        this.textHintColor = textHintColor;
    }

    public int getTextMarginTop() {
        return textMarginTop;
    }

    public void setTextMarginTop(int textMarginTop) {
        this.textMarginTop = textMarginTop;
    }

    public String getFontLocalPath() {
        return fontLocalPath;
    }

    public void setFontLocalPath(String fontLocalPath) {
        this.fontLocalPath = fontLocalPath;
    }

    public boolean isMoveSelectionFirst() {
        return isMoveSelectionFirst;
    }

    public void setMoveSelectionFirst(boolean moveSelectionFirst) {
        isMoveSelectionFirst = moveSelectionFirst;
    }

    @Override
    public String toString() {
        // Lists every instance field; the static titleMarginTop is not included.
        return "ProductSection{" +
                "sectionType=" + sectionType +
                ", textInfo='" + textInfo + '\'' +
                ", fontId='" + fontId + '\'' +
                ", fontName='" + fontName + '\'' +
                ", fontLocalPath='" + fontLocalPath + '\'' +
                ", textColor='" + textColor + '\'' +
                ", textHintColor='" + textHintColor + '\'' +
                ", fontSize=" + fontSize +
                ", alignType=" + alignType +
                ", isBold=" + isBold +
                ", isItalic=" + isItalic +
                ", isUnderline=" + isUnderline +
                ", image=" + image +
                ", status=" + status +
                ", imageZoom=" + imageZoom +
                ", textHint='" + textHint + '\'' +
                ", isSelected=" + isSelected +
                ", isMoveSelectionFirst=" + isMoveSelectionFirst +
                ", isPreview=" + isPreview +
                ", marginTop=" + marginTop +
                ", marginBottom=" + marginBottom +
                ", marginLeft=" + marginLeft +
                ", marginRight=" + marginRight +
                ", textMarginTop=" + textMarginTop +
                ", textMarginLeft=" + textMarginLeft +
                ", textMarginRight=" + textMarginRight +
                ", textMarginBottom=" + textMarginBottom +
                ", needShowDateText=" + needShowDateText +
                ", dateStyle=" + dateStyle +
                '}';
    }

    /**
     * Marks the getter and setter of sectionType. It declares no members, target or retention, so
     * it enforces nothing and only records that the TYPE_ values are expected.
     */
    public @interface SectionType {
    }

}
