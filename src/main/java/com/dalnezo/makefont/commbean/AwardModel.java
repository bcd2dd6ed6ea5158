package com.dalnezo.makefont.commbean;

/** An activity's writing template (model_id, model_name), as in EventBean's model_data. */
public class AwardModel extends ModelBean {
}
