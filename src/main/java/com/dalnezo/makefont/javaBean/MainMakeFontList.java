/*
 * Groups two lists of MainMakeFontItem entries, one for fonts still being made and one for
 * finished fonts, into a single Serializable object. The setters store the given list references
 * as they are, and both lists stay null until set.
 */
package com.dalnezo.makefont.javaBean;

import java.io.Serializable;
import java.util.ArrayList;

public class MainMakeFontList implements Serializable {
    private static final long serialVersionUID = 5012727287854350236L;
    private ArrayList<MainMakeFontItem> writingList; // 制作进度栏的数据
    private ArrayList<MainMakeFontItem> writeUpList; // 已完成栏目的数据
    public ArrayList<MainMakeFontItem> getWritingList() {
        return writingList;
    }

    public void setWritingList(ArrayList<MainMakeFontItem> writingList) {
        this.writingList = writingList;
    }

    public ArrayList<MainMakeFontItem> getWriteUpList() {
        return writeUpList;
    }

    public void setWriteUpList(ArrayList<MainMakeFontItem> writeUpList) {
        this.writeUpList = writeUpList;
    }

    @Override
    public String toString() {
        return "MainMakeFontList{" +
                "writingList=" + writingList +
                ", writeUpList=" + writeUpList +
                '}';
    }
}
