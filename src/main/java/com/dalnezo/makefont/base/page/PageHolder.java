package com.dalnezo.makefont.base.page;

import android.support.v4.app.Fragment;

/** One page of a tab pager: its fragment, title and index. */
public class PageHolder {
    public Fragment fragment;
    public CharSequence title;
    public int index;
}
