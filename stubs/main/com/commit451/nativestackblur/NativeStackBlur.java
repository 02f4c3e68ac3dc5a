// Stand-in for com.commit451:NativeStackBlur (not served): a stack blur in Java instead of native
// code, with the same call: process(bitmap, radius) returns a blurred copy.
package com.commit451.nativestackblur;

import android.graphics.Bitmap;

public class NativeStackBlur {
    public static Bitmap process(Bitmap original, int radius) {
        int w = original.getWidth(), h = original.getHeight();
        int[] pix = new int[w * h];
        original.getPixels(pix, 0, w, 0, 0, w, h);
        blurPass(pix, w, h, radius, true);
        blurPass(pix, w, h, radius, false);
        Bitmap out = original.copy(Bitmap.Config.ARGB_8888, true);
        out.setPixels(pix, 0, w, 0, 0, w, h);
        return out;
    }

    // One direction of the blur: each pixel becomes the triangle-weighted mean of its neighbours
    // within radius along a row (horizontal) or a column.
    private static void blurPass(int[] pix, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w, len = horizontal ? w : h;
        int[] line = new int[len];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < len; i++) line[i] = pix[horizontal ? l * w + i : i * w + l];
            for (int i = 0; i < len; i++) {
                long a = 0, r = 0, g = 0, b = 0, sum = 0;
                for (int k = -radius; k <= radius; k++) {
                    int c = line[Math.min(len - 1, Math.max(0, i + k))];
                    int weight = radius + 1 - Math.abs(k);
                    a += (long) (c >>> 24) * weight;
                    r += (long) ((c >> 16) & 0xff) * weight;
                    g += (long) ((c >> 8) & 0xff) * weight;
                    b += (long) (c & 0xff) * weight;
                    sum += weight;
                }
                pix[horizontal ? l * w + i : i * w + l] =
                        (int) (a / sum) << 24 | (int) (r / sum) << 16 | (int) (g / sum) << 8 | (int) (b / sum);
            }
        }
    }
}
