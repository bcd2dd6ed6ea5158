/*
 * A list of FavouriteOrFansListItem rows plus a total count held as a string.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;
import java.util.ArrayList;

public class FavouriteOrFansList implements Serializable {
    public ArrayList<FavouriteOrFansListItem> data;
    public String count;
}
