/*
 * Replaces every bitmap passed to setImageBitmap, whether by the network loader or any other
 * caller, with a blurred copy; null still clears the image. blur shrinks the picture so its longer
 * side is at most BLUR_SIZE. It then runs two row-then-column box-blur passes over an int ARGB
 * array, alternating between two buffers, and writes the result into a new ARGB_8888 bitmap.
 */
package com.obsalio.bbclearningenglish.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that shows its picture blurred, for the player's background. The loaded
 * bitmap is scaled down and box-blurred; the view scales it back up.
 */
public class BlurredNetworkImageView extends NetworkImageView {
    /**
     * Longest side of the bitmap that gets blurred, in pixels.
     */
    private static final int BLUR_SIZE = 64;
    /**
     * Radius of the box blur, in pixels of the scaled-down bitmap.
     */
    private static final int RADIUS = 3;

    public BlurredNetworkImageView(Context context) {
        super(context);
    }

    public BlurredNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // null passes through untouched, so clearing the view still works.
        super.setImageBitmap(bitmap == null ? null : blur(bitmap));
    }

    /**
     * Returns a new, small copy of source with a box blur run twice over it, horizontally and
     * vertically; source itself is not changed.
     */
    static Bitmap blur(Bitmap source) {
        // Example: a 640x320 source gives a ratio of 0.1 and becomes 64x32. A 40x20 source gives
        // 1.6, which is capped to 1 below, so small sources are never enlarged.
        float ratio = (float) BLUR_SIZE / Math.max(source.getWidth(), source.getHeight());
        // The floor of 1 keeps thin images valid: 1000x5 scales to 64x0.32, which rounds to 0 and
        // becomes 1.
        int width = Math.max(1, Math.round(source.getWidth() * Math.min(1f, ratio)));
        int height = Math.max(1, Math.round(source.getHeight() * Math.min(1f, ratio)));
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);

        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // Running a box blur twice gives a smoother, tent-shaped weighting than a single pass with
        // the same radius.
        for (int pass = 0; pass < 2; pass++) {
            // rows, then columns
            boxBlur(pixels, buffer, height, width, 1, width);
            // Rows go from pixels into buffer and columns come back into pixels, so each pass ends
            // with its result in pixels, which setPixels reads.
            boxBlur(buffer, pixels, width, height, width, 1);
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel with its RADIUS neighbours on both sides along one direction, clamping at
     * the edges. A line is length pixels step apart; lines start lineStep apart, so rows have
     * step 1 and lineStep width, columns step width and lineStep 1.
     */
    private static void boxBlur(int[] in, int[] out, int lines, int length, int step, int lineStep) {
        // Seven pixels per average when RADIUS is 3.
        int window = RADIUS * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            // The first window is summed around index 0. Clamped indexes repeat the edge, so for i
            // = -3..3 the first pixel is counted four times.
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -RADIUS; i <= RADIUS; i++) {
                int p = in[start + clamp(i, length) * step];
                // Alpha sits in the sign bit, so an unsigned shift keeps it in 0..255; a signed
                // shift would make it negative.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Integer division truncates each average, so every channel stays within 0..255
                // and fits back in its byte.
                out[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // The window slides by one pixel: the pixel entering at i+RADIUS+1 is added and
                // the one at i-RADIUS is dropped. Each pixel therefore costs the same whatever the
                // radius.
                int add = in[start + clamp(i + RADIUS + 1, length) * step];
                int remove = in[start + clamp(i - RADIUS, length) * step];
                a += (add >>> 24) - (remove >>> 24);
                r += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                b += (add & 0xff) - (remove & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        // Out-of-range indexes read the nearest edge pixel; a line of length 1 always reads its
        // only pixel.
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
