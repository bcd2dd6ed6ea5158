/*
 * Serializable record pairing an int model_id with its model_name.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class ModelBean implements Serializable {
    public int model_id;
    public String model_name;
}
