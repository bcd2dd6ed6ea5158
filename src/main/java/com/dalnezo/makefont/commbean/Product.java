/*
 * Holds one editable work: its template, images, background colour, font choice, text details, an
 * ordered list of sections and a map of fonts. applyTemplate copies a template's colour and its
 * background and header images onto the work. It then restyles each section by type, and for the
 * time section applyTimeStyle also sets a tail background and today's date text. needSaveDraft
 * reads the same fields and sections to decide whether an unsaved work differs from its untouched
 * state. getBgColor rewrites the stored colour when it reads it, so later reads and toString see
 * the substituted value.
 */
package com.dalnezo.makefont.commbean;

import android.text.TextUtils;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commutil.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Description : 作品实体
 */
public class Product implements Serializable {
    private static final long serialVersionUID = -8112174781590610204L;
    private String productId;                                               //作品ID
    private ProductTemplate template;                                       //模板信息
    private ProductImage titleBg;                                           //标题背景图
    private ProductImage rectangleCover;                                    //长方形封面图
    private ProductImage squareCover;                                       //正方形封面图
    private ProductImage screenshot;                                        //成品截图
    private ProductImage screenshotH5;                                      //H5成品截图
    private String fontId;                                                  //选用字库ID
    private String bgColor;                                                 //背景颜色, 四段十六进制色值
    private ProductImage bgImage;                                           //背景图片
    private String titleName;                                               //标题
    private String productDesc;                                             //描述
    private String nickName;                                                //创建者nick
    private String shareUrl;                                                //分享链接
    private String actId;                                                   //活动ID
    private String createFrom;                                              //创建来源
    private String localPath;                                               //本地路径
    /**
     * Starts empty, so getSections and the loops in applyTemplate and needSaveDraft work on a new
     * instance; setSections replaces the list by reference.
     */
    private ArrayList<ProductSection> sections = new ArrayList<>();         //段落数据
    /**
     * Starts empty; setFonts replaces the whole map rather than merging into it.
     */
    private HashMap<String, FontDetailItem> fonts = new HashMap<>();        //字库

    public ProductImage getTitleBg() {
        return titleBg;
    }

    public String getFontId() {
        return fontId;
    }

    public void setFontId(String fontId) {
        this.fontId = fontId;
    }

    public HashMap<String, FontDetailItem> getFonts() {
        return fonts;
    }

    public void setFonts(HashMap<String, FontDetailItem> fonts) {
        this.fonts = fonts;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public ProductTemplate getTemplate() {
        return template;
    }

    public void setTemplate(ProductTemplate template) {
        this.template = template;
    }

    public void setTitleBg(ProductImage titleBg) {
        this.titleBg = titleBg;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    /**
     * Colours are four-part ARGB hex strings. An empty value, fully transparent black "#00000000"
     * and fully transparent white "#00FFFFFF" all become opaque white "#FFFFFFFF", and the
     * substitute is stored back into bgColor. Any other value is returned unchanged, including
     * another fully transparent colour such as "#00FF0000".
     */
    public String getBgColor() {
        if (TextUtils.isEmpty(bgColor) || "#00000000".equals(bgColor) ||
                "#00FFFFFF".equals(bgColor)) {
            bgColor = "#FFFFFFFF";
        }
        return bgColor;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public ProductImage getScreenshot() {
        return screenshot;
    }

    public void setScreenshot(ProductImage screenshot) {
        this.screenshot = screenshot;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public ProductImage getRectangleCover() {
        return rectangleCover;
    }

    public void setRectangleCover(ProductImage rectangleCover) {
        this.rectangleCover = rectangleCover;
    }

    public ProductImage getSquareCover() {
        return squareCover;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setSquareCover(ProductImage squareCover) {
        this.squareCover = squareCover;
    }

    public ArrayList<ProductSection> getSections() {
        return sections;
    }

    public void setSections(ArrayList<ProductSection> sections) {
        this.sections = sections;
    }

    public ProductImage getScreenshotH5() {
        return screenshotH5;
    }

    public void setScreenshotH5(ProductImage screenshotH5) {
        this.screenshotH5 = screenshotH5;
    }

    public String getActId() {
        return actId;
    }

    public void setActId(String actId) {
        this.actId = actId;
    }

    public String getCreateFrom() {
        return createFrom;
    }

    public void setCreateFrom(String createFrom) {
        this.createFrom = createFrom;
    }

    public ProductImage getBgImage() {
        return bgImage;
    }

    public void setBgImage(ProductImage bgImage) {
        this.bgImage = bgImage;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    /**
     * 应用最新模板
     */
    public void applyTemplate(ProductTemplate productTemplate) {
        // The template's colour is copied even when it is empty; getBgColor turns an empty value
        // into white on the next read.
        ProductTemplateContent content = productTemplate.getContent();
        // 【背景相关】处理模板背景颜色
        setBgColor(content.getBgColor());

        //【背景相关】处理背景图
        ProductImage bgImage = null;
        // A non-positive height means the template has no background image, so bgImage stays null
        // and the setter below clears any image left by an earlier template. The file name is
        // appended directly to the template's local path, so that path must end with a separator.
        if (content.getBgImageHeight() > 0) {
            bgImage = new ProductImage();
            bgImage.setImageUrl(productTemplate.getLocalPath() + "bgImage.jpg");
            bgImage.setImageWidth(content.getMouldWidth());
            bgImage.setImageHeight(content.getBgImageHeight());
        }
        setBgImage(bgImage);

        //【背景相关】处理标题背景图相关初始化
        ProductImage titleBgImg = new ProductImage();
        // Same rule for the header strip: a positive height gives bgtop.png sized to the template
        // width, and otherwise the title background is cleared.
        if (content.getBgTopHeight() > 0) {
            titleBgImg.setImageUrl(productTemplate.getLocalPath() + "bgtop.png");
            titleBgImg.setImageWidth(content.getMouldWidth());
            titleBgImg.setImageHeight(content.getBgTopHeight());
            setTitleBg(titleBgImg);
        } else {
            setTitleBg(null);
        }

        //【基础信息相关】处理基础信息相关初始化
        for (ProductSection section : sections) {
            // Template paragraph slots 0 to 3 serve the title, nick, text and image sections, and
            // every text section gets the same slot-2 style. Time sections are styled from the
            // template's tail info instead, and sections of any other type are left untouched.
            if (section.getSectionType() == ProductSection.TYPE_TITLE) {
                section.applyStyle(section, content.getParagraph(0));
            } else if (section.getSectionType() == ProductSection.TYPE_NICK) {
                section.applyStyle(section, content.getParagraph(1));
            } else if (section.getSectionType() == ProductSection.TYPE_TEXT) {
                section.applyStyle(section, content.getParagraph(2));
            } else if (section.getSectionType() == ProductSection.TYPE_IMAGE) {
                section.applyStyle(section, content.getParagraph(3));
            } else if (section.getSectionType() == ProductSection.TYPE_TIME) {
                applyTimeStyle(productTemplate, section);
            }

        }

        // This is a static field, so the value is shared by every ProductSection and is
        // overwritten whenever any Product applies a template.
        ProductSection.titleMarginTop = content.getParagraph(0).getMarginTop();
    }

    /**
     * 应用时间样式
     */
    public void applyTimeStyle(ProductTemplate productTemplate, ProductSection section) {
        // applyStyle ignores a null paragraph, so the tail background and date text below are
        // still set when the template has no tail info.
        ProductTemplateContent content = productTemplate.getContent();
        ProductTemplateParagraph timeParagraph = content.getTailInfo();
        section.applyStyle(section, timeParagraph);
        // A positive tail height attaches bgtail.png, sized to the template width, as the
        // section's image; otherwise any earlier image is removed.
        if (content.getBgTailHeight() > 0) {
            ProductImage timeBackground = new ProductImage();
            timeBackground.setImageUrl(productTemplate.getLocalPath() + "bgtail.png");
            timeBackground.setImageWidth(content.getMouldWidth());
            timeBackground.setImageHeight(content.getBgTailHeight());
            section.setImage(timeBackground);
        } else {
            section.setImage(null);
        }
        if (null != timeParagraph) {
            // Show style 1 writes the date in Chinese numerals and style 2 in Arabic digits; any
            // other style keeps the section's existing text.
            if (timeParagraph.getShowStyle() == 1 ) {
                //中文数字形式
                Calendar calendar = Calendar.getInstance();
                String year = StringUtil.convertDigits(calendar.get(Calendar.YEAR)) + "年";
                // Calendar months are zero-based, so one is added: March, stored as 2, becomes 3
                // before it is converted.
                String month = StringUtil.convertUnder20(calendar.get(Calendar.MONTH) + 1) + "月";
                String day = StringUtil.convertUnder100(calendar.get(Calendar.DAY_OF_MONTH)) + "日";
                section.setTextInfo(year + month + day);
            } else if (timeParagraph.getShowStyle() == 2) {
                //阿拉伯数字形式
                Calendar calendar = Calendar.getInstance();
                // Plain int concatenation with no zero padding, so the fifth day of a month
                // becomes 5日, not 05日.
                String year = calendar.get(Calendar.YEAR) + "年";
                String month = (calendar.get(Calendar.MONTH) + 1) + "月";
                String day = calendar.get(Calendar.DAY_OF_MONTH) + "日";
                section.setTextInfo(year + month + day);
            }
        } else {
            //中文数字形式
            Calendar calendar = Calendar.getInstance();
            // Without a tail paragraph, the Chinese-numeral form is used as a fallback and the
            // missing paragraph is logged.
            String year = StringUtil.convertDigits(calendar.get(Calendar.YEAR)) + "年";
            String month = StringUtil.convertUnder20(calendar.get(Calendar.MONTH) + 1) + "月";
            String day = StringUtil.convertUnder100(calendar.get(Calendar.DAY_OF_MONTH)) + "日";
            section.setTextInfo(year + month + day);
            Logger.logError("cyl", "applyTimeStyle paragraph = null");
        }
    }

    /**
     * 判断草稿是否需要保存
     */
    public boolean needSaveDraft() {
        //已有作品ID，无需保存草稿
        if (!"-1".equals(productId)) {
            // A productId of "-1" marks a work that has not been saved yet. Any other value, null
            // included, returns false here and skips every other check.
            return false;
        }
        // Template and font ids of "-1" are the untouched defaults. A null fontId also counts as
        // changed, and template must be set before this call.
        if (!"-1".equals(template.getId())) {
            //修改过模板，需保存草稿
            return true;
        }
        if (!"-1".equals(fontId)) {
            //修改过字体，需保存草稿
            return true;
        }

        // Both flags start true and are cleared when the matching section is found, so afterwards
        // they mean the list has no such section; textIndex counts text sections.
        boolean isTitleMissing = true;
        boolean isNickMissing = true;
        int textIndex = 0;
        // The scan returns at the first sign of an edit: a non-empty title, a nick different from
        // the user's phone number, any non-empty text, any image section, or a time section set to
        // hide the date.
        for (ProductSection section : sections) {
            if (section.getSectionType() == ProductSection.TYPE_TITLE) {
                if (!TextUtils.isEmpty(section.getTextInfo())) {
                    return true;
                } else {
                    isTitleMissing = false;
                }
            } else if (section.getSectionType() == ProductSection.TYPE_NICK) {
                // A nick equal to the user's phone number counts as unedited; any other text, null
                // included, triggers a save.
                if (!UserInfo.getInstance().getPhoneNumber().equals(section.getTextInfo())) {
                    //昵称被修改需保存草稿
                    return true;
                } else {
                    isNickMissing = false;
                }
            } else if (section.getSectionType() == ProductSection.TYPE_TEXT) {
                textIndex++;
                if (!TextUtils.isEmpty(section.getTextInfo())) {
                    return true;
                }
            } else if (section.getSectionType() == ProductSection.TYPE_IMAGE) {
                return true;
            } else if (section.getSectionType() == ProductSection.TYPE_TIME) {
                //不显示日期时需保存草稿
                if (!section.isNeedShowDateText()) {
                    return true;
                }
            }
        }
        // An untouched work has a title section, a nick section and exactly one empty text
        // section. Example: [empty title, nick equal to the phone number, one empty text, time
        // showing the date] reaches return false, while adding a second empty text makes textIndex
        // 2 and returns true.
        if (isTitleMissing || isNickMissing) {
            return true;
        } else if (textIndex != 1) {
            //文字段落数不为1，视为已编辑过，需保存草稿
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // Reads the bgColor field directly, so it shows the raw value unless getBgColor has
        // already replaced it.
        return "Product{" +
                "productId='" + productId + '\'' +
                ", template=" + template +
                ", titleBg=" + titleBg +
                ", rectangleCover=" + rectangleCover +
                ", squareCover=" + squareCover +
                ", screenshot=" + screenshot +
                ", screenshotH5=" + screenshotH5 +
                ", fontId='" + fontId + '\'' +
                ", bgColor='" + bgColor + '\'' +
                ", bgImage=" + bgImage +
                ", titleName='" + titleName + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", nickName='" + nickName + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", actId='" + actId + '\'' +
                ", localPath='" + localPath + '\'' +
                ", sections=" + sections +
                ", fonts=" + fonts +
                '}';
    }
}
