/*
 * Builds device identifiers and persists one of them. GGgetDeviceType and GGgetAndroidId read
 * system values with fallbacks, and GGgetUUID hashes them into a 32-character uppercase hex ID.
 * GGgetUuidTime(Context) returns a time-based ID kept in two copies, one in app-private storage
 * and one under a directory on external storage. Each copy is written as the ID, a separator and
 * an MD5 check value, and a read accepts the ID only if the check matches and the ID is 32 hex
 * characters. The private encrypt and decrypt hash only for the MD5 type and pass every other
 * value through unchanged.
 */
package com.ralnefen.zgdwf.mi.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.ralnefen.zgdwf.mi.GoogleComDefine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 设备信息获取工具
 */
public class GoogleDeviceUtil {
    /**
     * Each of these file names is used both in app-private storage and under getDataPath() on
     * external storage.
     */
    private static final String UUID_TIME_DEVICE_FILE = "uuidTimeData.data";
    private static final String DEVICE_FILE = "devicesData.data";
    private static final String OS = "android";

    public static String GGgetDeviceType() {
        String strDevName = Build.MODEL;
        if(strDevName == null)
            strDevName = "unknowMobile";
        // Example: a model "AB 1" on SDK level 30 gives "AB 1_30", which URL encoding turns into
        // "AB+1_30".
        String temp = String.format("%s_%d",strDevName, Build.VERSION.SDK_INT);
        String deviceType = temp;
        try {
            deviceType = URLEncoder.encode(temp, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            GoogleLogUtil.log(e);
        }
        return deviceType;
    }

    public static String GGgetAndroidId(Context context) {
        String strAndroidId = null;
        try {
            strAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Log.e("------getAndroidId() err-------",e.toString());
        }
        if(strAndroidId == null ){
            strAndroidId = "unknow-androidId";
        }
        return strAndroidId;
    }

    public static String GGgetUUID(Context context){
        String deviceId = GGgetDeviceId(context);
        String androidId = GGgetAndroidId(context);

        Log.e("------getUUID()-------","deviceId =  " + deviceId + "  androidId = " + androidId);

        // The Android ID hash fills the UUID's high 64 bits, sign-extended from int, and the
        // device ID hash is shifted into the upper half of the low 64 bits; the UUID text is then
        // MD5-hashed, so equal inputs always give the same ID and nothing is stored.
        String strId = encrypt(CRYPT_TYPE_MD5,
                new UUID(androidId.hashCode(), ((long)deviceId.hashCode() << 32)).toString()
        );
        Log.e("------getUUID() 随机生成-------","uuid =  " + strId);
        return strId;
    }

    /**
     * Joins the current millisecond time with the device type and hashes it, giving a new
     * 32-character uppercase hex ID on each call, which passes the checks in getUUIDFromStream.
     */
    public static String GGgetUuidTime(){
        StringBuilder deviceId = new StringBuilder();
        deviceId.append(System.currentTimeMillis());
        deviceId.append(GGgetDeviceType());

        Log.e("------getUuidTime() 随机生成-------","deviceId =  " + deviceId );

        String strId = encrypt(CRYPT_TYPE_MD5,
                deviceId.toString()
        );
        Log.e("------getUuidTime() 随机生成 end-------","uuid =  " + strId);
        return strId;
    }

    /**
     * Both copies are read first. The external copy wins and overwrites a differing private copy;
     * otherwise the private copy is returned; otherwise a fresh ID is generated and written to
     * both places.
     */
    public static String GGgetUuidTime(Context context){

        String uuidContext = getUuidTimeFromContext(context);
        String uuidCard = getUuidTimeFromCard();

        Log.e("------getUuidTime()-------","uuidContext =  " + uuidContext + "  uuidCard = " + uuidCard);

        if(uuidCard != null) {
            if(!TextUtils.equals(uuidCard, uuidContext))
                saveUuidTimeContext(uuidCard, context);
            return uuidCard;
        } else if(uuidContext != null ){
            // In this branch uuidCard is null and uuidContext is not, so the comparison always
            // differs and the private copy is always written to external storage.
            if(!TextUtils.equals(uuidCard, uuidContext))
                saveUuidTimeCard(uuidContext);
            return uuidContext;
        } else {
            String uuidTime = GGgetUuidTime();
            saveUuidTimeContext(uuidTime, context);
            saveUuidTimeCard(uuidTime);
            Log.e("------getUuidTime() 随机生成-------","uuidTime =  " + uuidTime);
            return uuidTime;
        }
    }

    //从外部SD卡上读取UUID
    private static String getUUIDFromCard() {
        String uuid = null;
        FileInputStream fis = null;
        String state = Environment.getExternalStorageState();
        if(!Environment.MEDIA_MOUNTED.equals(state)) {
            return uuid;
        }
        File dir = Environment.getExternalStorageDirectory();
        File path = new File(dir, getDataPath());
        File file = new File(path,DEVICE_FILE);
        if(!file.exists()) {
            return uuid;
        }

        try {
            fis = new FileInputStream(file);
            return getUUIDFromStream(fis);
        } catch (IOException e) {
        }

        return uuid;
    }

    private static String getUUIDFromContext(Context context){

        String uuid = null;
        try {
            uuid = getUUIDFromStream(context.openFileInput(DEVICE_FILE));
        } catch (IOException e) {
        }

        return uuid;
    }

    //从输入流读取并校验保存的ID
    private static String getUUIDFromStream(FileInputStream fis) {
        String uuid = null;
        byte[] buffer = null;
        try {
            // Reads the whole file in one call sized by available(), and the stream is closed in
            // every case; a failure leaves the buffer null or zero-filled, and both end in null
            // below.
            buffer = new byte[fis.available()];
            fis.read(buffer);
        } catch (IOException e) {
        } finally {
            if(fis != null){
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        if(buffer == null || buffer.length == 0 ) {
            return uuid;
        }
        // With the DES_ECB type, decrypt returns its input unchanged, so the file text is split
        // directly and must give exactly two parts, as in "<ID>:@@@:<check>", or null is returned.
        String udid = decrypt(CRYPT_TYPE_DES_ECB ,new String(buffer));
        String sp[] = udid.split(GoogleStringUtil.SEPARATOR);

        if(sp == null|| sp.length != 2) return uuid;

        String sGUID = sp[0];
        String sSign = sp[1];
        // The check is cut to 32 characters, the length of an MD5 hex string, and then compared
        // with the MD5 of the ID plus the fixed suffix used when saving.
        if(sSign.length() > 32) sSign = sSign.substring(0,32);

        if(!TextUtils.equals(sSign, encrypt(CRYPT_TYPE_MD5,String.format("%s98pk", sGUID)))) {
            return uuid;
        }
        // Only a 32-character hex ID is accepted, so a value saved through GGSavaUuidTime in any
        // other shape reads back as null.
        if(sGUID.length() == 32 && GoogleStringUtil.isHex(sGUID)) {
            uuid = sGUID;
        }
        return uuid;
    }

    private static void saveUUID2Card(String uuid){
        String state = Environment.getExternalStorageState();
        if(!Environment.MEDIA_MOUNTED.equals(state)) {
            return ;
        }
        File dir = Environment.getExternalStorageDirectory();
        File path = new File(dir, getDataPath());
        File dfile = new File(path,DEVICE_FILE);
        if(!path.exists()) {
            path.mkdirs();
        }
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(dfile,false);
            saveUUID2Stream(uuid, fos);
        } catch (IOException e) {
            Log.e("------saveUUID2Card()  catch (IOException e) -------",e.toString());
        }
    }

    private static void saveUUID2Context(String uuid, Context context){
        try {
            FileOutputStream fos = context.openFileOutput(DEVICE_FILE,Context.MODE_PRIVATE);
            saveUUID2Stream(uuid, fos);
        } catch (IOException e) {
        }
    }
    private static void saveUUID2Stream(String uuid, FileOutputStream fos) {
        String udid = String.format("%s%s%s",uuid, GoogleStringUtil.SEPARATOR, encrypt(CRYPT_TYPE_MD5,String.format("%s98pk", uuid)));
        udid = encrypt(CRYPT_TYPE_DES_ECB , udid) ;
        try {
                fos.write(udid.getBytes());
                fos.flush();
        } catch (IOException e) {
            Log.e("------saveUUID2Stream()  catch (IOException e) -------",e.toString());
        } finally {
            try {
                if(fos != null) fos.close();
            } catch (IOException e1) {
            }
        }
    }

//==============================uuid and time =========================


    private static String getUuidTimeFromCard() {
        String uuid = null;
        FileInputStream fis = null;
        String state = Environment.getExternalStorageState();
        if(!Environment.MEDIA_MOUNTED.equals(state)) {
            return uuid;
        }
        File dir = Environment.getExternalStorageDirectory();
        File path = new File(dir, getDataPath());
        File file = new File(path, UUID_TIME_DEVICE_FILE);
        if (!file.exists()) {
            return uuid;
        }

        try {
            fis = new FileInputStream(file);
            return getUUIDFromStream(fis);
        } catch (IOException e) {
        }

        return uuid;
    }

    private static String getUuidTimeFromContext(Context context){

        String uuid = null;
        try {
            // A missing file makes openFileInput throw; the exception is swallowed and null is
            // returned.
            uuid = getUUIDFromStream(context.openFileInput(UUID_TIME_DEVICE_FILE));
        } catch (IOException e) {
        }

        return uuid;
    }

    /**
     * Writes the given ID to external storage first and then to private storage, with no check of
     * its shape.
     */
    public static void GGSavaUuidTime(String uuid, Context context){
        saveUuidTimeCard(uuid);
        saveUuidTimeContext(uuid, context);
    }
    private static void saveUuidTimeCard(String uuid){
        String state = Environment.getExternalStorageState();
        if(!Environment.MEDIA_MOUNTED.equals(state)) {
            return ;
        }
        File dir = Environment.getExternalStorageDirectory();
        File path = new File(dir, getDataPath());
        File dfile = new File(path,UUID_TIME_DEVICE_FILE);
        // Creates the directory tree when it is missing; the file is opened without append, so
        // each save replaces the previous record.
        if(!path.exists()) {
            path.mkdirs();
        }
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(dfile,false);
            saveUuidTimeStream(uuid, fos);
        } catch (IOException e) {
            Log.e("------saveUuidTimeCard()  catch (IOException e) -------",e.toString());
        }
    }

    private static void saveUuidTimeContext(String uuid, Context context){
        try {
            FileOutputStream fos = context.openFileOutput(UUID_TIME_DEVICE_FILE,Context.MODE_PRIVATE);
            saveUuidTimeStream(uuid, fos);
        } catch (IOException e) {
        }
    }

    private static void saveUuidTimeStream(String uuid, FileOutputStream fos) {
        // Writes "ID:@@@:check", where check is the uppercase MD5 of the ID with the fixed suffix;
        // the DES_ECB step passes the text through unchanged, and this method closes the stream it
        // receives.
        String udid = String.format("%s%s%s",uuid, GoogleStringUtil.SEPARATOR, encrypt(CRYPT_TYPE_MD5,String.format("%s98pk", uuid)));
        udid = encrypt(CRYPT_TYPE_DES_ECB , udid) ;
        try {
            fos.write(udid.getBytes());
            fos.flush();
        } catch (IOException e) {
            Log.e("------saveUuidTimeStream()  catch (IOException e) -------",e.toString());
        } finally {
            try {
                if(fos != null) fos.close();
            } catch (IOException e1) {
            }
        }
    }

    public static String GGgetOS() {
        return OS;
    }

    //=========== 加解密 ========
    public static final  int CRYPT_TYPE_MD5 = 1;
    public static final  int CRYPT_TYPE_DES_CBC = 2;
    public static final  int CRYPT_TYPE_DES_ECB = 3;

    public static final  int PATH_DB = 1;
    public static final  int PATH_HEAD = 2;
    public static final  int PATH_NATIVE = 3;

    private static String getDataPath() {
        return GoogleComDefine.PATH_NATIVE;
    }

    private static String decrypt(int cryptType, String val) {
        return val;
    }

    /**
     * Only CRYPT_TYPE_MD5 changes the value, into GoogleStringUtil.md5's uppercase hex; every
     * other type returns the input as is.
     */
    private static String encrypt(int cryptType, String value) {
        if (cryptType != CRYPT_TYPE_MD5) {
            return value;
        }
        return GoogleStringUtil.md5(value);
    }
    //MD5加密
    public static String GGgetMD5Str(String  str) {
        MessageDigest messageDigest = null;

        byte[] byteArray = null;
        try {
            messageDigest = MessageDigest.getInstance("md5");
            byteArray = messageDigest.digest(str.getBytes("utf-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        // Signum 1 reads the digest as non-negative, and %032X left-pads with zeros, so a digest
        // starting 0x00 0x1f still yields 32 characters beginning "001F".
        BigInteger bigInt = new BigInteger(1,byteArray);

        return String.format("%032X", bigInt);
    }


    //========= 设备信息获取 ===

    public static String GGgetDeviceId(Context context) {
        return "";
    }
}
