/*
 * Declares native crypto, path, URL and signing entry points whose bodies are native code, plus
 * one Java helper that turns a map into a URL query string.
 */
package com.ralnefen.zgdwf.mi.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class GoogleEvpUtil {
    /**
     * These type and path codes are passed as int arguments to the native methods.
     */
    public static final  int CRYPT_TYPE_MD5 = 1;
    public static final  int CRYPT_TYPE_DES_CBC = 2;
    public static final  int CRYPT_TYPE_DES_ECB = 3;

    public static final  int PATH_DB = 1;
    public static final  int PATH_HEAD = 2;
    public static final  int PATH_NATIVE = 3;
    public static final  int PATH_SPEAK = 4;

    public static native String encrypt(int cryptType, String value);
    public static native String decrypt(int cryptType, String val);
    public static native  String getDataPath(int type);
    public static native  String getAppInfo(String arg);
    public static native  String getHttpUrl(int type);
    public static native String getSign(String key[], String value[], String appId);
    public static native String httpSignedQuery(String key[], String value[], String appId);

    public static String  httpGetQuery(HashMap<String,String> data) {
        StringBuffer sb = null;
        try {
            sb = new StringBuffer();
             String key;
            String value;
            String v;
            // Iterates in HashMap order, not insertion order, skips pairs whose key or value is
            // empty, URL-encodes only the value, and trims the trailing '&'; for example {a="x y",
            // b=""} gives "a=x+y", and an empty map gives "".
            for(HashMap.Entry<String, String> entry: data.entrySet()) {
                key = entry.getKey();
                value = entry.getValue();
                if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    v = URLEncoder.encode(value, "UTF-8");
                    sb.append(key).append('=').append(v).append('&');
                }
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
        } catch (UnsupportedEncodingException e) {
            GoogleLogUtil.log(e);
            return "";
        }
        return sb.toString();
    }

}
