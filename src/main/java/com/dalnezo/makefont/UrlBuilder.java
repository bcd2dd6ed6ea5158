/*
 * Builds query-string fragments that carry a transformed, Base64-encoded font value and a
 * URL-encoded title, for appending to an existing URL. Each result starts with '&' and is null if
 * any step throws.
 */
package com.dalnezo.makefont;

import android.util.Base64;

import com.dalnezo.makefont.commutil.StringUtil;
import com.dalnezo.makefont.commutil.http.StringChecker;

import java.net.URLEncoder;

public class UrlBuilder {
    public static String OSS_ENDPOINT = "http://oss-cn-beijing.aliyuncs.com";
    public static String shareHost = AppConfig.shareBucket("");
    public static String shareUrlPrefix = "";

    /**
     * The font is turned to text with String.valueOf, so null becomes "null"; it then passes
     * through StringUtil.xorDecryptString, and its bytes in the platform default charset are
     * Base64-encoded with flag 2 (NO_WRAP, no line breaks) and URL-encoded. An empty or null title
     * gives an empty value, as in "&title=&zs=...".
     */
    public static String buildTitleParams(String font, String title) {
        try {
            String crypto = Base64.encodeToString(StringUtil.xorDecryptString(String.valueOf(font), ""
            ).getBytes(), 2);
            crypto = URLEncoder.encode(crypto, "UTF-8");
            crypto = crypto.replace('=', '-');

            String params = "";
            params += String.format("&title=%s&zs=%s", StringChecker.isEmpty(title) ? "" : URLEncoder.encode(title, "UTF-8").replace('=', '-'),crypto);
            return params;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same steps as buildTitleParams, but the font goes under the key z, and a non-empty act_id is
     * appended as given, without URL-encoding.
     */
    public static String buildTitleActParams(String font, String title, String act_id) {
        try {
            String crypto = Base64.encodeToString(StringUtil.xorDecryptString(String.valueOf(font), ""
            ).getBytes(), 2);
            crypto = URLEncoder.encode(crypto, "UTF-8");
            crypto = crypto.replace('=', '-');

            String params = "";
            params += String.format("&title=%s&z=%s", StringChecker.isEmpty(title) ? "" : URLEncoder.encode(title, "UTF-8").replace('=', '-'),  crypto);
            if (!StringChecker.isEmpty(act_id)) {
                params += "&act_id=" + act_id;
            }
            return params;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the same string as buildTitleActParams.
     */
    public static String buildTitleActParamsCopy(String font, String title, String act_id) {
        try {
            String crypto = Base64.encodeToString(StringUtil.xorDecryptString(String.valueOf(font), ""
            ).getBytes(), 2);
            crypto = URLEncoder.encode(crypto, "UTF-8");
            crypto = crypto.replace('=', '-');

            String params = "";
            params += String.format("&title=%s&z=%s", StringChecker.isEmpty(title) ? "" : URLEncoder.encode(title, "UTF-8").replace('=', '-'),  crypto);
            if (!StringChecker.isEmpty(act_id)) {
                params += "&act_id=" + act_id;
            }
            return params;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
