/*
 * Carries one event record as plain data: name and type strings, text content, a picture reference
 * and an id string, plus lists of ModelBean, FontListItem and DynamicBean entries. Every field
 * goes through a getter and setter pair except production_list, which is public and has no
 * accessors. Nothing is derived or checked here; each accessor only reads or replaces its field.
 */
package com.dalnezo.makefont.commbean;

import java.util.ArrayList;
import java.util.List;

public class EventBean {
    private String act_name;
    private String act_type;

    /**
     * The lists are null until set, and no accessor creates an empty one, so a reader must handle
     * null.
     */
    private List<ModelBean> model_data;
    public ArrayList<DynamicBean> production_list;//活动作品信息
    private List<FontListItem> zikulist;
    private String content;
    private String activity_pic;
    private String doc_id;//活动id
    public String getAct_name() {
        return act_name;
    }

    public void setAct_name(String act_name) {
        this.act_name = act_name;
    }

    public String getAct_type() {
        return act_type;
    }

    public void setAct_type(String act_type) {
        this.act_type = act_type;
    }



    public List<ModelBean> getModel_data() {
        return model_data;
    }

    public void setModel_data(List<ModelBean> model_data) {
        this.model_data = model_data;
    }

    public List<FontListItem> getZikulist() {
        return zikulist;
    }

    public void setZikulist(List<FontListItem> zikulist) {
        this.zikulist = zikulist;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getActivity_pic() {
        return activity_pic;
    }

    public void setActivity_pic(String activity_pic) {
        this.activity_pic = activity_pic;
    }

    public String getDoc_id() {
        return doc_id;

    }

    public void setDoc_id(String doc_id) {
        this.doc_id = doc_id;
    }
}
