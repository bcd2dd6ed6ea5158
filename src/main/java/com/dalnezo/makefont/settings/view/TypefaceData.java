/*
 * Holds font items grouped under titled tabs, and finds or changes the selected item across those
 * groups. Selection is a flag on each item. selectItem rewrites that flag on every item by
 * comparing ziku ids. getSelectedItem and getSelectedGroupIndex return the first flagged item or
 * its group, and indexOfItem maps an item to its group by id. The index lookups fall back to 0
 * when nothing matches, so callers land on the first group.
 */
package com.dalnezo.makefont.settings.view;

import com.dalnezo.makefont.javaBean.MainMyFontsWrittenItem;

import java.util.List;

public class TypefaceData {

    public List<TypefaceGroup> groups;

    public static class TypefaceGroup {
        public String title;
        public List<MainMyFontsWrittenItem> items;
    }

    /**
     * Returns the first item flagged as selected, scanning groups in order; returns null when no
     * flag is set or groups is null.
     */
    MainMyFontsWrittenItem getSelectedItem() {
        if (groups == null) {
            return null;
        }
        for (int i = 0; i < groups.size(); i++) {
            TypefaceGroup group = groups.get(i);
            if (group == null || group.items == null) {
                continue;
            }
            for (MainMyFontsWrittenItem item : group.items) {
                if (item.isSelected()) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Matches by ziku id, not by reference. Example: an equal id in groups[2] returns 2; no match
     * or a null argument returns 0, the same as the first group.
     */
    int indexOfItem(MainMyFontsWrittenItem item) {
        if (item == null || groups == null) {
            return 0;
        }
        for (int i = 0; i < groups.size(); i++) {
            TypefaceGroup group = groups.get(i);
            for (MainMyFontsWrittenItem item1 : group.items) {
                if (item1.getZiku_id().equals(item.getZiku_id())) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Same scan as getSelectedItem but yields the group index; 0 when nothing is flagged, which
     * setTypefaceData uses as the start page.
     */
    int getSelectedGroupIndex() {
        if (groups == null) {
            return 0;
        }
        for (int i = 0; i < groups.size(); i++) {
            TypefaceGroup group = groups.get(i);
            if (group == null || group.items == null) {
                continue;
            }
            for (MainMyFontsWrittenItem item : group.items) {
                if (item.isSelected()) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Sets the flag on every item whose ziku id equals the chosen one and clears it on all others,
     * so the same id in two groups leaves both selected.
     */
    void selectItem(MainMyFontsWrittenItem selectedItem) {
        if (selectedItem == null || groups == null) {
            return;
        }
        for (TypefaceGroup group : groups) {
            List<MainMyFontsWrittenItem> items = group.items;
            if (items != null) {
                for (MainMyFontsWrittenItem item : items) {
                    boolean selected = selectedItem.getZiku_id().equals(item.getZiku_id());
                        item.setSelected(selected);
                }
            }
        }
    }
}
