/*
 * Stores user settings and per-font state in the private font_config SharedPreferences file,
 * behind a lazily made singleton. Every public accessor builds a key with key(), then either reads
 * it with a default for when it is absent or writes it with apply(). Keys for per-user or per-font
 * values append those ids, so each user and font gets its own entry. Several methods are aliases
 * that write the same key as another method.
 */
package com.dalnezo.makefont;

import android.content.Context;
import android.content.SharedPreferences;

public class FontConfig {
    private static FontConfig instance;
    private final SharedPreferences sp;

    /**
     * The first call must come after MainApplication.onCreate, because the constructor reads
     * MainApplication.getInstance().
     */
    public static FontConfig getInstance() {
        if (instance == null) {
            synchronized (FontConfig.class) {
                if (instance == null) instance = new FontConfig();
            }
        }
        return instance;
    }

    private FontConfig() {
        sp = MainApplication.getInstance().getSharedPreferences("font_config", Context.MODE_PRIVATE);
    }

    /**
     * Joins the name and ids with '_': key("font_update_time", 12, 34) is
     * "font_update_time_12_34". An int id and the same digits as a String give the same key, and a
     * null id appends "null".
     */
    private static String key(String name, Object... ids) {
        StringBuilder sb = new StringBuilder(name);
        for (Object id : ids) sb.append('_').append(id);
        return sb.toString();
    }

    private boolean getBool(String k, boolean def) { return sp.getBoolean(k, def); }
    /**
     * apply() returns at once; later reads see the value straight away, though the write to disk
     * happens afterwards.
     */
    private void putBool(String k, boolean v) { sp.edit().putBoolean(k, v).apply(); }
    private int getInt(String k, int def) { return sp.getInt(k, def); }
    private void putInt(String k, int v) { sp.edit().putInt(k, v).apply(); }
    private String getStr(String k, String def) { return sp.getString(k, def); }
    private void putStr(String k, String v) { sp.edit().putString(k, v).apply(); }

    // app-wide flags
    public boolean isPushMsgsEnabled() { return getBool("push_msgs_enabled", true); }
    /**
     * Push messages default to on; the other flags start false.
     */
    public void setPushMsgsEnabled(boolean v) { putBool("push_msgs_enabled", v); }
    public boolean isReloadDelayFragment() { return getBool("reload_delay_fragment", false); }
    public void setReloadDelayFragment(boolean v) { putBool("reload_delay_fragment", v); }
    public boolean isPersonalNavigationShowed() { return getBool("personal_navigation_showed", false); }
    public void setPersonalNavigationShowed(boolean v) { putBool("personal_navigation_showed", v); }
    public boolean isPersonalPrivacyPolicyShowed() { return getBool("personal_privacy_policy_showed", false); }
    public void setPersonalPrivacyPolicyShowed(boolean v) { putBool("personal_privacy_policy_showed", v); }
    /**
     * The tips flag and the GIF flag are kept per user id.
     */
    public boolean isPersonalMainTipsShowed(int userId) { return getBool(key("personal_main_tips_showed", userId), false); }
    public void setPersonalMainTipsShowed(int userId, boolean v) { putBool(key("personal_main_tips_showed", userId), v); }
    public boolean isMainGifPlayed(int userId) { return getBool(key("main_gif_played", userId), false); }
    /**
     * Only ever sets true; no method here clears it.
     */
    public void setMainGifPlayed(int userId) { putBool(key("main_gif_played", userId), true); }
    public void setNoTtfFontDialogChecked(boolean checked, String userId) { putBool(key("no_ttf_font_dialog_checked", userId), checked); }

    // update reminders, per target version
    public int getUpdateTipNum(String version) { return getInt(key("update_tip_num", version), 0); }
    /**
     * The reminder count and last time are kept per target version string, so a new version starts
     * again at 0.
     */
    public void setUpdateTipNum(String version, int num) { putInt(key("update_tip_num", version), num); }
    public long getUpdateTipTime(String version) { return sp.getLong(key("update_tip_time", version), 0L); }
    public void setUpdateTipTime(String version, long time) { sp.edit().putLong(key("update_tip_time", version), time).apply(); }

    // writing tools
    public int getBrushTypeId() { return getInt("brush_type_id", 7); }
    /**
     * Returns the same value as getBrushTypeId, default 7; brush width defaults to 17.
     */
    public int getBrushType() { return getBrushTypeId(); }
    public void setBrushTypeId(int v) { putInt("brush_type_id", v); }
    public int getBrushWidth() { return getInt("brush_width", 17); }
    public void setBrushWidth(int v) { putInt("brush_width", v); }
    public int getPressMode() { return getInt("press_mode", 0); }
    public void setPressMode(int v) { putInt("press_mode", v); }
    public boolean isLocalPressEnabled() { return getBool("local_press_enabled", false); }
    public void setLocalPressEnabled(boolean v) { putBool("local_press_enabled", v); }
    public boolean isXiaoMi5sPressed() { return getBool("xiaomi5s_pressed", false); }
    public void setXiaoMi5sPressed(boolean v) { putBool("xiaomi5s_pressed", v); }
    public boolean isCopyWritingMi() { return getBool("copy_writing_mi", false); }
    public void setCopyWritingMi(boolean v) { putBool("copy_writing_mi", v); }
    public boolean isCopyWriting2() { return getBool("copy_writing_2", false); }
    public void setCopyWriting2(boolean v) { putBool("copy_writing_2", v); }
    public boolean isCopyWriting11() { return getBool("copy_writing_11", false); }
    public void setCopyWriting11(boolean v) { putBool("copy_writing_11", v); }
    /**
     * Returned as a string, "0" when unset; nothing here writes this key.
     */
    public String getFontCreateStyle(int userId) { return getStr(key("font_create_style", userId), "0"); }

    // camera fonts
    public boolean isCameraTakeTipShow() { return getBool("camera_take_tip_show", false); }
    /**
     * Takes no argument and always stores true.
     */
    public void setCameraTakeTipShow() { putBool("camera_take_tip_show", true); }
    /**
     * Keyed by user and font, e.g. camera_font_first_5_9.
     */
    public boolean isCameraFontFirst(int userId, Object fontId) { return getBool(key("camera_font_first", userId, fontId), false); }
    public void setCameraFontFirst(int userId, Object fontId) { putBool(key("camera_font_first", userId, fontId), true); }
    /**
     * Alias of setCameraFontFirst: same key, same effect.
     */
    public void markFirstFont(int userId, Object fontId) { setCameraFontFirst(userId, fontId); }

    // per-font state
    public Long getFontCreateUpdateTime(int userId, Object fontId) { return sp.getLong(key("font_update_time", userId, fontId), 0L); }
    public void setFontCreateUpdateTime(int userId, Object fontId, Object time) {
        long t;
        // time may be any object and its trimmed text is parsed, so " 1500 " stores 1500, while
        // null (text "null") or "12.5" store 0.
        try { t = Long.parseLong(String.valueOf(time).trim()); } catch (NumberFormatException e) { t = 0L; }
        sp.edit().putLong(key("font_update_time", userId, fontId), t).apply();
    }
    /**
     * Alias that writes the same font_update_time key.
     */
    public void saveFontUploadTime(int userId, Object fontId, Object time) { setFontCreateUpdateTime(userId, fontId, time); }
    public boolean isFontCreateAgreementDlgShowed(int userId, Object fontId) { return getBool(key("agreement_dlg_showed", userId, fontId), false); }
    public void setFontCreateAgreementDlgShowed(int userId, Object fontId, boolean v) { putBool(key("agreement_dlg_showed", userId, fontId), v); }
    public void setFontCreateCurrentThreshold(int userId, Object fontId, int threshold) { putInt(key("font_threshold", userId, fontId), threshold); }
    /**
     * Reads the camera_deadline key that setCameraSmallPicUrlFailureTime writes; "0" when unset.
     */
    public String getLocalDeadline(int userId, Object fontId) { return getStr(key("camera_deadline", userId, fontId), "0"); }
    public void setCameraSmallPicUrlFailureTime(int userId, Object fontId, String deadline) { putStr(key("camera_deadline", userId, fontId), deadline); }
    /**
     * Reads the writing_deadline key that setWritingSmallPicUrlFailureTime writes; "0" when unset.
     */
    public String getFontDeadline(int userId, Object fontId) { return getStr(key("writing_deadline", userId, fontId), "0"); }
    public void setWritingSmallPicUrlFailureTime(int userId, Object fontId, String deadline) { putStr(key("writing_deadline", userId, fontId), deadline); }

    // remote OSS key prefixes, per font
    public String getWritingPicAliyunPath(int userId, Object fontId) { return getStr(key("oss_pic", userId, fontId), ""); }
    /**
     * Each OSS prefix getter returns an empty string when nothing is stored.
     */
    public void setWritingPicAliyunPath(int userId, Object fontId, String path) { putStr(key("oss_pic", userId, fontId), path); }
    /**
     * The ByName setters delegate, so they write the very same key as the plain setter.
     */
    public void setWritingPicAliyunPathByName(int userId, Object fontId, String path) { setWritingPicAliyunPath(userId, fontId, path); }
    public String getWritingConfAliyunPath(int userId, Object fontId) { return getStr(key("oss_conf", userId, fontId), ""); }
    public void setWritingConfAliyunPath(int userId, Object fontId, String path) { putStr(key("oss_conf", userId, fontId), path); }
    public void setWritingConfAliyunPathByName(int userId, Object fontId, String path) { setWritingConfAliyunPath(userId, fontId, path); }
    public String getWritingHandWritingAliyunPath(int userId, Object fontId) { return getStr(key("oss_handwriting", userId, fontId), ""); }
    public void setWritingHandWritingAliyunPath(int userId, Object fontId, String path) { putStr(key("oss_handwriting", userId, fontId), path); }
    public void setWritingHandWritingAliyunPathByName(int userId, Object fontId, String path) { setWritingHandWritingAliyunPath(userId, fontId, path); }

    // online config
    public String getSensitiveWordFilePath() { return getStr("sensitive_word_file_path", ""); }
    public void setSensitiveWordFilePath(String path) { putStr("sensitive_word_file_path", path); }
    /** map: "count:minutes" pairs separated by ',' or ';', e.g. "500:30,2000:90,6886:120". */
    public void setWordNumMapTime(String map) { putStr("word_num_map_time", map); }
    /**
     * Returns the minutes of the first pair whose count is at least wordCount. With
     * "500:30,2000:90,6886:120", 1500 words give 90. 9000 words, past every count, give the last
     * pair's 120. An empty or unset map gives 0.
     */
    public int getWordNumLevel(int wordCount) {
        int minutes = 0;
        for (String pair : getStr("word_num_map_time", "").split("[,;]")) {
            // Entries without exactly one ':' are skipped.
            String[] kv = pair.split(":");
            if (kv.length != 2) continue;
            try {
                // minutes is set before the count is parsed, so a pair with a bad count still
                // leaves its minutes as the running value.
                minutes = Integer.parseInt(kv[1].trim());
                if (wordCount <= Integer.parseInt(kv[0].trim())) break;
            } catch (NumberFormatException ignored) {
            }
        }
        return minutes;
    }
}
