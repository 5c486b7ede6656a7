/*
 * Encrypts and decrypts strings and files with DES, with the mode fixed when an instance is built.
 * With no IV, the key is the first 8 bytes of the password's MD5 digest and the ciphertext travels
 * as Base64. With an IV, the raw password bytes are the key, the mode is CBC and the ciphertext
 * travels as lowercase hex. Every call builds a fresh Cipher from the stored key, params and type,
 * so one instance can be reused; string failures are logged and become an empty string, while the
 * file methods throw.
 */
package com.ralnefen.zgdwf.mi.utils;

import android.util.Base64;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密解密工具
 */
public class GoogleDESUtil {

    private static final int TYPE_CBC = 2;
    private static final int TYPE_ECB = 1;

    private AlgorithmParameterSpec params = null;
    private int type;
    private SecretKey key;


    public GoogleDESUtil(String password) {
        this(password, null);
    }

    public GoogleDESUtil(String password, String iv) {
        init(password, iv);
    }

    private void init(String password, String iv){
        try {
            if (iv == null) {
                // An MD5 digest is 16 bytes, so offset 0 length 8 always yields the 8 bytes a DES
                // key needs, whatever the password length.
                byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes());
                this.key = new SecretKeySpec(digest, 0, 8, "DES");
                params = null;
                type = TYPE_ECB;
            } else {
                // Both strings use the platform default charset; DES needs a key of at least 8
                // bytes and a CBC IV of exactly 8, and a wrong length only fails later in getCbc,
                // where it is logged and becomes a null cipher.
                byte iv_bytes[] = iv.getBytes();
                byte key_bytes[] = password.getBytes();
                this.params = new IvParameterSpec(iv_bytes);
                this.key = new SecretKeySpec(key_bytes, "DES");
                type = TYPE_CBC;
            }
        } catch (Exception e) {
            throw new RuntimeException("Error initializing DESUtil class. Cause: " + e);
        }
    }

    /**
     * Returns null instead of throwing: the unknown-type exception and any provider, key or IV
     * error are caught and logged, and encrypt and decrypt turn the null into an empty string.
     */
    private Cipher getCipher(boolean encrypt) {
        try {
            switch (type) {
                case TYPE_ECB:
                    return getEcb(encrypt);
                case TYPE_CBC:
                    return getCbc(encrypt);
                default:
                    throw new RuntimeException("Error initializing DESUtil class. Cause: type=" + type);
            }
        } catch (Exception e) {
            GoogleLogUtil.log(e);
        }
        return null;
    }
    private Cipher getEcb(boolean encrypt)throws  Exception{

        if (encrypt) {
            Cipher ecipher = Cipher.getInstance("DES");
            ecipher.init(Cipher.ENCRYPT_MODE, key);

            return ecipher;
        } else {
            Cipher dcipher = Cipher.getInstance("DES");
            dcipher.init(Cipher.DECRYPT_MODE, key);
            return dcipher;
        }
    }
    private Cipher getCbc(boolean encrypt) throws  Exception{

        Cipher eCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        eCipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key, params);
        return eCipher;
    }
    public String encrypt(String str) {

        Cipher cipher = getCipher(true);
        if (cipher == null) {
            return "";
        }
        try {
            byte[] utf8 = str.getBytes("UTF8");
            byte[] enc = cipher.doFinal(utf8);

            // ECB output is Base64 with DEFAULT flags, which wraps long lines and ends with a
            // newline; CBC output is two lowercase hex digits per byte, so bytes {0x0a, 0xff}
            // become "0aff".
            switch (type) {
                case TYPE_ECB:
                    return Base64.encodeToString(enc, Base64.DEFAULT);
                case TYPE_CBC:
                    return GoogleStringUtil.bin2hex(enc);
            }
        } catch (Exception e) {
            GoogleLogUtil.log(e);
        }
        return "";
    }

    public String decrypt(String str) {
        Cipher cipher = getCipher(false);
        if (cipher == null) {
            return "";
        }
        try {
            byte dec[] = null;
            // The input must use the encoding this mode produced in encrypt, Base64 for ECB and
            // hex for CBC; malformed text or a bad final block throws, is logged and gives an
            // empty string.
            switch (type) {
                case TYPE_ECB:
                    dec = Base64.decode(str, Base64.DEFAULT);
                    break;
                case TYPE_CBC:
                    dec = GoogleStringUtil.hex2bin(str);
                    break;
            }
            dec = cipher.doFinal(dec);

            return new String(dec, "UTF8");
        } catch (Exception e) {
            GoogleLogUtil.log(e);
        }
        return "";
    }

    /**
     * 文件加密
     *
     * @param src
     * @param dst
     * @throws Exception
     */
    public void encryptFile(String src, String dst)throws Exception {
        // File encryption always uses the ECB cipher built from this instance's key, even on an
        // instance built with an IV, so decryptFile on an instance with the same key reverses it.
        Cipher cipher = getEcb(true);
        if (cipher == null) {
            return;
        }
        InputStream is = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        CipherInputStream cis = new CipherInputStream(is, cipher);

        byte[] buffer = new byte[1024];
        int r;
        while ((r = cis.read(buffer)) > 0) {
            out.write(buffer, 0, r);
        }
        cis.close();
        is.close();
        out.close();

    }

    /**
     * 文件解密
     *
     * @param src
     * @param dst
     * @throws Exception
     */
    public void decryptFile(String src, String dst)throws Exception {
        Cipher cipher = getEcb(false);
        if (cipher == null) {
            return;
        }
        InputStream is = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Decryption happens on write; closing cos runs the final cipher step and writes the last
        // block, so the output file is only complete after that close.
        CipherOutputStream cos = new CipherOutputStream(out, cipher);

        byte[] buffer = new byte[1024];
        int r;
        while ((r = is.read(buffer)) >= 0) {
            cos.write(buffer, 0, r);
        }
        cos.close();
        out.close();
        is.close();
    }

    /**
     * 字符串加密
     *
     * @param key
     * @param value
     * @return
     */
    public static String encrypt(String key , String value) {
        // Uses the no-IV constructor, so the key comes from the MD5 of the key string and the
        // result is Base64; decrypt(String, String) with the same key reverses it.
        GoogleDESUtil des = new GoogleDESUtil(key);
        return des.encrypt(value);
    }

    /**
     * 字符串解密
     *
     * @param key
     * @param value
     * @return
     */
    public static String decrypt(String key, String value) {
        GoogleDESUtil des = new GoogleDESUtil(key);
        return des.decrypt(value);
    }

    /**
     * DES CBC 方式 加解密
     * @param key
     * @param iv
     * @param str
     * @return
     */
    public static String encryptCbc(String key , String iv ,  String str) {
        // The key and IV strings are used as raw bytes, so both must encode to 8 bytes as noted in
        // init; decryptCbc takes the same key, IV and the hex result.
        GoogleDESUtil des = new GoogleDESUtil(key,iv);
        return des.encrypt(str);
    }

    public static String decryptCbc(String key , String iv ,  String str) {
        GoogleDESUtil des = new GoogleDESUtil(key,iv);
        return des.decrypt(str);

    }
}
