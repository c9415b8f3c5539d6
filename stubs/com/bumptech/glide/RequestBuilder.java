// Stand-in for Glide's RequestBuilder: really reads and decodes the model (file, file:/content: URI,
// http(s) URL, drawable id) with BitmapFactory and hands the result to the listener and the view.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;

public class RequestBuilder<R> {
    private final Context context;
    private final boolean asBitmap;
    private Object model;
    private RequestListener<R> listener;
    private RequestOptions options;

    RequestBuilder(Context context, boolean asBitmap, Object model) {
        this.context = context;
        this.asBitmap = asBitmap;
        this.model = model;
    }

    public RequestBuilder<R> load(String model) {
        this.model = model;
        return this;
    }

    public RequestBuilder<R> listener(RequestListener<R> listener) {
        this.listener = listener;
        return this;
    }

    public RequestBuilder<R> apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    /** Loads on the main looper (a posted task); shows the image unless the listener's onResourceReady returns true. */
    public Target<R> into(ImageView view) {
        Target<R> target = new Target<>() { };
        // Glide's centerCrop crops the bitmap itself; this stub only sets the view's scale type
        // and draws the full decoded bitmap.
        if (options != null && options.isCenterCrop()) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Unlike Glide, which fetches and decodes on a background thread, this stub reads the
        // bytes (HTTP too) and decodes inside this main-looper task, at full size rather than
        // fitted to the view.
        new Handler(Looper.getMainLooper()).post(() -> {
            R resource;
            try {
                resource = decode(0, 0);
            } catch (GlideException e) {
                if (listener != null) {
                    listener.onLoadFailed(e, model, target, true);
                }
                return;
            }
            if (listener == null || !listener.onResourceReady(resource, model, target, source(), true)) {
                if (resource instanceof Bitmap bitmap) {
                    view.setImageBitmap(bitmap);
                } else {
                    view.setImageDrawable((Drawable) resource);
                }
            }
        });
        return target;
    }

    /**
     * The load runs on the thread that calls get() (main or background), downsampled by powers of two
     * to no smaller than width x height; the listener is called on that thread before get() returns.
     */
    public Future<R> submit(int width, int height) {
        Target<R> target = new Target<>() { };
        return new FutureTask<>(() -> {
            try {
                R resource = decode(width, height);
                if (listener != null) {
                    listener.onResourceReady(resource, model, target, source(), true);
                }
                return resource;
            } catch (GlideException e) {
                if (listener != null) {
                    listener.onLoadFailed(e, model, target, true);
                }
                throw e;
            }
        }) {
            @Override
            public R get() throws InterruptedException, ExecutionException {
                // Unlike Glide, which starts the load as soon as it is submitted and rejects get()
                // on the main thread, this stub loads only when get() first runs the task, on
                // whichever thread calls it.
                run();
                return super.get();
            }
        };
    }

    @SuppressWarnings("unchecked")
    private R decode(int width, int height) throws GlideException {
        byte[] bytes;
        try (InputStream in = open()) {
            bytes = in.readAllBytes();
        } catch (IOException | RuntimeException e) {
            throw new GlideException("Failed to load " + model, e);
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            int sample = 1;
            while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
        if (bitmap == null) {
            throw new GlideException("Cannot decode " + model, null);
        }
        return (R) (asBitmap ? bitmap : new BitmapDrawable(context.getResources(), bitmap));
    }

    private InputStream open() throws IOException {
        if (model == null) {
            throw new FileNotFoundException("No model");
        }
        if (model instanceof Integer id) {
            return context.getResources().openRawResource(id);
        }
        if (model instanceof String path && !path.contains(":")) {
            return new FileInputStream(path);
        }
        Uri uri = model instanceof Uri u ? u : Uri.parse(model.toString());
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return new URL(uri.toString()).openConnection().getInputStream();
        }
        if ("file".equals(scheme)) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException("Cannot open " + uri);
        }
        return in;
    }

    private DataSource source() {
        String s = String.valueOf(model);
        return s.startsWith("http:") || s.startsWith("https:") ? DataSource.REMOTE : DataSource.LOCAL;
    }
}
