/*
 * Holds a list of key, name and value entries for system settings. It has no lookup logic, so
 * callers search systemConfigList themselves, and toString prints none of the entries.
 */
package com.dalnezo.makefont.javaBean;

import java.io.Serializable;
import java.util.ArrayList;

public class SystemOnlineConfig implements Serializable {
    private static final long serialVersionUID = 5012728227854351236L;

    public ArrayList<SystemOnlineConfigItem> systemConfigList;

    public static class SystemOnlineConfigItem implements Serializable{
        private static final long serialVersionUID = 5012728226854351236L;

        public String key;
        public String name;
        public String value;
    }

    @Override
    public String toString() {
        return  "SystemOnlineConfig{" +
                '}' + "'";
    }
}
