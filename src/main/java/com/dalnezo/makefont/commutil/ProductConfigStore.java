/*
 * Stores per-source product settings in the private "product_config" SharedPreferences file. Each
 * key is a fixed prefix followed by the int argument.
 */
package com.dalnezo.makefont.commutil;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 管理产品的配置，如闲置作品ID，字体提示状态
 */
public class ProductConfigStore {
    private SharedPreferences productConfigStore;

    public ProductConfigStore(Context context) {
        productConfigStore = context.getSharedPreferences("product_config", Context.MODE_PRIVATE);
    }

    public void saveIdleProductId(int source, String idleProductId) {
        SharedPreferences.Editor prefEditor = productConfigStore.edit();
        // For source 3 the key is "idle_product_id3", so each source keeps its own ID. apply
        // writes to disk in the background.
        String key = "idle_product_id" + source;
        prefEditor.putString(key, idleProductId);
        prefEditor.apply();
    }

    public String getIdleProductId(int source) {
        String key = "idle_product_id" + source;
        return productConfigStore.getString(key, null);
    }

    public void saveFontTipStatus(int tipFrom, int status) {
        SharedPreferences.Editor prefEditor = productConfigStore.edit();
        prefEditor.putInt("product_font_tip_status" + tipFrom, status);
        prefEditor.apply();
    }

    /**
     * Returns 0 when no status has been saved for tipFrom; getIdleProductId likewise returns null
     * for an unsaved source.
     */
    public int getFontTipStatus(int tipFrom) {
        return productConfigStore.getInt("product_font_tip_status" + tipFrom, 0);
    }

}
