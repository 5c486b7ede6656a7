/*
 * Collects byte-to-hex conversion, decoding of zero-terminated byte arrays, validation regexes,
 * MD5 hashing and query-string parsing, used by the device and DES utilities.
 */
package com.ralnefen.zgdwf.mi.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class GoogleStringUtil {
    public static final String ENCODING_GB18030 = "GB18030";
    public static final String ENCODING_UTF8 = "UTF-8";
    public static final String ENCODING_GB2312 = "GB2312";

    public static final String SEPARATOR = ":@@@:";

    public static byte[] hex2bin(String hex) {
        // Odd-length input drops its last character, and any non-hex pair throws
        // NumberFormatException; for example "0aff" gives {0x0a, (byte) 0xff}.
        int len = hex.length() / 2;
        byte bin[] = new byte[len];
        for (int i = 0; i < bin.length; i++) {
            bin[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bin;
    }

    public static String bin2hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xff keeps negative bytes from printing as ffffffxx, so each byte
            // yields exactly two lowercase digits.
            sb.append(String.format("%02x", data[i] & 0xff));
        }
        return sb.toString();
    }

    public final static String getString_ENCODING_GB2312(byte[] b) {
        if (b == null) {
            return null;
        }
        int i_length = b.length;
        for (int i = 0; i < b.length; i++) {
            if (b[i] != 0) {
                continue;
            }
            i_length = i;
            break;
        }

        String s = null;
        try {
            s = new String(b, 0, i_length, ENCODING_GB2312);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return s;
    }

    public final static String getString(byte[] b) {
        if (b == null) {
            return null;
        }
        int i_length = b.length;
        // Stops at the first zero byte, as with a C string; with no zero byte the whole array is
        // decoded.
        for (int i = 0; i < b.length; i++) {
            if (b[i] != 0) {
                continue;
            }
            i_length = i;
            break;
        }
        return new String(b, 0, i_length);
    }

    public static int getStringLength(String str, String encoding) {
        if (str == null) {
            return 0;
        }
        byte[] byteStr = null;
        if (encoding == null) {
            byteStr = str.getBytes();
        } else {
            try {
                byteStr = str.getBytes(encoding);
            } catch (UnsupportedEncodingException e) {
            }
        }
        // Returns 0 for null input or an unsupported encoding; a null encoding uses the platform
        // default.
        if (byteStr != null) {
            return byteStr.length;
        }

        return 0;
    }

    public static boolean isMobileNO(String str) {
        if (TextUtils.isEmpty(str) || str.length() != 11) {
            return false;
        }

        // With the length fixed at 11, the pattern of "1", then one or more of 3-8, then nine
        // digits can only match with exactly one digit from 3 to 8 in second place.
        String telRegex = "^[1][3-8]+\\d{9}$";
        return Pattern.compile(telRegex).matcher(str).matches();
    }

    public static boolean isHex(String str) {
        if (TextUtils.isEmpty(str)) return false;
        String telRegex = "^[0-9a-fA-F]+$";
        return Pattern.compile(telRegex).matcher(str).matches();
    }

    public static String md5(String str) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e1) {
            return null;
        }
        digest.reset();
        digest.update(str.getBytes());
        // Hashes the default-charset bytes and returns 32 uppercase hex characters, or null if MD5
        // is unavailable.
        return bin2hex(digest.digest()).toUpperCase();
    }

    public static HashMap<String, String> parseHttpQuery(String query) {
        if(TextUtils.isEmpty(query)) return null;
        String str[] = query.split("&");
        HashMap<String, String> map = new HashMap<String, String>(str.length);
        for (String one : str) {
            // Splitting at the first '=' only lets values contain '='. Pieces without '=' are
            // skipped, later duplicates overwrite earlier ones, and only values are URL-decoded.
            // Empty input returns null rather than an empty map.
            String keyValue[] = one.split("=", 2);
            if (keyValue == null || keyValue.length != 2)
                continue;
            try {
                keyValue[1] = URLDecoder.decode(keyValue[1], "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            map.put(keyValue[0], keyValue[1]);
        }
        return map;
    }
}
