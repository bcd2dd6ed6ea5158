/*
 * Holds a vote state, vote count and ziku_id as strings, plus an int from_type.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class VoteStateBean implements Serializable {
    public String vote_state;// 2没支持    1 针对点击支持之前（表示可以支持）    0 针对点击支持之后（表示已经支持）
    public String vote_count;
    public String ziku_id;
    public int from_type; //为0时候是支持数量，其他时候是赞数量
}
