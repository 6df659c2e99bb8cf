package com.welrovex.jdxkcompoents.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.welrovex.jdxkcompoents.listener.OnLoadImageListener;
import com.welrovex.jdxkcompoents.utils.FileUtils;
import com.welrovex.jdxkcompoents.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures into ImageViews: from memory, else from the file cache, else downloaded from
 * their url into the file cache first. One {@link ImageLoader} job runs per url and head flag,
 * and every view and listener asking for the same picture meanwhile joins it. Listener calls and
 * view updates happen on the main thread.
 */
public class ImageManager {

    private static ImageManager instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> memoryCache;
    private final ArrayList<ImageLoader> loaders = new ArrayList<>();
    /** The url each view is waiting for; a recycled view asking for another url drops the old one. */
    private final Map<ImageView, String> wantedUrls = new WeakHashMap<>();

    public static synchronized ImageManager getInstance() {
        if (instance == null) {
            instance = new ImageManager();
        }
        return instance;
    }

    private ImageManager() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    /**
     * The file the picture at url is (or will be) cached in; it may not exist yet.
     */
    public File getCacheFile(String url) {
        File dir = new File(FileUtils.getPath(FileUtils.CACHE_FILES), "image");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, Util.getMD5(url));
    }

    /**
     * Shows defaultRes (when not 0) and then the picture at url, decoded at about width px.
     */
    public void fetchImage(ImageView view, String url, int width, int defaultRes, boolean isHead) {
        fetchImageByListener(view, url, width, defaultRes, isHead, null);
    }

    /**
     * Like {@link #fetchImage}, and tells listener of the download progress (percent), success or
     * failure.
     */
    public void fetchImageByListener(ImageView view, String url, int width, int defaultRes, boolean isHead,
                                     final OnLoadImageListener listener) {
        if (view == null) {
            return;
        }
        if (defaultRes != 0) {
            view.setImageResource(defaultRes);
        }
        if (Util.isEmpty(url)) {
            synchronized (wantedUrls) {
                wantedUrls.remove(view);
            }
            if (listener != null) {
                listener.onLoadFailed();
            }
            return;
        }
        synchronized (wantedUrls) {
            wantedUrls.put(view, url);
        }
        Bitmap cached = memoryCache.get(memoryKey(url, isHead));
        if (cached != null) {
            view.setImageBitmap(cached);
            if (listener != null) {
                listener.onLoadSuccess();
            }
            return;
        }
        ImageLoader loader;
        boolean isNew = false;
        synchronized (loaders) {
            loader = findLoader(url, isHead);
            if (loader == null) {
                loader = new ImageLoader(url, isHead);
                loaders.add(loader);
                isNew = true;
            }
            loader.addView(view);
            if (listener != null) {
                loader.addListener(listener);
            }
        }
        if (isNew) {
            final ImageLoader job = loader;
            final int decodeWidth = width;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    load(job, decodeWidth);
                }
            });
        }
    }

    private ImageLoader findLoader(String url, boolean isHead) {
        for (ImageLoader loader : loaders) {
            if (loader.checkKey(url, isHead)) {
                return loader;
            }
        }
        return null;
    }

    private static String memoryKey(String url, boolean isHead) {
        return url + (isHead ? "1" : "0");
    }

    /** Runs on a worker thread. */
    private void load(final ImageLoader loader, int width) {
        Bitmap bitmap = null;
        try {
            File file;
            if (loader.key.startsWith("http://") || loader.key.startsWith("https://")) {
                file = getCacheFile(loader.key);
                if (!file.exists() || file.length() == 0) {
                    download(loader, file);
                }
            } else {
                file = new File(loader.key.startsWith("file://") ? loader.key.substring(7) : loader.key);
            }
            bitmap = decode(file, width);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Bitmap result = bitmap;
        if (result != null) {
            memoryCache.put(memoryKey(loader.key, loader.isHead), result);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<ImageView> views;
                ArrayList<OnLoadImageListener> listeners;
                synchronized (loaders) {
                    loaders.remove(loader);
                    views = new ArrayList<>(loader.getViews());
                    listeners = new ArrayList<>(loader.getmListeners());
                }
                if (result != null) {
                    for (ImageView view : views) {
                        String wanted;
                        synchronized (wantedUrls) {
                            wanted = wantedUrls.get(view);
                        }
                        if (loader.key.equals(wanted)) {
                            view.setImageBitmap(result);
                        }
                    }
                    for (OnLoadImageListener l : listeners) {
                        l.onLoadSuccess();
                    }
                } else {
                    for (OnLoadImageListener l : listeners) {
                        l.onLoadFailed();
                    }
                }
            }
        });
    }

    /** Downloads the loader's url into file, reporting progress in percent. */
    private void download(final ImageLoader loader, File file) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(loader.key).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        File tmp = File.createTempFile(file.getName(), ".tmp", file.getParentFile());
        InputStream in = null;
        OutputStream out = null;
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode() + " for " + loader.key);
            }
            long total = connection.getContentLength();
            in = connection.getInputStream();
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            long read = 0;
            int lastPercent = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                read += n;
                if (total > 0) {
                    final int percent = (int) (read * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        final ArrayList<OnLoadImageListener> listeners;
                        synchronized (loaders) {
                            listeners = new ArrayList<>(loader.getmListeners());
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                for (OnLoadImageListener l : listeners) {
                                    l.onProgress(percent);
                                }
                            }
                        });
                    }
                }
            }
            out.close();
            out = null;
            if (!tmp.renameTo(file)) {
                throw new java.io.IOException("cannot move " + tmp + " to " + file);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            connection.disconnect();
            if (tmp.exists()) {
                tmp.delete();
            }
        }
    }

    /** Decodes file, halving the size while it is at least twice width (when width is given). */
    private static Bitmap decode(File file, int width) {
        if (!file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        if (width > 0) {
            while (options.outWidth / (sample * 2) >= width) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
