/*
 * One user row of a favourite or fans list; every field, counts and state included, is a string.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class FavouriteOrFansListItem implements Serializable {
    public String user_id;
    public String user_name;
    public String user_img;
    public String user_sign;
    public String fensi_count;
    public String ziku_count;
    public String state;
    public String date;
}
