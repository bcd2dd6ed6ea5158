/*
 * Groups templates under one category id and name; it only stores these values.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Description :模板分类
 */
public class ProductTemplateCategory implements Serializable {
    private static final long serialVersionUID = 4905766779063024257L;
    //默认模板分类
    public static final String TEMPLATE_CATEGORY_DEFAULT = "1";

    private String sub_id;
    private String sub_name;
    /**
     * Not initialised, so getSubjects returns null until setSubjects is called.
     */
    private ArrayList<ProductTemplate> subjects;

    public String getSub_id() {
        return sub_id;
    }

    public void setSub_id(String sub_id) {
        this.sub_id = sub_id;
    }

    public String getSub_name() {
        return sub_name;
    }

    public void setSub_name(String sub_name) {
        this.sub_name = sub_name;
    }

    public ArrayList<ProductTemplate> getSubjects() {
        return subjects;
    }

    public void setSubjects(ArrayList<ProductTemplate> subjects) {
        this.subjects = subjects;
    }

    @Override
    public String toString() {
        // Prints each template in subjects through its own toString, so the output grows with the
        // list.
        return "ProductTemplateCategory{" +
                "sub_id='" + sub_id + '\'' +
                ", sub_name='" + sub_name + '\'' +
                ", subjects=" + subjects +
                '}';
    }
}
