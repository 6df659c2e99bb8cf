package com.welrovex.jdxksuper.util;

import android.content.Context;

import com.welrovex.jdxksuper.global.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps serializable objects in files under the app's cache folder, one file per key, so a page
 * can show its last data while offline.
 */
public class CacheUtils {

    private static File getCacheFile(String key) {
        Context context = MyApplication.getInstance();
        File dir = new File(context.getCacheDir(), "objects");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, CommonUtils.md5(key));
    }

    /**
     * Writes the object under the key, replacing what was there; a null object removes the entry.
     */
    public static synchronized void save(Serializable object, String key) {
        File file = getCacheFile(key);
        if (object == null) {
            file.delete();
            return;
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The object saved under the key, or null when there is none or it can't be read.
     */
    public static synchronized Object load(String key) {
        File file = getCacheFile(key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            in = new ObjectInputStream(fis);
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in == null && fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
