// Stand-in for Luban (top.zibin.luban): compresses images into a target directory in the
// background (BitmapFactory + Bitmap.compress). The builder carries the real and the obfuscated names.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Luban {

    /** The longer side of a compressed image is at most this many pixels. */
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<String> paths = new ArrayList<>();
        private String targetDir;
        private int ignoreByKb = 100;
        private boolean focusAlpha;
        private CompressionPredicate predicate;
        private OnRenameListener renameListener;
        private OnCompressListener compressListener;

        Builder(Context context) {
            this.context = context;
        }

        /** load(path). */
        public Builder a(String path) {
            paths.add(path);
            return this;
        }

        /** Files of at most this many KB are handed back unchanged. */
        public Builder ignoreBy(int kb) {
            this.ignoreByKb = kb;
            return this;
        }

        /** ignoreBy(kb). */
        public Builder a(int kb) {
            return ignoreBy(kb);
        }

        /** setTargetDir(dir). */
        public Builder b(String dir) {
            this.targetDir = dir;
            return this;
        }

        /** true keeps transparency by writing PNG for images that have it. */
        public Builder setFocusAlpha(boolean focusAlpha) {
            this.focusAlpha = focusAlpha;
            return this;
        }

        /** setFocusAlpha(focusAlpha). */
        public Builder a(boolean focusAlpha) {
            return setFocusAlpha(focusAlpha);
        }

        public Builder filter(CompressionPredicate predicate) {
            this.predicate = predicate;
            return this;
        }

        /** filter(predicate). */
        public Builder a(final b_2 predicate) {
            return filter(new CompressionPredicate() {
                @Override
                public boolean apply(String path) {
                    return predicate.a(path);
                }
            });
        }

        public Builder setRenameListener(OnRenameListener listener) {
            this.renameListener = listener;
            return this;
        }

        /** setRenameListener(listener). */
        public Builder a(final g listener) {
            return setRenameListener(new OnRenameListener() {
                @Override
                public String rename(String filePath) {
                    return listener.a(filePath);
                }
            });
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.compressListener = listener;
            return this;
        }

        /** setCompressListener(listener). */
        public Builder a(final f listener) {
            return setCompressListener(new OnCompressListener() {
                @Override
                public void onStart() {
                    listener.a();
                }

                @Override
                public void onSuccess(File file) {
                    listener.a(file);
                }

                @Override
                public void onError(Throwable e) {
                    listener.a(e);
                }
            });
        }

        /** launch(): compresses each loaded path in the background and reports each result. */
        public void a() {
            final List<String> sources = new ArrayList<>(paths);
            for (final String path : sources) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        compressListener.onStart();
                    }
                });
                EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final File result = compress(path);
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    compressListener.onSuccess(result);
                                }
                            });
                        } catch (final Throwable e) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    compressListener.onError(e);
                                }
                            });
                        }
                    }
                });
            }
        }

        private File compress(String path) throws IOException {
            File source = new File(path);
            if (predicate != null && !predicate.apply(path)) {
                return source;
            }
            if (!source.exists()) {
                throw new IOException("no such file: " + path);
            }
            if (source.length() <= ignoreByKb * 1024L) {
                return source;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int longer = Math.max(options.outWidth, options.outHeight);
            int sample = 1;
            // This stub scales only by powers of two until the longer side is at most 1280 pixels,
            // e.g. a 4000-pixel side gives sample 4 and about 1000 pixels. This is not Luban's own
            // size rule.
            while (longer / sample > MAX_SIDE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            // The bitmap is decoded as stored and compressed without reading the JPEG's EXIF
            // orientation. Luban rotates JPEGs by that orientation before compressing, so a
            // rotated photo comes out sideways here.
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                throw new IOException("not an image: " + path);
            }
            // The output is PNG only when focusAlpha is set and the decoded bitmap has alpha. In
            // this stub, an opaque image stays JPEG even with focusAlpha, while Luban writes PNG
            // whenever focusAlpha is set.
            boolean png = focusAlpha && bitmap.hasAlpha();

            File dir = targetDir != null ? new File(targetDir) : new File(context.getCacheDir(), "luban");
            dir.mkdirs();
            String name = renameListener != null ? renameListener.rename(path) : null;
            if (TextUtils.isEmpty(name)) {
                name = System.currentTimeMillis() + "_" + (int) (Math.random() * 1000);
            }
            File target = new File(dir, name + (png ? ".png" : ".jpg"));
            OutputStream out = new FileOutputStream(target);
            try {
                bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, QUALITY, out);
            } finally {
                out.close();
                bitmap.recycle();
            }
            return target;
        }

        private void post(Runnable callback) {
            if (compressListener != null) {
                MAIN.post(callback);
            }
        }
    }
}
