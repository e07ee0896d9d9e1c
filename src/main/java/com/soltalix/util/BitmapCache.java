package com.soltalix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BitmapCache {
    private static final String TAG = "BitmapCache";
    /**
     * Must be set before any other call, since every file lookup reads the cache directory through
     * it.
     */
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    //  convert from byte array to hex string
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // The high nibble comes first, in lowercase, so byte 0x3f becomes "3f" and an MD5
            // digest gives 32 characters.
            sb.append(Character.forDigit((bytes[i] & 0xf0) >> 4, 16));
            sb.append(Character.forDigit(bytes[i] & 0xf, 16));
        }
        return sb.toString();
    }

    private static String fileNameForKey(String key) {
        // The same key always maps to the same file, "image" plus 32 hex digits plus ".png". If
        // MD5 is unavailable the hash is null and every key maps to "imagenull.png".
        return "image" + hashForKey(key) + ".png";
    }

    private static String hashForKey(String key) {
        String cacheKey = null;
        try {
            final MessageDigest mDigest =
                    MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, which therefore affects the file name.
            mDigest.update(key.getBytes());
            cacheKey = toHex(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
        }
        return cacheKey;
    }

    public static boolean hasEntry(String key) {
        final String fileName = fileNameForKey(key);
        final File file = new File(getCacheDir(context), fileName);
        return file.exists();
    }

    /**
     *  cache the image to local file
     *
     * @param key - key of the image, whose hash value will be used to
     *  construct the image file name
     * @param bitmap - bitmap instance
     *
     * @return the Uri of the local image file, or null when writing failed */
    public static Uri addToCache(String key, Bitmap bitmap) {
        final String fileName = fileNameForKey(key);
        final File file = new File(getCacheDir(context), fileName);

        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            if(null == bitmap) {
                SoltalixLog.w("BitmapCache bitmap is null with key " + key);
            }
            // PNG is lossless, so the quality argument has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.close();
        } catch(Exception e) {
            SoltalixLog.w("BitmapCache.addToCache(): error:" + e.getMessage());
            e.printStackTrace();
            // A failed write leaves no entry behind.
            try {
                if(null != os) {
                    os.close();
                }
            } catch(Exception closeError) {
            }
            file.delete();
            return null;
        }
        return Uri.fromFile(file);
    }

    /**
     * remove the local image file from cache
     * @param key
     */
    public static void removeFileFromCache(String key) {
        final String fileName = fileNameForKey(key);
        final File file = new File(getCacheDir(context), fileName);
        if(file.exists()) {
            file.delete();
        }
    }

    /**
     * Creates a Bitmap instance of the local image file
     *
     * @param key
     *
     * @return Bitmap if the file exists, null otherwise
     */
    public static Bitmap fromCache(String key) {
        Bitmap bitmap = null;
        final String fileName = fileNameForKey(key);
        final File file = new File(getCacheDir(context), fileName);
        if(file.exists()) {
            try {
                final InputStream is = new FileInputStream(file);
                // decodeStream returns null for data it can't decode, so a null result means
                // either no file or an unreadable one.
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch(Exception e) {
                SoltalixLog.w("BitmapCache.fromCache(): error:" + e.getMessage());
            }
        }

        return bitmap;
    }

    public static File getCacheDir(Context context) {
        return context.getCacheDir();
    }

}
