// Stand-in for Glide 4's RequestBuilder (com.bumptech.glide.RequestBuilder), with the members
// the app calls on it (load, centerCrop, into, submit ...). Own code written from the call sites:
// it fetches an http(s) URL, a file, a resource id, an asset or a content Uri off the main thread,
// decodes it down-sampled to the target size, applies the crop and the transformations, and hands
// the result to the view (or listener) on the main thread.
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * One image request: the model (what to load), its options, and where the result goes.
 *
 * @param <TranscodeType> {@code Drawable}, or {@code Bitmap} after {@code asBitmap()}
 */
public class RequestBuilder<TranscodeType> {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, r -> {
        Thread thread = new Thread(r, "glide-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    /** Decoded source images by model, at least as large as the request that decoded them. */
    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount() / 1024;
                }
            };
    /** The request each view is waiting for; a newer request for the view replaces it. Main thread only. */
    private static final Map<View, RequestBuilder<?>.Request> ACTIVE = new WeakHashMap<>();

    private final Context context;
    private final Activity host;
    private final boolean asBitmap;
    private Object model;
    private Drawable placeholder;
    private boolean centerCrop;
    private final List<BitmapTransformation> transformations = new ArrayList<>();
    private RequestListener<TranscodeType> listener;

    RequestBuilder(Context context, Activity host, boolean asBitmap) {
        this.context = context;
        this.host = host;
        this.asBitmap = asBitmap;
    }

    RequestBuilder<TranscodeType> setModel(Object model) {
        this.model = model;
        return this;
    }

    public RequestBuilder<TranscodeType> load(String model) {
        return setModel(model);
    }

    /** Shown while the image loads, and kept when it fails. */
    public RequestBuilder<TranscodeType> placeholder(Drawable drawable) {
        placeholder = drawable;
        return this;
    }

    public RequestBuilder<TranscodeType> transform(BitmapTransformation transformation) {
        transformations.add(transformation);
        return this;
    }

    /** Scales the image to fill the target size and crops what overflows. */
    public RequestBuilder<TranscodeType> centerCrop() {
        centerCrop = true;
        return this;
    }

    /** Told of the result before the target. */
    public RequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        listener = requestListener;
        return this;
    }

    /** Loads the image into the memory cache, for a later request of the same model. */
    public void preload() {
        if (model == null) {
            return;
        }
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        EXECUTOR.execute(() -> {
            try {
                source(metrics.widthPixels, metrics.heightPixels);
            } catch (Exception ignored) {
                // a failed preload leaves the cache as it was
            }
        });
    }

    /**
     * Loads on a background thread; {@code get()} on the result blocks until the image is ready
     * (down-sampled to at least width x height when they are positive) and throws when it fails.
     */
    public Future<TranscodeType> submit(final int width, final int height) {
        FutureTask<TranscodeType> task = new FutureTask<>(() -> {
            if (model == null) {
                throw new GlideException("Received null model", null);
            }
            return convert(produce(width, height));
        });
        EXECUTOR.execute(task);
        return task;
    }

    /** The image at its own size. */
    public Future<TranscodeType> submit() {
        return submit(0, 0);
    }

    /** Loads into the view: the placeholder first, then the image, set on the main thread. */
    public void into(ImageView view) {
        into(new ImageViewTarget(view));
    }

    /** Loads into the target. Call on the main thread. */
    public void into(Target<? super TranscodeType> target) {
        final Request request = new Request(target);
        if (!(target instanceof ImageViewTarget)) {
            request.begin(0, 0);
            return;
        }
        final ImageView view = ((ImageViewTarget) target).getView();
        RequestBuilder<?>.Request previous = ACTIVE.put(view, request);
        if (previous != null) {
            previous.cancelled = true;
        }
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            request.begin(view.getWidth(), view.getHeight());
        } else if (((ImageViewTarget) target).waitsForLayout() || centerCrop || !transformations.isEmpty()) {
            // the crop and the transformations need the view's size: start once it is laid out
            target.onLoadStarted(placeholder);
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    if (!request.cancelled) {
                        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                        request.begin(v.getWidth() > 0 ? v.getWidth() : metrics.widthPixels,
                                v.getHeight() > 0 ? v.getHeight() : metrics.heightPixels);
                    }
                }
            });
        } else {
            // not laid out yet: the screen bounds the decoded size
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            request.begin(metrics.widthPixels, metrics.heightPixels);
        }
    }

    @SuppressWarnings("unchecked")
    private TranscodeType convert(Bitmap bitmap) {
        return (TranscodeType) (asBitmap ? bitmap : new BitmapDrawable(context.getResources(), bitmap));
    }

    /** Background thread: the source image, then the crop and the transformations. */
    private Bitmap produce(int width, int height) throws IOException {
        Bitmap result = source(width, height);
        if (centerCrop && width > 0 && height > 0) {
            result = centerCrop(result, width, height);
        }
        for (BitmapTransformation transformation : transformations) {
            result = transformation.transform(result, width > 0 ? width : result.getWidth(),
                    height > 0 ? height : result.getHeight());
        }
        return result;
    }

    /** The decoded image, from the cache when a large enough copy is there. */
    private Bitmap source(int width, int height) throws IOException {
        String key = String.valueOf(model);
        Bitmap cached = CACHE.get(key);
        if (cached != null && cached.getWidth() >= width && cached.getHeight() >= height) {
            return cached;
        }
        Bitmap bitmap = model instanceof Integer ? drawResource((Integer) model, width, height)
                : decode(read(), width, height);
        if (bitmap == null) {
            throw new IOException("Cannot decode the image of " + model);
        }
        CACHE.put(key, bitmap);
        return bitmap;
    }

    private Bitmap drawResource(int resourceId, int width, int height) {
        Drawable drawable = ContextCompat.getDrawable(context, resourceId);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // shapes and vectors are drawn at their own size, else at the target size
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(width, 1);
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(height, 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    private byte[] read() throws IOException {
        if (model instanceof File) {
            return readAll(new FileInputStream((File) model));
        }
        String s = model.toString();
        if (s.startsWith("http://") || s.startsWith("https://")) {
            return fetch(s);
        } else if (s.startsWith("file:///android_asset/")) {
            return readAll(context.getAssets().open(s.substring("file:///android_asset/".length())));
        } else if (s.startsWith("file:")) {
            return readAll(new FileInputStream(Uri.parse(s).getPath()));
        } else if (s.startsWith("content:") || s.startsWith("android.resource:")) {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(s));
            if (in == null) {
                throw new IOException("No content at " + s);
            }
            return readAll(in);
        }
        return readAll(new FileInputStream(s));
    }

    /** GET over HttpURLConnection, following up to five redirects (also http to https). */
    private static byte[] fetch(String address) throws IOException {
        for (int redirects = 0; redirects < 5; redirects++) {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            try {
                int code = connection.getResponseCode();
                if (code / 100 == 3 && connection.getHeaderField("Location") != null) {
                    address = new URL(new URL(address), connection.getHeaderField("Location")).toString();
                    continue;
                }
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code + " for " + address);
                }
                return readAll(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
        }
        throw new IOException("Too many redirects for " + address);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Decodes with the largest power-of-two sample size that keeps the image at least width x height. */
    private static Bitmap decode(byte[] data, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        if (width > 0 && height > 0 && options.outWidth > 0 && options.outHeight > 0) {
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static Bitmap centerCrop(Bitmap source, int width, int height) {
        if (source.getWidth() == width && source.getHeight() == height) {
            return source;
        }
        float scale = Math.max(width / (float) source.getWidth(), height / (float) source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - source.getWidth() * scale) / 2f, (height - source.getHeight() * scale) / 2f);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /** One load into one target; a newer load into the same view cancels it. */
    private final class Request implements Runnable {
        private final Target<? super TranscodeType> target;
        private volatile boolean cancelled;
        private int width;
        private int height;

        Request(Target<? super TranscodeType> target) {
            this.target = target;
        }

        /** Main thread. */
        void begin(int targetWidth, int targetHeight) {
            width = targetWidth;
            height = targetHeight;
            target.onLoadStarted(placeholder);
            if (model == null) {
                fail(new GlideException("Received null model", null));
                return;
            }
            Bitmap cached = CACHE.get(String.valueOf(model));
            if (cached != null && !centerCrop && transformations.isEmpty()
                    && cached.getWidth() >= width && cached.getHeight() >= height) {
                deliver(cached, DataSource.MEMORY_CACHE);
                return;
            }
            EXECUTOR.execute(this);
        }

        /** Background thread. */
        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            final DataSource dataSource = String.valueOf(model).startsWith("http") ? DataSource.REMOTE : DataSource.LOCAL;
            try {
                final Bitmap bitmap = produce(width, height);
                new Handler(Looper.getMainLooper()).post(() -> deliver(bitmap, dataSource));
            } catch (final Exception e) {
                new Handler(Looper.getMainLooper()).post(() -> fail(new GlideException("Failed to load " + model, e)));
            }
        }

        @SuppressWarnings("unchecked")
        private void deliver(Bitmap bitmap, DataSource dataSource) {
            if (!finish()) {
                return;
            }
            TranscodeType resource = convert(bitmap);
            if (listener != null && listener.onResourceReady(resource, model, (Target<TranscodeType>) target, dataSource, true)) {
                return;
            }
            target.onResourceReady(resource);
        }

        @SuppressWarnings("unchecked")
        private void fail(GlideException e) {
            if (!finish()) {
                return;
            }
            if (listener != null && listener.onLoadFailed(e, model, (Target<TranscodeType>) target, true)) {
                return;
            }
            target.onLoadFailed(placeholder);
        }

        /** False when the result must be dropped: cancelled, or the activity is gone. */
        private boolean finish() {
            if (target instanceof ImageViewTarget) {
                ImageView view = ((ImageViewTarget) target).getView();
                if (ACTIVE.get(view) == this) {
                    ACTIVE.remove(view);
                }
            }
            return !cancelled && (host == null || !host.isDestroyed());
        }
    }
}
