/*
 * Sets up image loading and routes image URIs into ImageViews through the object returned by
 * d_2.a(). The static block builds displayOptions once, with RGB_565 decoding and one default
 * drawable in three builder slots, and both display methods reuse it. initImageLoader sets pool
 * and cache values on a builder, fills each still-unset slot with a default, then passes the built
 * configuration to that same d_2.a() object.
 */
package com.sydarex.emoji.keyboard.theme.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.d.a.b.a.g;
import com.d.a.b.a_2;
import com.d.a.b.c_2;
import com.d.a.b.d_2;
import com.d.a.b.e_2;
import com.sydarex.emoji.keyboard.theme.R;

public final class ImageLoader {
    /**
     * Public and non-final, so reassigning it changes the options every later display call uses.
     */
    public static c_2 displayOptions;
    private static BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
    static {
        // RGB_565 stores 16 bits per pixel with no alpha, half of ARGB_8888, so transparent images
        // lose their transparency.
        decodingOptions.inPreferredConfig = Bitmap.Config.RGB_565;


        c_2.a builder = new c_2.a();
        builder.a = R.drawable.online_theme_image_default;
        builder.b = R.drawable.online_theme_image_default;
        builder.c = R.drawable.online_theme_image_default;
        builder.h = true;
        builder.i = true;
        if (decodingOptions == null) throw new IllegalArgumentException("decodingOptions can't be null");
        builder.k = decodingOptions;
        displayOptions = builder.a();
    }

    public static void initImageLoader(Context context) {
        e_2.a builder = new e_2.a(context);
        // These repeated checks only warn: if slot c or d was already set, it is kept below and
        // the values g_3, h and j are not used for it.
        if (builder.c != null || builder.d != null) {
            com.d.a.c.c.c("threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
        }
        builder.g_3 = 3;
        if (builder.c != null || builder.d != null) {
            com.d.a.c.c.c("threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
        }
        builder.h = 4;
        if (builder.c != null || builder.d != null) {
            com.d.a.c.c.c("threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
        }
        builder.j = g.a;
        builder.i = true;
        if (builder.o != null) {
            com.d.a.c.c.c("diskCache(), diskCacheSize() and diskCacheFileCount calls overlap each other");
        }
        // l and m are only read when o is still null, to build o from b and p.
        builder.l = 50 * 1024 * 1024; // 缓存上限 50MB
        if (builder.o != null) {
            com.d.a.c.c.c("diskCache(), diskCacheSize() and diskCacheFileCount calls overlap each other");
        }
        builder.m = 100; // 缓存数量

        // fill every setting that was not configured with its default
        if (builder.c == null) {
            builder.c = a_2.a(builder.g_3, builder.h, builder.j);
        } else {
            builder.e = true;
        }
        if (builder.d == null) {
            builder.d = a_2.a(builder.g_3, builder.h, builder.j);
        } else {
            builder.f = true;
        }
        if (builder.o == null) {
            if (builder.p == null) {
                builder.p = new com.d.a.a.a.b.b();
            }
            builder.o = a_2.a(builder.b, builder.p, builder.l, builder.m);
        }
        if (builder.n == null) {
            // With k at 0 the size is one eighth of the heap limit in bytes, e.g. a 256 MB
            // maxMemory gives 33,554,432; k is not assigned in this method.
            int size = builder.k == 0 ? (int) (Runtime.getRuntime().maxMemory() / 8L) : builder.k;
            builder.n = new com.d.a.a.b.a.b(size);
        }
        if (builder.i) {
            // i was set true above, so n is always wrapped here, whether it was preset or just
            // built.
            builder.n = new com.d.a.a.b.a.a(builder.n, new com.d.a.c.d$1());
        }
        if (builder.q == null) {
            builder.q = new com.d.a.b.d.a(builder.b);
        }
        if (builder.r == null) {
            builder.r = new com.d.a.b.b.a(builder.t);
        }
        if (builder.s == null) {
            builder.s = new c_2.a().a();
        }
        e_2 configuration = new e_2(builder, (byte) 0);
        d_2.a().a(configuration);
    }


    public static void displayImage(String uri, ImageView imageView) {
        d_2.a().a(uri, new com.d.a.b.e.b(imageView), displayOptions, null);
    }

    public static void displayImageWithListener(String uri, ImageView imageView, com.d.a.b.f.a listener) {
        d_2.a().a(uri, new com.d.a.b.e.b(imageView), displayOptions, listener);
    }
}
