/*
 * String helpers: a blank check, plus zlib (Deflate) compression of UTF-8 text and its inverse,
 * which log I/O errors instead of throwing.
 */
package com.obsalio.bbclearningenglish.utils;

import com.obsalio.bbclearningenglish.AnalyticsHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public final class StringUtils {
    /**
     * Returns true for null, empty or whitespace-only text, for example "  ".
     */
    public static boolean isBlank(String text) {
        boolean blank;
        if (text != null && text.trim().length() != 0) {
            blank = false;
        } else {
            blank = true;
        }

        return blank;
    }

    public static byte[] compress(String text) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        try {
            OutputStream deflater = new DeflaterOutputStream(output);
            deflater.write(text.getBytes("UTF-8"));
            // close finishes the deflate stream and writes the trailing bytes; without it the
            // output cannot be inflated.
            deflater.close();
        } catch (IOException e) {
            // On failure the caller gets whatever bytes were written so far, possibly none.
            AnalyticsHelper.logError(e);
        }

        return output.toByteArray();
    }

    public static String decompress(byte[] data) {
        InflaterInputStream input = new InflaterInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int read;

            // The loop ends when read returns -1 at the end of the inflated data.
            while ((read = input.read(buffer)) > 0) {
                output.write(buffer, 0, read);
            }

            return new String(output.toByteArray(), "UTF-8");
        } catch (IOException e) {
            AnalyticsHelper.logError(e);
            // Malformed or non-zlib input raises ZipException, an IOException, so the caller gets
            // an empty string rather than an exception.
            return "";
        } finally {
            // frees the inflater's native memory now rather than at finalization
            try {
                input.close();
            } catch (IOException e) {
                AnalyticsHelper.logError(e);
            }
        }

    }
}
