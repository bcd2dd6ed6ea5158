/*
 * Serializable template record with an int model_id, plus the template's name, URL, author and
 * content as Strings.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class MovableTemplateBean implements Serializable {
    public int model_id;
    public String model_name;
    public String model_url;
    public String model_author;
    public String content;
}
