/*
 * Typed getters and setters for the signed-in user's profile, each mapped to one key in the
 * "uu_config" preference store opened through the application context. Counts are kept as strings,
 * so callers parse them.
 */
package com.dalnezo.makefont;

import android.content.Context;

import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commutil.PreferenceStore;

public class UserConfig extends PreferenceStore {
    private static UserConfig instance;

    public static UserConfig getInstance() {
        if (instance == null) {
            instance = new UserConfig();
        }
        return instance;
    }

    private UserConfig() {
        super("uu_config");
    }

    @Override
    protected Context getContext() {
        // Supplies the application instance as the context for reading and writing the store.
        return MainApplication.getInstance();
    }

    /**
     * Returns UserInfo.NO_USER_ID when no uid has been stored.
     */
    public int getUid() {
        return getInt("uid", UserInfo.NO_USER_ID);
    }
    public void setUid(int id) {
        putInt("uid", id);
    }

    public String getUname() {
        return getString("uname", "");
    }

    public void setUname(String uname) {
        putString("uname", uname);
    }

    /**
     * The stored key is spelled "ubrithday"; values already saved can only be read back while that
     * exact key is kept.
     */
    public String getBirthday(){ return getString("ubrithday", "");}

    public void setBirthday(String age){putString("ubrithday",age);}

    public String getHometown(){ return getString("uhometown","");}

    public void setHometown(String hometown){putString("uhometown",hometown);}

    public String getUserDesc(){ return getString("user_desc", "");}

    public void setUserDesc(String pic){putString("user_desc", pic);}

    /**
     * Defaults to "86" when no country code has been saved.
     */
    public String getCountryCode(){ return getString("country_code", "86");}

    public void setCountryCode(String countryCode){putString("country_code",countryCode);}

    /**
     * Both total counts default to "0" when unset.
     */
    public String getZikuTotalCount(){ return getString("ziku_totalcount", "0");}

    public void setZikuTotalCount(String pic){putString("ziku_totalcount", pic);}

    public String getProTotalCount(){ return getString("pro_totalcount", "0");}

    public void setProTotalCount(String pic){putString("pro_totalcount", pic);}

    public String getReserved(){ return getString("", "");}

    public void setReserved(String pic){putString("", pic);}

    public String getLabels(){ return getString("ulabels","");}

    public void setLabels(String labels){putString("ulabels", labels);}

    public String getTab(){ return getString("utab","");}

    public void setTab(String tab){putString("utab",tab);}

    /**
     * The fan, follow, like, write and clock-day counts are only written here; no getter in this
     * class reads them.
     */
    public void setFansCount(String count){putString("fans_count",count);}

    public void setFollowCount(String count){putString("follow_count",count);}

    public void setTotalZan(String count){putString("total_zan",count);}

    public void setTotalWrite(String count){putString("total_write",count);}

    public void setContinueClockDayNum(String num) {putString("continue_clock_day_num",num);}

    public String getLoginName() {return getString("name_login", "");}

    public void setLoginName(String name) {putString("name_login", name);}

    public Boolean isPhoneReg() {return getBoolean("is_phone_reg", false);}

    /**
     * The argument is unboxed, so a null Boolean throws NullPointerException.
     */
    public void setPhoneReg(Boolean name) {putBoolean("is_phone_reg", name.booleanValue());}

}
