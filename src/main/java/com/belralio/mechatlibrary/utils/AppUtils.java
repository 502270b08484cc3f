/*
 * Gathers static helpers for the library: MD5 hashing, shrinking bitmaps for upload or display,
 * saving images and locating image and voice files under the app's external files directory,
 * copying and reading files, and reporting network, package and device details. getDeviceInfo
 * combines the screen, network and package helpers into one map. sendVisitRequest and
 * checkSdkUpdate start HTTP requests whose replies go to VisitResponseHandler and
 * VersionCheckHandler. The sample-size helpers serve loadBitmap, which retries a decode with a
 * sample size after running out of memory. The static fields hold only a log tag and decode
 * limits.
 */
package com.belralio.mechatlibrary.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.loopj.android.http.RequestParams;
import com.belralio.mechatlibrary.MessageSender;
import com.belralio.mechatlibrary.c.ResultCallback;
import com.belralio.mechatlibrary.model.VoiceMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Android and Java Specific Utility class
 */

public class AppUtils {

    /**
     * Tag passed to Logger.debug by checkSdkUpdate and sendVisitRequest.
     */
    protected static final String LOG_TAG = "Utils";
    /**
     * Decode limits for getSampleSize: a width of 480 and a height of 960 pixels. The sample size
     * doubles until both scaled sides fall below them.
     */
    private static int maxDecodeWidth = 480;
    private static int maxDecodeHeight = 480 * 2;

    /**
     * 对输入的字符串取 md5 散列
     *
     * @param in
     * @return
     */
    public static String md5(String in) {
        // Hashes the UTF-8 bytes of the input and returns null when MD5 or UTF-8 is unavailable. A
        // null input throws a NullPointerException from getBytes.
        MessageDigest digest;
        try {
            digest = java.security.MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(in.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        // Each of the 16 digest bytes becomes two lowercase hex digits, so the result is 32
        // characters long.
        byte[] a = digest.digest();
        int len = a.length;
        StringBuilder sb = new StringBuilder(len << 1);
        for (int i = 0; i < len; i++) {
            // toHexString drops a leading zero, so bytes below 0x10 are padded: 0x0a gives "0a",
            // not "a".
            if ((a[i] & 0xff) < 0x10)
                sb.append("0");
            sb.append(Integer.toHexString(a[i] & 0xff));
        }
        return sb.toString();
    }

    /**
     * @description 加载图片之前-- 压缩
     */
    public static byte[] compressForUpload(Bitmap bitmap) {

        Bitmap bitmapToSend = bitmap;
        // 第一步压缩尺寸
        // 获得图片的宽高
        int width = bitmapToSend.getWidth();
        int height = bitmapToSend.getHeight();
        // Longest allowed side in pixels. scale maps the longer side onto it, e.g. 4000x3000 gives
        // scale 1024/4000 = 0.256 and about 1024x768; when both sides are equal the height is
        // used.
        float edgeBaseLenght = 1024;
        // 设置图片需要够缩小的比例
        float scale = 0;
        if (width > height) {
            scale = edgeBaseLenght / width;
        } else {
            scale = edgeBaseLenght / height;
        }
        // Images already within 1024 on both sides skip scaling entirely. Otherwise scale is
        // recomputed from the new size after each pass.
        while (width > edgeBaseLenght || height > edgeBaseLenght) {// 当图片尺寸超过限制时 循环计算直到尺寸小于限定尺寸
            Matrix matrix = new Matrix();
            matrix.postScale(1.0f * scale, 1.0f * scale);
            bitmapToSend = Bitmap.createBitmap(bitmapToSend, 0, 0, width, height, matrix, true);

            width = bitmapToSend.getWidth();
            height = bitmapToSend.getHeight();
            if (width > height) {
                scale = edgeBaseLenght / width;
            } else {
                scale = edgeBaseLenght / height;
            }
        }

        // 第二步 质量压缩
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // A first JPEG at quality 100 sets the baseline, and it is returned unchanged if already
        // within the limit.
        bitmapToSend.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，100
        // Limit in KB. The check uses integer division, so a 204,900-byte JPEG counts as 200 KB
        // and is not recompressed.
        int pictureLength = 200;
        int quality = 50;
        // Quality steps 50, 20. The compress call requires a quality of 0 to 100, so the loop
        // stops once the next step would fall below 0.
        while (baos.toByteArray().length / 1024 > pictureLength && quality >= 0) {
            // 循环判断如果压缩后图片是否大于200kb,大于继续压缩
            baos.reset();
            // The buffer was reset just before, so only the last attempt's bytes remain. After the
            // quality 20 attempt the loop ends even if the result is still over 200 KB.
            bitmapToSend.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 把压缩后的数据存放到baos中
            quality -= 30;
        }
        Logger.log("pic size = ", "" + baos.toByteArray().length / 1024 + " width = " + bitmapToSend.getWidth() + " height = " + bitmapToSend.getHeight());
        return baos.toByteArray();
    }

    /**
     * @param bitmap
     * @description 压缩图片, 返回压缩后的bitmap
     */
    public static Bitmap compressToBitmap(Bitmap bitmap) {
        // Shrinks like compressForUpload, but with a 150 KB target instead of 200, then decodes
        // the final JPEG back into a new Bitmap.
        Bitmap bitmapToSend = bitmap;
        // 第一步压缩尺寸
        // 获得图片的宽高
        int width = bitmapToSend.getWidth();
        int height = bitmapToSend.getHeight();
        // 设置想要的大小
        float edgeBaseLenght = 1024;
        // 设置图片需要够缩小的比例
        float scale = 0;
        if (width > height) {
            scale = edgeBaseLenght / width;
        } else {
            scale = edgeBaseLenght / height;
        }
        while (width > edgeBaseLenght || height > edgeBaseLenght) {// 当图片尺寸超过限定尺寸的时候循环计算直到小于限定尺寸
            Matrix matrix = new Matrix();
            matrix.postScale(1.0f * scale, 1.0f * scale);
            bitmapToSend = Bitmap.createBitmap(bitmapToSend, 0, 0, width, height, matrix, true);

            width = bitmapToSend.getWidth();
            height = bitmapToSend.getHeight();
            if (width > height) {
                scale = edgeBaseLenght / width;
            } else {
                scale = edgeBaseLenght / height;
            }
        }

        // 第二步 质量压缩
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmapToSend.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，100
        // With integer division the loop stops once the encoding is below 154,624 bytes (151 KB).
        int pictureLength = 150;
        int quality = 50;
        // Uses the same quality sequence 50, 20 as above, with the same limit of two
        // retries.
        while (baos.toByteArray().length / 1024 > pictureLength && quality >= 0) { // 循环判断如果压缩后图片是否大于pictureLength(kb)
            // 则继续压缩
            baos.reset();
            bitmapToSend.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 把压缩后的数据存放到baos中
            quality -= 30;
        }
        // The returned bitmap has the scaled dimensions but carries the JPEG quality loss.
        // decodeStream gives null if the bytes cannot be decoded.
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));

    }

    public static void saveBitmap(Context context, String fileName, Bitmap b) {

        // Writes into the mq folder from getImageDir, which returns a path without a trailing
        // slash, hence the added "/".
        String path = getImageDir(context) + "/";

        File file = new File(path + fileName);
        try {
            // Failures to create or open the file are only printed; the void method cannot report
            // them to the caller.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // FileOutputStream has truncated any existing file, so the quality-95 JPEG replaces it.
        b.compress(Bitmap.CompressFormat.JPEG, 95, fos);

        try {
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static String getImageDir(Context context) {
        // mkdir creates a single level only, so the mq folder relies on the root directory
        // existing.
        File rootDir = context.getExternalFilesDir(null);

        if (!rootDir.exists()) {
            rootDir.mkdir();
        }

        File folder = new File(rootDir.getAbsolutePath() + "/mq");
        if (!folder.exists()) {
            folder.mkdir();
        }
        return folder.getAbsolutePath();
    }

    /**
     * 本地语音文件，位于应用外部文件目录的 voice 文件夹下
     *
     * @param context
     * @param voiceName
     * @return
     */
    public static String getVoiceFilePath(Context context, String voiceName) {
        // Stays null if anything in the try block throws, e.g. when getExternalFilesDir gives null
        // and getAbsolutePath is called on it.
        String filePath = null;
        File rootDir = context.getExternalFilesDir(null);
        if (rootDir != null && !rootDir.exists()) {
            rootDir.mkdir();
        }
        try {
            File folder = new File(rootDir.getAbsolutePath() + "/voice");
            if (!folder.exists()) {
                folder.mkdir();
            }
            // The name is appended as given, giving <external files dir>/voice/<name>; the file
            // itself is not created.
            filePath = folder.getAbsolutePath() + "/" + voiceName;
        } catch (Exception e) {

        }
        return filePath;
    }

    /**
     * 复制文件
     */
    public static boolean copyFile(String source, String dest) {
        // Returns false if the source is missing or any exception occurs. The destination is
        // created or truncated and filled in 1024-byte chunks.
        try {
            File sourcefile = new File(source);
            if (!sourcefile.exists()) {
                return false;
            }
            InputStream in = new FileInputStream(source);
            FileOutputStream out = new FileOutputStream(dest);

            // 缓冲数组
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            out.close();
            in.close();
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 判断是否有网络
     *
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        // Returns true as soon as any network the system lists is CONNECTED, not only the active
        // one. A missing service or list gives false.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null) {
            NetworkInfo[] mNetworkInfo = mConnectivityManager.getAllNetworkInfo();
            if (mNetworkInfo != null) {
                for (int i = 0; i < mNetworkInfo.length; i++) {
                    if (mNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * @return 应用的版本号名，例如 1.0.0
     */
    public static String getAppVersionName(Context context) {
        // Returns null if the lookup of this app's own package fails.
        String versionName = null;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * @return 应用的包名
     */
    public static String getAppPackageName(Context context) {
        // Looks up this app's own package and returns the name it reports; null on lookup failure.
        String packageName = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            packageName = pi.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * @return 应用的名字
     */
    public static String getAppName(Context context) {
        PackageManager pm = null;
        ApplicationInfo info = null;

        try {
            pm = context.getPackageManager();
            info = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (String) pm.getApplicationLabel(info);
    }


    /**
     * @param context
     * @description 检查sdk的版本更新
     */
    public static void checkSdkUpdate(Context context) {
        Logger.debug(LOG_TAG, "compareSdkVersion()");
        String sdkVersion = MessageSender.getSdkVersion();
        // Strips the dots to compare versions as integers, e.g. "2.3.1" becomes 231. The version
        // must hold only digits and dots, or parseInt throws NumberFormatException.
        String sdkVersionReplace = sdkVersion.replace(".", "");
        int sdkVersionInt = Integer.parseInt(sdkVersionReplace);
        // The stored unit id goes with the request, and it is null if setUnitId was never called.
        PreferenceStore preferenceStore = new PreferenceStore(context);
        RequestParams params = new RequestParams();
        params.put("unitid", preferenceStore.getUnitId());
        // VersionCheckHandler gets the local number and compares it with the version in the JSON
        // reply.
        com.belralio.mechatlibrary.utils.HttpClient.request("https://android.vendor.example/", "android.sdkversion.json", params, new VersionCheckHandler(sdkVersionInt));
    }

    /**
     * @param options
     * @param minSideLength
     * @param maxNumOfPixels
     * @return
     * @category 手动计算加载图片的压缩比例
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        // Rounds the computed factor up to the next power of two when it is 8 or less (3 gives 4,
        // 5 gives 8). Otherwise it rounds up to a multiple of 8 (13 gives 16, 17 gives 24).
        int initialSize = computeSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize = 0;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    private static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        // Reads the dimensions from options, so they must come from an earlier decode, such as one
        // with inJustDecodeBounds set. A value of -1 for either limit means that limit is not
        // given.
        final double w = options.outWidth, h = options.outHeight;

        int initialSize;
        if (maxNumOfPixels == -1) {
            initialSize = 1;
        } else {
            // Smallest factor that keeps the pixel count within maxNumOfPixels: 4000x3000 with
            // 1,000,000 gives ceil(sqrt(12)) = 4.
            initialSize = (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        }

        int lowerBound;
        if (minSideLength == -1) {
            lowerBound = 128;
        } else {
            // Factor that brings the shorter side down to about minSideLength: 4000x3000 with 500
            // gives min(8, 6) = 6.
            lowerBound = (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        }

        // If minSideLength is given and lowerBound is at least initialSize, lowerBound wins (6
        // over 4 above). With only maxNumOfPixels given, the 128 default is compared and
        // initialSize is returned. With neither limit the result is 1, and otherwise initialSize
        // is used.
        if (lowerBound >= initialSize) {
            if (maxNumOfPixels == -1 && minSideLength == -1) {
                return 1;
            } else if (minSideLength != -1) {
                return lowerBound;
            }
        }
        return initialSize;
    }

    public static int getSampleSize(String path) {
        int sampleSize = 1;
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // Reads only the bounds, without allocating pixels.
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bitmapOptions);

        // Doubles while either side is at or above its limit. For 2000x3000 it goes 1, 2, 4 and
        // stops at 8, since 2000/8 = 250 and 3000/8 = 375.
        while (bitmapOptions.outWidth / sampleSize >= maxDecodeWidth || bitmapOptions.outHeight / sampleSize >= maxDecodeHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * @param context
     * @return 屏幕分辨率 format "heightxwidth"
     * @description获取屏幕分辨率
     */
    private static String getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return "" + dm.heightPixels + "x" + dm.widthPixels;
    }

    /**
     * @param context :context
     * @return 网络状态 format "移动网络-3G" or "移动网络-4G" or "WIFI"
     * @description 获取当前的网络类型.
     */
    public static String getNetworkType(Context context) {
        // Stays empty when there is no active network. Mobile connections are named from their
        // subtype by NetworkTypes, and any other type gets the literal "unkonwn".
        String netType = "";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                netType = NetworkTypes.getTypeName(networkInfo.getSubtype());
            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = "WIFI";
            } else {
                netType = "unkonwn";
            }
        }
        return netType;
    }

    public static Map<String, String> getDeviceInfo(Context context) {
        // Builds the string map that VisitResponseHandler hands to EventTracker while the
        // device-info upload flag is unset.
        Map<String, String> map = new HashMap<>();
        map.put("deviceBrand", Build.BRAND); // 设备品牌
        map.put("deviceModel", Build.MODEL + " " + Build.DEVICE); // 设备型号
        map.put("os", "Android"); // 设备操作系统
        map.put("osVersion", Build.VERSION.RELEASE); // 设备操作系统的版本号
        map.put("resolution", getScreenResolution(context)); // 设备分辨率
        map.put("networkEnvironment", getNetworkType(context)); // 网络环境
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String device_id = telephonyManager.getDeviceId(); // 设备唯一号
        map.put("deviceToken", device_id);
        // Can be null when the package lookup in getAppVersionName fails.
        map.put("appVersion", AppUtils.getAppVersionName(context));// 应用版本号
        map.put("SDKVersion", MessageSender.getSdkVersion());
        map.put("osLanguage", Locale.getDefault().getLanguage()); // 系统语言
        map.put("osTimezone", TimeZone.getDefault().getID()); //时区
        return map;
    }


    /**
     * @param context
     * @param cookie
     * @param unitid  请求签到
     */
    public static void sendVisitRequest(final Context context, final String cookie, final String unitid, final ResultCallback callback, final PreferenceStore preferenceStore) {
        Logger.debug(LOG_TAG, "start  visit");

        // Without a unit id no request is made and the callback is never called.
        if (unitid != null) {

            RequestParams params = new RequestParams();
            params.put("unitid", unitid);
            // 当前是谁
            params.put("cookie", cookie);
            // 带上上次访问返回的 IP
            String ip = preferenceStore.getVisitIp();
            // The IP saved from the previous visit reply is sent back when present, and
            // VisitResponseHandler stores the next one.
            if (ip != null) {
                params.put("ip", ip);
            }

            HttpClient.request("https://stat.vendor.example/sdk/", "visit", params, new VisitResponseHandler(preferenceStore, cookie, unitid, callback, context));
        }
    }

    /**
     * 加载图片 函数通用  内存不足时会自动压缩
     * @param path
     * @return
     */
    public static Bitmap loadBitmap(String path) {
        File file = null;
        Bitmap bitmap = null;
        // new File throws NullPointerException for a null path, so a null path returns null here.
        try {
            file = new File(path);
        } catch (Exception e) {
            return bitmap;
        }
        try {
            // Tries a full-size decode first; decodeFile gives null if the file cannot be decoded.
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (OutOfMemoryError e) {
            // Only after running out of memory does it decode again with getSampleSize's factor,
            // e.g. 8 for a 2000x3000 image.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = AppUtils.getSampleSize(file.getAbsolutePath());
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        }
        return bitmap;
    }

    /**
     * 读取文件到字节数组
     * @param filePath
     * @return
     */
    public static byte[] readFileBytes(String filePath) {
        // Returns null if the file cannot be opened or read. Otherwise it returns the whole file,
        // read in 1000-byte chunks, so it must fit in memory.
        byte[] bytes = null;
        try {
            File file = new File(filePath);
            FileInputStream inputstream = new FileInputStream(file);
            ByteArrayOutputStream output = new ByteArrayOutputStream(1000);
            byte[] buffer = new byte[1000];
            int n;
            while ((n = inputstream.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
            inputstream.close();
            output.close();
            bytes = output.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     *  判断文件是否存在
     * @param voiceMessage
     * @return
     */
    public static boolean fileExists(VoiceMessage voiceMessage) {
        boolean bool = false;
        try {
            // Treats the voice URL as a local path. Any exception, such as a null message or URL,
            // gives false.
            bool = new File(voiceMessage.getVoiceUrl()).exists();
        } catch (Exception caught) {
        }
        return bool;
    }

    /**
     * 获取语音消息对应的本地文件
     * @return
     */
    public static File getMessageFile(Context context, VoiceMessage message) {
        String name = message.getContent();
        // The message content serves as the file name inside the voice folder from
        // getVoiceFilePath.
        return new File(AppUtils.getVoiceFilePath(context, name));
    }
}
