/*
 * Holds shared constants: request parameter keys, hidden storage sub-paths, two string separators,
 * four numeric result codes and three charset names. The private constructor keeps the class from
 * ever being instantiated.
 */
package com.ralnefen.zgdwf.mi;

public final class GoogleComDefine {

    public static final String PARAM_OPENID = "openid";
    public static final String PARAM_PHONE = "phone";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_EMAIL = "email";
    public static final String PARAM_ISCHILD = "ischild";
    public static final String PARAM_FEE = "fee";
    public static final String PARAM_SID = "sid";
    public static final String PARAM_SESSION = "session";
    public static final String PARAM_TOKEN = "token";
    public static final String PARAM_TOKEN_SECRET = "tokenSecret";
    public static final String PARAM_PRODUCTID = "productid";
    public static final String PARAM_CODE = "code";
    public static final String PARAM_UID = "uid";
    public static final String PARAM_TYPE = "type";

    public static final String PARAM_PACKAGEID = "packageid";
    public static final String PARAM_CHANNELID = "channelid";

    public static final String PARAM_CONSUMECODE = "consumecode";
    public static final String PARAM_ORDERCOUNT = "ordercount";

    /**
     * Each PATH_ value starts with a slash and names a sub-folder, so it is meant to be appended
     * to a base directory rather than used on its own.
     */
    public static final String PATH_NATIVE = "/.cyplatform/native";
    public static final String PATH_DB = "/.cyplatform/db";
    public static final String PATH_HEAD = "/.cyplatform/headimage";
    public static final String PATH_SPEAK = "/.cyplatform/speak";
    /**
     * Two distinct multi-character delimiters, long enough that ordinary text is unlikely to
     * contain them when strings are joined and split.
     */
    public static final String UNITY_STRING_SPLIT = "@PKPK@";
    public static final String SEPARATOR = ":@@@:";

    /**
     * Result codes start at 1, so 0 is not a valid code.
     */
    public static final int SUCCESS = 1;
    public static final int FAILURE = 2;
    public static final int TIMEOUT = 3;
    public static final int ERROR = 4;

    public static final String ENCODING_UTF8 = "UTF-8";
    public static final String ENCODING_GB18030 = "GB18030";
    public static final String ENCODING_GB2312 = "GB2312";

    private GoogleComDefine() {
    }
}
