/*
 * Holds a work's starting settings: template ids, a date typeface id, a date-display flag, a list
 * of template paragraphs, and activity and origin ids, exposed through getters and setters with no
 * logic.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 作品基础信息
 */
public class ProductIni implements Serializable {
    private static final long serialVersionUID = -6820279912432561283L;
    private String mouldId;
    private String mouldSortId;
    private String dateTypefaceId;
    /**
     * An int here, unlike the boolean of the same name on ProductSection.
     * ProductSection.applyStyle reads a paragraph's value of 0 as "show the date", and this class
     * does no conversion.
     */
    private int needShowDateText;
    /**
     * Starts as an empty list, so getParagraphInfo does not return null on a new instance;
     * setParagraphInfo replaces the list by reference.
     */
    private ArrayList<ProductTemplateParagraph> paragraphInfo = new ArrayList<>();
    private String actId;
    private String createFrom;

    public String getMouldId() {
        return mouldId;
    }

    public void setMouldId(String mouldId) {
        this.mouldId = mouldId;
    }

    public String getDateTypefaceId() {
        return dateTypefaceId;
    }

    public void setDateTypefaceId(String dateTypefaceId) {
        this.dateTypefaceId = dateTypefaceId;
    }

    public ArrayList<ProductTemplateParagraph> getParagraphInfo() {
        return paragraphInfo;
    }

    public void setParagraphInfo(ArrayList<ProductTemplateParagraph> paragraphInfo) {
        this.paragraphInfo = paragraphInfo;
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

    public String getMouldSortId() {
        return mouldSortId;
    }

    public void setMouldSortId(String mouldSortId) {
        this.mouldSortId = mouldSortId;
    }

    public int getNeedShowDateText() {
        return needShowDateText;
    }

    public void setNeedShowDateText(int needShowDateText) {
        this.needShowDateText = needShowDateText;
    }

    @Override
    public String toString() {
        // createFrom does not appear in this output.
        return "ProductIni{" +
                "mouldId='" + mouldId + '\'' +
                ", mouldSortId='" + mouldSortId + '\'' +
                ", dateTypefaceId='" + dateTypefaceId + '\'' +
                ", needShowDateText=" + needShowDateText +
                ", paragraphInfo=" + paragraphInfo +
                ", actId='" + actId + '\'' +
                '}';
    }
}
