/*
 * Serializable result of a user search: two lists of SearchResultUser rows and a total kept as a
 * string. Each row holds profile, font-count and follow fields and two display flags.
 */
package com.dalnezo.makefont.javaBean;

import java.io.Serializable;
import java.util.List;

public class SearchResultUsers implements Serializable {
    public List<SearchResultUser> list;
    public List<SearchResultUser> userList;
    public String total;

    public static class SearchResultUser implements Serializable {
        public String userId;
        public String userName;
        public String userHeadImage;
        public String userSign;
        public String fontCount;
        public int userFollowCount;
        public String followState;
        public boolean showNoFontTip;
        public boolean isNormalData;
    }
}
