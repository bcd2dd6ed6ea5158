/*
 * Serializable pair of a URL string and the model_name it belongs to.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class ModelUrlBean implements Serializable {
    public String url;
    public String model_name;
}
