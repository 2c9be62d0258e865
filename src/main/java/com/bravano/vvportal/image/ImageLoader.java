package com.bravano.vvportal.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.bravano.vvportal.BaseApplication;

/** Glide entry points, and bitmap loads with an optional blur. */
public final class ImageLoader {

    private ImageLoader() {
    }

    /** Told how a bitmap load goes; onResourceReady gets the bitmap as decoded, before any blur. */
    public interface ImageLoadListener {
        void onLoadStart();

        void onResourceReady(Bitmap bitmap);

        void onLoadFailed();

        void onLoadSuccess(Bitmap bitmap);
    }

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }

    public static RequestManager with(Fragment fragment) {
        return Glide.with(fragment);
    }

    /**
     * Loads url as a bitmap cached under key. With blur, the bitmap is shrunk by sampling and
     * box-blurred with radius (in shrunk pixels) before it goes to the listener and into view
     * (either may be null); placeholder shows while loading.
     */
    public static void load(String url, String key, boolean blur, ImageView view, int radius, int sampling,
                            Drawable placeholder, ImageLoadListener listener) {
        // The load is tied to the application, not a screen. It runs on after the screen closes,
        // and the target holds view and listener until it ends.
        RequestBuilder<Bitmap> request = Glide.with(BaseApplication.instance).asBitmap().load(url)
                .signature(new ObjectKey(key)).placeholder(placeholder);
        request.into(new CustomTarget<Bitmap>() {
            @Override
            public void onLoadStarted(@Nullable Drawable drawable) {
                if (view != null) view.setImageDrawable(drawable);
                if (listener != null) listener.onLoadStart();
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (listener != null) listener.onResourceReady(resource);
                // Glide calls back on the main thread, so the blur costs frame time there.
                Bitmap result = blur ? blur(resource, radius, sampling) : resource;
                if (view != null) view.setImageBitmap(result);
                if (listener != null) listener.onLoadSuccess(result);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (listener != null) listener.onLoadFailed();
            }

            @Override
            public void onLoadCleared(@Nullable Drawable drawable) {
                // Glide may reuse the bitmap after clearing, so the view must stop showing it.
                if (view != null) view.setImageDrawable(drawable);
            }
        });
    }

    /** Shrinks by sampling, then two box-blur passes (rows, then columns) of the given radius. */
    static Bitmap blur(Bitmap source, int radius, int sampling) {
        // sampling must be 1 or more, since 0 divides by zero. For example, 1080x720 with sampling
        // 8 gives 135x90. Math.max keeps each side at least 1.
        int w = Math.max(1, source.getWidth() / sampling);
        int h = Math.max(1, source.getHeight() / sampling);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        boxBlur(pixels, tmp, w, h, radius, 1, w);
        // The column pass swaps len and lines and step and lineStep. It writes back into pixels,
        // which then holds the result.
        boxBlur(tmp, pixels, h, w, radius, w, 1);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Averages each pixel with its neighbours within radius along one direction: len pixels a
     * line, step apart, lines lineStep apart.
     */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges. For example, radius 2 at i = 0 averages 3
                // pixels, not 5. radius must be 0 or more: a negative one leaves the window empty
                // and n at 0.
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    int p = in[base + k * step];
                    // The unsigned shift keeps alpha from sign extension.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                // Each sum stays within 255 × (2 × radius + 1), well inside an int.
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
