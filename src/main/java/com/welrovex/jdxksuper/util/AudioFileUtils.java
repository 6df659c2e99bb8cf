package com.welrovex.jdxksuper.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.welrovex.jdxkcompoents.utils.Util;
import com.welrovex.jdxksuper.global.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * The app's files: the storage dir (app-specific external storage, or internal storage when there
 * is none) with downloaded audio, downloaded documents, compressed images, and the cache.
 */
public class AudioFileUtils {

    private AudioFileUtils() {
    }

    private static Context context() {
        return MyApplication.getInstance();
    }

    private static File dir(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getStorageDir() {
        File dir = context().getExternalFilesDir(null);
        if (dir == null) {
            dir = context().getFilesDir();
        }
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getCacheDir() {
        return dir(getStorageDir(), "cache");
    }

    /**
     * Where compressed copies of picked photos go before upload.
     */
    public static String getCompressDir() {
        return dir(getStorageDir(), "compress").getAbsolutePath();
    }

    /**
     * The local file for an audio lesson: one per course and URL, keeping the URL's extension.
     */
    public static File getAudioFile(String url, long courseId) {
        return new File(dir(getStorageDir(), "audio"), courseId + "_" + Util.getMD5(url) + extensionOf(url));
    }

    /**
     * The local file for a downloaded document (e.g. a PDF), named after its URL.
     */
    public static File getDownloadFile(String url) {
        return new File(dir(getStorageDir(), "download"), Util.getMD5(url) + extensionOf(url));
    }

    /**
     * ".mp3" for ".../a.mp3?x=1"; "" when the last path segment has no extension.
     */
    private static String extensionOf(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot <= slash || path.length() - dot > 6) {
            return "";
        }
        return path.substring(dot);
    }

    /**
     * Size of the cache and the compressed images, e.g. "12.5MB".
     */
    public static String getCacheSize() {
        return formatFileSize(sizeOf(getCacheDir()) + sizeOf(new File(getCompressDir())));
    }

    /**
     * Deletes the contents of the cache and of the compressed-image dir. Downloads are kept.
     */
    public static void clearCache() {
        deleteContents(getCacheDir());
        deleteContents(new File(getCompressDir()));
    }

    public static long getFreeStorageSize() {
        return getStorageDir().getUsableSpace();
    }

    public static long getTotalStorageSize() {
        return getStorageDir().getTotalSpace();
    }

    /**
     * "512B", "1.5KB", "12.3MB", "1.25GB".
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return Math.max(size, 0) + "B";
        }
        if (size < 1024L * 1024) {
            return String.format(Locale.US, "%.1fKB", size / 1024f);
        }
        if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", size / (1024f * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024f * 1024 * 1024));
    }

    /**
     * Copies the bundled assets into the storage dir, keeping their paths. Files already there
     * with the same size are left alone.
     */
    public static void copyAssets(AssetManager assets) {
        copyAssetDir(assets, "", getStorageDir());
    }

    private static void copyAssetDir(AssetManager assets, String path, File target) {
        String[] names;
        try {
            names = assets.list(path);
        } catch (IOException e) {
            return;
        }
        if (names == null) {
            return;
        }
        for (String name : names) {
            String child = path.length() == 0 ? name : path + "/" + name;
            String[] grandChildren;
            try {
                grandChildren = assets.list(child);
            } catch (IOException e) {
                grandChildren = null;
            }
            if (grandChildren != null && grandChildren.length > 0) {
                copyAssetDir(assets, child, dir(target, name));
            } else {
                copyAssetFile(assets, child, new File(target, name));
            }
        }
    }

    private static void copyAssetFile(AssetManager assets, String path, File target) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assets.open(path);
            if (target.exists() && target.length() == in.available()) {
                return;
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Logger.log("copyAssets " + path + ": " + e);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }
}
