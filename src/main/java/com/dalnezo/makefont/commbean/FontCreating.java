/*
 * Holds a count string and the FontCreatingItem list zk, and scans zk in two ways: the newest
 * entry whose ttf_state is "0", or every entry whose is_ttf is "0".
 */
package com.dalnezo.makefont.commbean;

import com.dalnezo.makefont.commutil.http.StringUtil;

import java.util.ArrayList;

public class FontCreating {

    public String ziku_count;
    public ArrayList<FontCreatingItem> zk;

    /**没生成ttf的新建字体里选取一个时间最新的字体
     * @return 字体在列表中的位置，没有则为-1
     */
    public int getLatestNoTTFFont(){

        Long maxDate = 0L;
        int index = -1;
        if (zk != null && zk.size() != 0) {
            for (int i=0;i<zk.size();i++){
                FontCreatingItem item = zk.get(i);
                // Skips entries whose ttf_state is empty or not "0", or whose date is null; any
                // other date must be decimal digits, or Long.parseLong throws.
                if(StringUtil.isEmpty(item.ttf_state)||(!item.ttf_state.equalsIgnoreCase("0")||item.getDate() == null)){
                    continue;
                }
                long itemDate = Long.parseLong(item.getDate());
                // Strict > keeps the first of equal dates, and a date of 0 or less never beats the
                // starting 0: dates 5, 9, 9 give index 1.
                if(itemDate > maxDate) {
                    maxDate = itemDate;
                    index = i;
                }
            }
        }
        return index;
    }

    /**is_ttf为0的字体列表
     *
     * @return 字体列表
     */
    public ArrayList<FontCreatingItem> getNoTTFFontList(){
        ArrayList<FontCreatingItem> itemList = new ArrayList<>();
        if(zk != null && zk.size()!=0){
            for (int i=0;i<zk.size();i++){
                FontCreatingItem item = zk.get(i);
                // Filters by is_ttf, unlike the ttf_state check above, and a null zk gives a new
                // empty list.
                if(StringUtil.isEmpty(item.is_ttf)||!item.is_ttf.equalsIgnoreCase("0")){
                    continue;
                }
                itemList.add(item);
            }
        }
        return itemList;
    }

}
