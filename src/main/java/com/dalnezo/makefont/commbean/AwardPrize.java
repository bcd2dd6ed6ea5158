/*
 * Serializable prize entry for an award activity: a name, an integer count, a description and a
 * list of linked dynamic entries. The getters and setters store and return the same references, so
 * changes made to a returned list show up in the bean.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;
import java.util.ArrayList;

public class AwardPrize implements Serializable {
    private static final long serialVersionUID = -7267891838666571593L;
    private String prize_name;
    private int prize_num;
    private String prize_desc;
    private ArrayList<DynamicBean> zikulist;

    public String getPrize_name() {
        return prize_name;
    }

    public void setPrize_name(String prize_name) {
        this.prize_name = prize_name;
    }

    public int getPrize_num() {
        return prize_num;
    }

    public void setPrize_num(int prize_num) {
        this.prize_num = prize_num;
    }

    public String getPrize_desc() {
        return prize_desc;
    }

    public void setPrize_desc(String prize_desc) {
        this.prize_desc = prize_desc;
    }

    public ArrayList<DynamicBean> getZikulist() {
        return zikulist;
    }

    public void setZikulist(ArrayList<DynamicBean> zikulist) {
        this.zikulist = zikulist;
    }

    @Override
    public String toString() {
        // Prints the list through each element's own toString, so the output grows with zikulist.
        return "AwardPrize{" +
                "prize_name='" + prize_name + '\'' +
                ", prize_num=" + prize_num +
                ", prize_desc='" + prize_desc + '\'' +
                ", zikulist=" + zikulist +
                '}';
    }
}
