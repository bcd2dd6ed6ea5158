/*
 * Serializable record of one code page: the model id, the page number, its content, and its
 * unicode and pinyin strings.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class MovableCodePage implements Serializable {
    public int model_id;
    public int page;
    public String content;
    public String unicode;
    public String pinyin;
}
